package com.prilezo.marathi;

import android.view.View;

/**
 * This class serves a very simple purpose. It simply displays
 * and hides a visibility target's view so as to simulate a
 * blinking of the view.
 *
 */
final class ProgressListener implements Runnable
{
	final Audio58487 audio;
	
	/**
	 * Instantiates a new instance of {@code ProgressListener}
	 * @param audio The parent {@link Audio58487} instance
	 */
	ProgressListener(final Audio58487 audio)
	{
		this.audio = audio;
	}
	
	/**
	 * Each run shows or hides the time view by expandOnStart and then flips it, so repeated posts
	 * make the clock blink. Nothing happens while timeCurrentView is null.
	 */
	@Override
	public void run()
	{
		// change our playlist state of visibility...this will make
		// the current player time clock blink
		if (this.audio.timeCurrentView != null)
		{
			if (this.audio.expandOnStart)
				this.audio.timeCurrentView.setVisibility(View.VISIBLE);
			else
				this.audio.timeCurrentView.setVisibility(View.INVISIBLE);
			this.audio.expandOnStart = !this.audio.expandOnStart;
		}
	}
}
