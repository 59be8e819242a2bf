/*
 * Broadcast receiver whose onReceive calls the static Audio58488.cacheFlag(), which returns false.
 */
package com.prilezo.marathi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio58488$AudioCacheServiceReceiver extends BroadcastReceiver {

    Audio58488 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        Audio58488.cacheFlag();
    }
}
