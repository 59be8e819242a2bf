/*
 * Connects the activity to the cache service. On connect it stores the service, marks it
 * connected, asks it to play a fixed cache file and logs the change; on disconnect it clears the
 * flag and the activity's cache state, then logs.
 */
package com.prilezo.marathi;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection3 implements
    ServiceConnection {
  CacheServiceConnection3(final Audio58479 activity) {
    audio = activity;
  }

  @Override
  public void onServiceConnected(final ComponentName name,
      final IBinder binder) {
    audio.audioCacheService =
        (AudioCacheService) ((ServiceBinder) binder)
            .getService();
    audio.serviceConnected = true;
    audio.audioCacheService
        .playFile("Audio58479_cache.dat");
    Audio58479.logCacheChange();
  }

  @Override
  public void onServiceDisconnected(final ComponentName name) {
    audio.serviceConnected = false;
    Audio58479.clearCacheState(audio);
    Audio58479.logCacheChange();
  }

  private final Audio58479 audio;
}
