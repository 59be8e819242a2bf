/*
 * Each run copies the audio service's playback position into Audio58488's seek bar and
 * current-time text.
 */
package com.prilezo.marathi;

final class ProgressUpdateTaskAlt
implements Runnable
{
    ProgressUpdateTaskAlt(final Audio58488 audio)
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
                // A position of -1 still goes to setProgress, but the text shows 0:00 instead of a
                // formatted -1.
                if (i != -1)
                {
                    audio.seekBar.setProgress(i);
                    Audio58488.showCurrentTime(audio, Audio58488.formatTime(i));
                } else
                {
                    audio.seekBar.setProgress(i);
                    Audio58488.showCurrentTime(audio, "0:00");
                }
                // audio.progressUpdater is reposted one second later only while the service
                // reports playing, so a paused or stopped player gets no further ticks from this
                // run.
                if (audio.audioService.isPlaying())
                    audio.seekBar.postDelayed(audio.progressUpdater, 1000L);
            } else
            {
                // Without a seek bar the position is never read; only positionFlag is called.
                Audio58488.positionFlag();
            }
        }
    }

    final Audio58488 audio;
}
