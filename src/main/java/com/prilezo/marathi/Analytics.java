package com.prilezo.marathi;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the analytics service the app reported to (not part of this project): every call
 * only writes a log line under the tag "Analytics", so the events the screens send can be seen in
 * the log. A null label is accepted.
 */
final class Analytics
{
	private static final String TAG = "Analytics";

	private Analytics()
	{
	}

	static void init(Activity activity)
	{
		Log.i(TAG, "init " + activity.getClass().getSimpleName());
	}

	static void startSession(Activity activity, String category)
	{
		Log.i(TAG, "startSession " + activity.getClass().getSimpleName() + " " + category);
	}

	static void endSession(Activity activity)
	{
		Log.i(TAG, "endSession " + activity.getClass().getSimpleName());
	}

	static void trackEvent(String category, String action, String label)
	{
		Log.i(TAG, "trackEvent " + category + " / " + action + " / " + label);
	}

	static void logEvent(String category, String action, String label)
	{
		Log.i(TAG, "logEvent " + category + " / " + action + " / " + label);
	}

	static void sendEvent(String category, String action)
	{
		Log.i(TAG, "sendEvent " + category + " / " + action);
	}

	/**
	 * The stand-in always records (to the log).
	 */
	static boolean isEnabled()
	{
		return true;
	}

	/**
	 * The About dialog tells the user that usage events are recorded while recording is on.
	 */
	static boolean shouldShowNotice(Context context)
	{
		return isEnabled();
	}
}
