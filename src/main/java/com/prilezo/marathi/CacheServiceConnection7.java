package com.prilezo.marathi;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * This class is an {@link ServiceConnection} implementation used for
 * the {@link AudioCacheService} method communication portal.
 *
 */
final class CacheServiceConnection7 implements ServiceConnection
{
	/**
	 * The parent {@link Audio58486} instance.
	 */
	final Audio58486 audio;
	
	/**
	 * Instantiates a new instance of {@code CacheServiceConnection7}
	 * @param audio The parent {@link Audio58486} instance
	 */
	CacheServiceConnection7(final Audio58486 audio)
	{
		this.audio = audio;
	}
	
	@Override
	public void onServiceConnected(final ComponentName name, final IBinder service)
	{
		// The binder must be a ServiceBinder holding an AudioCacheService, or the cast throws.
		this.audio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
		this.audio.serviceBound = true;
		// Runs on every connect, including reconnects.
		this.audio.audioCacheService.playFile("Audio58486_cache.dat");
	}

	@Override
	public void onServiceDisconnected(final ComponentName name)
	{
		this.audio.serviceBound = false;
		// Cache state is cleared on disconnect, while audioCacheService still holds the old
		// reference.
		this.audio.expandTaskRef = null;
	}
}
