package com.prilezo.marathi;

import android.app.Activity;

public final class HomeAsUpHelper 
{
	private boolean homeAsUpResult;
	private boolean homeAsUpChecked;
	
	/** Return true if home in the Action Bar should behave like up */
	public final boolean shouldUseHomeAsUp(Activity host, String buildType) 
	{
		// The answer is computed once and cached. Later calls return it even for another host or
		// buildType.
		if (!homeAsUpChecked)
		{
            // Add "up" functionality to actionbar home button?
    		// Any build type other than "none" enables it. With "none", it depends on an action
    		// bar being present.
    		homeAsUpResult = !"none".equals(buildType) || 
    						 ActionBarHelper.getActionBar(host) != null; 
            homeAsUpChecked = true;
		}
        return homeAsUpResult;
	}	
}
