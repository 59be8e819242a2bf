/*
 * When a dialog is cancelled, for example by a back press, clears the trackInfoShowing flag, as
 * DialogClickListener does for button presses.
 */
package com.prilezo.marathi;

import android.content.DialogInterface;

final class DismissCancelListener implements DialogInterface.OnCancelListener {
    final Audio58471 activity;

    DismissCancelListener(Audio58471 activity) {
        this.activity = activity;
    }

    @Override // android.content.DialogInterface.OnCancelListener
    public final void onCancel(DialogInterface dialog) {
        this.activity.trackInfoShowing = false;
    }
}
