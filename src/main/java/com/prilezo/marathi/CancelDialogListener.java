/*
 * Clears the activity's showingTrackInfo flag when the dialog it listens to is cancelled.
 */
package com.prilezo.marathi;

import android.content.DialogInterface;

final class CancelDialogListener implements
    DialogInterface.OnCancelListener {
  CancelDialogListener(final Audio58478 activity) {
    audio = activity;
  }

  @Override
  public void onCancel(final DialogInterface dialog) {
    audio.showingTrackInfo = false;
  }

  private final Audio58478 audio;
}
