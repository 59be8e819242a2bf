package com.prilezo.marathi;

/**
 * The audio cache map: url to CacheItem (path, status, progress, flag). AudioCacheMap holds the
 * entries, and AudioCacheService passes every call on to its map.
 */
public interface AudioCache {
	boolean isCached(String fileUrl);

	CacheState getStatus(String fileUrl);

	/**
	 * Creates the entry for an unknown url.
	 */
	void setItemStatus(String fileUrl, CacheState status);

	void setListener(AudioCacheListener listener);

	boolean hasItem(String fileUrl);

	void setItemPath(String fileUrl, String cachePath);

	CacheItem getItem(String fileUrl);

	String getNewItemPath(String fileUrl);

	void setItemProgress(String fileUrl, int progress);

	void setItemProgressStatus(String fileUrl, int progress, CacheState status);

	void setItemFlag(String fileUrl, boolean flag);

	String getItemPath(String fileUrl);

	String getItemFileName(String fileUrl);

	String getCacheDirectory();
}
