/*
 * Clears trackInfoShown when the dialog this listener is attached to is canceled, so the activity
 * no longer treats the info as showing.
 */
package com.prilezo.marathi;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnCancelListener
{
	final com.prilezo.marathi.Audio58472 activity;
	
	DialogCancelListener(com.prilezo.marathi.Audio58472 activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onCancel(DialogInterface dialogInterface)
	{
		activity.trackInfoShown = false;
	}
}
