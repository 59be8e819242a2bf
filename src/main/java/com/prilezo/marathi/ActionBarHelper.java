package com.prilezo.marathi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

/**
 * The screens' action bar and the menu items common to every screen (About, home/up). The theme
 * style is the screen's theme resource; applyTheme and refreshTheme give the action bar that
 * theme's action-bar background.
 */
final class ActionBarHelper
{
	/** Every screen creates its About dialog as dialog 0. */
	private static final int ABOUT_DIALOG_ID = 0;

	private ActionBarHelper()
	{
	}

	/**
	 * The screen's theme resource from the manifest (the application's when the screen has none).
	 */
	static int getThemeStyle(Activity activity)
	{
		try
		{
			return activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0).getThemeResource();
		}
		catch(PackageManager.NameNotFoundException exception)
		{
			return activity.getApplicationInfo().theme;
		}
	}

	static void configure(ActionBar actionBar, boolean useLogo, boolean homeAsUp)
	{
		actionBar.setDisplayUseLogoEnabled(useLogo);
		actionBar.setDisplayHomeAsUpEnabled(homeAsUp);
	}

	static void applyTheme(Activity activity, ActionBar actionBar, int themeStyle)
	{
		setThemeBackground(activity, actionBar, themeStyle);
	}

	static void refreshTheme(ActionBar actionBar, int themeStyle)
	{
		setThemeBackground(actionBar.getThemedContext(), actionBar, themeStyle);
	}

	/**
	 * The app's title, used where a screen has no label of its own. Every theme shows the same
	 * title.
	 */
	static String getAppTitle(Context context, int themeStyle)
	{
		return context.getString(R.string.app_name);
	}

	/**
	 * Adds the common items (About) after the screen's own.
	 */
	static void inflateCommonMenu(MenuInflater inflater, Menu menu)
	{
		inflater.inflate(R.menu.common_menu, menu);
	}

	/**
	 * About shows the screen's About dialog; home/up returns to the launcher screen, closing the
	 * screens above it. Returns false for any other item.
	 */
	static boolean handleMenuItem(Activity activity, MenuItem item)
	{
		switch(item.getItemId())
		{
			case R.id.about:
				activity.showDialog(ABOUT_DIALOG_ID);
				return true;
			case android.R.id.home:
				activity.startActivity(new Intent(Intent.ACTION_MAIN)
						.addCategory(Intent.CATEGORY_LAUNCHER)
						.setPackage(activity.getPackageName())
						.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
				return true;
			default:
				return false;
		}
	}

	/**
	 * The framework action bar, or null when the screen has none.
	 */
	static android.app.ActionBar getActionBar(Activity activity)
	{
		return activity.getActionBar();
	}

	private static void setThemeBackground(Context context, ActionBar actionBar, int themeStyle)
	{
		TypedArray theme = context.obtainStyledAttributes(themeStyle, new int[] { android.R.attr.actionBarStyle });
		int actionBarStyle = theme.getResourceId(0, 0);
		theme.recycle();
		TypedArray style = context.obtainStyledAttributes(actionBarStyle, new int[] { android.R.attr.background });
		Drawable background = style.getDrawable(0);
		style.recycle();
		if(background != null)
			actionBar.setBackgroundDrawable(background);
	}
}
