package com.prilezo.marathi;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the activity to the playback service and reconciles the two playlists once connected.
 */
final class AudioServiceConnection5 implements ServiceConnection {

	final Audio58483 activity;

	AudioServiceConnection5(Audio58483 activity) {
		this.activity = activity;
	}

	public final void onServiceConnected(ComponentName className,
			IBinder service) {
		// A binder that is not a ServiceBinder throws ClassCastException here.
		ServiceBinder binder = (ServiceBinder) service;
		activity.audioService = (AudioService) binder.getService();
		activity.serviceBound = true;
		// As soon as we are bound to the service, request an update of
		// the seek bar
		activity.updateSeekBar();
		// Synchronize the state of the UI with the service
		Audio58483.logPositionChange();
		if (activity.audioService.getState() ==
				PlaybackState.Paused) {
			Audio58483.startBlinking(activity);
		}
		if ((activity.playlist != null) && (activity.audioService != null)) {
			final Playlist servicePlaylist =
					activity.audioService.getPlaylist();
			// A non-empty service playlist replaces the activity's. An empty or null one is
			// replaced by the activity's.
			if ((servicePlaylist != null) && (servicePlaylist.size() != 0)) {
				// If the service playlist isn't empty...
				if (activity.playlist.isSamePlaylist(servicePlaylist)) {
					// If the service playlist is this one, update the activity
					// playlist and reset the service playlist
					activity.playlist = servicePlaylist;
					activity.audioService.reset();
					activity.audioService.setAutoPlay(Audio58483.logCacheChange());
					Audio58483.logCacheChange();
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
				activity.audioService.setAutoPlay(Audio58483.logCacheChange());
			}
			Audio58483.logCacheChange();
			// On a fresh start the first track plays once, if the service is idle or auto-plays another playlist.
			if (activity.needsInitialSync) {
				if (activity.audioService.isIdle() || activity.audioService.isAutoPlayEnabled() && !activity.isPlaylistPlaying()) {
					Audio58483.playFirstTrack(activity);
				}
				Audio58483.clearNeedsInitialSync(activity);
			}
		}
		// Runs on every connection, even when the activity has no playlist.
		Audio58483.updateModeIcons(activity);
	}

	public final void onServiceDisconnected(ComponentName className) {
		// Only the flag is reset; audioService keeps its last reference.
		activity.serviceBound = false;
	}
}
