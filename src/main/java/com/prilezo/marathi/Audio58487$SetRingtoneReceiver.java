/*
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts, which onStart registers it
 * for, and reads the action; neither outcome changes any state of the activity or screen.
 */
package com.prilezo.marathi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio58487$SetRingtoneReceiver extends BroadcastReceiver {
    final Audio58487 activity;

    public Audio58487$SetRingtoneReceiver(Audio58487 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (!"com.prilezo.marathi.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.prilezo.marathi.SetRingtoneService.ERROR".equals(action);
        }
    }
}
