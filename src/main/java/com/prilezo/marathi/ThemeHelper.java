package com.prilezo.marathi;

import android.app.Activity;

/**
 * Run last in a screen's onCreate.
 */
final class ThemeHelper
{
	private ThemeHelper()
	{
	}

	/**
	 * Applies the screen's theme style over the current theme, so the views and dialogs the screen
	 * creates from now on take their attributes from it.
	 */
	static void apply(Activity activity)
	{
		activity.getTheme().applyStyle(ActionBarHelper.getThemeStyle(activity), true);
	}
}
