/*
 * Marks track info as no longer showing when any button of its dialog is clicked; which is
 * ignored.
 */
package com.prilezo.marathi;

import android.content.DialogInterface;

final class OnClickResetListener implements DialogInterface.OnClickListener {

	final Audio58483 activity;

	OnClickResetListener(Audio58483 activity) {
		this.activity = activity;
	}

	public final void onClick(DialogInterface dialog, int which) {
		activity.showingTrackInfo = false;
	}
}
