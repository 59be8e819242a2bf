/*
 * Clears the Audio58477 showingTrackInfo flag when a dialog it is attached to is cancelled, such
 * as by the back key.
 */
package com.prilezo.marathi;

import android.content.DialogInterface;

final class DialogCancelFlagListener
implements DialogInterface.OnCancelListener
{
    DialogCancelFlagListener(final Audio58477 audio)
    {
        this.audio = audio;
    }

    @Override
	public final void onCancel(final DialogInterface dialoginterface) {
        audio.showingTrackInfo = false;
    }

    final Audio58477 audio;
}
