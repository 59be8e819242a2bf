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
			audio.audioServiceBound = true;
			audio.updateSeekBar();
			Audio58474.access$3900();
			// A paused service triggers access$6400 before the playlist is handled.
			if (audio.audioService.getState() == PlayerState.Paused) {
				Audio58474.access$6400(audio);
			}
			if (audio.playlist != null && audio.audioService != null) {
				Playlist servicePlaylist = audio.audioService.getPlaylist();
				if (servicePlaylist != null && servicePlaylist.size() != 0) {
					// On a match, the activity adopts the service's playlist instance, so both
					// share one object and the adapter is pointed at it.
					if (audio.playlist.matches(servicePlaylist)) {
						audio.playlist = servicePlaylist;
						audio.audioService.refresh();
						AudioService service1 = audio.audioService;
						Audio58474 audio58474 = audio;
						service1.setClient(Audio58474.access$4600());
						Audio58474 audioRef = audio;
						Audio58474.access$4600();
						PlaylistAdapter adapter = (PlaylistAdapter) audio.getListAdapter();
						if (adapter != null) {
							adapter.setPlaylist(servicePlaylist);
						}
					}
				} else {
					// The service has no tracks yet, so hand it this activity's playlist.
					audio.audioService.setPlaylist(audio.playlist);
					audio.audioService.refresh();
					AudioService service1 = audio.audioService;
					Audio58474 audio58474 = audio;
					service1.setClient(Audio58474.access$4600());
				}
				Audio58474 audioRef = audio;
				Audio58474.access$4600();
				// The initial load runs here, after the playlist hand-off, and only when
				// needsInitialLoad is set.
				if (audio.needsInitialLoad) {
					Audio58474.access$7200(audio);
					Audio58474.access$7300(audio);
				}
			}
			// access$6700 runs whether or not a playlist was present.
			Audio58474.access$6700(audio);
		}

		@Override
		public final void onServiceDisconnected(ComponentName name) {
			// Only the flag is cleared here; audioService keeps its last reference.
			audio.audioServiceBound = false;
		}
		}
