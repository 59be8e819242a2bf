/*
 * On connect, takes the cache service from the binder, marks it bound, passes the cache file name
 * to playFile and logs; on disconnect, clears the bound flag and the cache state.
 */
package com.prilezo.marathi;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection5 implements ServiceConnection {
	final Audio58482 activity;

	CacheServiceConnection5(Audio58482 act) {
		this.activity = act;
	}

	@Override
	public void onServiceConnected(final ComponentName name, final IBinder service) {
		// Set audioCacheService so we can communicate with it
		activity.audioCacheService = (AudioCacheService) ((ServiceBinder)service).getService();
		activity.serviceBound = true;
		activity.audioCacheService.playFile("Audio58482_cache.dat");
		Audio58482.logCacheChange();
	}
	
	@Override
	public void onServiceDisconnected(final ComponentName name) {
		activity.serviceBound = false;
		Audio58482.clearCacheState(activity); 
		Audio58482.logCacheChange();
	}
}
