package com.prilezo.marathi;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * This is a {@link ServiceConnection} implementation used to communicate with
 * the {@link AudioService} playback service.
 *
 */
final class PlaylistServiceConnection implements ServiceConnection
{
	/**
	 * The parent {@link Audio58487} instance.
	 */
	final Audio58487 audio;
	
	/**
	 * Instantiates a new instance of {@code PlaylistServiceConnection}
	 * @param audio The parent {@link Audio58487} instance to use
	 */
	PlaylistServiceConnection(final Audio58487 audio)
	{
		this.audio = audio;
	}
	
	@Override
	public void onServiceConnected(final ComponentName name,
			final IBinder service)
	{
		// The binder must be a ServiceBinder holding an AudioService, or the cast throws
		// ClassCastException.
		this.audio.audioService = (AudioService) ((ServiceBinder) service).getService();
		this.audio.isBound = true;
		
		// update the seek bar's status
		this.audio.updateSeekBar();
		
		// clear the handlers and update our view
		// Binding to a service that was left paused shows the paused state.
		if (this.audio.audioService.getState() == PlaybackState.Paused)
			this.audio.pauseProgress();

	    if ((this.audio.playlist != null) && (this.audio.audioService != null))
	    {
			final Playlist list = this.audio.audioService.getPlaylist();
			// An absent or empty service playlist is seeded with ours. A non-empty one is adopted
			// only when it matches, and otherwise neither side changes.
			if ((list == null) || (list.size() == 0))
			{
				this.audio.audioService.setPlaylist(this.audio.playlist);
				this.audio.audioService.reset();
				this.audio.audioService.setAutoPlay(false);
			}
			else
			{
				if (this.audio.playlist.isSamePlaylist(list))
				{
					// Ours is replaced by the service's instance so both share one object, and the
					// adapter is pointed at it as well.
					this.audio.playlist = list;
					this.audio.audioService.reset();
					this.audio.audioService.setAutoPlay(false);
					final PlaylistAdapter listAdapter = (PlaylistAdapter) this.audio.getListAdapter();
					if (listAdapter != null)
						listAdapter.setPlaylist(list);
				}
			}

			// On a fresh start the first track plays once, if the service is idle or auto-plays another playlist.
			if (this.audio.initialLoad)
			{
				if (this.audio.audioService.isIdle() || this.audio.audioService.isAutoPlayEnabled() && !this.audio.isPlaybackActive())
					this.audio.playFirstTrack();
				this.audio.initialLoad = false;
			}
	    }
	    
	    // refresh the playback UI
	    this.audio.updateModeIndicators();
	}

	@Override
	public void onServiceDisconnected(final ComponentName name)
	{
		// Only the bound flag is cleared. audioService keeps its last reference.
		this.audio.isBound = false;
	}

}
