package com.prilezo.marathi;

/** State of the player; sent by name() in the STATE extra, so the spellings are fixed. */
public enum PlaybackState {
	Preparing,
	Stopped,
	Playing,
	Paused
}
