/*
 * When its dialog is cancelled, stops any pending track-info task and clears the track info; with
 * no task pending it does nothing, not even removing dialog 3.
 */
package com.prilezo.marathi;

import android.content.DialogInterface;

final class CancelInfoTaskListener implements DialogInterface.OnCancelListener {

	final Audio58483 activity;

	CancelInfoTaskListener(Audio58483 activity) {
		this.activity = activity;
	}

	public final void onCancel(DialogInterface dialog) {
		// Cancel the outstanding info task
		if (activity.trackInfoTask != null) {
			activity.trackInfoTask.cancel(true);
			Audio58483.clearTrackInfoTask(activity);
			Audio58483.clearTrackInfo(activity);
			// Reset the status dialog
			activity.removeDialog(3);
		}
	}
}
