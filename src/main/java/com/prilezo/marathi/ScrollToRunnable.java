/*
 * Scrolls the given view to the stored vertical offset, read when it runs, with the horizontal
 * offset kept at 0.
 */
package com.prilezo.marathi;

import android.widget.ScrollView;

final class ScrollToRunnable implements Runnable {

	final Audio58483 activity;
	final ScrollView view;

	ScrollToRunnable(Audio58483 activity, ScrollView view) {
		this.activity = activity;
		this.view = view;
	}

	public final void run() {
		view.scrollTo(0, activity.trackInfoScrollY);
	}
}
