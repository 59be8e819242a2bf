package com.prilezo.marathi;

import android.os.Handler;

/**
 * Runs a Runnable every {@link #INTERVAL_MILLIS} ms on the creating thread's Looper, from start()
 * until stop(). The screens use it to blink the current time while playback is paused.
 */
final class ProgressTicker
{
	static final long INTERVAL_MILLIS = 500;

	private final Handler handler = new Handler();
	private final Runnable tick;
	private final Runnable repost = new Runnable()
	{
		@Override
		public void run()
		{
			tick.run();
			handler.postDelayed(this, INTERVAL_MILLIS);
		}
	};

	ProgressTicker(Runnable tick)
	{
		this.tick = tick;
	}

	/**
	 * The first run comes one interval from now. Starting a started ticker restarts the interval.
	 */
	void start()
	{
		handler.removeCallbacks(repost);
		handler.postDelayed(repost, INTERVAL_MILLIS);
	}

	void stop()
	{
		handler.removeCallbacks(repost);
	}
}
