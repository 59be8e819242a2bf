package com.prilezo.marathi;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connects this activity to the playback service.
 * 
 * <p>When the connection is established, the user interface and the
 * playlist are synchronized with the service.</p>
 */
final class AudioServiceConnectionB implements ServiceConnection {

	final Audio58484 activity;

	AudioServiceConnectionB(Audio58484 activity) {
		this.activity = activity;
	}

	public final void onServiceConnected(ComponentName className,
			IBinder service) {
		// Any binder other than a ServiceBinder fails here with ClassCastException.
		ServiceBinder binder = (ServiceBinder) service;
		activity.audioService = (AudioService) binder.getService();
		activity.serviceBound = true;
		// As soon as we are bound to the service, request an update of
		// the seek bar
		activity.updateSeekBar();
		// Synchronize the state of the UI with the service
		Audio58484.logPositionChange();
		// A paused service restores the paused look before the playlists are compared.
		if (activity.audioService.getState() ==
				PlaybackState.Paused) {
			Audio58484.startBlinking(activity);
		}
		if ((activity.playlist != null) && (activity.audioService != null)) {
			final Playlist servicePlaylist =
					activity.audioService.getPlaylist();
			// The service's non-empty playlist takes precedence. If it is empty or null, the
			// activity's playlist is pushed to the service instead.
			if ((servicePlaylist != null) && (servicePlaylist.size() != 0)) {
				// If the service playlist isn't empty...
				if (activity.playlist.isSamePlaylist(servicePlaylist)) {
					// If the service playlist is this one, update the activity
					// playlist and reset the service playlist
					activity.playlist = servicePlaylist;
					activity.audioService.reset();
					activity.audioService.setAutoPlay(Audio58484.logCacheChange());
					Audio58484.logCacheChange();
					// Refresh the list view
					final PlaylistAdapter adapter =
							(PlaylistAdapter) activity.getListAdapter();
					if (adapter != null) adapter.setPlaylist(servicePlaylist);
				}
			} else {
				// If the service playlist is empty, set the service playlist to
				// the activity playlist and reset the service
				activity.audioService.setPlaylist(activity.playlist);
				activity.audioService.reset();
				activity.audioService.setAutoPlay(Audio58484.logCacheChange());
			}
			Audio58484.logCacheChange();
			// On a fresh start the first track plays once, if the service is idle or auto-plays another playlist.
			if (activity.needsInitialSync) {
				if (activity.audioService.isIdle() || activity.audioService.isAutoPlayEnabled() && !activity.isPlaylistPlaying()) {
					Audio58484.playFirstTrack(activity);
				}
				Audio58484.clearNeedsInitialSync(activity);
			}
		}
		// Called after every connection, with or without a playlist.
		Audio58484.updateModeIcons(activity);
	}

	public final void onServiceDisconnected(ComponentName className) {
		// Only the bound flag changes; the audioService reference stays.
		activity.serviceBound = false;
	}
}
