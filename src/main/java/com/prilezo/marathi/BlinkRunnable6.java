/*
 * Each run sets the current-time view visible or invisible from blinkVisible and then flips that
 * flag, so successive runs alternate.
 */
package com.prilezo.marathi;

import android.view.View;

final class BlinkRunnable6 implements Runnable {
    final Audio58485 audio;

    BlinkRunnable6(Audio58485 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        // With no view, nothing changes, not even the flag.
        if (this.audio.currentTimeView != null) {
            if (this.audio.blinkVisible) {
                this.audio.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                this.audio.currentTimeView.setVisibility(View.INVISIBLE);
            }
            this.audio.blinkVisible = !this.audio.blinkVisible;
        }
    }
}
