package com.prilezo.marathi;

final class PlayingIndicatorBlinkTaskAlt
implements Runnable
{
    PlayingIndicatorBlinkTaskAlt(final Audio58488 audio)
    {
        this.audio = audio;
    }

    /**
     * Each run flips the current-time view between visible (0) and invisible (4) and inverts
     * extraFlag, so repeated runs make it blink. Without a view nothing changes.
     */
    @Override
    public final void run()
    {
        if (audio.timeCurrent != null)
        {
            if (audio.extraFlag)
                audio.timeCurrent.setVisibility(0);
            else
                audio.timeCurrent.setVisibility(4);
            boolean flag = false;
            if (!audio.extraFlag)
                flag = true;
            audio.extraFlag = flag;
        }
    }

    final Audio58488 audio;
}
