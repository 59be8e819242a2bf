package com.prilezo.marathi;

final class PlayingIndicatorBlinkTask
implements Runnable
{
    PlayingIndicatorBlinkTask(final Audio58477 audio)
    {
        this.audio = audio;
    }

    /**
     * Each run flips the current-time view between visible (0) and invisible (4) and inverts
     * updateOnResume, so repeated runs make it blink. Without a view nothing changes.
     */
    @Override
    public final void run()
    {
        if (audio.currentTimeView != null)
        {
            if (audio.updateOnResume)
                audio.currentTimeView.setVisibility(0);
            else
                audio.currentTimeView.setVisibility(4);
            boolean flag = false;
            if (!audio.updateOnResume)
                flag = true;
            audio.updateOnResume = flag;
        }
    }

    final Audio58477 audio;
}
