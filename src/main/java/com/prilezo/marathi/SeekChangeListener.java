/*
 * Forwards user drags of the seek bar to Audio58482's playback service and updates the time label.
 */
package com.prilezo.marathi;

import android.widget.SeekBar;

final class SeekChangeListener implements SeekBar.OnSeekBarChangeListener {

	final Audio58482 activity;

	SeekChangeListener(Audio58482 activity) {
		this.activity = activity;
	}

	public final void onStopTrackingTouch(SeekBar seekBar) {
		// Do nothing
	}

	public final void onStartTrackingTouch(SeekBar seekBar) {
		// Do nothing
	}

	/**
	 * Changes with fromUser false, such as progress set from code, are ignored, so those updates
	 * never turn into seeks.
	 */
	public final void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Send the user's seek to the service
		if (fromUser && (activity.audioService != null)) {
			// When the playlist isn't the one playing, the label still moves but no seek is sent.
			if (activity.isPlaylistPlaying()) {
				activity.audioService.seekTo(progress);
			}
			activity.setCurrentTime(Audio58482.formatTime(progress));
		}
	}
}
