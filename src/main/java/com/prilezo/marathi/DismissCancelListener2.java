/*
 * Clears showingTrackInfo when the dialog is cancelled, so the screen stops treating track info as
 * shown; nothing else resets.
 */
package com.prilezo.marathi;

import android.content.DialogInterface;

final class DismissCancelListener2 implements DialogInterface.OnCancelListener {
    final Audio58484 audio;

    DismissCancelListener2(Audio58484 audio) {
        this.audio = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        this.audio.showingTrackInfo = false;
    }
}
