package com.prilezo.marathi;

/**
 * Told by AsyncFileDeleter when the cached file of fileUrl is gone: the item leaves the service's
 * map and DELETED is broadcast.
 */
class DeleteCallback {
	private final AudioCacheService service;
	private final String fileUrl;
	private final String cachePath;

	DeleteCallback(AudioCacheService service, String fileUrl, String cachePath) {
		this.service = service;
		this.fileUrl = fileUrl;
		this.cachePath = cachePath;
	}

	void onDeleted(boolean deleted) {
		// A map dropped by onDestroy is left alone.
		if (deleted && service.audioCache != null) {
			((AudioCacheMap) service.audioCache).removeItem(fileUrl);

			service.broadcastDeleted(fileUrl, cachePath);
		}
	}
}
