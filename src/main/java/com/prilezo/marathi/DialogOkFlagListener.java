/*
 * Clears the Audio58477 showingTrackInfo flag when a dialog button is clicked. The button index is
 * ignored, so every button does this.
 */
package com.prilezo.marathi;

import android.content.DialogInterface;

final class DialogOkFlagListener
implements android.content.DialogInterface.OnClickListener
{
    DialogOkFlagListener(final Audio58477 audio)
    {
        this.audio = audio;
    }

    @Override
	public final void onClick(final DialogInterface dialoginterface, final int i) {
        audio.showingTrackInfo = false;
    }

    final Audio58477 audio;
}
