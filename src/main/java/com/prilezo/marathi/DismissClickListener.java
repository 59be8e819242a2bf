/*
 * Clears showingTrackInfo on any button click, whatever whichButton is, so the screen stops
 * treating track info as shown.
 */
package com.prilezo.marathi;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {
    final Audio58484 audio;

    DismissClickListener(Audio58484 audio) {
        this.audio = audio;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int whichButton) {
        this.audio.showingTrackInfo = false;
    }
}
