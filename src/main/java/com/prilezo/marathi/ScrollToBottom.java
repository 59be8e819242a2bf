package com.prilezo.marathi;

import android.widget.ScrollView;

final class ScrollToBottom
implements Runnable
{
    ScrollToBottom(final Audio58488 audio, final ScrollView scrollview)
    {
        this.audio = audio;
        scrollView = scrollview;
    }

    /**
     * Restores the saved vertical offset trackInfoScrollY. The horizontal offset is always 0.
     */
    @Override
	public final void run()
    {
        scrollView.scrollTo(0, audio.trackInfoScrollY);
    }

    final Audio58488 audio;
    final ScrollView scrollView;
}
