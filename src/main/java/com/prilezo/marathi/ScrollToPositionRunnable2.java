/*
 * Scrolls the given ScrollView back to the activity's saved track-info vertical offset, with the
 * horizontal offset fixed at 0.
 */
package com.prilezo.marathi;

import android.widget.ScrollView;

final class ScrollToPositionRunnable2 implements Runnable {
  ScrollToPositionRunnable2(final Audio58479 activity,
      final ScrollView scroller) {
    audio = activity;
    view = scroller;
  }

  @Override
  public void run() {
    view.scrollTo(0, audio.trackInfoScrollY);
  }

  private final Audio58479 audio;
  private final ScrollView view;
}
