/*
 * Refreshes the progress bar and position text from the audio service. While the service is
 * playing it reposts activity.progressUpdater every 1000 ms, so the loop stops by itself once
 * playback stops.
 */
package com.prilezo.marathi;

final class ProgressUpdater2 implements Runnable
{
	final com.prilezo.marathi.Audio58472 activity;
	
	ProgressUpdater2(com.prilezo.marathi.Audio58472 activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void run()
	{
		if(activity.audioService != null)
		{
			if(activity.progressBar == null)
			{
				com.prilezo.marathi.Audio58472.logPositionChange();
			}
			else
			{
				int progress = activity.audioService.getPosition();
				// A position of -1 shows "0:00" as text, while the bar still receives -1.
				if(progress != -1)
				{
					activity.progressBar.setProgress(progress);
					com.prilezo.marathi.Audio58472.setPositionText(activity, com.prilezo.marathi.Audio58472.formatTime(progress));
				}
				else
				{
					activity.progressBar.setProgress(progress);
					com.prilezo.marathi.Audio58472.setPositionText(activity, "0:00");
				}
				
				// Posted on the progress bar, so the next run happens on that view's UI thread.
				if(activity.audioService.isPlaying())
					activity.progressBar.postDelayed(activity.progressUpdater, 1000);
			}
		}
	}
}
