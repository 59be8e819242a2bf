/*
 * Closes dialog 3 and shows a long toast that track info could not be read, using the Audio58477
 * screen as context.
 */
package com.prilezo.marathi;

import android.widget.Toast;

final class TrackInfoToastTask
implements Runnable
{
    TrackInfoToastTask(final Audio58477 audio)
    {
        this.audio = audio;
    }

    @Override
	public final void run()
    {
        audio.removeDialog(3);
        Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    final Audio58477 audio;
}
