package com.prilezo.marathi;

import android.graphics.Color;

final class ColorParser
{
	private ColorParser()
	{
	}

	/**
	 * Parses "#rrggbb", "#aarrggbb" or a colour name. Throws IllegalArgumentException for anything
	 * else, so a caller can keep its own colour.
	 */
	static int parseColor(String color)
	{
		return Color.parseColor(color);
	}
}
