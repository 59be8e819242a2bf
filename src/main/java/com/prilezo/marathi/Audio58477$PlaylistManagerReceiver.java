/*
 * Applies playlist-manager broadcasts to the Audio58477 screen. For a loaded or expanded playlist
 * it takes the manager's current playlist, gives it the saved repeat and shuffle modes, syncs it
 * with the audio service, shows it in the list and updates the mode icons. A playlist that could
 * not be loaded triggers expandPlaylist. Expansion results and expansion errors hide the refresh
 * spinner that expandPlaylist started.
 */
package com.prilezo.marathi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A broadcast receiver that listens for results from the playlist manager.
 */
public class Audio58477$PlaylistManagerReceiver extends BroadcastReceiver {
    /**
     * Registered in the activity's onStart and unregistered in onDestroy.
     */
    final Audio58477 activity;

    public Audio58477$PlaylistManagerReceiver(Audio58477 audio) {
        activity = audio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
		if ("com.prilezo.marathi.Audio58477.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
        	// Computed before activity.playlist is replaced. It is true when the service has no
        	// playlist yet or holds one matching the old screen playlist, and only then is the new
        	// list forced onto the service below.
        	boolean isCurrentSongPlaying = activity.audioService != null &&
        			(activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
        	
			// The modes come from shared preferences, so the loaded playlist takes the user's last
			// saved choice.
			RepeatMode repeatMode = activity.loadRepeatMode();
			PlayOrder shuffleMode = activity.loadShuffleMode();
			
			Playlist playlist = Audio58477_PlaylistManager.getCurrentPlaylist();
			// With no current playlist in the manager, the whole update is skipped and the old
			// list stays on screen.
			if (playlist != null) {
				activity.playlist = playlist;
            	activity.playlist.setRepeatMode(repeatMode);
            	activity.playlist.setPlayOrder(shuffleMode);
            	
            	Audio58477.syncServicePlaylist(activity, activity.playlist);
            	Audio58477.refreshListOf(activity, activity.getListView());
            	Audio58477.updateModeIcons(activity);
	            
	            // Only the loaded path saves here; the expand request already asks the manager to
	            // save after expanding.
	            activity.savePlaylist();
	            
	            if (isCurrentSongPlaying) {
	            	// By now activity.playlist is the new list, so syncServicePlaylist may have
	            	// returned early. This step pushes the list anyway when the service had no
	            	// list or held the old one.
	            	activity.audioService.setPlaylist(activity.playlist);
		            activity.audioService.reset();
	            }
	            
	            Audio58477.logStateChange();
	            activity.updateSeekBar();
	            Audio58477.logPositionChange();
	            
	            // When the service is paused on this playlist, the ticker is
	            // started so the time blinks.
	            if (activity.audioService != null && activity.isPlayingPlaylist()
	            		&& activity.audioService.getState() == PlaybackState.Paused) {
	            	Audio58477.stopTicker(activity);
	            }
	            Audio58477.logCacheChange();
			}
		} else if ("com.prilezo.marathi.Audio58477.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// Nothing could be loaded, so the playlist is rebuilt and expanded from resources; its
			// PLAYLIST_EXPANDED broadcast completes the update.
			activity.expandPlaylist();
		} else if ("com.prilezo.marathi.Audio58477.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
        	boolean isCurrentSongPlaying = activity.audioService != null &&
        			(activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
        	
			RepeatMode repeatMode = activity.loadRepeatMode();
			PlayOrder shuffleMode = activity.loadShuffleMode();
			
			Playlist playlist = Audio58477_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				activity.playlist = playlist;
            	activity.playlist.setRepeatMode(repeatMode);
            	activity.playlist.setPlayOrder(shuffleMode);
            	
            	Audio58477.syncServicePlaylist(activity, activity.playlist);
            	Audio58477.refreshListOf(activity, activity.getListView());
            	Audio58477.updateModeIcons(activity);
	            
	            if (isCurrentSongPlaying) {
	            	activity.audioService.setPlaylist(activity.playlist);
		            activity.audioService.reset();
	            }
	            Audio58477.logCacheChange();
			}		            
        	// This runs whether or not a playlist came back, so every expansion result clears the
        	// spinner.
        	activity.hideRefreshProgress();
		} else if ("com.prilezo.marathi.Audio58477.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			// Do nothing
		} else if ("com.prilezo.marathi.Audio58477.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusText = intent.getStringExtra("com.prilezo.marathi.PlaylistManager.extra.STATUS");
            if (statusText != null) {
            	// valueOf throws for a name that is not a PlaylistStatus constant. Only
            	// ERROR_EXPANDING clears the spinner; other errors leave it running.
            	PlaylistStatus status = PlaylistStatus.valueOf(statusText);
            	
            	switch (status) {
            	case ERROR_EXPANDING:
            		activity.hideRefreshProgress();
            		break;
            	default:
            		break;
            	}
            }
		}
    }
}
