/*
 * Clears Audio58474's showingTrackInfo flag when the dialog it is set on is cancelled, leaving the
 * track-info fields as they are.
 */
package com.prilezo.marathi;

import android.content.DialogInterface;

final class TrackInfoCancelListener implements DialogInterface.OnCancelListener {
		final Audio58474 audio;

		TrackInfoCancelListener(Audio58474 audio) {
			this.audio = audio;
		}

		  @Override
		  public final void onCancel(DialogInterface dialogInterface) {
				audio.showingTrackInfo = false;
		  }
		  }
