/*
 * Turns a user's drag on the seek bar into a playback seek and an update of the time text; the
 * touch start and stop callbacks do nothing.
 */
package com.prilezo.marathi;

import android.widget.SeekBar;

final class AudioSeekBarListener2 implements SeekBar.OnSeekBarChangeListener
{
	final Audio58485 audio;
	
	/**
	 * Instantiates a new instance of {@code AudioSeekBarListener2}
	 * @param audio The {@link Audio58485} instance to use
	 */
	AudioSeekBarListener2(final Audio58485 audio)
	{
		this.audio = audio;
	}

	@Override
	public void onProgressChanged(SeekBar paramSeekBar, int progress,
			boolean fromUser)
	{
		if (fromUser && this.audio.audioService != null)
		{
			// Only user drags count, and seekTo runs only while the service plays this playlist,
			// though the time text still follows the drag.
			if (audio.isServicePlayingPlaylist())
				this.audio.audioService.seekTo(progress);
			audio.setCurrentTimeText(Audio58485.formatTime(progress));
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar paramSeekBar)
	{
	}

	@Override
	public void onStopTrackingTouch(SeekBar paramSeekBar)
	{
	}

}
