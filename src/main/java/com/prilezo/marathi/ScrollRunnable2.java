package com.prilezo.marathi;

import android.widget.ScrollView;

/**
 * Audio58475's restore of the track-info scroll offset (a copy of ScrollToPositionRunnable,
 * retyped). Restores the saved vertical offset trackInfoScrollY. Horizontal scroll is always set
 * to 0.
 */
final class ScrollRunnable2 implements Runnable {
  ScrollRunnable2(final Audio58475 activity,
      final ScrollView scroller) {
    audio = activity;
    view = scroller;
  }

  @Override
  public void run() {
    view.scrollTo(0, audio.trackInfoScrollY);
  }

  private final Audio58475 audio;
  private final ScrollView view;
}
