/*
 * Binds the second player activity to the audio cache service. On connect it stores the service,
 * sets the bound flag and passes a fixed cache file name to playFile; on disconnect it clears the
 * cache state.
 */
package com.prilezo.marathi;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection22 implements ServiceConnection
{
	final com.prilezo.marathi.Audio58473 activity;
	
	CacheServiceConnection22(com.prilezo.marathi.Audio58473 activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onServiceConnected(ComponentName name, IBinder service)
	{
		activity.audioCacheService = (com.prilezo.marathi.AudioCacheService) ((com.prilezo.marathi.ServiceBinder) service).getService();
		activity.cacheServiceBound = true;
		// The file name is fixed for this activity class and differs from the one
		// CacheServiceConnection2 uses.
		activity.audioCacheService.playFile("Audio58473_cache.dat");
		
		com.prilezo.marathi.Audio58473.logCacheChange();
	}
	
	@Override
	public void onServiceDisconnected(ComponentName name)
	{
		activity.cacheServiceBound = false;
		// The bound flag is cleared before clearCacheState runs.
		com.prilezo.marathi.Audio58473.clearCacheState(activity);
		
		// logCacheChange runs after both connect and disconnect, following the state change.
		com.prilezo.marathi.Audio58473.logCacheChange();
	}
}
