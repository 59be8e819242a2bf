/*
 * User drags on Audio58474's seek bar seek the service while the playlist plays and always update
 * the time text.
 */
package com.prilezo.marathi;

import android.widget.SeekBar;

final class SeekBarListener3 implements SeekBar.OnSeekBarChangeListener {
	final Audio58474 audio;

	SeekBarListener3(Audio58474 audio) {
		this.audio = audio;
	}

	  @Override
	  public void onProgressChanged(SeekBar seekBar, int i, boolean fromUser) {
			// Progress set by code has fromUser false and is ignored, so updates never trigger
			// seeks.
			if (fromUser) {
				if (audio.audioService != null) {
					if(audio.isPlayingPlaylist()) audio.audioService.seekTo(i);
					audio.setCurrentTime(TimeFormatter.format(i));
				}
			}
	  }

	  @Override
	  public void onStartTrackingTouch(SeekBar seekBar) {
	  }

	  @Override
	  public void onStopTrackingTouch(SeekBar seekBar) {
	  }
	  }
