/*
 * Seeks the audio service when the user drags the seek bar. Changes made in code (fromUser false)
 * are ignored, and the touch start and stop callbacks do nothing.
 */
package com.prilezo.marathi;

import android.widget.SeekBar;

final class SeekBarListener implements SeekBar.OnSeekBarChangeListener
{
	final com.prilezo.marathi.Audio58472 activity;
	
	SeekBarListener(com.prilezo.marathi.Audio58472 activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onStartTrackingTouch(SeekBar seekBar)
	{
	}
	
	@Override
	public void onStopTrackingTouch(SeekBar seekBar)
	{
	}
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
		if(fromUser == true && activity.audioService != null)
		{
			// The position text follows the drag even when canSeek refuses the seek.
			if(activity.canSeek())
				activity.audioService.seekTo(progress);
			
			com.prilezo.marathi.Audio58472.setPositionText(activity, com.prilezo.marathi.Audio58472.formatTime(progress));
		}
	}
}
