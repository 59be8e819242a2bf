/*
 * Cancel listener of Audio58488's track-info dialog: cancelling it only clears the activity's
 * showingTrackInfo flag.
 */
package com.prilezo.marathi;

import android.content.DialogInterface;

final class DialogCancelFlagListenerAlt
implements DialogInterface.OnCancelListener
{
    DialogCancelFlagListenerAlt(final Audio58488 audio)
    {
        this.audio = audio;
    }

    @Override
	public final void onCancel(final DialogInterface dialoginterface) {
        audio.showingTrackInfo = false;
    }

    final Audio58488 audio;
}
