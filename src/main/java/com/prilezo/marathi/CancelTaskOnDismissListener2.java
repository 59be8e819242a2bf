/*
 * On dialog cancel, cancels a running track-info task with interruption, clears the task and track
 * info through the activity, and removes dialog 3; with no task it does nothing.
 */
package com.prilezo.marathi;

import android.content.DialogInterface;

final class CancelTaskOnDismissListener2 implements
    DialogInterface.OnCancelListener {
  CancelTaskOnDismissListener2(final Audio58479 activity) {
    audio = activity;
  }

  @Override
  public void onCancel(final DialogInterface dialog) {
    if(audio.trackInfoTask != null) {
      audio.trackInfoTask.cancel(true);
      Audio58479.clearTrackInfoTask(audio);
      Audio58479.resetTrackInfo(audio);
      audio.removeDialog(3);
    }
  }

  private final Audio58479 audio;
}
