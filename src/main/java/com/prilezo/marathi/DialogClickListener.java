/*
 * When any dialog button is pressed, whichever button it is, clears the activity's
 * trackInfoShowing flag so the track info no longer counts as showing.
 */
package com.prilezo.marathi;

import android.content.DialogInterface;

final class DialogClickListener implements DialogInterface.OnClickListener {
    final Audio58471 activity;

    DialogClickListener(Audio58471 activity) {
        this.activity = activity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        this.activity.trackInfoShowing = false;
    }
}
