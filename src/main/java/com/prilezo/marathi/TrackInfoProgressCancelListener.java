/*
 * When the dialog it is set on is cancelled, stops Audio58474's pending track-info fetch,
 * interrupting it if running, forgets the task and item, and removes dialog 3.
 */
package com.prilezo.marathi;

import android.content.DialogInterface;

final class TrackInfoProgressCancelListener  implements DialogInterface.OnCancelListener{
		 final Audio58474 audio;

		 TrackInfoProgressCancelListener(Audio58474 audio) {
			 this.audio = audio;
		 }

		  @Override
		  public final void onCancel(DialogInterface dialogInterface) {
				// With no pending task, nothing is done.
				if (audio.trackInfoTask != null) {
					audio.trackInfoTask.cancel(true);
					audio.trackInfoTask = null;
					audio.trackInfoItem = null;
					audio.removeDialog(3);
				}
		  }
		  }
