/*
 * Scrolls the given ScrollView to trackInfoScrollY, reading the offset at run time, not at
 * construction.
 */
package com.prilezo.marathi;

import android.widget.ScrollView;

final class ScrollToPositionRunnableAlt2 implements Runnable {
    final ScrollView view;

    final Audio58485 audio;

    ScrollToPositionRunnableAlt2(Audio58485 audio, ScrollView view) {
        this.audio = audio;
        this.view = view;
    }

    @Override
    public final void run() {
        this.view.scrollTo(0, this.audio.trackInfoScrollY);
    }
}
