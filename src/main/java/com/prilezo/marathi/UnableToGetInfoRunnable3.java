package com.prilezo.marathi;

import android.widget.Toast;

/**
 * This class is simply a {@link Runnable} controller that posts a top UI
 * message saying we were unable to obtain track information.
 *
 */
final class UnableToGetInfoRunnable3 implements Runnable
{
	final Audio58487 audio;
	
	/**
	 * Instantiates a new instance of {@code UnableToGetInfoRunnable3}
	 * @param audio The parent {@link Audio58487} instance to use
	 */
	UnableToGetInfoRunnable3(final Audio58487 audio)
	{
		this.audio = audio;
	}
	
	/**
	 * Removes dialog 3 and shows a long toast instead of the track info dialog. showingTrackInfo
	 * is left untouched.
	 */
	@Override
	public void run()
	{
		// if we were unable to open the element for some reason,
		// notify the user via a UI Toast that we were unable to
		// obtain the track information
		this.audio.removeDialog(3);
		Toast.makeText(this.audio, R.string.unable_to_get_track_info, 
					   Toast.LENGTH_LONG).show();				
	}
}
