/*
 * On dialog cancel, calls cancel(true) on a running Audio58477 track-info task, clears the task
 * and the pending item, and removes dialog 3. With no task, it does nothing.
 */
package com.prilezo.marathi;

import android.content.DialogInterface;

final class DialogCancelTaskListener
implements android.content.DialogInterface.OnCancelListener
{
    DialogCancelTaskListener(final Audio58477 audio)
    {
        this.audio = audio;
    }

    @Override
	public final void onCancel(final DialogInterface dialoginterface)
    {
        if (audio.trackInfoTask != null)
        {
            audio.trackInfoTask.cancel(true);
            Audio58477.clearTrackInfoTask(audio);
            Audio58477.clearTrackInfoItem(audio);
            audio.removeDialog(3);
        }
    }

    final Audio58477 audio;
}
