package com.prilezo.marathi;

import android.content.DialogInterface;

/**
 * Audio58475's OK button of the track-info dialog (a copy of DialogOkFlagListener, retyped).
 */
final class OkClickListener
implements android.content.DialogInterface.OnClickListener
{
    OkClickListener(final Audio58475 audio)
    {
        this.audio = audio;
    }

    /**
     * Pressing the button clears showingTrackInfo. Keep this in step with the cancel listener.
     */
    @Override
	public final void onClick(final DialogInterface dialoginterface, final int i) {
        audio.showingTrackInfo = false;
    }

    final Audio58475 audio;
}
