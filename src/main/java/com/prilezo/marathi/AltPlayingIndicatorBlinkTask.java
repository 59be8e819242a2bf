package com.prilezo.marathi;

import android.view.View;

final class AltPlayingIndicatorBlinkTask
implements Runnable
{
    AltPlayingIndicatorBlinkTask(final Audio58478 audio)
    {
        this.audio = audio;
    }

    /**
     * Each run flips the current-time view between VISIBLE and INVISIBLE and inverts
     * stopRequested, so repeated runs make it blink. Without a view nothing changes.
     */
    @Override
    public final void run()
    {
        if (audio.currentTimeView != null)
        {
            if (audio.stopRequested)
                audio.currentTimeView.setVisibility(View.VISIBLE);
            else
                audio.currentTimeView.setVisibility(View.INVISIBLE);
            boolean flag = false;
            if (!audio.stopRequested)
                flag = true;
            audio.stopRequested = flag;
        }
    }

    final Audio58478 audio;
}
