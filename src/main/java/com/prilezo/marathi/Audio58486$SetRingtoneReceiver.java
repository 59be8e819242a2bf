/*
 * Keeps a reference to the activity and tells the two ringtone-service result actions apart, but
 * neither the RINGTONE_SET branch nor the ERROR branch does anything, so these broadcasts leave
 * the screen unchanged.
 */
package com.prilezo.marathi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Broadcast receiver to receive notification that a set-ringtone
 * operation has completed.
 */
public class Audio58486$SetRingtoneReceiver extends BroadcastReceiver {
	final Audio58486 activity;
	
	public Audio58486$SetRingtoneReceiver(Audio58486 activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.prilezo.marathi.SetRingtoneService.RINGTONE_SET".equals(action)) {
		}
		else if ("com.prilezo.marathi.SetRingtoneService.ERROR".equals(action)) {
		}
	}
}
