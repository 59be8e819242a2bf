package com.prilezo.marathi;

/**
 * The listener of a map that AudioCacheLoader has just loaded: the same work as CacheListener,
 * for the service that the loader receiver belongs to.
 */
class LoadCallback extends CacheListener {
	LoadCallback(AudioCacheService.AudioCacheLoaderReceiver receiver) {
		super(receiver.service);
	}
}
