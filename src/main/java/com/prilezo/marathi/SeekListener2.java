/*
 * Applies user drags of the seek bar: the service seeks only while isPlaylistPlaying holds, but
 * the time text follows the thumb either way.
 */
package com.prilezo.marathi;

import android.widget.SeekBar;

final class SeekListener2 implements SeekBar.OnSeekBarChangeListener {
    final Audio58484 audio;

    SeekListener2(Audio58484 audio) {
        this.audio = audio;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress set by code is ignored, as is any change before the service exists.
        if (!fromUser) return;
        if (this.audio.audioService == null) return;
        if (this.audio.isPlaylistPlaying()) {
            this.audio.audioService.seekTo(progress);
        }
        Audio58484.setCurrentTimeOf(this.audio, Audio58484.formatTime(progress));
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
