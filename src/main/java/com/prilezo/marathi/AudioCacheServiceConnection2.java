/*
 * Connects an Audio58477 screen to the AudioCacheService. On connect it stores the service, sets
 * serviceReady and plays the screen's cache file. On disconnect it clears serviceReady and calls
 * Audio58477.clearPlaylistTask. Both paths end with Audio58477.logCacheChange.
 */
package com.prilezo.marathi;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioCacheServiceConnection2
implements ServiceConnection
{
    AudioCacheServiceConnection2(final Audio58477 audio)
    {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(final ComponentName componentname, final IBinder ibinder)
    {
        audio.audioCacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
        audio.serviceReady = true;
        audio.audioCacheService.playFile("Audio58477_cache.dat");
        Audio58477.logCacheChange();
    }

    @Override
    public final void onServiceDisconnected(final ComponentName componentname)
    {
        audio.serviceReady = false;
        Audio58477.clearPlaylistTask(audio);
        Audio58477.logCacheChange();
    }

    final Audio58477 audio;
}
