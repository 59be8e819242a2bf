package com.prilezo.marathi;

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
     * Each run flips the current-time view between visible (0) and invisible (4) and inverts
     * pendingNotify, so repeated runs make it blink. Without a view nothing changes.
     */
    @Override
    public final void run()
    {
        if (audio.currentTimeView != null)
        {
            if (audio.pendingNotify)
                audio.currentTimeView.setVisibility(0);
            else
                audio.currentTimeView.setVisibility(4);
            boolean flag = false;
            if (!audio.pendingNotify)
                flag = true;
            audio.pendingNotify = flag;
        }
    }

    final Audio58475 audio;
}
