/*
 * Cancelling Audio58475's track-info progress dialog stops the running track-info task and clears
 * the task and item it was working on.
 */
package com.prilezo.marathi;

import android.content.DialogInterface;

/**
 * Audio58475's cancel listener of the getting-track-info dialog (a copy of
 * DialogCancelTaskListener, retyped).
 */
final class ProgressCancelListener
implements android.content.DialogInterface.OnCancelListener
{
    ProgressCancelListener(final Audio58475 audio)
    {
        this.audio = audio;
    }

    @Override
	public final void onCancel(final DialogInterface dialoginterface)
    {
        // With no task set, a cancel changes nothing, not even dialog 3.
        if (audio.trackInfoTask != null)
        {
            // cancel(true) may interrupt the task's thread; the task and item references are
            // cleared only after it.
            audio.trackInfoTask.cancel(true);
            Audio58475.clearTrackInfoTask(audio);
            Audio58475.clearTrackInfoItem(audio);
            audio.removeDialog(3);
        }
    }

    final Audio58475 audio;
}
