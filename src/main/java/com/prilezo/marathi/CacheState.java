package com.prilezo.marathi;

/**
 * State of a cached track. The first seven are download states kept by AudioCacheService (NONE for
 * an unknown url); the last four are the per-row playback marks set by the cache tasks.
 */
public enum CacheState {
	NONE,
	QUEUED,
	DOWNLOADING,
	DOWNLOADED,
	READY,
	CANCELLED,
	ERROR,
	STREAMING,
	PLAYING,
	PAUSED,
	STOPPED
}
