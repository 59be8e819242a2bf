/*
 * Applies the playlist manager's results to the activity. LOADED and EXPANDED both adopt
 * Audio58478_PlaylistManager.getCurrentPlaylist() as the view playlist, reapply the saved repeat
 * mode and play order, sync the playlist into the audio service and rebuild the list and the mode
 * icons. LOADED also saves the playlist and restarts the position ticker when this playlist is
 * paused in the service, while EXPANDED stops the refresh indicator. NOT_LOADED falls back to
 * expandPlaylist, whose outcome comes back here as EXPANDED or ERROR.
 */
package com.prilezo.marathi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver that processes the playlist manager's
 * notifications.
 */
public class Audio58478$PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio58478 activity;
	
	public Audio58478$PlaylistManagerReceiver(final Audio58478 Audio58478) {
		activity = Audio58478;
	}
	
	@Override
	public void onReceive(final Context context, final Intent intent) {
		String action = intent.getAction();

		if ("com.prilezo.marathi.Audio58478.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Sync up the service playlist with the currently
			// loaded playlist.
			boolean currentPlaylistPlaying = activity.audioService != null &&
					(activity.audioService.getPlaylist() == null ||
					activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
				
			// The flag above is computed before activity.playlist is replaced, so it compares the
			// service with the previous view playlist. A service holding no playlist counts as a
			// match. The modes come from the saved settings and overwrite whatever the received
			// playlist carries.
			RepeatMode playerRepeat = activity.getRepeatMode();
			PlayOrder playerOrder = activity.getPlaylistMode();

			Playlist receivedPlaylist =
					Audio58478_PlaylistManager.getCurrentPlaylist();
				
			if (receivedPlaylist != null) {
				activity.playlist = receivedPlaylist;
				activity.playlist.setRepeatMode(playerRepeat);
				activity.playlist.setPlayOrder(playerOrder);

				// Update the current playing track if it's in the list.
				activity.syncServicePlaylist(activity.playlist);

				activity.refreshListAdapter(activity.getListView());
				activity.updateShuffleIcon(activity.getPlaylistMode());
				activity.updateRepeatIcon(activity.getRepeatMode());
				
				// savePlaylist publishes the adopted playlist to the manager and starts a SAVE, so
				// the manager's stored copy includes the reapplied modes.
				activity.savePlaylist();

				// syncServicePlaylist has already set and reset the service when its playlist
				// matched. This step also covers the case where the service had no playlist before
				// the load.
				if (currentPlaylistPlaying) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.reset();
				}

				// The seek bar is re-enabled or disabled depending on whether the new playlist is
				// the one the service holds.
				activity.updateSeekBar();
				
				if (activity.audioService != null) {
					if (activity.isPlaylistPlaying()) {
						if (activity.audioService.getState() == PlaybackState.Paused) {
							if (activity.positionTicker != null) {
								activity.positionTicker.start();
							}
						}							
					}
				}
			}
		} else if ("com.prilezo.marathi.Audio58478.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// Nothing could be loaded from disk, so an expansion is requested instead.
			activity.expandPlaylist();
		} else if ("com.prilezo.marathi.Audio58478.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			// Sync up the service playlist with the currently
			// loaded playlist.
			boolean currentPlaylistPlaying = activity.audioService != null &&
					(activity.audioService.getPlaylist() == null ||
					activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
			RepeatMode playerRepeat = activity.getRepeatMode();
			PlayOrder playerOrder = activity.getPlaylistMode();

			Playlist receivedPlaylist =
					Audio58478_PlaylistManager.getCurrentPlaylist();
							
			if (receivedPlaylist != null) {
				activity.playlist = receivedPlaylist;
				activity.playlist.setRepeatMode(playerRepeat);
				activity.playlist.setPlayOrder(playerOrder);

				// Update the current playing track if it's in the list.
				activity.syncServicePlaylist(activity.playlist);

				activity.refreshListAdapter(activity.getListView());
				activity.updateShuffleIcon(activity.getPlaylistMode());
				activity.updateRepeatIcon(activity.getRepeatMode());

				if (currentPlaylistPlaying) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.reset();
				}
			}

			// The refresh indicator is hidden even when the manager returned no playlist, so the
			// spinner started by expandPlaylist stops in either case.
			activity.hideRefreshIndicator();
		} else if ("com.prilezo.marathi.Audio58478.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			// Nothing to do here.			
		} else if ("com.prilezo.marathi.Audio58478.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusKey = intent.getStringExtra(
					"com.prilezo.marathi.PlaylistManager.extra.STATUS");

			if (statusKey != null) {							
				// A status name that is not a PlaylistStatus constant makes valueOf throw, and
				// nothing here catches it.
				PlaylistStatus status = PlaylistStatus.valueOf(statusKey);

				switch (status) {
				// Only an expansion failure stops the spinner; other error statuses are ignored
				// here.
				case ERROR_EXPANDING:
					activity.hideRefreshIndicator();
					break;
				default:
					break;
				}
			}
		}
	}
}
