/*
 * Each run flips the owner's current-time view between visible and invisible, using restoringState
 * as the toggle. It does nothing while that view is null.
 */
package com.prilezo.marathi;

import android.view.View;

final class BlinkRunnable3 implements Runnable
{
	final Audio58480 audio;

	BlinkRunnable3(Audio58480 audio)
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

		Audio58480 owner = this.audio;
		if(!this.audio.restoringState) owner.restoringState = true;
		else owner.restoringState = false;

	}
}
