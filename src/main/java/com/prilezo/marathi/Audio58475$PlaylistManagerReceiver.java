/*
 * Applies Audio58475_PlaylistManager results to the activity. On PLAYLIST_LOADED or
 * PLAYLIST_EXPANDED it takes the manager's current playlist, reapplies the saved repeat and
 * shuffle modes, syncs it into the audio service and rebuilds the list and mode icons, and when
 * the service is free for it installs the list there and resets it. PLAYLIST_NOT_LOADED starts an
 * expansion, and both PLAYLIST_EXPANDED and an ERROR_EXPANDING status hide the refresh spinner.
 * The activity registers it in onStart and keeps it until onDestroy, so results that arrive while
 * the screen is stopped still apply.
 */
package com.prilezo.marathi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio58475$PlaylistManagerReceiver extends BroadcastReceiver {
    final Audio58475 activity;

    public Audio58475$PlaylistManagerReceiver(Audio58475 audio58475) {
        activity = audio58475;      
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // True if the service has no playlist or plays this activity's playlist
        boolean updateService = true;
        String action = intent.getAction();
        
        if ("com.prilezo.marathi.Audio58475.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // && binds tighter than ||, so updateService turns false when there is no service or
            // when the service holds a different playlist; a service with no playlist at all keeps
            // it true. The null-service case matters because the later setPlaylist and reset calls
            // use audioService without another check.
            if (activity.audioService == null || activity.audioService.getPlaylist() != null
                    && !activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)) {
                updateService = false;
            }

            // The modes come from the activity's getters, which prefer the saved preferences, so a
            // loaded list takes the user's current choices.
            RepeatMode repeatMode = activity.getRepeatMode();
            PlayOrder shuffleMode = activity.getPlaylistMode();
            
        	// Get the loaded playlist from the playlist manager
        	Playlist playlist = Audio58475_PlaylistManager.getCurrentPlaylist();

        	if (playlist != null) {
        		this.activity.playlist = playlist;

        		// Update repeat and shuffle mode
        		this.activity.playlist.setRepeatMode(repeatMode);
        		this.activity.playlist.setPlayOrder(shuffleMode);

        		Audio58475.syncServicePlaylist(this.activity, this.activity.playlist);

        		// Set up list view
        		Audio58475.refreshListOf(this.activity, this.activity.getListView());

        		// Update shuffle and repeat indicators
        		Audio58475.updateModeIcons(this.activity);

        		// Save the playlist
        		this.activity.savePlaylist();

        		if (updateService) {
        			activity.audioService.setPlaylist(activity.playlist);
        			activity.audioService.reset();
        		}

        		Audio58475.logStateChange();

        		// Update UI
        		this.activity.refreshSeekBar();

        		Audio58475.logPositionChange();

        		// A paused service on this list restarts the blink ticker here, since
        		// refreshSeekBar does not touch the ticker.
        		if (this.activity.audioService != null && this.activity.isPlaylistPlaying() && this.activity.audioService.getState() == PlaybackState.Paused) {
        			Audio58475.stopTicker(this.activity);
        		}

        		Audio58475.logCacheChange();
        	}
        }
        else if ("com.prilezo.marathi.Audio58475.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
        	// Playlist not loaded for this activity, expand now.
        	this.activity.expandPlaylist();
        }
        else if ("com.prilezo.marathi.Audio58475.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {     	
            // Same rule as for a load: no service, or a service on a different playlist, keeps the
            // service untouched.
            if (activity.audioService == null || activity.audioService.getPlaylist() != null
                    && !activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)) {
                updateService = false;
            }

            RepeatMode repeatMode = activity.getRepeatMode();
            PlayOrder shuffleMode = activity.getPlaylistMode();

    		// Get the expanded playlist from the playlist manager
    		Playlist playlist = Audio58475_PlaylistManager.getCurrentPlaylist();

    		if (playlist != null)
    		{
    			this.activity.playlist = playlist;

    			// Update repeat and shuffle mode
    			this.activity.playlist.setRepeatMode(repeatMode);
    			this.activity.playlist.setPlayOrder(shuffleMode);

    			Audio58475.syncServicePlaylist(this.activity, this.activity.playlist);

    			// Set up list view
    			Audio58475.refreshListOf(this.activity, this.activity.getListView());

    			// Update shuffle and repeat indicators
    			Audio58475.updateModeIcons(this.activity);

    			if (updateService)
    			{
    				this.activity.audioService.setPlaylist(this.activity.playlist);       		
    				this.activity.audioService.reset();            
    			}

    			Audio58475.logCacheChange();
    		} 

    		// The spinner is hidden even when the manager returned no playlist.
    		this.activity.hideRefreshProgress(); 

    	}
        else if ("com.prilezo.marathi.Audio58475.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        	// Playlist saved
        }
        else if ("com.prilezo.marathi.Audio58475.PlaylistManager.broadcast.ERROR".equals(action)) {
        	String statusName = intent.getStringExtra("com.prilezo.marathi.PlaylistManager.extra.STATUS");
        	
        	if (statusName != null) {
	                // The STATUS extra must be the name of a PlaylistStatus constant; only
	                // ERROR_EXPANDING has an effect here.
	                PlaylistStatus status = PlaylistStatus.valueOf(statusName);

        		switch (status) {
        		case ERROR_EXPANDING:
        			this.activity.hideRefreshProgress();
        			break;
        		default:
        			break;
        		}
        	}
        }
    }
}
