/*
 * Turns user drags of the seek bar into seeks on the audio service and keeps the time label in
 * step. Progress changes made by code are ignored.
 */
package com.prilezo.marathi;

import android.widget.SeekBar;

final class SeekListener implements SeekBar.OnSeekBarChangeListener {
    final Audio58471 activity;

    SeekListener(Audio58471 activity) {
        this.activity = activity;
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && this.activity.audioService != null) {
            // When canSeek() is false, only the label changes, so it can show a time that playback
            // is not at.
            if (this.activity.canSeek()) {
                this.activity.audioService.seekTo(progress);
            }
            Audio58471.setTimeLabel(this.activity, Audio58471.formatTime(progress));
        }
    }

    /**
     * Touch start and stop need no handling, because each progress change is acted on as it
     * arrives.
     */
    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
