/*
 * Each run sets the current-time view visible or invisible from blinkVisible and then flips the
 * flag, so repeated runs alternate; with no view nothing changes.
 */
package com.prilezo.marathi;

import android.view.View;

final class BlinkRunnable4 implements Runnable {
	final Audio58482 activity;

	BlinkRunnable4(Audio58482 act) {
		this.activity = act;
	}

	@Override
	public void run() {
		if (activity.timeCurrentView != null) {
			if (activity.blinkVisible)
				activity.timeCurrentView.setVisibility(View.VISIBLE);
			else
				activity.timeCurrentView.setVisibility(View.INVISIBLE);
			activity.blinkVisible = !activity.blinkVisible;
		}
	}
}
