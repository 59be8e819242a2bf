/*
 * Scrolls the given view to the owner's trackInfoScrollY, which is read when the runnable runs
 * rather than when it is built.
 */
package com.prilezo.marathi;

import android.widget.ScrollView;

final class ScrollToPositionRunnable3 implements Runnable
{
	final Audio58480 audio;
	final ScrollView view;

	ScrollToPositionRunnable3(Audio58480 audio, ScrollView view)
	{
		this.audio = audio;
		this.view = view;
	}

	public final void run()
	{
		int scrollY = this.audio.trackInfoScrollY;
		this.view.scrollTo(0, scrollY);
	}
}
