/*
 * Clears Audio58474's showingTrackInfo flag when a button of the dialog it is set on is clicked;
 * which button is ignored.
 */
package com.prilezo.marathi;

import android.content.DialogInterface;

final class TrackInfoOkListener implements DialogInterface.OnClickListener {
		final Audio58474 audio;

		TrackInfoOkListener(Audio58474 audio) {
			this.audio = audio;
		}

		  @Override
		  public final void onClick(DialogInterface dialogInterface, int which) {
				audio.showingTrackInfo = false;
		  }
		  }
