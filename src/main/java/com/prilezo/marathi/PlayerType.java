package com.prilezo.marathi;

/** Kind of player the preferences ask for. */
public enum PlayerType {
	STREAM
}
