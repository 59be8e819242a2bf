package com.prilezo.marathi;

import android.view.View;

final class PlayingIndicatorBlinkTaskAlt
implements Runnable
{
    PlayingIndicatorBlinkTaskAlt(final Audio58488 audio)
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
        if (audio.timeCurrent != null)
        {
            if (audio.blinkVisible)
                audio.timeCurrent.setVisibility(View.VISIBLE);
            else
                audio.timeCurrent.setVisibility(View.INVISIBLE);
            boolean flag = false;
            if (!audio.blinkVisible)
                flag = true;
            audio.blinkVisible = flag;
        }
    }

    final Audio58488 audio;
}
