/*
 * Runs when the attached dialog is canceled while a track info task exists. It cancels the task,
 * allowing interruption, then ends the request, clears the task and removes dialog 3. With no task
 * it does nothing.
 */
package com.prilezo.marathi;

import android.content.DialogInterface;

final class TaskCancelListener implements DialogInterface.OnCancelListener
{
	final com.prilezo.marathi.Audio58472 activity;
	
	TaskCancelListener(com.prilezo.marathi.Audio58472 activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onCancel(DialogInterface dialogInterface)
	{
		if(activity.trackInfoTask != null)
		{
			activity.trackInfoTask.cancel(true);
			com.prilezo.marathi.Audio58472.endTrackInfoRequest(activity);
			com.prilezo.marathi.Audio58472.clearTrackInfoTask(activity);
			activity.removeDialog(3);
		}
	}
}
