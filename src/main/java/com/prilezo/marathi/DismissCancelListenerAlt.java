/*
 * Clears showingTrackInfo when the dialog is cancelled, so the screen stops treating track info as
 * shown; nothing else resets.
 */
package com.prilezo.marathi;

import android.content.DialogInterface;

final class DismissCancelListenerAlt implements DialogInterface.OnCancelListener {
    final Audio58485 audio;

    DismissCancelListenerAlt(Audio58485 audio) {
        this.audio = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.audio.showingTrackInfo = false;
    }
}
