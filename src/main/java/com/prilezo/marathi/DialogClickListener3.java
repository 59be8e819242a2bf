/*
 * Any button on the dialog, whichever is pressed, marks the track info as no longer showing.
 */
package com.prilezo.marathi;

import android.content.DialogInterface;

final class DialogClickListener3 implements DialogInterface.OnClickListener {
	final Audio58481 activity;

            DialogClickListener3(Audio58481 act) {
	this.activity = act;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.showingTrackInfo = false;
	};
}
