/*
 * Closes dialog 3 and shows a long toast saying the track info could not be fetched; no track-info
 * fields or flags change.
 */
package com.prilezo.marathi;

import android.widget.Toast;

final class ShowTrackInfoFailureToast2 implements Runnable {
  ShowTrackInfoFailureToast2(final Audio58479 activity) {
    audio = activity;
  }

  @Override
  public void run() {
    audio.removeDialog(3);
    Toast.makeText(audio,
        R.string.unable_to_get_track_info,
        Toast.LENGTH_LONG).show();
  }

  private final Audio58479 audio;
}
