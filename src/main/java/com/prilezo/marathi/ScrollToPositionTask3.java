/*
 * Scrolls the given ScrollView to the vertical offset in audio.infoScrollY. The value is read when
 * the task runs, not when it is built.
 */
package com.prilezo.marathi;

import android.widget.ScrollView;

final class ScrollToPositionTask3
implements Runnable
{
    ScrollToPositionTask3(final Audio58477 audio, final ScrollView scrollview)
    {
        this.audio = audio;
        scrollView = scrollview;
    }

    @Override
	public final void run()
    {
        scrollView.scrollTo(0, audio.infoScrollY);
    }

    final Audio58477 audio;
    final ScrollView scrollView;
}
