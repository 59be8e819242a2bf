/*
 * Clears trackInfoShown when any button of the attached dialog is clicked, whichever button it is.
 */
package com.prilezo.marathi;

import android.content.DialogInterface;

final class DialogClickListener2 implements DialogInterface.OnClickListener
{
	final com.prilezo.marathi.Audio58472 activity;
	
	DialogClickListener2(com.prilezo.marathi.Audio58472 activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialogInterface, int which)
	{
		activity.trackInfoShown = false;
	}
}
