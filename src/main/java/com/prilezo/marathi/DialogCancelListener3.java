package com.prilezo.marathi;

import android.content.DialogInterface;

/**
 * This class provides an on cancel listener for the media track information
 * dialog box confirmation. When the user-dismisses the dialog, this dialog
 * will be sent, and in response we specify that we are no longer being shown
 * to the user so that we can adjust our GUI components appropriately when we
 * resume.
 *
 */
final class DialogCancelListener3 implements DialogInterface.OnCancelListener
{
	final Audio58487 audio;
	
	/**
	 * Instantiates a new instance of {@code DialogCancelListener3}
	 * @param audio The parent {@link Audio58487} instance
	 */
	DialogCancelListener3(final Audio58487 audio)
	{
		this.audio = audio;
	}
	
	/**
	 * A cancel, such as Back, must also clear showingTrackInfo, because button clicks are handled
	 * by a separate listener.
	 */
	@Override
	public void onCancel(final DialogInterface dialog)
	{
		this.audio.showingTrackInfo = false;
	}
}
