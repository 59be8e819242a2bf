package com.prilezo.marathi;

/**
 * Where a track comes from, named by the track-types array: "asset" (a file in the playlist's
 * assets folder), "stream" (a live stream), "url" (a remote audio file) or "feed" (a podcast feed
 * whose enclosures become url tracks when the playlist is expanded).
 */
public enum SourceType {
	ASSET,
	STREAM,
	URL,
	FEED;

	/** A live stream can be neither a ringtone nor a download. */
	public boolean isStream() {
		return this == STREAM;
	}

	/** Reads a track-types array entry, e.g. "stream"; an unknown or empty name gives ASSET. */
	static SourceType fromName(final String name) {
		for (SourceType type : values()) {
			if (type.name().equalsIgnoreCase(name != null ? name.trim() : "")) {
				return type;
			}
		}
		return ASSET;
	}
}
