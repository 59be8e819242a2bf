/*
 * Restores the vertical scroll of the given view to the stored position. The horizontal offset is
 * always 0.
 */
package com.prilezo.marathi;

import android.widget.ScrollView;

final class ScrollToPositionTask2 implements Runnable{
		  final Audio58473 audio;
		  final ScrollView view;

		  ScrollToPositionTask2(Audio58473 audio, ScrollView view) {
			  this.audio = audio;
			  this.view = view;
		  }

		  @Override
		  public final void run() {
				view.scrollTo(0, audio.scrollPosition);
		  }
		  }
