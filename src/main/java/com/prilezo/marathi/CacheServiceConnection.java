/*
 * Binds the activity to the cache service. On connect it stores the service taken from the binder,
 * marks it bound and has it play the cache data file. On disconnect it clears the bound flag and
 * the activity's cache state.
 */
package com.prilezo.marathi;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection implements ServiceConnection {
    final Audio58471 activity;

    CacheServiceConnection(Audio58471 activity) {
        this.activity = activity;
    }

    @Override // android.content.ServiceConnection
    public final void onServiceConnected(ComponentName comp, IBinder service) {
        // The binder must be a ServiceBinder whose service is an AudioCacheService, otherwise
        // these casts throw.
        this.activity.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        this.activity.cacheBound = true;
        this.activity.cacheService.playFile("Audio58471_cache.dat");
        Audio58471.logCacheChange();
    }

    @Override // android.content.ServiceConnection
    public final void onServiceDisconnected(ComponentName comp) {
        this.activity.cacheBound = false;
        Audio58471.clearCacheState(this.activity);
        Audio58471.logCacheChange();
    }
}
