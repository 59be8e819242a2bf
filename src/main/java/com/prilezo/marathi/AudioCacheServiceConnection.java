/*
 * Links the activity to the audio cache service: once connected it stores the service, sets the
 * bound flag and asks it to play a fixed cache file. On disconnect it clears the flag and the
 * refresh task slot.
 */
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
			// The cast assumes the binder is a ServiceBinder whose service is an
			// AudioCacheService, and any other binder throws ClassCastException.
			audio.audioCacheService = ((AudioCacheService) ((ServiceBinder)service).getService());
			audio.cacheServiceBound = true;
			audio.audioCacheService.playFile("Audio58474_cache.dat");
		  }

		  @Override
		  public final void onServiceDisconnected(ComponentName name) {
			// The flag is cleared before the task slot is.
			audio.cacheServiceBound = false;
			audio.listRefreshTask = null;
		  }
		  }
