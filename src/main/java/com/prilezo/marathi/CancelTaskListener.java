/*
 * When the dialog is cancelled, stops the activity's running metadata task and clears its pending
 * track-info state.
 */
package com.prilezo.marathi;

import android.content.DialogInterface;

final class CancelTaskListener implements DialogInterface.OnCancelListener {
    final Audio58471 activity;

    CancelTaskListener(Audio58471 activity) {
        this.activity = activity;
    }

    @Override // android.content.DialogInterface.OnCancelListener
    public final void onCancel(DialogInterface dialog) {
        if (this.activity.metadataTask != null) {
            // cancel(true) allows the running task to be interrupted; the task and item references
            // are then cleared and dialog 3 is removed. With no task set, the cancel does nothing.
            this.activity.metadataTask.cancel(true);
            Audio58471.clearTrackInfoTask(this.activity);
            Audio58471.clearTrackInfoItem(this.activity);
            this.activity.removeDialog(3);
        }
    }
}
