/*
 * Keeps Audio58483's cacheEnabled flag tied to the cache service binding: connecting stores the
 * service, sets the flag and calls playFile with a fixed file name, while disconnecting clears the
 * flag and the activity's cache state. Both paths end with logCacheChange.
 */
package com.prilezo.marathi;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection6 implements ServiceConnection {

	final Audio58483 activity;

	CacheServiceConnection6(Audio58483 activity) {
		this.activity = activity;
	}

	public final void onServiceConnected(ComponentName className,
			IBinder service) {
		final ServiceBinder binder = (ServiceBinder) service;
		activity.audioCacheService = (AudioCacheService) binder.getService();
		activity.cacheEnabled = true;
		activity.audioCacheService.playFile("Audio58483_cache.dat");
		Audio58483.logCacheChange();
	}

	public final void onServiceDisconnected(ComponentName className) {
		activity.cacheEnabled = false;
		Audio58483.clearCacheState(activity);
		Audio58483.logCacheChange();
	}
}
