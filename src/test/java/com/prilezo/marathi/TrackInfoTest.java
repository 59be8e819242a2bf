/*
 * Tests three AsyncTasks that report track information to a callback, here received::add. Each
 * test starts a task, waits on get for up to 10 s, then idles the main looper so the result posted
 * to the main thread is delivered, and reads received. Remote tasks reach StandInServer or a bare
 * socket through the proxy properties that stopStation clears after each test; metadata comes from
 * values registered on ShadowMediaMetadataRetriever for a data source. Failures must deliver the
 * shared empty instances, hence assertSame.
 */
package com.prilezo.marathi;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import stubs.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class TrackInfoTest {
    @Rule
    public TemporaryFolder station = new TemporaryFolder();

    /**
     * Results arrive in callback order; each test reads the first.
     */
    private final List<Object> received = new ArrayList<>();

    /**
     * Runs after every test, even one that never started the server.
     */
    @After
    public void stopStation() {
        StandInServer.stop();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    private static void useProxy(int port) {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", Integer.toString(port));
    }

    @Test
    public void streamTrackInfoCarriesTheStationsListenersBitrateAndSong() throws Exception {
        // At 128 kbit/s the station sends 128 × 125 = 16000 bytes/s, so 64000 bytes last 4 s and
        // the status still names this song.
        byte[] song = new byte[64000];
        song[0] = (byte) 0xFF; // an MPEG-1 layer III frame header at 128 kbit/s, then silence
        song[1] = (byte) 0xFB;
        song[2] = (byte) 0x90;
        // As the only audio file it fixes the station's bitrate and song title.
        Files.write(new File(station.getRoot(), "Bhairavi.mp3").toPath(), song);
        useProxy(StandInServer.start(0, station.getRoot()));
        // Keeping this connection open makes one listener; reading a byte shows the handler has
        // already counted it.
        try (InputStream listener = new URL("http://radio.example.org/stream").openStream()) {
            assertTrue(listener.read() >= 0);
            RemoteTrackInfoTask task = new RemoteTrackInfoTask(received::add);
            task.execute("http://radio.example.org/stream");
            // get waits for the background work; idle then delivers the result posted to the main
            // looper.
            task.get(10, TimeUnit.SECONDS);
            shadowOf(getMainLooper()).idle();
        }
        StreamInfo info = (StreamInfo) received.get(0);
        // The one open connection above, and status 1 because the folder holds audio.
        assertEquals(1, info.getCurrentListeners());
        assertEquals(1, info.getStatus());
        assertEquals(128, info.getBitrate());
        assertEquals("Bhairavi", info.getSongTitle());
    }

    @Test
    public void aStationThatDoesNotAnswerGivesTheEmptyStreamInfo() throws Exception {
        // Binding to port 0 and closing at once yields a port with no listener, so the connection
        // is refused.
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        useProxy(closedPort);
        RemoteTrackInfoTask task = new RemoteTrackInfoTask(received::add);
        task.execute("http://offline.invalid/stream");
        task.get(10, TimeUnit.SECONDS);
        shadowOf(getMainLooper()).idle();
        assertSame(StreamInfo.empty(), received.get(0));
    }

    @Test
    public void assetTrackMetadataComesThroughMetadataTask() throws Exception {
        File song = station.newFile("raga.mp3");
        Files.write(song.toPath(), new byte[1000]);
        // The file holds 1000 zero bytes; the registered DataSource must use the same descriptor,
        // offset 0 and length 1000 for the shadow to return the metadata.
        AssetFileDescriptor asset = new AssetFileDescriptor(ParcelFileDescriptor.open(song, ParcelFileDescriptor.MODE_READ_ONLY), 0, 1000);
        DataSource source = DataSource.toDataSource(asset.getFileDescriptor(), 0, 1000);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Kishori Amonkar");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_YEAR, "1987");
        MetadataTask task = new MetadataTask(received::add);
        task.execute(asset);
        task.get(10, TimeUnit.SECONDS);
        shadowOf(getMainLooper()).idle();
        MediaMetadata metadata = (MediaMetadata) received.get(0);
        assertEquals("Kishori Amonkar", metadata.getArtist());
        assertEquals("1987", metadata.getYear());
    }

    @Test
    public void urlTrackMetadataComesThroughStreamTrackInfoTaskWithTheAlbumArtistForArtist() throws Exception {
        String url = "http://podcast.example.org/episode1.mp3";
        // Only the album artist is registered, so the artist asserted below must come from it.
        ShadowMediaMetadataRetriever.addMetadata(url, MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST, "Pu La Deshpande");
        ShadowMediaMetadataRetriever.addMetadata(url, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Katha");
        StreamTrackInfoTask task = new StreamTrackInfoTask(received::add);
        task.execute(url);
        task.get(10, TimeUnit.SECONDS);
        shadowOf(getMainLooper()).idle();
        MediaMetadata metadata = (MediaMetadata) received.get(0);
        assertEquals("Pu La Deshpande", metadata.getArtist());
        assertEquals("Katha", metadata.getAlbum());
    }

    @Test
    public void anUnreadableUrlTrackGivesTheEmptyMetadata() throws Exception {
        String url = "http://podcast.example.org/missing.mp3";
        // The shadow throws when this URL is set as the data source with an empty header map, and
        // the task must turn that into the empty metadata.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(url, new HashMap<>()), new IllegalArgumentException("no such file"));
        StreamTrackInfoTask task = new StreamTrackInfoTask(received::add);
        task.execute(url);
        task.get(10, TimeUnit.SECONDS);
        shadowOf(getMainLooper()).idle();
        assertSame(MediaMetadata.empty(), received.get(0));
    }

    @Test
    public void cancelStopsARunningTaskWithoutACallback() throws Exception {
        // Accepts connections but never answers, so the task blocks waiting for a response.
        ServerSocket slowStation = new ServerSocket(0);
        useProxy(slowStation.getLocalPort());
        RemoteTrackInfoTask task = new RemoteTrackInfoTask(received::add);
        task.execute("http://slow.example.org/stream");
        // accept returns once the task has connected, so the cancel below hits a request in
        // flight.
        Socket request = slowStation.accept(); // the task now waits for the station's answer
        assertTrue(task.cancel(true));
        // Closing the socket ends the task's blocked read once the interrupt from cancel(true) is
        // set.
        request.close();
        slowStation.close();
        // Polls for up to 100 × 50 ms, idling the looper, until the task finishes; a cancelled
        // AsyncTask runs onCancelled instead of onPostExecute, so received stays empty.
        for (int wait = 0; task.getStatus() != AsyncTask.Status.FINISHED && wait < 100; wait++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
        assertEquals(AsyncTask.Status.FINISHED, task.getStatus());
        assertTrue(received.isEmpty());
    }
}
