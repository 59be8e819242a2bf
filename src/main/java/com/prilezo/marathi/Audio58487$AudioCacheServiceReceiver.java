/*
 * A broadcast receiver that holds an activity reference and whose onReceive does nothing with any
 * broadcast.
 */
package com.prilezo.marathi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio58487$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio58487 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
