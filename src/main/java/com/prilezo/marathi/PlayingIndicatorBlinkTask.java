package com.prilezo.marathi;

import android.view.View;

final class PlayingIndicatorBlinkTask
implements Runnable
{
    PlayingIndicatorBlinkTask(final Audio58477 audio)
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

    final Audio58477 audio;
}
