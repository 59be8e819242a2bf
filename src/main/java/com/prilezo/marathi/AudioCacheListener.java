package com.prilezo.marathi;

/**
 * Told by the cache map whenever an item's status changes.
 */
public interface AudioCacheListener {
	void onStatusChanged(String fileUrl, CacheState status);
}
