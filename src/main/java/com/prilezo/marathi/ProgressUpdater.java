/*
 * Copies the audio service's position to the progress bar and the time label. While playback
 * continues, it re-posts the activity's progress runnable to run again after 1000 ms.
 */
package com.prilezo.marathi;

final class ProgressUpdater implements Runnable {
    final Audio58471 activity;

    ProgressUpdater(Audio58471 activity) {
        this.activity = activity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        if (this.activity.audioService != null) {
            if (this.activity.progressBar != null) {
                int pos = this.activity.audioService.getPosition();
                // A position of -1 is still written to the bar, but the label shows "0:00" instead
                // of a formatted time.
                if (pos != -1) {
                    this.activity.progressBar.setProgress(pos);
                    Audio58471.setTimeLabel(this.activity, Audio58471.formatTime(pos));
                } else {
                    this.activity.progressBar.setProgress(pos);
                    Audio58471.setTimeLabel(this.activity, "0:00");
                }
                // When playback stops, the chain of posts ends, and the runnable runs again only
                // if posted anew.
                if (this.activity.audioService.isPlaying()) {
                    this.activity.progressBar.postDelayed(this.activity.progressRunnable, 1000);
                    return;
                }
                return;
            }
            // Without a progress bar, logPositionChange is called instead and nothing is
            // rescheduled.
            Audio58471.logPositionChange();
        }
    }
}
