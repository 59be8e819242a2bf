/*
 * Stores the bound cache service on Audio58484, sets cacheEnabled and passes a fixed file name
 * through playFile before logging the change. When the service goes away, the flag is cleared
 * first, then the activity's cache state, and then the change is logged.
 */
package com.prilezo.marathi;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connects this activity to the cache service.
 */
final class CacheServiceConnectionB implements ServiceConnection {

	final Audio58484 activity;

	CacheServiceConnectionB(Audio58484 activity) {
		this.activity = activity;
	}

	public final void onServiceConnected(ComponentName className,
			IBinder service) {
		final ServiceBinder binder = (ServiceBinder) service;
		activity.audioCacheService = (AudioCacheService) binder.getService();
		activity.cacheEnabled = true;
		activity.audioCacheService.playFile("Audio58484_cache.dat");
		Audio58484.logCacheChange();
	}

	public final void onServiceDisconnected(ComponentName className) {
		activity.cacheEnabled = false;
		Audio58484.clearCacheState(activity);
		Audio58484.logCacheChange();
	}
}
