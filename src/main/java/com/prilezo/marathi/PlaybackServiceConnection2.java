package com.prilezo.marathi;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

//Service connections
final class PlaybackServiceConnection2 implements ServiceConnection {
	final Audio58482 activity;

	PlaybackServiceConnection2(Audio58482 act) {
		this.activity = act;
	}

	@Override
	public void onServiceConnected(final ComponentName name, final IBinder service) {
		// Set audioService so we can communicate with it
		activity.audioService = (AudioService)((ServiceBinder)service).getService();
		activity.serviceConnected = true;
		activity.updateProgress();
		Audio58482.logPositionChange();
		if (activity.audioService.getState() == PlaybackState.Paused)
			Audio58482.startBlinking(activity);
		
		if (activity.playlist != null && activity.audioService != null) {
			//Check whether the service's playlist has items
			Playlist pl = activity.audioService.getPlaylist();
			// A non-empty service playlist is adopted only if compatible; an incompatible one is
			// left untouched.
			if (pl != null && pl.size() != 0) { 
				if (activity.playlist.isSamePlaylist(pl)) {
					activity.playlist = pl;
					activity.audioService.reset();
					activity.audioService.setAutoPlay(Audio58482.logCacheChange());
					Audio58482.logCacheChange();
					//Redraw list
					PlaylistAdapter adapt = (PlaylistAdapter)activity.getListAdapter();
					if (adapt != null)
						adapt.setPlaylist(pl);
				}
			//No playlist - update with our list
			} else {
				// Empty or missing service playlist: the activity's list is pushed to the service
				// and auto-play set.
				activity.audioService.setPlaylist(activity.playlist);
				activity.audioService.reset();
				activity.audioService.setAutoPlay(Audio58482.logCacheChange());
			}
			Audio58482.logCacheChange();
			
			// On a fresh start the first track plays once, if the service is idle or auto-plays another playlist.
			if (activity.initialLoad) {
				if (activity.audioService.isIdle() || activity.audioService.isAutoPlayEnabled() && !activity.isPlaylistPlaying())
					Audio58482.playFirstTrack(activity);
				Audio58482.clearInitialLoad(activity);
			}
		}
		// Controls are refreshed even when no playlist is present.
		Audio58482.refreshControls(activity);
	};
	
	@Override
	public void onServiceDisconnected(final ComponentName name) {
		activity.serviceConnected = false;
	};
}
