/*
 * Cancelling the dialog, without pressing any button, marks the track info as no longer showing.
 */
package com.prilezo.marathi;

import android.content.DialogInterface;

final class ResetDialogCancelListener implements DialogInterface.OnCancelListener {
	final Audio58481 activity;

	ResetDialogCancelListener(Audio58481 act) {
		this.activity = act;	
	}
	
	@Override
	public final void onCancel(final DialogInterface dialog) {
		activity.showingTrackInfo = false;
	}
}
