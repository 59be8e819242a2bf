package com.prilezo.marathi;

/**
 * This class implements a progress update thread which synchronizes the progress
 * view with the current track's playback position
 *
 */
final class SeekBarUpdater implements Runnable
{
	/**
	 * The instance of the parent {@link Audio58487} class
	 */
	final Audio58487 audio;
	
	/**
	 * Instantiates a new instance of {@code SeekBarUpdater}
	 * @param audio The parent {@link Audio58487} instance
	 */
	SeekBarUpdater(final Audio58487 audio)
	{
		this.audio = audio;
	}
	
	@Override
	public void run()
	{
		int progress = -1;
		
		// handle only if valid
		if (this.audio.audioService != null)
		{
			if (this.audio.seekBar != null)
			{
				progress = this.audio.audioService.getPosition();
				// A position of -1 is passed to the seek bar unchanged, but the label shows 0:00
				// rather than a formatted -1.
				if (progress == -1)
				{
					this.audio.seekBar.setProgress(progress);
					this.audio.setCurrentTimeText("0:00");			
				}
				else
				{
					this.audio.seekBar.setProgress(progress);
					final String timeVal = TimeFormatter.format(progress);
					this.audio.setCurrentTimeText(timeVal);
				}
				
				// Reposts itself every second only while playing. Once playback stops, the loop
				// ends until it is posted again.
				if (this.audio.audioService.isPlaying())
					this.audio.seekBar.postDelayed(this.audio.seekBarUpdater, 1000L);
			}
		}
	}
}
