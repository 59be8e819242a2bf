package com.prilezo.marathi;

/**
 * The app-wide helper instance, made on first use (the About dialog asks for it when it builds).
 */
final class AppHelper
{
	private static AppHelper instance;

	private AppHelper()
	{
	}

	static synchronized AppHelper getInstance()
	{
		if(instance == null)
			instance = new AppHelper();
		return instance;
	}
}
