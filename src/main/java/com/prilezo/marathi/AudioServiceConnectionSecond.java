package com.prilezo.marathi;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnectionSecond implements ServiceConnection
{
	final Audio58481 audio;

	AudioServiceConnectionSecond(Audio58481 audio)
	{
		this.audio = audio;
	}

	/**
	 * Stores the bound service, then syncs the playlist between screen and service before playback
	 * is reported ready.
	 */
	public final void onServiceConnected(ComponentName name, IBinder binder)
	{
		this.audio.audioService = (AudioService)((ServiceBinder)binder).getService();
		this.audio.serviceConnected = true;
		this.audio.updateProgress();
		Audio58481.logPositionChange();
		if(this.audio.audioService.getState() == PlaybackState.Paused) Audio58481.startBlinking(this.audio);

		if(this.audio.playlist != null && this.audio.audioService != null)
		{
			Playlist servicePlaylist = this.audio.audioService.getPlaylist();
			// A non-empty service playlist replaces the screen's playlist when they match. A null
			// or empty one is overwritten by the screen's playlist instead.
			if(servicePlaylist != null && servicePlaylist.size() != 0)
			{
				if(this.audio.playlist.isSamePlaylist(servicePlaylist))
				{
					this.audio.playlist = servicePlaylist;
					this.audio.audioService.reset();
					this.audio.audioService.setAutoPlay(Audio58481.logCacheChange());
					Audio58481.logCacheChange();
					// The adapter gets the same playlist object so its rows match the service.
					PlaylistAdapter adapter = (PlaylistAdapter)this.audio.getListAdapter();
					if(adapter != null) adapter.setPlaylist(servicePlaylist);
				}
			}
			else
			{
				this.audio.audioService.setPlaylist(this.audio.playlist);
				this.audio.audioService.reset();
				this.audio.audioService.setAutoPlay(Audio58481.logCacheChange());
			}

			Audio58481.logCacheChange();
			// On a fresh start the first track plays once, if the service is idle or auto-plays another playlist.
			if(this.audio.initialLoad)
			{
				if(this.audio.audioService.isIdle() || this.audio.audioService.isAutoPlayEnabled() && !this.audio.isPlayingPlaylist())
					Audio58481.playFirstTrack(this.audio);
				Audio58481.clearInitialLoad(this.audio);
			}
		}

		Audio58481.updateModeIcons(this.audio);
	}

	public final void onServiceDisconnected(ComponentName name)
	{
		// Only the flag is cleared; audioService keeps its last reference.
		this.audio.serviceConnected = false;
	}
}
