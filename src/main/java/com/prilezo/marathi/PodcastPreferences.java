package com.prilezo.marathi;

import android.content.Context;

/** The player preferences, kept with the screens' other settings. */
public class PodcastPreferences {

	/** The stored PLAYER_TYPE name; STREAM when none is stored. */
	public static PlayerType getPlayerType(Context context) {
		return PlayerType.valueOf(context.getSharedPreferences("com.prilezo.marathi.AudioActivity", Context.MODE_PRIVATE)
				.getString("PLAYER_TYPE", PlayerType.STREAM.name()));
	}
}
