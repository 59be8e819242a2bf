/*
 * Removes dialog 3 and shows a long toast saying track info was unavailable, without opening the
 * info dialog.
 */
package com.prilezo.marathi;

import android.widget.Toast;

final class TrackInfoFailureToast2 implements Runnable {
    final Audio58484 audio;

    TrackInfoFailureToast2(Audio58484 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        this.audio.removeDialog(3);
        Toast.makeText(this.audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
