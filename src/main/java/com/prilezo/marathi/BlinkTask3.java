/*
 * Alternates the visibility of the current-time view on each run, which gives a blink when run
 * repeatedly.
 */
package com.prilezo.marathi;

import android.view.View;

final class BlinkTask3 implements Runnable {
		  final Audio58474 audio;

		  BlinkTask3(Audio58474 audio) {
			  this.audio = audio;
		  }

		  @Override
		  public final void run() {
				if (audio.currentTimeView != null) {
					if (audio.blinkVisible){
						audio.currentTimeView.setVisibility(View.VISIBLE);
					} else {
						audio.currentTimeView.setVisibility(View.INVISIBLE);
					}
					// The flag flips only after it has been applied, so runs go shown, hidden,
					// shown. With no view the flag is left unchanged.
					audio.blinkVisible = (!audio.blinkVisible);
				}
		  }
		  }
