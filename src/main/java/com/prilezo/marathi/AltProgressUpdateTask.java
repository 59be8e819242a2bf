/*
 * Copies the service's playback position into the Audio58478 seek bar and time label. While the
 * service is playing, it posts audio.positionUpdater again after 1000 ms, so the updates stop once
 * playback stops.
 */
package com.prilezo.marathi;

final class AltProgressUpdateTask
implements Runnable
{
    AltProgressUpdateTask(final Audio58478 audio)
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
                // A position of -1 is still passed to setProgress, but the label shows "0:00"
                // instead of a formatted time.
                if (i != -1)
                {
                    audio.seekBar.setProgress(i);
                    audio.setCurrentTime(TimeFormatter.format(i));
                } else
                {
                    audio.seekBar.setProgress(i);
                    audio.setCurrentTime("0:00");
                }
                if (audio.audioService.isPlaying())
                    audio.seekBar.postDelayed(audio.positionUpdater, 1000L);
            } 
        }
    }

    final Audio58478 audio;
}
