/*
 * Clears the track-info-showing flag when a dialog button is clicked, keeping the flag in step
 * with the dialog.
 */
package com.prilezo.marathi;

import android.content.DialogInterface;

final class ClickDismissListener implements DialogInterface.OnClickListener{
		final Audio58473 audio;

		ClickDismissListener(Audio58473 audio) {
			this.audio = audio;
		}

		  @Override
		  public final void onClick(DialogInterface dialogInterface, int which) {
				audio.trackInfoShowing = false;
		  }
		  }
