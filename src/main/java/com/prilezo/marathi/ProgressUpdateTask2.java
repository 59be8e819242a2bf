/*
 * Copies the service's playback position into the Audio58477 seek bar and time label. While
 * playing, it posts audio.progressUpdateTask again after 1000 ms, so updates stop with playback.
 * With no seek bar, it only calls Audio58477.logPositionChange, and with no service it does
 * nothing.
 */
package com.prilezo.marathi;

final class ProgressUpdateTask2
implements Runnable
{
    ProgressUpdateTask2(final Audio58477 audio)
    {
        this.audio = audio;
    }

    @Override
    public final void run()
    {
        if (audio.audioService != null)
        {
            if (audio.seekBar != null)
            {
                final int i = audio.audioService.getPosition();
                // A position of -1 is still passed to setProgress, but the label shows "0:00".
                if (i != -1)
                {
                    audio.seekBar.setProgress(i);
                    Audio58477.setCurrentTimeOf(audio, Audio58477.formatTime(i));
                } else
                {
                    audio.seekBar.setProgress(i);
                    Audio58477.setCurrentTimeOf(audio, "0:00");
                }
                if (audio.audioService.isPlaying())
                    audio.seekBar.postDelayed(audio.progressUpdateTask, 1000L);
            } else
            {
                Audio58477.logPositionChange();
            }
        }
    }

    final Audio58477 audio;
}
