/*
 * Marks track info as no longer showing when the dialog it is attached to is cancelled.
 */
package com.prilezo.marathi;

import android.content.DialogInterface;

final class OnCancelResetListener implements DialogInterface.OnCancelListener {

	final Audio58483 activity;

	OnCancelResetListener(Audio58483 activity) {
		this.activity = activity;
	}

	public final void onCancel(DialogInterface dialog) {
		activity.showingTrackInfo = false;
	}
}
