package com.prilezo.marathi;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioCacheServiceConnection implements ServiceConnection {
		 final Audio58474 audio;

		 AudioCacheServiceConnection(Audio58474 audio) {
			 this.audio = audio;
		 }

		  @Override
		  public final void onServiceConnected(ComponentName name, IBinder service) {
			// The binder must be a ServiceBinder wrapping an AudioCacheService, or these casts
			// throw.
			audio.audioCacheService = ((AudioCacheService) ((ServiceBinder)service).getService());
			audio.cacheServiceBound = true;
			// playFile is called with this fixed name on every connect.
			audio.audioCacheService.playFile("Audio58474_cache.dat");
			Audio58474.access$4600();
		  }

		  @Override
		  public final void onServiceDisconnected(ComponentName name) {
			// The flag is cleared before access$7400 and access$4600 run.
			audio.cacheServiceBound = false;
			Audio58474.access$7400(audio);
			Audio58474.access$4600();
		  }
		  }
