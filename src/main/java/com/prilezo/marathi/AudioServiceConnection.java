/*
 * Links the player activity to the audio service. On connect it stores the service, refreshes the
 * views and reconciles the activity's playlist with the service queue, then updates the playback
 * controls. An empty queue receives the activity's playlist. An equal queue replaces the
 * activity's copy, so the activity, the adapter and the service share one object. On disconnect
 * only the bound flag is cleared.
 */
package com.prilezo.marathi;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection implements ServiceConnection
{
	final com.prilezo.marathi.Audio58472 activity;
	
	AudioServiceConnection(com.prilezo.marathi.Audio58472 activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onServiceConnected(ComponentName name, IBinder service)
	{
		// The binder is cast to ServiceBinder, so a binder of any other type throws
		// ClassCastException here.
		activity.audioService = (com.prilezo.marathi.AudioService) ((com.prilezo.marathi.ServiceBinder) service).getService();
		activity.audioServiceBound = true;
		
		activity.updateViews();
		com.prilezo.marathi.Audio58472.logPositionChange();
		
		// A paused service starts the blinking of the current-track view right after binding.
		if(activity.audioService.getState() == com.prilezo.marathi.PlaybackState.Paused)
		{
			com.prilezo.marathi.Audio58472.startBlinking(activity);
		}
		
		if(activity.playlist != null && activity.audioService != null)
		{
			com.prilezo.marathi.Playlist servicePlaylist = activity.audioService.getPlaylist();
			
			// With no queue in the service, the activity's playlist is handed over and reset, and
			// auto-play takes the value returned by logCacheChange.
			if(servicePlaylist == null || servicePlaylist.size() == 0)
			{
				activity.audioService.setPlaylist(activity.playlist);
				activity.audioService.reset();
				activity.audioService.setAutoPlay(com.prilezo.marathi.Audio58472.logCacheChange());
			}
			else
			{
				// A different non-empty queue in the service is left alone, and the activity keeps
				// its own list.
				if(activity.playlist.isSamePlaylist(servicePlaylist))
				{
					// The activity adopts the service's instance so that the later adapter update
					// points at the same object.
					activity.playlist = servicePlaylist;
					
					activity.audioService.reset();
					activity.audioService.setAutoPlay(com.prilezo.marathi.Audio58472.logCacheChange());
					com.prilezo.marathi.Audio58472.logCacheChange();
					
					PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
					
					if(adapter != null)
						adapter.setPlaylist(servicePlaylist);
				}
			}
			
			com.prilezo.marathi.Audio58472.logCacheChange();
			
			// On a fresh start the first track plays once, if the service is idle or auto-plays another playlist.
			if(activity.playRequested)
			{
				// && binds tighter than ||, so the first track plays when the service is idle, or
				// when auto-play is on and the activity cannot seek. clearPlayRequest runs in both
				// cases, so the request is consumed once.
				if(activity.audioService.isIdle() || activity.audioService.isAutoPlayEnabled() && !activity.canSeek())
				{
					com.prilezo.marathi.Audio58472.playFirstTrack(activity);
				}
				com.prilezo.marathi.Audio58472.clearPlayRequest(activity);
			}
		}
		
		com.prilezo.marathi.Audio58472.updatePlaybackControls(activity);
	}
	
	@Override
	public void onServiceDisconnected(ComponentName name)
	{
		// Only the flag is cleared; audioService keeps its reference.
		activity.audioServiceBound = false;
	}
}
