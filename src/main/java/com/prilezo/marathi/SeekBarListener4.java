package com.prilezo.marathi;

import android.widget.SeekBar;

/**
 * Audio58475's seek-bar listener (a copy of SeekListener2, retyped). Reacts only to user drags, so
 * setProgress calls from the progress updater never trigger a seek.
 */
final class SeekBarListener4 implements SeekBar.OnSeekBarChangeListener {
    final Audio58475 audio;

    SeekBarListener4(Audio58475 audio) {
        this.audio = audio;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (!fromUser) return;
        if (this.audio.audioService == null) return;
        // The service seeks only while the playlist is playing, but the time label follows the
        // thumb either way.
        if (this.audio.isPlaylistPlaying()) {
            this.audio.audioService.seekTo(progress);
        }
        Audio58475.setCurrentTimeOf(this.audio, Audio58475.formatTime(progress));
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
