/*
 * Scrolls the given view to the activity's scrollPosition, which is read when the runnable runs
 * rather than when it is constructed.
 */
package com.prilezo.marathi;

import android.widget.ScrollView;

final class ScrollRunnable implements Runnable {
    final Audio58471 activity;
    final ScrollView scrollView;

    ScrollRunnable(Audio58471 activity, ScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.scrollView.scrollTo(0, this.activity.scrollPosition);
    }
}
