/*
 * Each run toggles the current-time view's visibility, showing it when restoringState is set and
 * hiding it otherwise, then inverts the flag. With no view it returns early.
 */
package com.prilezo.marathi;

import android.view.View;

final class BlinkRunnableSecond implements Runnable
{
	final Audio58481 audio;

	BlinkRunnableSecond(Audio58481 audio)
	{
		this.audio = audio;
	}

	public final void run()
	{
		if(this.audio.timeCurrentView == null) return;
		if(this.audio.restoringState)
		{
			this.audio.timeCurrentView.setVisibility(View.VISIBLE);
		}
		else
		{
			this.audio.timeCurrentView.setVisibility(View.INVISIBLE);
		}

		Audio58481 owner = this.audio;
		if(!this.audio.restoringState) owner.restoringState = true;
		else owner.restoringState = false;

	}
}
