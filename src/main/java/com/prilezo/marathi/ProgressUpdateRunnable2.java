/*
 * Copies the audio service's playback position into the seek bar and time label. While playing, it
 * reposts the owner's progressUpdater one second later.
 */
package com.prilezo.marathi;

final class ProgressUpdateRunnable2 implements Runnable
{
	final Audio58480 audio;

	ProgressUpdateRunnable2(Audio58480 audio)
	{
		this.audio = audio;
	}

	public final void run()
	{
		if(this.audio.audioService == null) return;
		if(this.audio.seekBar != null)
		{
			int position = this.audio.audioService.getPosition();
			// A position of -1 shows 0:00 instead of a formatted time.
			if(position != -1)
			{
				this.audio.seekBar.setProgress(position);
				Audio58480.setCurrentTime(this.audio, Audio58480.formatTime(position));
			}
			else
			{
				this.audio.seekBar.setProgress(position);
				Audio58480.setCurrentTime(this.audio, "0:00");
			}

			if(this.audio.audioService.isPlaying()) this.audio.seekBar.postDelayed(this.audio.progressUpdater, 1000L);
		}
		else
		{
			Audio58480.logPositionChange();
		}
	}
}
