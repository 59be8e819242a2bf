/*
 * Turns user drags on the seek bar into seeks, but only while this playlist is playing; the time
 * label follows the drag either way.
 */
package com.prilezo.marathi;

import android.widget.SeekBar;

final class ProgressSeekListener2 implements SeekBar.OnSeekBarChangeListener {
	final Audio58481 activity;

	ProgressSeekListener2(Audio58481 act) {
		this.activity = act;
	}

	@Override
	public void onProgressChanged(SeekBar sBar, int progress, boolean fromUser) {
		// The fromUser check keeps the updater's own setProgress calls from seeking.
		if (fromUser && activity.audioService != null) {
            if (activity.isPlayingPlaylist())
					activity.audioService.seekTo(progress);
			activity.setCurrentTime(Audio58481.formatTime(progress));
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar arg0) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar arg0) {
	}

}
