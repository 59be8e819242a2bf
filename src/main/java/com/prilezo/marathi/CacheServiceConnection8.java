package com.prilezo.marathi;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * This class is an {@link ServiceConnection} implementation used for
 * the {@link AudioCacheService} method communication portal.
 *
 */
final class CacheServiceConnection8 implements ServiceConnection
{
	/**
	 * The parent {@link Audio58487} instance.
	 */
	final Audio58487 audio;
	
	/**
	 * Instantiates a new instance of {@code CacheServiceConnection8}
	 * @param audio The parent {@link Audio58487} instance
	 */
	CacheServiceConnection8(final Audio58487 audio)
	{
		this.audio = audio;
	}
	
	@Override
	public void onServiceConnected(final ComponentName name, final IBinder service)
	{
		// The binder must be a ServiceBinder holding an AudioCacheService, or the cast throws.
		this.audio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
		this.audio.audioServiceBound = true;
		// Runs on every connect, including reconnects.
		this.audio.audioCacheService.playFile("Audio58487_cache.dat");
	}

	@Override
	public void onServiceDisconnected(final ComponentName name)
	{
		this.audio.audioServiceBound = false;
		// Cache state is cleared on disconnect, while audioCacheService still holds the old
		// reference.
		this.audio.pendingTask = null;
	}
}
