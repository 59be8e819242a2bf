/*
 * Closes dialog 3 and shows the unable_to_get_track_info string as a long toast, using the
 * activity as the toast's context.
 */
package com.prilezo.marathi;

import android.widget.Toast;

final class UnableToastRunnable implements Runnable {
    final Audio58471 activity;

    UnableToastRunnable(Audio58471 activity) {
        this.activity = activity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.activity.removeDialog(3);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
