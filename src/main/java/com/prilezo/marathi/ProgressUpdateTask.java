/*
 * Copies the player's position onto the seek bar and the time label, then reposts itself one
 * second later while playback continues, forming a refresh loop.
 */
package com.prilezo.marathi;

final class ProgressUpdateTask implements Runnable {
		  final Audio58474 audio;

		  ProgressUpdateTask(Audio58474 audio) {
			  this.audio = audio;
		  }

		  @Override
		  public final void run() {
			if (audio.audioService != null) {
			  if (audio.seekBar != null) {
				int position = audio.audioService.getPosition();
				// A position of -1 shows "0:00" instead of a formatted time.
				if(position != -1){
				  audio.seekBar.setProgress(position);
				  audio.setCurrentTime(TimeFormatter.format(position));
				} else {
					audio.seekBar.setProgress(position);
					audio.setCurrentTime("0:00");
				}
				  // The loop stops as soon as a run finds the player not playing.
				  if (audio.audioService.isPlaying()) {
					  audio.seekBar.postDelayed(audio.seekBarUpdater, 1000L);
				  }
			  }
			}
		  }
		  }
