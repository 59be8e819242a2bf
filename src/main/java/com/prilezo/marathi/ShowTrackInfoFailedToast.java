/*
 * Removes dialog 3 and shows a long toast saying the track info could not be obtained.
 */
package com.prilezo.marathi;

import android.widget.Toast;

final class ShowTrackInfoFailedToast implements Runnable {
	final Audio58481 activity;

	ShowTrackInfoFailedToast(Audio58481 act) {
		this.activity = act; 
	}
	@Override
	public final void run() {
		activity.removeDialog(3);
		Toast.makeText(activity,
				R.string.unable_to_get_track_info,
				Toast.LENGTH_LONG).show();
	}
}
