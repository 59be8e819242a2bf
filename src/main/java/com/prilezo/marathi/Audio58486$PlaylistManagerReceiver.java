/*
 * Adopts playlists that the playlist manager reports as loaded or expanded, and keeps the audio
 * service in step with them. LOADED and EXPANDED both take the manager's current playlist, reapply
 * the stored repeat and play order, carry the service's current track and playback state over,
 * hand the playlist to the service, then refresh the list and indicators. LOADED also saves the
 * playlist and restarts the paused-time blink, while EXPANDED hides the refresh spinner.
 * NOT_LOADED falls back to expanding the playlist, and an ERROR whose status is ERROR_EXPANDING
 * hides the spinner.
 */
package com.prilezo.marathi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Reacts to the playlist manager's load, expand and error broadcasts. */
public class Audio58486$PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio58486 activity;
	
	public Audio58486$PlaylistManagerReceiver(Audio58486 activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		if ("com.prilezo.marathi.Audio58486.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Computed before the activity's playlist is replaced: true when the service has no
			// playlist or still holds the activity's old one, so the new list is handed over
			// further down.
			boolean callPlayTrackIfDone = false;
			if (activity.audioService != null) {
				callPlayTrackIfDone =
					(activity.audioService.getPlaylist() == null) ||
					(activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
			}
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder playbackOrder = activity.getPlaylistMode();
			// A null result leaves the activity's playlist and views untouched.
			Playlist loadedPlaylist = Audio58486_PlaylistManager.getCurrentPlaylist();
			if (loadedPlaylist != null) {
				activity.playlist = loadedPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playbackOrder);
				
				// If the audio service is playing, adjust the playlist that's attached
				// to the service so that it is up to date.
				updateService:
				if (activity.audioService != null && activity.playlist != null) {
					Playlist serviceList = activity.audioService.getPlaylist();
					if (serviceList != null) {
						Playlist.checkState();
						if (!serviceList.isEqualTo(activity.playlist)) {
							if (!serviceList.isSamePlaylist(activity.playlist)) {
					    		// Leaving the labelled block here keeps the service on its
					    		// unrelated playlist, because the setPlaylist and reset calls
					    		// below are skipped.
					    		break updateService;
					    	}
					    	// The service list's index is kept while its item still equals the
					    	// service's current item; otherwise that item is searched for in the
					    	// new list, first by equality and then by URI, and the index stays -1
					    	// when it is not found.
					    	int currentTrackIndex = serviceList.getCurrentTrackIndex();
							if (currentTrackIndex == -1 ||
								!AudioItem.areEqual(serviceList.getItem(currentTrackIndex), activity.audioService.getCurrentItem()))
					    	{
					    		currentTrackIndex = -1;
					    		
					    		AudioItem currentTrackItem = activity.audioService.getCurrentItem();
					    		if (currentTrackItem != null) {
					    			currentTrackIndex = activity.playlist.indexOf(currentTrackItem);
					    			if (currentTrackIndex == -1) {
					    				currentTrackIndex = activity.playlist.indexOfUri(currentTrackItem.getUri());
					    			}
					    		}
					    	}
							// An index of -1 or out of range leaves the new playlist's own current
							// track unchanged.
							if (activity.playlist.isValidIndex(currentTrackIndex))
								activity.playlist.setCurrentTrack(currentTrackIndex);
						}
						// The service's playback state is copied even when the two lists were
						// equal.
						activity.playlist.setPlaybackState(activity.audioService.getState());
					}
					// Also reached when the service had no playlist at all.
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.reset();
				}
				
				activity.refreshList(activity.getListView());
				
				activity.updateShuffleIndicator(activity.getPlaylistMode());
				activity.updateRepeatIndicator(activity.getRepeatMode());
				
				activity.savePlaylist();
				
				// Hand the new playlist to the service if it was using the old one.
				if (callPlayTrackIfDone) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.reset();
				}
				
				activity.updateSeekBar();
				
				// updateSeekBar never starts the ticker, so the blinking time is restarted here
				// when the service is paused on this playlist.
				if (activity.audioService != null &&
		        	activity.isServicePlayingPlaylist() &&
		        	activity.audioService.getState() == PlaybackState.Paused &&
		        	activity.progressTicker != null)
			  	{
			  		activity.progressTicker.start();
			  	}
			}
		}
		else if ("com.prilezo.marathi.Audio58486.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// expandPlaylist sends the manager an EXPAND request built from the bundled resources
			// and shows the refresh spinner.
			activity.expandPlaylist();
		}
		else if ("com.prilezo.marathi.Audio58486.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			// Same reconciliation as the LOADED branch, without the save and the ticker restart;
			// expandPlaylist already asks the manager to save after expanding.
			boolean callPlayTrackIfDone = false;
			if (activity.audioService != null) {
				callPlayTrackIfDone =
					(activity.audioService.getPlaylist() == null) ||
					(activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
			}
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder playbackOrder = activity.getPlaylistMode();
			
			Playlist loadedPlaylist = Audio58486_PlaylistManager.getCurrentPlaylist();
			if (loadedPlaylist != null) {
				activity.playlist = loadedPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playbackOrder);
				
				// If the audio service is playing, adjust the playlist that's attached
				// to the service so that it is up to date.
				updateService:
				if (activity.audioService != null && activity.playlist != null) {
					Playlist serviceList = activity.audioService.getPlaylist();
					if (serviceList != null) {
						Playlist.checkState();
						if (!serviceList.isEqualTo(activity.playlist)) {
							if (!serviceList.isSamePlaylist(activity.playlist)) {
					    		break updateService;
					    	}
					    	int currentTrackIndex = serviceList.getCurrentTrackIndex();
							if (currentTrackIndex == -1 ||
								!AudioItem.areEqual(serviceList.getItem(currentTrackIndex), activity.audioService.getCurrentItem()))
					    	{
					    		currentTrackIndex = -1;
					    		
					    		AudioItem currentTrackItem = activity.audioService.getCurrentItem();
					    		if (currentTrackItem != null) {
					    			currentTrackIndex = activity.playlist.indexOf(currentTrackItem);
					    			if (currentTrackIndex == -1) {
					    				currentTrackIndex = activity.playlist.indexOfUri(currentTrackItem.getUri());
					    			}
					    		}
					    	}
							if (activity.playlist.isValidIndex(currentTrackIndex))
								activity.playlist.setCurrentTrack(currentTrackIndex);
						}
						activity.playlist.setPlaybackState(activity.audioService.getState());
					}
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.reset();
				}
				
				activity.refreshList(activity.getListView());
				
				activity.updateShuffleIndicator(activity.getPlaylistMode());
				activity.updateRepeatIndicator(activity.getRepeatMode());
				
				// Hand the new playlist to the service if it was using the old one.
				if (callPlayTrackIfDone) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.reset();
				}
			}
			// Hidden even when no playlist came back, so the spinner does not stay on after an
			// expand that delivered nothing.
			activity.hideRefreshProgress();
		}
		else if (!"com.prilezo.marathi.Audio58486.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
			&& "com.prilezo.marathi.Audio58486.PlaylistManager.broadcast.ERROR".equals(action)) {
			// Only ERROR broadcasts reach this branch, and only the ERROR_EXPANDING status changes
			// the UI; a SAVED broadcast has no effect.
			String jsonString = intent.getStringExtra("com.prilezo.marathi.PlaylistManager.extra.STATUS");
			if (jsonString != null) {
				PlaylistStatus status = PlaylistStatus.valueOf(jsonString);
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
