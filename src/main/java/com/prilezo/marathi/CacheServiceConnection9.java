package com.prilezo.marathi;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Audio58475's connection to AudioCacheService (a copy of AudioCacheServiceConnection2, retyped).
 */
final class CacheServiceConnection9
implements ServiceConnection
{
    CacheServiceConnection9(final Audio58475 audio)
    {
        this.audio = audio;
    }

    /**
     * Stores the cache service and marks it bound, then switches it to this activity's own cache
     * file.
     */
    @Override
    public final void onServiceConnected(final ComponentName componentname, final IBinder ibinder)
    {
        audio.audioCacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
        audio.cacheServiceBound = true;
        audio.audioCacheService.playFile("Audio58475_cache.dat");
        Audio58475.logCacheChange();
    }

    /**
     * Marks the cache service unavailable. audioCacheService keeps its reference.
     */
    @Override
    public final void onServiceDisconnected(final ComponentName componentname)
    {
        audio.cacheServiceBound = false;
        Audio58475.clearPlaylistTask(audio);
        Audio58475.logCacheChange();
    }

    final Audio58475 audio;
}
