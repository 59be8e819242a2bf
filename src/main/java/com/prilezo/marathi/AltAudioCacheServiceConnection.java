package com.prilezo.marathi;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AltAudioCacheServiceConnection
implements ServiceConnection
{
    AltAudioCacheServiceConnection(final Audio58478 audio)
    {
        this.audio = audio;
    }

    /**
     * Stores the cache service and marks it connected, then loads this activity's own cache file.
     */
    @Override
    public final void onServiceConnected(final ComponentName componentname, final IBinder ibinder)
    {
        audio.audioCacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
        audio.serviceConnected = true;
        audio.audioCacheService.loadCache("Audio58478_cache.dat");
        Audio58478.access$4600();
    }

    /**
     * Marks the cache service unavailable. audioCacheService keeps its reference.
     */
    @Override
    public final void onServiceDisconnected(final ComponentName componentname)
    {
        audio.serviceConnected = false;
        Audio58478.access$7400(audio);
        Audio58478.access$4600();
    }

    final Audio58478 audio;
}
