/*
 * Checks Playlist's navigation on small all-asset playlists built by the helper: the shuffled
 * order, where next and previous stop or wrap under each repeat mode, and id-only identity against
 * full equality.
 */
package com.prilezo.marathi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {

	private static Playlist playlist(final String id, final int size) {
		final String[] files = new String[size];
		final String[] types = new String[size];
		for (int i = 0; i < size; i++) {
			files[i] = "track" + i + ".wav";
			types[i] = "asset";
		}
		// Each file name also serves as the track's title and description.
		return new PlaylistExpander(id, "Title").addTracks(files, files, files, types).build();
	}

	@Test
	public void shuffleKeepsEveryItemOnceAndStartsAtTheCurrentItem() {
		final Playlist playlist = playlist("a", 6);
		playlist.setCurrentTrack(3);
		playlist.setPlayOrder(PlayOrder.SHUFFLE);
		// Shuffling with track 3 current is expected to put track 3 first in the shuffled order.
		playlist.shuffle();
		// From no current track, moveNext walks the order from its start.
		playlist.setCurrentTrack(-1);
		playlist.moveNext(TrackAdvanceReason.MANUAL);
		assertEquals(3, playlist.getCurrentTrackIndex());
		final Set<Integer> visited = new HashSet<Integer>();
		// Six moves over six tracks; a set of six distinct indices shows that no track came back
		// before the order ran out.
		for (int i = 0; i < 6; i++) {
			visited.add(playlist.getCurrentTrackIndex());
			playlist.moveNext(TrackAdvanceReason.MANUAL);
		}
		assertEquals(6, visited.size());
	}

	@Test
	public void nextAndPreviousWrapAroundOnlyWhenRepeatingAllTracks() {
		final Playlist playlist = playlist("a", 3);
		// Under the new playlist's own repeat mode, next from no track gives 0 and previous stops
		// at 0; ALL_TRACKS then wraps 0 back to 2 and 2 on to 0, and OFF leaves the last track in
		// place.
		playlist.moveNext(TrackAdvanceReason.MANUAL);
		assertEquals(0, playlist.getCurrentTrackIndex());
		playlist.movePrevious();
		assertEquals(0, playlist.getCurrentTrackIndex());
		playlist.setRepeatMode(RepeatMode.ALL_TRACKS);
		playlist.movePrevious();
		assertEquals(2, playlist.getCurrentTrackIndex());
		playlist.moveNext(TrackAdvanceReason.MANUAL);
		assertEquals(0, playlist.getCurrentTrackIndex());
		playlist.setRepeatMode(RepeatMode.OFF);
		playlist.setCurrentTrack(2);
		playlist.moveNext(TrackAdvanceReason.MANUAL);
		assertEquals(2, playlist.getCurrentTrackIndex());
	}

	@Test
	public void isSamePlaylistComparesIdsOnly() {
		final Playlist playlist = playlist("Audio58474/playlist", 2);
		assertTrue(playlist.isSamePlaylist(playlist("Audio58474/playlist", 3)));
		// Same id but three tracks instead of two, so identity holds while full equality fails.
		assertFalse(playlist.isEqualTo(playlist("Audio58474/playlist", 3)));
		assertFalse(playlist.isSamePlaylist(playlist("Audio58475/playlist", 2)));
		assertFalse(playlist.isSamePlaylist(null));
	}
}
