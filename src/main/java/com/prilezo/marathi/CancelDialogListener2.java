/*
 * Clears the activity's showingTrackInfo flag when the dialog it listens to is cancelled.
 */
package com.prilezo.marathi;

import android.content.DialogInterface;

final class CancelDialogListener2 implements
    DialogInterface.OnCancelListener {
  CancelDialogListener2(final Audio58479 activity) {
    audio = activity;
  }

  @Override
  public void onCancel(final DialogInterface dialog) {
    audio.showingTrackInfo = false;
  }

  private final Audio58479 audio;
}
