/*
 * Binds an Audio58488 to AudioCacheService: on connect it stores the service from the
 * ServiceBinder, marks it bound and calls playFile; on disconnect it clears the mark and the
 * playlist load task. Both paths end with Audio58488.cacheFlag().
 */
package com.prilezo.marathi;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioCacheServiceConnectionAlt
implements ServiceConnection
{
    AudioCacheServiceConnectionAlt(final Audio58488 audio)
    {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(final ComponentName componentname, final IBinder ibinder)
    {
        // Both casts throw ClassCastException for any other binder.
        audio.audioCacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
        audio.serviceBound = true;
        audio.audioCacheService.playFile("Audio58488_cache.dat");
        Audio58488.cacheFlag();
    }

    @Override
    public final void onServiceDisconnected(final ComponentName componentname)
    {
        audio.serviceBound = false;
        Audio58488.clearPlaylistLoadTask(audio);
        Audio58488.cacheFlag();
    }

    final Audio58488 audio;
}
