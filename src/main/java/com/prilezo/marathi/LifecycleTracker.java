/*
 * Keeps one static count of the screens that have passed onStart but not onStop, and writes each
 * lifecycle step to the debug log along with that count.
 */
package com.prilezo.marathi;

import android.app.Activity;
import android.util.Log;

/**
 * Follows the screens through their lifecycle: it counts the screens between onStart and onStop
 * and logs each step with that count.
 */
final class LifecycleTracker
{
	private static final String TAG = "LifecycleTracker";
	private static int startedScreens;

	private LifecycleTracker()
	{
	}

	static void init()
	{
		Log.d(TAG, "init, started screens: " + startedScreens);
	}

	static void onStart(Activity activity)
	{
		// Only onStart and onStop change the count, and the other hooks only log it.
		startedScreens++;
		log("onStart", activity);
	}

	static void onStop(Activity activity)
	{
		startedScreens--;
		log("onStop", activity);
	}

	static void onPause(Activity activity)
	{
		log("onPause", activity);
	}

	static void onResume(Activity activity)
	{
		log("onResume", activity);
	}

	static void onDestroy(Activity activity)
	{
		log("onDestroy", activity);
	}

	static void onBackPressed(Activity activity)
	{
		log("onBackPressed", activity);
	}

	static void onRestart()
	{
		// onRestart and init take no activity, so they log the count alone.
		Log.d(TAG, "onRestart, started screens: " + startedScreens);
	}

	private static void log(String step, Activity activity)
	{
		Log.d(TAG, step + " " + activity.getClass().getSimpleName() + ", started screens: " + startedScreens);
	}
}
