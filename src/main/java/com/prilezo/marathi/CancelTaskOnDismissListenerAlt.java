/*
 * When the dialog is cancelled, a pending track-info load is stopped, its state cleared and dialog
 * 3 removed; without a loader, nothing changes, dialog 3 included.
 */
package com.prilezo.marathi;

import android.content.DialogInterface;

final class CancelTaskOnDismissListenerAlt implements DialogInterface.OnCancelListener {
	final Audio58482 activity;
	
	CancelTaskOnDismissListenerAlt(Audio58482 act) {
		this.activity = act;
	}
	
	@Override
	public final void onCancel(final DialogInterface dialog) {
		if (activity.trackInfoLoader != null) {
			activity.trackInfoLoader.cancel(true);
			Audio58482.resetTrackInfoLoader(activity);
			Audio58482.clearTrackInfo(activity);
			activity.removeDialog(3);
		}
	}
}
