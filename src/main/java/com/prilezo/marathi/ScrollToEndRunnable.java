package com.prilezo.marathi;

import android.widget.ScrollView;

/**
 * This class is a very simple {@link Runnable} controller for scrolling
 * to a position inside of a {@link ScrollView}.
 *
 */
final class ScrollToEndRunnable implements Runnable
{
	final Audio58487 audio;
	final ScrollView view;
	
	/**
	 * Instantiates a new instance of {@code ScrollToEndRunnable}
	 * @param audio The parent {@link Audio58487} instance
	 * @param view The {@link ScrollView} to scroll
	 */
	ScrollToEndRunnable(final Audio58487 audio, final ScrollView view)
	{
		this.audio = audio;
		this.view  = view;
	}
	
	/**
	 * Restores the saved vertical offset trackInfoScrollY. The horizontal position is always reset
	 * to 0.
	 */
	@Override
	public void run()
	{
		this.view.scrollTo(0, this.audio.trackInfoScrollY);
	}
}
