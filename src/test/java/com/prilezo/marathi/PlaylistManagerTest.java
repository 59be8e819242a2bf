/*
 * Runs Audio58474_PlaylistManager synchronously on single intents (SAVE, LOAD, EXPAND, CANCEL) and
 * checks the broadcasts Robolectric recorded on the application and the manager's static current
 * playlist, which each test sets first. Feed fetches go out over HTTP through the proxy named in
 * the http.proxyHost and http.proxyPort system properties, pointed at a StandInServer serving a
 * temporary folder, at a socket that never answers, or at a port nothing listens on. Those
 * properties and the server outlive a test, so they are cleared after each one.
 */
package com.prilezo.marathi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {
	/**
	 * Prefix of both the action and the broadcast names; the extra keys use the shorter EXTRA
	 * prefix without the screen name.
	 */
	private static final String MANAGER = "com.prilezo.marathi.Audio58474.PlaylistManager.";
	private static final String EXTRA = "com.prilezo.marathi.PlaylistManager.extra.";
	/**
	 * Saved and loaded in the application's private files, where the staleness test finds it with
	 * getFileStreamPath.
	 */
	private static final String FILE = "Audio58474_playlist.json";

	@Rule
	public TemporaryFolder podcastHost = new TemporaryFolder();

	private final Application app = RuntimeEnvironment.getApplication();

	@After
	public void stopServer() {
		StandInServer.stop();
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	private static void useProxy(final int port) {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", Integer.toString(port));
	}

	private static Intent request(final String action) {
		return new Intent(MANAGER + "action." + action).putExtra(EXTRA + "FILENAME", FILE);
	}

	private static Intent expandRequest() {
		return request("EXPAND").putExtra(EXTRA + "FILES_RES_ID", R.array.Audio58474_track_files)
				.putExtra(EXTRA + "TITLES_RES_ID", R.array.Audio58474_track_titles)
				.putExtra(EXTRA + "DESCRIPTIONS_RES_ID", R.array.Audio58474_track_descriptions)
				.putExtra(EXTRA + "TRACK_TYPES_RES_ID", R.array.Audio58474_track_types)
				.putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true);
	}

	private static void handle(final Intent intent) {
		// handleIntent calls onHandleIntent on the test thread, so every broadcast is recorded by
		// the time it returns.
		Robolectric.buildIntentService(Audio58474_PlaylistManager.class, intent).create().handleIntent();
	}

	private Intent lastBroadcast() {
		final List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// The newest recorded broadcast; throws when none has been sent.
		return sent.get(sent.size() - 1);
	}

	/** The track-less playlist that Audio58474.expandPlaylist hands over before EXPAND. */
	private Playlist screenPlaylist() {
		return new PlaylistExpander(app).setId("Audio58474/playlist_451496_492409_58474")
				.setExpandPolicy(ExpandPolicy.AUTOMATIC).setPlayOrder(PlayOrder.SEQUENTIAL)
				.setRepeatMode(RepeatMode.ALL_TRACKS).setActivityClassName("com.prilezo.marathi.Audio58474").build();
	}

	private Playlist savedPlaylist() {
		// Non-default settings throughout (shuffle, one-track repeat, current track 1, an asset
		// and a url track), so an equal loaded copy shows each was saved and read back.
		final Playlist playlist = new PlaylistExpander("Audio58474/saved", "Saved").setDescription("Kept")
				.addTracks(new String[] {"a.wav", "http://podcasts.example.org/b.mp3"}, new String[] {"A", "B"},
						new String[] {"first", "second"}, new String[] {"asset", "url"})
				.setPlayOrder(PlayOrder.SHUFFLE).setRepeatMode(RepeatMode.ONE_TRACK).setCurrentTrack(1).build();
		Audio58474_PlaylistManager.setCurrentPlaylist(playlist);
		handle(request("SAVE"));
		assertEquals(MANAGER + "broadcast.PLAYLIST_SAVED", lastBroadcast().getAction());
		return playlist;
	}

	@Test
	public void loadOfASavedFreshFileBroadcastsPlaylistLoadedWithAnEqualPlaylist() {
		final Playlist saved = savedPlaylist();
		// Cleared so the equality check below can only pass if LOAD installed a new current
		// playlist.
		Audio58474_PlaylistManager.setCurrentPlaylist(null);
		handle(request("LOAD"));
		assertEquals(MANAGER + "broadcast.PLAYLIST_LOADED", lastBroadcast().getAction());
		assertEquals(FILE, lastBroadcast().getStringExtra(EXTRA + "FILENAME"));
		assertTrue(saved.isEqualTo(Audio58474_PlaylistManager.getCurrentPlaylist()));
	}

	@Test
	public void loadOfAFileOlderThanTheMaxAgeBroadcastsStale() {
		savedPlaylist();
		// Backdating must succeed, or the test would check a fresh file; the offset is past the
		// manager's maximum age, as the STALE status shows.
		assertTrue(app.getFileStreamPath(FILE).setLastModified(System.currentTimeMillis() - 90000000L));
		handle(request("LOAD"));
		assertEquals(MANAGER + "broadcast.PLAYLIST_NOT_LOADED", lastBroadcast().getAction());
		assertEquals("STALE", lastBroadcast().getStringExtra(EXTRA + "STATUS"));
	}

	@Test
	public void loadOfAMissingFileBroadcastsNotFound() {
		// The later putExtra replaces FILENAME with a name that was never saved.
		handle(request("LOAD").putExtra(EXTRA + "FILENAME", "none.json"));
		assertEquals(MANAGER + "broadcast.PLAYLIST_NOT_LOADED", lastBroadcast().getAction());
		assertEquals("NOT_FOUND", lastBroadcast().getStringExtra(EXTRA + "STATUS"));
	}

	@Test
	public void expandOfAFeedAddsItsEnclosuresAsUrlTracks() throws IOException {
		Files.write(new File(podcastHost.getRoot(), "Bharud.mp3").toPath(), new byte[100]);
		Files.write(new File(podcastHost.getRoot(), "Ovi.mp3").toPath(), new byte[100]);
		// Port 0 lets the server take a free port, which becomes the proxy port, so requests for
		// the feed are answered locally from the folder.
		useProxy(StandInServer.start(0, podcastHost.getRoot()));
		Audio58474_PlaylistManager.setCurrentPlaylist(screenPlaylist());
		handle(expandRequest());
		final List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// SAVE_AFTER_EXPANDING makes PLAYLIST_SAVED the last broadcast, so EXPANDED is the one
		// before it.
		assertEquals(MANAGER + "broadcast.PLAYLIST_EXPANDED", sent.get(sent.size() - 2).getAction());
		assertEquals(MANAGER + "broadcast.PLAYLIST_SAVED", lastBroadcast().getAction());
		final Playlist expanded = Audio58474_PlaylistManager.getCurrentPlaylist();
		// Five rows: the screen's array tracks other than the feed, followed by one url track per
		// folder file, with Bharud at 3 and Ovi at 4.
		assertEquals(5, expanded.size());
		assertEquals("Audio58474", expanded.getFolder());
		assertTrue(expanded.getItem(0).isAsset() && expanded.getItem(1).getSourceType().isStream());
		assertEquals("http://podcasts.example.org/Bharud.mp3", expanded.getItem(3).getUri());
		assertEquals("Ovi", expanded.getItem(4).getTitle());
		assertTrue(expanded.getItem(4).isDownloadable());
		assertEquals(RepeatMode.ALL_TRACKS, expanded.getRepeatMode());
	}

	@Test
	public void cancelDuringAnExpansionEndsInCancelledExpanding() throws Exception {
		// Accepts the connection but never answers, so the feed fetch blocks until the CANCEL
		// arrives.
		try (ServerSocket silentHost = new ServerSocket(0)) {
			useProxy(silentHost.getLocalPort());
			Audio58474_PlaylistManager.setCurrentPlaylist(screenPlaylist());
			final Audio58474_PlaylistManager manager =
					Robolectric.buildIntentService(Audio58474_PlaylistManager.class, expandRequest()).create().get();
			final Thread canceller = new Thread(() -> {
				try (Socket feedRequest = silentHost.accept()) {
					// Cancelled once the feed's request has arrived, while the expander awaits the answer.
					new BufferedReader(new InputStreamReader(feedRequest.getInputStream())).readLine();
					// Sent through onStartCommand from this thread, because the test thread is
					// inside onHandleIntent and cannot deliver it.
					manager.onStartCommand(request("CANCEL"), 0, 2);
				} catch (IOException e) {
					throw new AssertionError(e);
				}
			});
			canceller.start();
			manager.onHandleIntent(expandRequest());
			// Joined so the CANCEL has been handled before the socket closes and the broadcasts
			// are checked.
			canceller.join();
		}
		assertEquals(MANAGER + "broadcast.ERROR", lastBroadcast().getAction());
		assertEquals("CANCELLED_EXPANDING", lastBroadcast().getStringExtra(EXTRA + "STATUS"));

		// A CANCEL that comes before the EXPAND is handled is reported once, and stays the status.
		final Audio58474_PlaylistManager cancelledFirst =
				Robolectric.buildIntentService(Audio58474_PlaylistManager.class, expandRequest()).create().get();
		cancelledFirst.onStartCommand(request("CANCEL"), 0, 3);
		// Counted after the CANCEL, so the single new broadcast is the one sent while handling
		// EXPAND.
		final int sentBefore = shadowOf(app).getBroadcastIntents().size();
		cancelledFirst.onHandleIntent(expandRequest());
		assertEquals(sentBefore + 1, shadowOf(app).getBroadcastIntents().size());
		assertEquals("CANCELLED_EXPANDING", lastBroadcast().getStringExtra(EXTRA + "STATUS"));
	}

	@Test
	public void aFeedThatCannotBeFetchedEndsInErrorExpanding() throws IOException {
		// The port is read from a socket that is then closed, so connecting through the proxy is
		// refused and the feed cannot be fetched.
		final int closedPort;
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		useProxy(closedPort);
		Audio58474_PlaylistManager.setCurrentPlaylist(screenPlaylist());
		handle(expandRequest());
		assertEquals(MANAGER + "broadcast.ERROR", lastBroadcast().getAction());
		assertEquals("ERROR_EXPANDING", lastBroadcast().getStringExtra(EXTRA + "STATUS"));
		// The error names the playlist being expanded, the id screenPlaylist gave it.
		assertEquals("Audio58474/playlist_451496_492409_58474", lastBroadcast().getStringExtra(EXTRA + "PLAYLIST_ID"));
	}
}
