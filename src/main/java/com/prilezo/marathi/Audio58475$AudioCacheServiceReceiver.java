/*
 * Broadcast receiver whose onReceive only calls Audio58475.logCacheChange, which returns false and
 * changes no state.
 */
package com.prilezo.marathi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio58475$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio58475 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
    	Audio58475.logCacheChange();
    }
}
