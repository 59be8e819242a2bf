/*
 * Forwards user drags of the seek bar to Audio58487: only while playback is active does the
 * service seek, but the current-time text follows the thumb either way.
 */
package com.prilezo.marathi;

import android.widget.SeekBar;

final class PlayerSeekBarListener2 implements SeekBar.OnSeekBarChangeListener
{
	final Audio58487 audio;
	
	/**
	 * Instantiates a new instance of {@code PlayerSeekBarListener2}
	 * @param audio The parent {@link Audio58487} instance
	 */
	PlayerSeekBarListener2(final Audio58487 audio)
	{
		this.audio = audio;
	}
	
	@Override
	public void onProgressChanged(final SeekBar paramSeekBar,
			final int progress, final boolean fromUser)
	{
		// Progress set by code rather than the user is ignored, so the screen can move the bar
		// without seeking.
		if (fromUser && (this.audio.audioService != null))
		{
			if (this.audio.isPlaybackActive())
				this.audio.audioService.seekTo(progress);
			this.audio.setCurrentTimeText(TimeFormatter.format(progress));
		}
	}

	@Override
	public void onStartTrackingTouch(final SeekBar paramSeekBar)
	{
	}

	@Override
	public void onStopTrackingTouch(final SeekBar paramSeekBar)
	{
	}
}
