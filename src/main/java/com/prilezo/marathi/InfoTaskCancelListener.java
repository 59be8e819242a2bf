/*
 * When its dialog is cancelled, cancels the pending track-info loader, calls clearTrackInfoTask
 * and clearTrackInfo, and removes dialog 3.
 */
package com.prilezo.marathi;

import android.content.DialogInterface;

final class InfoTaskCancelListener implements DialogInterface.OnCancelListener
{
	final Audio58480 audio;

	InfoTaskCancelListener(Audio58480 audio)
	{
		this.audio = audio;
	}

	public final void onCancel(DialogInterface dialog)
	{
		// With no loader pending, nothing happens.
		if(this.audio.trackInfoLoader == null) return;
		this.audio.trackInfoLoader.cancel(true);
		Audio58480.clearTrackInfoTask(this.audio);
		Audio58480.clearTrackInfo(this.audio);
		this.audio.removeDialog(3);
	}
}
