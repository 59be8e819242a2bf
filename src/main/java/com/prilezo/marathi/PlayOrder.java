package com.prilezo.marathi;

/** Order in which a playlist's tracks are played; stored by name() under PLAYLIST_MODE. */
public enum PlayOrder {
	SEQUENTIAL,
	SHUFFLE
}
