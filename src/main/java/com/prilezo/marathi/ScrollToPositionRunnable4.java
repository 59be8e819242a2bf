/*
 * When run, scrolls the given view back to the saved vertical offset trackInfoScrollY, at
 * horizontal position zero.
 */
package com.prilezo.marathi;

import android.widget.ScrollView;

final class ScrollToPositionRunnable4 implements Runnable {
	final Audio58481 activity;
	final ScrollView view;

            ScrollToPositionRunnable4(Audio58481 act, ScrollView vw) {
    	this.activity = act;
    	this.view = vw;
    }

	@Override
	public void run() {
        this.view.scrollTo(0, activity.trackInfoScrollY);
	}
}
