/*
 * When the dialog is cancelled while a track-info task exists, calls cancel(true) on that task,
 * clears the task and the track info, and removes dialog 3.
 */
package com.prilezo.marathi;

import android.content.DialogInterface;

final class CancelTaskListener2 implements DialogInterface.OnCancelListener {
    final Audio58484 audio;

    CancelTaskListener2(Audio58484 audio) {
        this.audio = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        if (this.audio.trackInfoTask != null) {
            this.audio.trackInfoTask.cancel(true);
            Audio58484.clearTrackInfoTask(this.audio);
            Audio58484.clearTrackInfo(this.audio);
            this.audio.removeDialog(3);
        }
    }
}
