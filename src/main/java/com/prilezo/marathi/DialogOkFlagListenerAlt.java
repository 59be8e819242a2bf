/*
 * Click listener for Audio58488's track-info dialog; whichever button is pressed, it only clears
 * the activity's showingTrackInfo flag.
 */
package com.prilezo.marathi;

import android.content.DialogInterface;

final class DialogOkFlagListenerAlt
implements android.content.DialogInterface.OnClickListener
{
    DialogOkFlagListenerAlt(final Audio58488 audio)
    {
        this.audio = audio;
    }

    @Override
	public final void onClick(final DialogInterface dialoginterface, final int i) {
        audio.showingTrackInfo = false;
    }

    final Audio58488 audio;
}
