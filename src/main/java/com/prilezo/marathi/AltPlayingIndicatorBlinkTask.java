package com.prilezo.marathi;

final class AltPlayingIndicatorBlinkTask
implements Runnable
{
    AltPlayingIndicatorBlinkTask(final Audio58478 audio)
    {
        this.audio = audio;
    }

    /**
     * Each run flips the current-time view between visible (0) and invisible (4) and inverts
     * stopRequested, so repeated runs make it blink. Without a view nothing changes.
     */
    @Override
    public final void run()
    {
        if (audio.currentTimeView != null)
        {
            if (audio.stopRequested)
                audio.currentTimeView.setVisibility(0);
            else
                audio.currentTimeView.setVisibility(4);
            boolean flag = false;
            if (!audio.stopRequested)
                flag = true;
            audio.stopRequested = flag;
        }
    }

    final Audio58478 audio;
}
