/*
 * Moves the seek bar and current-time text to the service's position, and re-posts seekBarUpdater
 * after 1000 ms while the service is playing.
 */
package com.prilezo.marathi;

final class ProgressUpdaterAlt implements Runnable {
    final Audio58485 audio;

    ProgressUpdaterAlt(Audio58485 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        if (this.audio.audioService != null) {
            if (this.audio.seekBar != null) {
                int pos = this.audio.audioService.getPosition();
                // A position of -1 shows the text 0:00 instead of a formatted time.
                if (pos != -1) {
                    this.audio.seekBar.setProgress(pos);
                    this.audio.setCurrentTimeText(Audio58485.formatTime(pos));
                } else {
                    this.audio.seekBar.setProgress(pos);
                    this.audio.setCurrentTimeText("0:00");
                }
                if (this.audio.audioService.isPlaying()) {
                    this.audio.seekBar.postDelayed(this.audio.seekBarUpdater, 1000);
                }
                return;
            }
            // Without a seek bar it only logs; without a service it does nothing.
            Audio58485.logPositionChange();
        }
    }
}
