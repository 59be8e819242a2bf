/*
 * Handles cancelling the loading dialog by stopping the pending track-info request and closing
 * dialog 3.
 */
package com.prilezo.marathi;

import android.content.DialogInterface;

final class CancelTrackInfoListener  implements DialogInterface.OnCancelListener{
		 final Audio58473 audio;

		 CancelTrackInfoListener(Audio58473 audio) {
			 this.audio = audio;
		 }

		  @Override
		  public final void onCancel(DialogInterface dialogInterface) {
				// If no request is pending, cancelling does nothing. Otherwise the task is
				// cancelled with interruption before its request state is ended and cleared.
				if (audio.trackInfoTask != null) {
					audio.trackInfoTask.cancel(true);
					Audio58473.endTrackInfoRequest(audio);
					Audio58473.clearTrackInfoTask(audio);
					audio.removeDialog(3);
				}
		  }
		  }
