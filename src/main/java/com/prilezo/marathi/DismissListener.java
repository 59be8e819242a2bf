package com.prilezo.marathi;

import android.content.DialogInterface;

/**
 * Audio58475's cancel listener of the track-info dialog (a copy of DialogCancelFlagListener,
 * retyped).
 */
final class DismissListener
implements DialogInterface.OnCancelListener
{
    DismissListener(final Audio58475 audio)
    {
        this.audio = audio;
    }

    /**
     * Cancelling the dialog clears showingTrackInfo, the same as the OK button does.
     */
    @Override
	public final void onCancel(final DialogInterface dialoginterface) {
        audio.showingTrackInfo = false;
    }

    final Audio58475 audio;
}
