package com.prilezo.marathi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Maps FileDownloader broadcasts onto the item's status and re-broadcasts them under
 * AudioCacheService actions. Urls that have no item in the map are ignored.
 */
public class AudioCacheService$FileDownloaderReceiver extends BroadcastReceiver {
	final AudioCacheService service;

	public AudioCacheService$FileDownloaderReceiver(AudioCacheService service) {
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		if ("com.prilezo.marathi.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
			String fileUrl = intent.getStringExtra(AudioCacheService.EXTRA_FROM_URI);
			if (fileUrl != null && fileUrl.length() > 0 && service.audioCache.hasItem(fileUrl)) {
				String cacheFileName = intent.getStringExtra(AudioCacheService.EXTRA_TO_PATH);

				service.audioCache.setItemStatus(fileUrl, CacheState.DOWNLOADING);
				
				service.broadcastDownloading(fileUrl, cacheFileName);
			}	
		}

		else
		if ("com.prilezo.marathi.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
			String fileUrl = intent.getStringExtra(AudioCacheService.EXTRA_FROM_URI);
			if (fileUrl != null && fileUrl.length() > 0 && service.audioCache.hasItem(fileUrl)) {
				String cacheFileName = intent.getStringExtra(AudioCacheService.EXTRA_TO_PATH);

				// Only a completed download sets the item's flag to true.
				service.audioCache.setItemFlag(fileUrl, true);
				service.audioCache.setItemStatus(fileUrl, CacheState.DOWNLOADED);
				
				boolean autoplay = intent.getBooleanExtra(AudioCacheService.EXTRA_AUTOPLAY, false);
				
				service.broadcastDownloaded(fileUrl, cacheFileName, autoplay);
			}	
		}

		else
		if ("com.prilezo.marathi.FileDownloader.broadcast.CANCELLED".equals(action)) {
			String fileUrl = intent.getStringExtra(AudioCacheService.EXTRA_FROM_URI);
			// A cancellation only updates the status. No broadcast goes out to clients.
			if (fileUrl != null && fileUrl.length() > 0 && service.audioCache.hasItem(fileUrl))
				service.audioCache.setItemStatus(fileUrl, CacheState.CANCELLED); 
		}

		else
		if ("com.prilezo.marathi.FileDownloader.broadcast.ERROR".equals(action)) {
			String fileUrl = intent.getStringExtra(AudioCacheService.EXTRA_FROM_URI);
			if (fileUrl != null && fileUrl.length() > 0 && service.audioCache.hasItem(fileUrl)) {
				service.audioCache.setItemStatus(fileUrl, CacheState.ERROR);

				String errorMsg = intent.getStringExtra(AudioCacheService.EXTRA_ERROR_MESSAGE);
				// An empty or missing message falls back to the plain error broadcast.
				if (errorMsg != null && errorMsg.length() > 0)
					service.broadcastErrorMessage(fileUrl, errorMsg);
				else 
					service.broadcastError();
			}
		}
	}
}
