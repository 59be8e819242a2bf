/*
 * Applies Audio58488_PlaylistManager results to the Audio58488 passed in. A loaded or expanded
 * playlist is read from the manager's static current playlist and given the stored repeat mode and
 * play order. It is then synced with the service and shown in the list and the indicators.
 * NOT_LOADED starts an expansion. The expanded case, and an ERROR with ERROR_EXPANDING, hide the
 * spinner. The activity registers it on the first onStart and removes it only in onDestroy.
 */
package com.prilezo.marathi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio58488$PlaylistManagerReceiver extends BroadcastReceiver {
    final Audio58488 activity;

    public Audio58488$PlaylistManagerReceiver(Audio58488 activity) {
        super();
        this.activity = activity;
    }

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		
		if ("com.prilezo.marathi.Audio58488.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
	        // This is computed before activity.playlist is replaced, so it compares the service's
	        // playlist with the previous list. It is true when the service has no playlist or
	        // already plays the same one.
	        boolean prefetchActive = activity.audioService != null
	                && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist()
	                        .isSamePlaylist(activity.playlist));
	        // Repeat mode and play order come from preferences, so the user's stored choices
	        // override the values the loaded playlist carried.
	        final RepeatMode repeatMode = activity.getRepeatMode();
	        final PlayOrder playOrder = activity.getPlayOrder();
	        final Playlist loadedPlaylist = Audio58488_PlaylistManager
	                .getCurrentPlaylist();
	
	        if (loadedPlaylist != null) {
	            activity.playlist = loadedPlaylist;
	            activity.playlist.setRepeatMode(repeatMode);
	            activity.playlist.setPlayOrder(playOrder);
	
	            // syncServicePlaylist copies the service's position and state onto the loaded
	            // playlist before the list is drawn, so the highlighted row matches playback.
	            Audio58488.syncServicePlaylist(activity, activity.playlist);
	            Audio58488.refreshListView(activity, activity.getListView());
	            Audio58488.updateIndicators(activity);
	            // Only the LOADED branch calls requestSave. The EXPANDED branch does not, and
	            // expandPlaylist sends SAVE_AFTER_EXPANDING true with its request.
	            activity.requestSave();
	            // When prefetchActive holds, the service receives the new playlist and is reset
	            // once more, after syncServicePlaylist.
	            if (prefetchActive) {
	                activity.audioService.setPlaylist(activity.playlist);
	                activity.audioService.reset();
	            }
	
	            Audio58488.playingFlag();
	            activity.updateSeekBar();
	            Audio58488.positionFlag();

				final AudioService service = activity.audioService;
				final boolean
						audioServiceActive = activity
						.isCurrentPlaylistActive();
				// isPaused needs an active playlist, a bound service and the Paused state, all
				// three.
				final boolean isPaused = audioServiceActive
						&& service != null
						&& service.getState() == PlaybackState.Paused;
				// When playback is paused, the ticker is started again after updateSeekBar.
				if (isPaused) {
					ProgressTicker progressTicker = activity.progressTicker;
					if (progressTicker != null) {
						progressTicker.start();
					}
				}
				Audio58488.cacheFlag();
	        }
	    } else if ("com.prilezo.marathi.Audio58488.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
	        // With no saved playlist available, an expansion starts. Its answer comes back to this
	        // receiver as PLAYLIST_EXPANDED or ERROR.
	        activity.expandPlaylist();
		} else if ("com.prilezo.marathi.Audio58488.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // These are the same steps as PLAYLIST_LOADED, without requestSave and without the
            // seek bar and ticker updates.
            final boolean prefetchActive = activity.audioService != null
                    && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist()
                            .isSamePlaylist(activity.playlist));
            final RepeatMode repeatMode = activity.getRepeatMode();
            final PlayOrder playOrder = activity.getPlayOrder();
            final Playlist loadedPlaylist = Audio58488_PlaylistManager
                    .getCurrentPlaylist();

            if (loadedPlaylist != null) {
                activity.playlist = loadedPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(playOrder);

                Audio58488.syncServicePlaylist(activity, activity.playlist);
                Audio58488.refreshListView(activity, activity.getListView());
                Audio58488.updateIndicators(activity);
                if (prefetchActive) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.reset();
                }
                Audio58488.cacheFlag();
            }

	        // The spinner is hidden even when no expanded playlist was available.
	        activity.hideProgressIndicator();
		} else if ("com.prilezo.marathi.Audio58488.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
		} else if ("com.prilezo.marathi.Audio58488.PlaylistManager.broadcast.ERROR".equals(action)) {
	        final String statusString = intent
	                .getStringExtra("com.prilezo.marathi.PlaylistManager.extra.STATUS");
	        if (statusString != null) {
	        	// valueOf throws IllegalArgumentException for an unknown STATUS name. A null extra
	        	// is skipped just above.
	        	final PlaylistStatus status = PlaylistStatus
	                    .valueOf(statusString);
	            switch (status) {
	                case ERROR_EXPANDING:
	                    // Only ERROR_EXPANDING hides the spinner. Other statuses are ignored.
	                    activity.hideProgressIndicator();
	                    break;
	                default:
	                    break;
	            }
	        }
		}
	}
}
