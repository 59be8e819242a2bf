package com.prilezo.marathi;

import android.view.View;

/**
 * Audio58475's blink of the current time while paused (a copy of PlayingIndicatorBlinkTask,
 * retyped).
 */
final class ProgressTickListener
implements Runnable
{
    ProgressTickListener(final Audio58475 audio)
    {
        this.audio = audio;
    }

    /**
     * Each run flips the current-time view between VISIBLE and INVISIBLE and inverts
     * blinkVisible, so repeated runs make it blink. Without a view nothing changes.
     */
    @Override
    public final void run()
    {
        if (audio.currentTimeView != null)
        {
            if (audio.blinkVisible)
                audio.currentTimeView.setVisibility(View.VISIBLE);
            else
                audio.currentTimeView.setVisibility(View.INVISIBLE);
            boolean flag = false;
            if (!audio.blinkVisible)
                flag = true;
            audio.blinkVisible = flag;
        }
    }

    final Audio58475 audio;
}
