/*
 * Clears the owner's showingTrackInfo flag when the dialog it is attached to is cancelled.
 */
package com.prilezo.marathi;

import android.content.DialogInterface;

final class InfoDialogCancelListener implements DialogInterface.OnCancelListener
{
	final Audio58480 audio;

	InfoDialogCancelListener(Audio58480 audio)
	{
		this.audio = audio;
	}

	public final void onCancel(DialogInterface dialog)
	{
		this.audio.showingTrackInfo = false;
	}
}
