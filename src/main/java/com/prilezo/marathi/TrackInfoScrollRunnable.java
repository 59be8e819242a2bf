package com.prilezo.marathi;

import android.widget.ScrollView;

final class TrackInfoScrollRunnable implements Runnable{
		  final Audio58474 audio;
		  final ScrollView view;

		  TrackInfoScrollRunnable(Audio58474 audio, ScrollView view) {
			  this.audio = audio;
			  this.view = view;
		  }

		  @Override
		  public final void run() {
				// Restores the vertical offset kept in trackInfoScrollY. The horizontal offset is
				// always reset to 0.
				view.scrollTo(0, audio.trackInfoScrollY);
		  }
		  }
