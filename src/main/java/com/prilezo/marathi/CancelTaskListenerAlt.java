/*
 * When the dialog is cancelled while a track-info task exists, calls cancel(true) on it, clears
 * the task and the stored item, and removes dialog 3.
 */
package com.prilezo.marathi;

import android.content.DialogInterface;

final class CancelTaskListenerAlt implements DialogInterface.OnCancelListener {
    final Audio58485 audio;

    CancelTaskListenerAlt(Audio58485 audio) {
        this.audio = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (this.audio.trackInfoTask != null) {
            this.audio.trackInfoTask.cancel(true);
            Audio58485.clearTrackInfoTask(this.audio);
            Audio58485.clearTrackInfoItem(this.audio);
            this.audio.removeDialog(3);
        }
    }
}
