package com.prilezo.marathi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A broadcast receiver that listens for results from the ringtone service.
 */
public class Audio58477$SetRingtoneReceiver extends BroadcastReceiver {
    /**
     * Both the RINGTONE_SET and ERROR results are received and ignored, so setting a ringtone
     * never changes this screen.
     */
    final Audio58477 activity;

    public Audio58477$SetRingtoneReceiver(Audio58477 audio) {
        activity = audio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.prilezo.marathi.SetRingtoneService.RINGTONE_SET".equals(action)) {
        	// Do nothing
        } else if ("com.prilezo.marathi.SetRingtoneService.ERROR".equals(action)) {
        	// Do nothing
        }
    }
}
