/*
 * Clears the track-info-showing flag when its dialog is cancelled, so the activity no longer
 * treats it as open.
 */
package com.prilezo.marathi;

import android.content.DialogInterface;

final class CancelDismissListener implements DialogInterface.OnCancelListener {
		final Audio58473 audio;

		CancelDismissListener(Audio58473 audio) {
			this.audio = audio;
		}

		  @Override
		  public final void onCancel(DialogInterface dialogInterface) {
				audio.trackInfoShowing = false;
		  }
		  }
