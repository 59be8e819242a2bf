/*
 * Receives broadcasts for the audio cache and takes no action on any of them, since onReceive has
 * an empty body.
 */
package com.prilezo.marathi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio58478$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio58478 activity;
	
	@Override
	public void onReceive(final Context context, final Intent intent) {
		// Cache notifications need no handling here.
	}
}
