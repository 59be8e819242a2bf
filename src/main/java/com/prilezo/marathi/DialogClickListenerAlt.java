/*
 * Whichever dialog button is pressed, the track info is marked as no longer showing.
 */
package com.prilezo.marathi;

import android.content.DialogInterface;

final class DialogClickListenerAlt implements DialogInterface.OnClickListener {
	final Audio58482 activity;

            DialogClickListenerAlt(Audio58482 act) {
	this.activity = act;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.showingTrackInfo = false;
	};
}
