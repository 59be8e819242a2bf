/*
 * Clears showingTrackInfo on any button click, whatever whichButton is, so the screen stops
 * treating track info as shown.
 */
package com.prilezo.marathi;

import android.content.DialogInterface;

final class DismissClickListenerAlt implements DialogInterface.OnClickListener {
    final Audio58485 audio;

    DismissClickListenerAlt(Audio58485 audio) {
        this.audio = audio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
        this.audio.showingTrackInfo = false;
    }
}
