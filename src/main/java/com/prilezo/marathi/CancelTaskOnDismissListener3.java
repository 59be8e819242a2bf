/*
 * On dialog cancel, stops a running track-info load, clears its state and removes dialog 3; with
 * no loader, nothing happens and dialog 3 stays.
 */
package com.prilezo.marathi;

import android.content.DialogInterface;

final class CancelTaskOnDismissListener3 implements DialogInterface.OnCancelListener {
	final Audio58481 activity;
	
	CancelTaskOnDismissListener3(Audio58481 act) {
		this.activity = act;
	}
	
	@Override
	public final void onCancel(final DialogInterface dialog) {
		if (activity.trackInfoLoader != null) {
			activity.trackInfoLoader.cancel(true);
			Audio58481.resetTrackInfoLoader(activity);
			Audio58481.clearTrackInfo(activity);
			activity.removeDialog(3);
		}
	}
}
