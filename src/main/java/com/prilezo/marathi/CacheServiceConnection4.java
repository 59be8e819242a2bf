/*
 * Binds the screen to the cache service. On connect it stores the service, sets serviceBound and
 * calls playFile with this screen's fixed cache file name. On disconnect it clears the flag and
 * resets the screen's cache state.
 */
package com.prilezo.marathi;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection4 implements ServiceConnection
{
	final Audio58480 audio;

	CacheServiceConnection4(Audio58480 audio)
	{
		this.audio = audio;
	}

	public final void onServiceConnected(ComponentName name, IBinder binder)
	{
		String cacheFile = "Audio58480_cache.dat";
		this.audio.audioCacheService = (AudioCacheService)((ServiceBinder)binder).getService();
		this.audio.serviceBound = true;
		this.audio.audioCacheService.playFile(cacheFile);
		Audio58480.logCacheChange();
	}

	public final void onServiceDisconnected(ComponentName name)
	{
		this.audio.serviceBound = false;
		Audio58480.resetCacheState(this.audio);
		Audio58480.logCacheChange();
	}
}
