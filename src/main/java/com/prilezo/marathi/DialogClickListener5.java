package com.prilezo.marathi;

import android.content.DialogInterface;

/**
 * This class provides a button click listener for the media track information
 * dialog box confirmation. When the user-dismisses the dialog, this dialog
 * will be sent, and in response we specify that we are no longer being shown
 * to the user so that we can adjust our GUI components appropriately when we
 * resume.
 *
 */
final class DialogClickListener5 implements DialogInterface.OnClickListener
{
	final Audio58487 audio;
	
	/**
	 * Instantiates a new instance of {@code DialogClickListener5}
	 * @param audio The parent {@link Audio58487} instance
	 */
	DialogClickListener5(final Audio58487 audio)
	{
		this.audio = audio;
	}
	
	/**
	 * Any button clears showingTrackInfo, whatever its which value. Cancelling the dialog is
	 * handled by a separate listener.
	 */
	@Override
	public void onClick(final DialogInterface dialog, final int which)
	{
		this.audio.showingTrackInfo = false;
	}
}
