package com.prilezo.marathi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver for the ringtone service's notifications.
 */
public class Audio58478$SetRingtoneReceiver extends BroadcastReceiver {
	final Audio58478 activity;
	
	public Audio58478$SetRingtoneReceiver(final Audio58478 Audio58478) {
		activity = Audio58478;
	}
	
	@Override
	public void onReceive(final Context context, final Intent intent) {
		String action = intent.getAction();
		
		if ("com.prilezo.marathi.SetRingtoneService.RINGTONE_SET".
				equals(action)) {
			// Nothing to do once the ringtone is set.
		} else if ("com.prilezo.marathi.SetRingtoneService.ERROR".
				equals(action)) {
			// Errors are not reported here.
		}
	}
}
