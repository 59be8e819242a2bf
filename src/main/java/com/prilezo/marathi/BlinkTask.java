/*
 * Toggles the activity's current-track view between visible and invisible on each run.
 * blinkVisible holds the state to apply next, so successive runs alternate; with no view, nothing
 * changes.
 */
package com.prilezo.marathi;

import android.view.View;

final class BlinkTask implements Runnable
{
	final com.prilezo.marathi.Audio58472 activity;
	
	BlinkTask(com.prilezo.marathi.Audio58472 activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void run()
	{
		if(activity.currentTrackView != null)
		{
			if(activity.blinkVisible)
				activity.currentTrackView.setVisibility(View.VISIBLE);
			else
				activity.currentTrackView.setVisibility(View.INVISIBLE);
			
			activity.blinkVisible = !activity.blinkVisible;
		}
	}
}
