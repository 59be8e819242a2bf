/*
 * Each run flips the current-time label of the Audio58483 screen between visible and hidden, so
 * posting it repeatedly makes the label blink.
 */
package com.prilezo.marathi;

import android.widget.TextView;

final class BlinkRunnable5 implements Runnable {

	final Audio58483 activity;

	BlinkRunnable5(Audio58483 activity) {
		this.activity = activity;
	}

	public final void run() {
		if (activity.timeCurrentView != null) {
			if (activity.blinkVisible) {
				// Show the timer if hidden
				activity.timeCurrentView.setVisibility(TextView.VISIBLE);
			} else {
				// Hide the timer if visible
				activity.timeCurrentView.setVisibility(TextView.INVISIBLE);
			}
			// The flag is flipped after it is applied, so the next run does the opposite; a null
			// view leaves the flag untouched.
			activity.blinkVisible = !activity.blinkVisible;
		}
	}
}
