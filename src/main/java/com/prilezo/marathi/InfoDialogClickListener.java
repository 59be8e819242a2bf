/*
 * Clears the owner's showingTrackInfo flag on a click in its dialog, whichever button was pressed.
 */
package com.prilezo.marathi;

import android.content.DialogInterface;

final class InfoDialogClickListener implements DialogInterface.OnClickListener
{
	final Audio58480 audio;

	InfoDialogClickListener(Audio58480 audio)
	{
		this.audio = audio;
	}

	public final void onClick(DialogInterface dialog, int which)
	{
		this.audio.showingTrackInfo = false;
	}
}
