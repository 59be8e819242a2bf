/*
 * Handles seek-bar changes on the Audio58477 screen. Only changes made by the user while a service
 * is present count. The label always shows the new time, but the service seeks only when the
 * screen's playlist is playing. Touch start and stop do nothing.
 */
package com.prilezo.marathi;

import android.widget.SeekBar;

final class SeekBarChangeListener
implements android.widget.SeekBar.OnSeekBarChangeListener
{
    SeekBarChangeListener(final Audio58477 audio)
    {
        this.audio = audio;
    }

    @Override
	public final void onProgressChanged(final SeekBar seekbar, final int i, final boolean flag)
    {
        if (flag && audio.audioService != null)
        {
            if (audio.isPlayingPlaylist())
                audio.audioService.seekTo(i);
            Audio58477.setCurrentTimeOf(audio, Audio58477.formatTime(i));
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

    final Audio58477 audio;
}
