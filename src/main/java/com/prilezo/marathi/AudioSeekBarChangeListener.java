/*
 * Forwards user drags on the screen's seek bar to the audio service and mirrors the dragged
 * position in the current-time label.
 */
package com.prilezo.marathi;

import android.widget.SeekBar;

final class AudioSeekBarChangeListener implements SeekBar.OnSeekBarChangeListener
{
	final Audio58480 audio;

	AudioSeekBarChangeListener(Audio58480 audio)
	{
		this.audio = audio;
	}

	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
		if(!fromUser || this.audio.audioService == null) return;
		// The label follows the drag even when isPlayingPlaylist is false and no seek is sent.
		if(this.audio.isPlayingPlaylist()) this.audio.audioService.seekTo(progress);
		Audio58480.setCurrentTime(this.audio, Audio58480.formatTime(progress));
	}

	public final void onStartTrackingTouch(SeekBar seekBar)
	{
	}

	public final void onStopTrackingTouch(SeekBar seekBar)
	{
	}
}
