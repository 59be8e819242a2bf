/*
 * Each run moves Audio58475's seek bar and current-time text to the audio service's playback
 * position.
 */
package com.prilezo.marathi;

/**
 * Audio58475's seek-bar updater (a copy of ProgressUpdateTask2, retyped).
 */
final class ProgressUpdater5
implements Runnable
{
    ProgressUpdater5(final Audio58475 audio)
    {
        this.audio = audio;
    }

    @Override
    public final void run()
    {
        // Nothing happens until a service is bound.
        if (audio.audioService != null)
        {
            if (audio.seekBar != null)
            {
                final int i = audio.audioService.getPosition();
                // The position -1 is still passed to setProgress, but the text is set to 0:00
                // rather than formatting -1.
                if (i != -1)
                {
                    audio.seekBar.setProgress(i);
                    Audio58475.setCurrentTimeOf(audio, Audio58475.formatTime(i));
                } else
                {
                    audio.seekBar.setProgress(i);
                    Audio58475.setCurrentTimeOf(audio, "0:00");
                }
                // While playing, audio.progressRunnable is posted again after 1000 ms, giving a
                // one-second update loop that this run stops extending once playback stops.
                if (audio.audioService.isPlaying())
                    audio.seekBar.postDelayed(audio.progressRunnable, 1000L);
            } else
            {
                // A missing seek bar skips the position read and only calls logPositionChange.
                Audio58475.logPositionChange();
            }
        }
    }

    final Audio58475 audio;
}
