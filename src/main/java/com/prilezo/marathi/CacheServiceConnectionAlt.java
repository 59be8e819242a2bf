/*
 * Links the Audio58485 screen to the cache service. On connect it stores the service, marks
 * caching enabled, calls playFile with a fixed file name and logs the change. On disconnect it
 * disables caching, clears the cache state and logs again.
 */
package com.prilezo.marathi;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnectionAlt implements ServiceConnection {
    final Audio58485 audio;

    CacheServiceConnectionAlt(Audio58485 audio) {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        // The binder must be a ServiceBinder that wraps an AudioCacheService, or the casts throw.
        this.audio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        this.audio.cacheEnabled = true;
        this.audio.audioCacheService.playFile("Audio58485_cache.dat");
        Audio58485.logCacheChange();
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        // cacheEnabled is cleared before clearCacheState runs.
        this.audio.cacheEnabled = false;
        Audio58485.clearCacheState(this.audio);
        Audio58485.logCacheChange();
    }
}
