package com.prilezo.marathi;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioTrackServiceConnection implements ServiceConnection {
		 final Audio58474 audio;

		 AudioTrackServiceConnection(Audio58474 audio) {
			 this.audio = audio;
		 }

		@Override
		public final void onServiceConnected(ComponentName name, IBinder service) {
			// The binder must be a ServiceBinder wrapping an AudioService, or these casts throw.
			audio.audioService = ((AudioService) ((ServiceBinder) service).getService());
			audio.bound = true;
			audio.updateSeekBar();
			// A paused service starts the blink before the playlist is handled.
			if (audio.audioService.getState() == PlaybackState.Paused) {
				audio.refreshHandler.start();
			}
			if (audio.playlist != null && audio.audioService != null) {
				Playlist servicePlaylist = audio.audioService.getPlaylist();
				if (servicePlaylist != null && servicePlaylist.size() != 0) {
					// On a match, the activity adopts the service's playlist instance, so both
					// share one object and the adapter is pointed at it.
					if (audio.playlist.isSamePlaylist(servicePlaylist)) {
						audio.playlist = servicePlaylist;
						audio.audioService.reset();
						audio.audioService.setAutoPlay(false);
						PlaylistAdapter adapter = (PlaylistAdapter) audio.getListAdapter();
						if (adapter != null) {
							adapter.setPlaylist(servicePlaylist);
						}
					}
				} else {
					// The service has no tracks yet, so hand it this activity's playlist.
					audio.audioService.setPlaylist(audio.playlist);
					audio.audioService.reset();
					audio.audioService.setAutoPlay(false);
				}
				// On a fresh start the first track plays once, if the service is idle or auto-plays another playlist.
				if (audio.needsInitialLoad) {
					if (audio.audioService.isIdle() || audio.audioService.isAutoPlayEnabled() && !audio.isPlayingPlaylist()) {
						audio.playTrack(0);
					}
					audio.needsInitialLoad = false;
				}
			}
			// The indicators are updated whether or not a playlist was present.
			audio.updateShuffleIndicator(audio.getPlaylistMode()); audio.updateRepeatIndicator(audio.getRepeatMode());
		}

		@Override
		public final void onServiceDisconnected(ComponentName name) {
			// Only the flag is cleared here; audioService keeps its last reference.
			audio.bound = false;
		}
		}
