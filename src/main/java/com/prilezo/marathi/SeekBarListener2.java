/*
 * Seeks the player when the user drags the seek bar, and updates the position label to match.
 */
package com.prilezo.marathi;

import android.widget.SeekBar;

final class SeekBarListener2 implements SeekBar.OnSeekBarChangeListener {
	final Audio58473 audio;

	SeekBarListener2(Audio58473 audio) {
		this.audio = audio;
	}

	  @Override
	  public void onProgressChanged(SeekBar seekBar, int i, boolean fromUser) {
			// Only user drags act. Progress set from code does not trigger a seek.
			if (fromUser) {
				if (audio.audioService != null) {
					if(audio.isSeekable()) audio.audioService.seekTo(i);
					// The label follows the thumb even when the player is not seekable.
					Audio58473.setPositionText(audio,Audio58473.formatTime(i));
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
