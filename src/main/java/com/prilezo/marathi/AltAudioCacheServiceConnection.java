/*
 * Connects an Audio58478 screen to the AudioCacheService: binding stores the service and sets
 * serviceConnected, and losing the link clears that flag and serviceListener.
 */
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

    @Override
    public final void onServiceConnected(final ComponentName componentname, final IBinder ibinder)
    {
        // The binder must be a ServiceBinder or this cast throws; once the service is stored, it
        // is asked to play this screen's fixed cache file.
        audio.audioCacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
        audio.serviceConnected = true;
        audio.audioCacheService.playFile("Audio58478_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(final ComponentName componentname)
    {
        audio.serviceConnected = false;
        audio.serviceListener = null;
    }

    final Audio58478 audio;
}
