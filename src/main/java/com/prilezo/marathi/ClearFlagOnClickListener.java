/*
 * Clears the activity's showingTrackInfo flag when any button of the dialog it listens to is
 * clicked.
 */
package com.prilezo.marathi;

import android.content.DialogInterface;

final class ClearFlagOnClickListener implements
    DialogInterface.OnClickListener {
  ClearFlagOnClickListener(final Audio58479 activity) {
    audio = activity;
  }

  @Override
  public void onClick(final DialogInterface dialog, final int which) {
    audio.showingTrackInfo = false;
  }

  private final Audio58479 audio;
}
