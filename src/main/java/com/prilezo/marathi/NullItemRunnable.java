package com.prilezo.marathi;

import android.widget.Toast;

/**
 * Audio58475's report of a track-info request without an item (a copy of TrackInfoToastTask,
 * retyped).
 */
final class NullItemRunnable
implements Runnable
{
    NullItemRunnable(final Audio58475 audio)
    {
        this.audio = audio;
    }

    /**
     * Closes dialog 3 and reports the failure in a long toast (duration 1).
     */
    @Override
	public final void run()
    {
        audio.removeDialog(3);
        Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    final Audio58475 audio;
}
