/*
 * Handles seek-bar drags, acting only on user changes while a service is set. The service seeks
 * only while the activity's playlist is playing, but the time label follows the drag either way.
 */
package com.prilezo.marathi;

import android.widget.SeekBar;

final class ProgressSeekListener implements
    SeekBar.OnSeekBarChangeListener {
  ProgressSeekListener(final Audio58478 activity) {
    audio = activity;
  }

  @Override
  public void onProgressChanged(final SeekBar seekBar,
      final int progress, final boolean fromUser) {
    if(fromUser != false && audio.audioService != null) {
      final int position = progress;
      if(audio.isPlaylistPlaying()) {
        audio.audioService.seekTo(position);
      }
      audio.setCurrentTime(
          TimeFormatter.format(position));
    }
  }

  @Override
  public void onStartTrackingTouch(final SeekBar seekBar) {
  }

  @Override
  public void onStopTrackingTouch(final SeekBar seekBar) {
  }

  private final Audio58478 audio;
}
