package com.prilezo.marathi;

import java.util.Locale;

final class TimeFormatter
{
	private TimeFormatter()
	{
	}

	/**
	 * Milliseconds as "m:ss", or "h:mm:ss" from one hour on: 65000 gives "1:05", 3725000 gives
	 * "1:02:05". The digits are always ASCII, as in the "0:00" the screens show.
	 */
	static String format(int milliseconds)
	{
		int seconds = milliseconds / 1000;
		int hours = seconds / 3600;
		int minutes = seconds / 60 % 60;
		if(hours > 0)
			return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds % 60);
		return String.format(Locale.US, "%d:%02d", minutes, seconds % 60);
	}
}
