package com.prilezo.marathi;

import android.widget.SeekBar;

/**
 * Handles seek bar changes made by the user.
 * 
 * <p>The service seeks only while the playlist is playing; the
 * displayed time is updated in any case.</p>
 */
final class SeekChangeListenerB implements SeekBar.OnSeekBarChangeListener {

	final Audio58483 activity;

	SeekChangeListenerB(Audio58483 activity) {
		this.activity = activity;
	}

	public final void onStopTrackingTouch(SeekBar seekBar) {
		// Do nothing
	}

	public final void onStartTrackingTouch(SeekBar seekBar) {
		// Do nothing
	}

	/**
	 * Calls to setProgress from code pass fromUser as false and are ignored. Nothing happens until
	 * the service is bound.
	 */
	public final void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Send the user's seek to the service
		if (fromUser && (activity.audioService != null)) {
			if (activity.isPlaylistPlaying()) {
				activity.audioService.seekTo(progress);
			}
			// progress goes to formatTime unchanged, so the shown time matches the thumb.
			Audio58483.setCurrentTime(activity, Audio58483.formatTime(progress));
		}
	}
}
