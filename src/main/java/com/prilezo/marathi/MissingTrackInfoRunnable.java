/*
 * Closes dialog 3 on the given Audio58474 screen and toasts that the track info could not be got.
 */
package com.prilezo.marathi;

import android.widget.Toast;

final class MissingTrackInfoRunnable implements Runnable {
	  final Audio58474 audio;

	  MissingTrackInfoRunnable(Audio58474 audio) {
		  this.audio = audio;
	  }

	  @Override
	  public final void run() {
		audio.removeDialog(3);
		Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	  }
	  }
