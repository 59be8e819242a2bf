package com.prilezo.marathi;

/**
 * Refreshes the seek bar and reposts seekUpdater after 1000 ms only while the service plays.
 * Stopping playback ends the loop.
 */
final class ProgressUpdater3 implements Runnable {

	final Audio58483 activity;

	ProgressUpdater3(Audio58483 activity) {
		this.activity = activity;
	}

	public final void run() {
		if (activity.audioService != null) {
			if (activity.seekBar != null) {
				// If the seek bar is still available, set the track position
				// and continue updating, but stop updating with seekUpdater if
				// the service is not playing
				final int position = activity.audioService.getPosition();
				// -1 means no position. It still goes to setProgress, which clamps it to 0.
				if (position != -1) {
					activity.seekBar.setProgress(position);
					Audio58483.setCurrentTime(activity, Audio58483.formatTime(position));
				} else {
					// No position available: show 0:00
					activity.seekBar.setProgress(position);
					Audio58483.setCurrentTime(activity, "0:00");
				}
				// Callback the seekUpdater
				if (activity.audioService.isPlaying())
					activity.seekBar.postDelayed(activity.seekUpdater, 1000);
			} else {
				// Synchronize the state of the UI with the service
				Audio58483.logPositionChange();
			}
		}
	}
}
