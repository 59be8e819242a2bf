package com.prilezo.marathi;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class TrackInfoTest {
    @Rule
    public TemporaryFolder station = new TemporaryFolder();

    private final List<Object> received = new ArrayList<>();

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
        byte[] song = new byte[64000];
        song[0] = (byte) 0xFF; // an MPEG-1 layer III frame header at 128 kbit/s, then silence
        song[1] = (byte) 0xFB;
        song[2] = (byte) 0x90;
        Files.write(new File(station.getRoot(), "Bhairavi.mp3").toPath(), song);
        useProxy(StandInServer.start(0, station.getRoot()));
        try (InputStream listener = new URL("http://radio.example.org/stream").openStream()) {
            assertTrue(listener.read() >= 0);
            RemoteTrackInfoTask task = new RemoteTrackInfoTask(received::add);
            task.execute("http://radio.example.org/stream");
            task.get(10, TimeUnit.SECONDS);
            shadowOf(getMainLooper()).idle();
        }
        StreamInfo info = (StreamInfo) received.get(0);
        assertEquals(1, info.getCurrentListeners());
        assertEquals(1, info.getStatus());
        assertEquals(128, info.getBitrate());
        assertEquals("Bhairavi", info.getSongTitle());
    }

    @Test
    public void aStationThatDoesNotAnswerGivesTheEmptyStreamInfo() throws Exception {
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
}
