/*
 * Copies the service position into the seek bar and time label, and posts the activity's
 * positionUpdater again after 1000 ms while the service is playing, so updates stop once playback
 * stops.
 */
package com.prilezo.marathi;

final class ProgressUpdateRunnable implements Runnable {
  ProgressUpdateRunnable(final Audio58479 activity) {
    audio = activity;
  }

  @Override
  public void run() {
    if(audio.audioService != null) {
      if(audio.seekBar != null) {
        final int position = audio.audioService.getPosition();
        // A position of -1 is still given to the seek bar, but the label shows "0:00" instead of a
        // formatted -1.
        if(position != -1) {
          audio.seekBar.setProgress(position);
          Audio58479.setCurrentTime(audio,
              Audio58479.formatTime(position));
        } else {
          audio.seekBar.setProgress(position);
          Audio58479.setCurrentTime(audio, "0:00");
        }
        if(audio.audioService.isPlaying()) {
          audio.seekBar.postDelayed(
              audio.positionUpdater, 1000L);
        }
      } else {
        Audio58479.logPositionChange();
      }
    }
  }

  private final Audio58479 audio;
}
