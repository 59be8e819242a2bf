/*
 * Scrolls the given ScrollView to trackInfoScrollY, reading the offset when it runs rather than
 * when it is built.
 */
package com.prilezo.marathi;

import android.widget.ScrollView;

final class ScrollToPositionRunnable5 implements Runnable {
    final ScrollView view;
    final Audio58484 audio;

    ScrollToPositionRunnable5(Audio58484 audio, ScrollView scrollView) {
        this.audio = audio;
        this.view = scrollView;
    }

    @Override
    public final void run() {
        this.view.scrollTo(0, this.audio.trackInfoScrollY);
    }
}
