package com.prilezo.marathi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Receiver for audio cache broadcasts; it takes no action on them. */
public class Audio58486$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio58486 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
