/*
 * Restores the given scroll view to the stored trackInfoScrollY offset, always with horizontal
 * position zero.
 */
package com.prilezo.marathi;

import android.widget.ScrollView;

final class ScrollToPositionRunnableAlt implements Runnable {
	final Audio58482 activity;
	final ScrollView view;

            ScrollToPositionRunnableAlt(Audio58482 act, ScrollView vw) {
    	this.activity = act;
    	this.view = vw;
    }

	@Override
	public void run() {
        this.view.scrollTo(0, activity.trackInfoScrollY);
	}
}
