/*
 * Removes dialog 3 and shows a long toast saying the track info could not be fetched. Unlike
 * TrackInfoErrorTask, it does not touch the task, the request or the trackInfo fields.
 */
package com.prilezo.marathi;

import android.widget.Toast;

final class TrackInfoFailureToast implements Runnable
{
	final com.prilezo.marathi.Audio58472 activity;
	
	TrackInfoFailureToast(com.prilezo.marathi.Audio58472 activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void run()
	{
		activity.removeDialog(3);
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
