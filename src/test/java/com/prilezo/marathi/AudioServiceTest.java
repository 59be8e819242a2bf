/*
 * Tests AudioService's transport actions, play order and repeat handling by reading back the
 * broadcasts it sends. ShadowMediaPlayer gives each of three asset tracks a 1000 ms duration and
 * no preparation delay, so idling the main looper for 1000 ms plays a track to its end. send
 * delivers one start command carrying a track index and idles the looper so preparation and
 * broadcasts complete. broadcasts() clears the recorded intents on each call, so every assertion
 * sees only what happened since the previous one.
 */
package com.prilezo.marathi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {
    private static final String[] FILES = {"morning_raga.wav", "evening_raga.wav", "night_raga.wav"};
    private static final String[] TITLES = {"Morning Raga", "Evening Raga", "Night Raga"};

    private final Application app = RuntimeEnvironment.getApplication();
    private AudioService service;
    private Playlist playlist;

    @Before
    public void setUp() throws IOException {
        List<AudioItem> items = new ArrayList<>();
        for (int i = 0; i < FILES.length; i++) {
            items.add(new AudioItem(FILES[i], TITLES[i], "", SourceType.ASSET, "", "", ""));
            // Without registered media info the shadow player has nothing to prepare for the
            // asset's file descriptor.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app.getAssets().openFd("Audio58474/" + FILES[i])),
                    new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
        playlist = new Playlist("Audio58474/playlist_test", "Test", "", items);
        service = Robolectric.buildService(AudioService.class).create().get();
        service.setPlaylist(playlist);
        service.reset();
    }

    private void send(String action, int index) {
        // The index extra is -1 for actions that take no track.
        service.onStartCommand(new Intent(action).putExtra("com.prilezo.marathi.extra.TRACK_INDEX", index), 0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The broadcast STATE extras, or NOW_PLAYING_TEXT / ERROR_MESSAGE values, since the last call. */
    private List<String> broadcasts() {
        List<String> seen = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            // Every broadcast the service sends must carry the default category.
            assertTrue(intent.hasCategory(Intent.CATEGORY_DEFAULT));
            // A STATE extra takes precedence over now-playing text, which takes precedence over an
            // error message; intents with none of the three are skipped.
            String extra = intent.getStringExtra("com.prilezo.marathi.extra.STATE");
            if (extra == null) {
                extra = intent.getStringExtra("com.prilezo.marathi.extra.NOW_PLAYING_TEXT");
            }
            if (extra == null) {
                extra = intent.getStringExtra("com.prilezo.marathi.extra.ERROR_MESSAGE");
            }
            if (extra != null) {
                seen.add(extra);
            }
        }
        shadowOf(app).clearBroadcastIntents();
        return seen;
    }

    @Test
    public void playsPausesResumesAndStops() {
        send(service.getPlayAction(), 1);
        // Starting a track broadcasts its title first, then Preparing, then Playing.
        assertEquals(Arrays.asList("Evening Raga", "Preparing", "Playing"), broadcasts());
        assertEquals(TITLES[1], service.getCurrentItem().getTitle());
        assertEquals(1, playlist.getCurrentTrackIndex());
        assertEquals(1000, service.getDuration());

        send(service.getPauseAction(), -1);
        assertEquals(Arrays.asList("Paused"), broadcasts());
        send(service.getPlayAction(), playlist.getCurrentTrackIndex());
        // Play with the current index after a pause gives only Playing, with no title and no
        // Preparing, so the track resumes instead of being loaded again.
        assertEquals(Arrays.asList("Playing"), broadcasts());

        send(service.getStopAction(), -1);
        assertEquals(Arrays.asList("Stopped"), broadcasts());
        assertTrue(service.isIdle());
        assertEquals(-1, service.getPosition());
    }

    @Test
    public void nextAndPrevFollowThePlayOrder() {
        playlist.setPlayOrder(PlayOrder.SHUFFLE);
        // With order [2, 0, 1], starting at 2 means next goes to 0, next again to 1, and prev back
        // to 0.
        playlist.setOrder(Arrays.asList(2, 0, 1));
        send(service.getPlayAction(), 2);
        send(service.getNextAction(), -1);
        assertEquals(0, playlist.getCurrentTrackIndex());
        send(service.getNextAction(), -1);
        assertEquals(1, playlist.getCurrentTrackIndex());
        send(service.getPrevAction(), -1);
        assertEquals(0, playlist.getCurrentTrackIndex());
        assertTrue(service.isPlaying());
    }

    @Test
    public void completionMovesOnByRepeatMode() {
        service.setRepeatMode(RepeatMode.ONE_TRACK);
        send(service.getPlayAction(), 2);
        broadcasts();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // After 1000 ms the track completes, and ONE_TRACK starts track 2 again with the full
        // title, Preparing, Playing sequence.
        assertEquals(Arrays.asList("Night Raga", "Preparing", "Playing"), broadcasts());
        assertEquals(2, playlist.getCurrentTrackIndex());

        service.setRepeatMode(RepeatMode.ALL_TRACKS);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // Track 2 is the last of three, so completion under ALL_TRACKS wraps to index 0.
        assertEquals(0, playlist.getCurrentTrackIndex());

        service.setRepeatMode(RepeatMode.OFF);
        send(service.getPlayAction(), 2);
        broadcasts();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // With repeat OFF, completing the last track only broadcasts Stopped and leaves the index
        // at 2.
        assertEquals(Arrays.asList("Stopped"), broadcasts());
        assertEquals(2, playlist.getCurrentTrackIndex());
    }

    @Test
    public void failingDataSourceBroadcastsError() {
        // Setting this URL as the data source throws, so preparation fails.
        ShadowMediaPlayer.addException(DataSource.toDataSource("http://radio.example.com/live"),
                new IOException("unreachable"));
        service.setPlaylist(new Playlist("Audio58474/playlist_test", "Test", "", Arrays.asList(
                new AudioItem("http://radio.example.com/live", "Live", "", SourceType.STREAM, "", "", ""))));
        send(service.getPlayAction(), 0);
        // Preparing is sent before the failure, and the error message follows Stopped.
        assertEquals(Arrays.asList("Live", "Preparing", "Stopped", "Unable to play Live"), broadcasts());
    }
}
