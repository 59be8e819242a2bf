/*
 * If the dialog is cancelled rather than answered by a button, the track info is marked as not
 * showing.
 */
package com.prilezo.marathi;

import android.content.DialogInterface;

final class ResetDialogCancelListenerAlt implements DialogInterface.OnCancelListener {
	final Audio58482 activity;

	ResetDialogCancelListenerAlt(Audio58482 act) {
		this.activity = act;	
	}
	
	@Override
	public final void onCancel(final DialogInterface dialog) {
		activity.showingTrackInfo = false;
	}
}
