/*
 * Receives the RINGTONE_SET and ERROR broadcasts of SetRingtoneService for Audio58475, which
 * registers it in onStart and unregisters it in onStop; both actions are matched but neither
 * branch changes any state.
 */
package com.prilezo.marathi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio58475$SetRingtoneReceiver extends BroadcastReceiver {
    final Audio58475 activity;

    public Audio58475$SetRingtoneReceiver(Audio58475 audio58475) {
        activity = audio58475;      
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
