/*
 * Keeps the Audio58488 it was built with and receives the RINGTONE_SET and ERROR broadcasts that
 * onStart registers it for, comparing each action with those names.
 */
package com.prilezo.marathi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio58488$SetRingtoneReceiver extends BroadcastReceiver {

    final Audio58488 activity;

    public Audio58488$SetRingtoneReceiver(
    		Audio58488 a) {
    	super();
    	this.activity = a;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (!"com.prilezo.marathi.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.prilezo.marathi.SetRingtoneService.ERROR".equals(action);
        }
    }
}
