/*
 * Each run toggles the activity's blink view: it is shown when blinkVisible is true and hidden
 * when it is false, and the flag is then flipped so that successive runs alternate.
 */
package com.prilezo.marathi;

import android.view.View;

final class BlinkRunnable implements Runnable {
    final Audio58471 activity;

    BlinkRunnable(Audio58471 activity) {
        this.activity = activity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // With no blink view set, nothing happens and the flag is left unchanged.
        if (this.activity.blinkView != null) {
            if (this.activity.blinkVisible) {
                this.activity.blinkView.setVisibility(View.VISIBLE);
            } else {
                this.activity.blinkView.setVisibility(View.INVISIBLE);
            }
            this.activity.blinkVisible = !this.activity.blinkVisible;
        }
    }
}
