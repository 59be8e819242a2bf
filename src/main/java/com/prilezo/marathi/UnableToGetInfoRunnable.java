/*
 * Removes dialog 3 and shows a long toast saying the track info could not be retrieved.
 */
package com.prilezo.marathi;

import android.widget.Toast;

final class UnableToGetInfoRunnable implements Runnable
{
	final Audio58480 audio;

	UnableToGetInfoRunnable(Audio58480 audio)
	{
		this.audio = audio;
	}

	public final void run()
	{
		this.audio.removeDialog(3);
		Toast.makeText(this.audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
