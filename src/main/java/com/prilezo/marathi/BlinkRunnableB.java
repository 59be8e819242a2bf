/*
 * Each run swaps the Audio58484 current-time label between visible and hidden, so running it again
 * and again makes the label blink.
 */
package com.prilezo.marathi;

import android.widget.TextView;

final class BlinkRunnableB implements Runnable {

	final Audio58484 activity;

	BlinkRunnableB(Audio58484 activity) {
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
			// The flag flips only after it is applied, so the next run reverses this one; a null
			// view leaves the flag as it is.
			activity.blinkVisible = !activity.blinkVisible;
		}
	}
}
