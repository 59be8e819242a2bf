package com.prilezo.marathi;

import android.content.DialogInterface;

/**
 * This is the handler for the cancel event of the track info dialog
 * handler. When the user presses the back button or some other OS-specific
 * mechanism to cancel the dialog, the task is cancelled and the dialog
 * is cleaned up.
 *
 */
final class CancelTaskOnCancelListener implements DialogInterface.OnCancelListener
{
	final Audio58486 audio;
	
	/**
	 * Instantiates a new instance of {@code CancelTaskOnCancelListener}
	 * @param audio The parent {@link Audio58486} instance
	 */
	CancelTaskOnCancelListener(final Audio58486 audio)
	{
		this.audio = audio;
	}
	
	@Override
	public void onCancel(final DialogInterface dialog)
	{
		// With no task set, nothing happens. cancel(true) may interrupt the task's thread, and
		// then the task and the pending item are cleared and dialog 3 is removed.
		if (this.audio.trackInfoTask != null)
		{
			this.audio.trackInfoTask.cancel(true);
			this.audio.trackInfoTask = null;
			this.audio.pendingTrackItem = null;
			this.audio.removeDialog(3);
		}
	}
}
