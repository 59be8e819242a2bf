/*
 * Closes dialog 3 and shows a long toast saying the track info could not be fetched.
 */
package com.prilezo.marathi;

import android.widget.Toast;

final class InfoFailedRunnable implements Runnable {

	final Audio58483 activity;

	InfoFailedRunnable(Audio58483 activity) {
		this.activity = activity;
	}

	public final void run() {
		// Dismiss the status dialog
		activity.removeDialog(3);
		Toast.makeText(activity, R.string.unable_to_get_track_info,
				Toast.LENGTH_LONG).show();
	}
}
