package com.prilezo.marathi;

/**
 * One entry of the audio cache map.
 */
public class CacheItem {
	String path = "";
	CacheState status = CacheState.NONE;
	/** Saved playback position. */
	int progress;
	/** Set by a completed download. */
	boolean flag;

	static CacheItem empty() {
		return new CacheItem();
	}

	public CacheState getState() {
		return status;
	}

	public boolean isFlagged() {
		return flag;
	}
}
