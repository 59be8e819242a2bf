/*
 * On dialog cancel, cancels a running track-info task with interruption, forgets the task and
 * pending item, and removes dialog 3; with no task it does nothing.
 */
package com.prilezo.marathi;

import android.content.DialogInterface;

final class CancelTaskOnDismissListener implements
    DialogInterface.OnCancelListener {
  CancelTaskOnDismissListener(final Audio58478 activity) {
    audio = activity;
  }

  @Override
  public void onCancel(final DialogInterface dialog) {
    if(audio.trackInfoTask != null) {
      audio.trackInfoTask.cancel(true);
      audio.trackInfoTask = null;
      audio.pendingTrackInfoItem = null;
      audio.removeDialog(3);
    }
  }

  private final Audio58478 audio;
}
