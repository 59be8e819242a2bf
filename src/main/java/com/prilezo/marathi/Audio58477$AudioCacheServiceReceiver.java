/*
 * Receives audio-cache broadcasts and only calls Audio58477.logCacheChange, which returns false
 * without side effects.
 */
package com.prilezo.marathi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio58477$AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio58477 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        Audio58477.logCacheChange();
    }
}
