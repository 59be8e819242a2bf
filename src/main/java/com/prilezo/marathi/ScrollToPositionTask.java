/*
 * Scrolls the given view to the activity's scrollPosition with x at 0. The field is read when the
 * task runs, not when it is constructed.
 */
package com.prilezo.marathi;

import android.widget.ScrollView;

final class ScrollToPositionTask implements Runnable
{
	final com.prilezo.marathi.Audio58472 activity;
	final ScrollView scrollView;
	
	ScrollToPositionTask(com.prilezo.marathi.Audio58472 activity, ScrollView scrollView)
	{
		this.activity = activity;
		this.scrollView = scrollView;
	}
	
	@Override
	public void run()
	{
		scrollView.scrollTo(0, activity.scrollPosition);
	}
}
