/*
 * User drags on Audio58488's seek bar become seeks on the audio service and update the shown time.
 */
package com.prilezo.marathi;

import android.widget.SeekBar;

final class SeekBarChangeListenerAlt
implements android.widget.SeekBar.OnSeekBarChangeListener
{
    SeekBarChangeListenerAlt(final Audio58488 audio)
    {
        this.audio = audio;
    }

    @Override
	public final void onProgressChanged(final SeekBar seekbar, final int i, final boolean flag)
    {
        // Only user drags count, so setProgress calls never seek; with no service bound the drag
        // is ignored.
        if (flag && audio.audioService != null)
        {
            // The time text still follows the drag when the current playlist is not active; only
            // the seek is skipped.
            if (audio.isCurrentPlaylistActive())
                audio.audioService.seekTo(i);
            Audio58488.showCurrentTime(audio, Audio58488.formatTime(i));
        }
    }

    @Override
	public final void onStartTrackingTouch(final SeekBar seekbar)
    {
    }

    @Override
	public final void onStopTrackingTouch(final SeekBar seekbar)
    {
    }

    final Audio58488 audio;
}
