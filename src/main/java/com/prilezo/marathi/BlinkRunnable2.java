/*
 * Toggles the current-time view between visible and invisible, flipping the activity's
 * blinkVisible flag so each run shows the opposite state; it does nothing while the view is null.
 */
package com.prilezo.marathi;

import android.view.View;

final class BlinkRunnable2 implements Runnable {
  BlinkRunnable2(final Audio58479 activity) {
    audio = activity;
  }

  @Override
  public void run() {
    if(audio.currentTimeView != null) {
      if(audio.blinkVisible) {
        audio.currentTimeView
            .setVisibility(View.VISIBLE);
      } else {
        audio.currentTimeView
            .setVisibility(View.INVISIBLE);
      }
      audio.blinkVisible = !audio.blinkVisible;
    }
  }

  private final Audio58479 audio;
}
