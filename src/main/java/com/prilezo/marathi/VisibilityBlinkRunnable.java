package com.prilezo.marathi;

import android.view.View;

/**
 * This class serves a very simple purpose. It simply displays
 * and hides a visibility target's view so as to simulate a
 * blinking of the view.
 *
 */
final class VisibilityBlinkRunnable implements Runnable
{
	final Audio58486 audio;
	
	/**
	 * Instantiates a new instance of {@code VisibilityBlinkRunnable}
	 * @param audio The parent {@link Audio58486} instance
	 */
	VisibilityBlinkRunnable(final Audio58486 audio)
	{
		this.audio = audio;
	}
	
	/**
	 * Each run shows or hides the time view by blinkVisible and then flips it, so repeated posts
	 * make the clock blink. Nothing happens while currentTimeView is null.
	 */
	@Override
	public void run()
	{
		// change our playlist state of visibility...this will make
		// the current player time clock blink
		if (this.audio.currentTimeView != null)
		{
			if (this.audio.blinkVisible)
				this.audio.currentTimeView.setVisibility(View.VISIBLE);
			else
				this.audio.currentTimeView.setVisibility(View.INVISIBLE);
			this.audio.blinkVisible = !this.audio.blinkVisible;
		}
	}
}
