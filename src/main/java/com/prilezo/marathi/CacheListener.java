package com.prilezo.marathi;

/**
 * Broadcasts the status changes of the service's map as STATUS_CHANGE and passes them on to the
 * listener set on the service.
 */
class CacheListener implements AudioCacheListener {
	private final AudioCacheService service;

	CacheListener(AudioCacheService service) {
		this.service = service;
	}

	@Override
	public void onStatusChanged(String fileUrl, CacheState status) {
		service.broadcastStatusChange(fileUrl, status);

		if (service.listener != null)
			service.listener.onStatusChanged(fileUrl, status);
	}
}
