package com.prilezo.marathi;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A playlist of AudioItems with a current track, a play order (the sequence in which the items
 * are visited, shuffled or not), a repeat mode and the player's state. One instance is shared by
 * the screen, AudioService and the manager's static slot. Built by PlaylistExpander and
 * PlaylistStore.
 */
public class Playlist {

	private final String id;
	private final String title;
	private final String description;
	private final String folder;
	private final List<AudioItem> items;
	/** Item indices in playing order; the identity while the play order is SEQUENTIAL. */
	private final List<Integer> order = new ArrayList<Integer>();
	private PlayOrder playOrder = PlayOrder.SEQUENTIAL;
	private RepeatMode repeatMode = RepeatMode.OFF;
	private int currentTrack = -1;
	private PlaybackState playbackState = PlaybackState.Stopped;

	/**
	 * The folder is the id's part before its last '/': id "Audio58474/playlist_1" gives the assets
	 * folder "Audio58474"; an id without '/' gives "".
	 */
	Playlist(final String theId, final String theTitle, final String theDescription, final List<AudioItem> theItems) {
		id = theId != null ? theId : "";
		title = theTitle != null ? theTitle : "";
		description = theDescription != null ? theDescription : "";
		final int slash = id.lastIndexOf('/');
		folder = slash > 0 ? id.substring(0, slash) : "";
		items = new ArrayList<AudioItem>(theItems);
		resetOrder();
	}

	/** True when the track-types array names a feed, which only a manager's EXPAND can fetch. */
	public static boolean isExpandable(final Context context, final int trackTypesResId, final int trackFilesResId) {
		for (String type : context.getResources().getStringArray(trackTypesResId)) {
			if (SourceType.fromName(type) == SourceType.FEED) {
				return true;
			}
		}
		return false;
	}

	/** Called before a screen compares its playlist with the service's; there is nothing to prepare. */
	public static void checkState() {
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	/** Assets folder of the asset tracks; "" when the uri alone is the asset path. */
	public String getFolder() {
		return folder;
	}

	/** A copy of the items, in list order. */
	public List<AudioItem> getTracks() {
		return new ArrayList<AudioItem>(items);
	}

	public int size() {
		return items.size();
	}

	public boolean isValidIndex(final int index) {
		return index >= 0 && index < items.size();
	}

	/** The item at the index, or null for an invalid index. */
	public AudioItem getItem(final int index) {
		return isValidIndex(index) ? items.get(index) : null;
	}

	/** The uri of the item at the index, which is also its cache key; null for an invalid index. */
	public String getDownloadId(final int index) {
		return isValidIndex(index) ? items.get(index).getUri() : null;
	}

	public int indexOf(final AudioItem item) {
		return items.indexOf(item);
	}

	public int indexOfUri(final String uri) {
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).getUri().equals(uri)) {
				return i;
			}
		}
		return -1;
	}

	/** -1 when no track is current. */
	public int getCurrentTrackIndex() {
		return currentTrack;
	}

	/** An invalid index (e.g. -1) leaves no track current. */
	public void setCurrentTrack(final int index) {
		currentTrack = isValidIndex(index) ? index : -1;
	}

	public boolean isCurrentTrack(final int index) {
		return currentTrack != -1 && currentTrack == index;
	}

	public AudioItem getCurrentItem() {
		return getItem(currentTrack);
	}

	/**
	 * Moves to the track after the current one in the play order; with none current, to the first.
	 * After the last track only ALL_TRACKS wraps around; otherwise the current track stays.
	 */
	public void moveNext(final TrackAdvanceReason reason) {
		if (items.isEmpty()) {
			return;
		}
		final int position = order.indexOf(currentTrack);
		if (position == -1) {
			currentTrack = order.get(0);
		} else if (position + 1 < order.size()) {
			currentTrack = order.get(position + 1);
		} else if (repeatMode == RepeatMode.ALL_TRACKS) {
			currentTrack = order.get(0);
		}
	}

	/**
	 * Moves to the track before the current one in the play order; with none current, to the
	 * first. Before the first track only ALL_TRACKS wraps around to the last.
	 */
	public void movePrevious() {
		if (items.isEmpty()) {
			return;
		}
		final int position = order.indexOf(currentTrack);
		if (position == -1) {
			currentTrack = order.get(0);
		} else if (position > 0) {
			currentTrack = order.get(position - 1);
		} else if (repeatMode == RepeatMode.ALL_TRACKS) {
			currentTrack = order.get(order.size() - 1);
		}
	}

	public PlayOrder getPlayOrder() {
		return playOrder;
	}

	/**
	 * SEQUENTIAL restores the list order; turning SHUFFLE on deals a shuffled order, and a playlist
	 * already in SHUFFLE keeps its order.
	 */
	public void setPlayOrder(final PlayOrder thePlayOrder) {
		final PlayOrder previous = playOrder;
		playOrder = thePlayOrder != null ? thePlayOrder : PlayOrder.SEQUENTIAL;
		if (playOrder == PlayOrder.SEQUENTIAL) {
			resetOrder();
		} else if (previous == PlayOrder.SEQUENTIAL) {
			shuffle();
		}
	}

	/**
	 * Deals a new random order of all items. The current track, if any, comes first, so playing on
	 * from it visits every other item once.
	 */
	public void shuffle() {
		Collections.shuffle(order);
		if (order.remove(Integer.valueOf(currentTrack))) {
			order.add(0, currentTrack);
		}
	}

	public RepeatMode getRepeatMode() {
		return repeatMode;
	}

	public void setRepeatMode(final RepeatMode theRepeatMode) {
		repeatMode = theRepeatMode != null ? theRepeatMode : RepeatMode.OFF;
	}

	public PlaybackState getPlaybackState() {
		return playbackState;
	}

	public void setPlaybackState(final PlaybackState thePlaybackState) {
		playbackState = thePlaybackState != null ? thePlaybackState : PlaybackState.Stopped;
	}

	/** Same id: the same playlist, whatever its items, order or state. False for null. */
	public boolean isSamePlaylist(final Playlist other) {
		return other != null && id.equals(other.id);
	}

	/** Same play order and the same sequence of item indices. */
	public boolean isSameOrder(final Playlist other) {
		return other != null && playOrder == other.playOrder && order.equals(other.order);
	}

	/** Equal content (see equals); the playback state is not compared. */
	public boolean isEqualTo(final Playlist other) {
		return equals(other);
	}

	/** The item indices in playing order. */
	List<Integer> getOrder() {
		return new ArrayList<Integer>(order);
	}

	/** Restores a saved order. */
	void setOrder(final List<Integer> theOrder) {
		order.clear();
		order.addAll(theOrder);
	}

	private void resetOrder() {
		order.clear();
		for (int i = 0; i < items.size(); i++) {
			order.add(i);
		}
	}

	@Override
	public boolean equals(final Object other) {
		if (this == other) {
			return true;
		}
		if (!(other instanceof Playlist)) {
			return false;
		}
		final Playlist playlist = (Playlist) other;
		return id.equals(playlist.id) && title.equals(playlist.title) && description.equals(playlist.description)
				&& items.equals(playlist.items) && playOrder == playlist.playOrder && order.equals(playlist.order)
				&& repeatMode == playlist.repeatMode && currentTrack == playlist.currentTrack;
	}

	@Override
	public int hashCode() {
		return id.hashCode() * 31 + items.hashCode();
	}
}
