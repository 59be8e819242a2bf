package com.prilezo.marathi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Applies AudioCacheLoader results only for service.loadingFileName, so a stale load cannot
 * replace the map. Every outcome clears the loading state.
 */
public class AudioCacheService$AudioCacheLoaderReceiver extends BroadcastReceiver {
	final AudioCacheService service;

	public AudioCacheService$AudioCacheLoaderReceiver(AudioCacheService service) {
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		if ("com.prilezo.marathi.AudioCacheLoader.broadcast.LOADED".equals(action)) {
			String fileName = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
			if (fileName != null && fileName.equals(service.loadingFileName)) {
				service.cacheFileName = fileName;
				// The loaded map replaces the current one, and its file becomes the target of
				// later saves.
				service.audioCache = (AudioCacheMap) intent.getParcelableExtra(AudioCacheService.EXTRA_AUDIO_CACHE);
				
				if (fileName.equals(service.pendingFileName))
					service.pendingFileName = "";
				
				// A listener is attached to the new map here.
				service.audioCache.setListener(new LoadCallback(this));

				service.broadcastLoaded(fileName);

				service.loading = false;
				service.loadingFileName = "";
			}
		}

		else
		if ("com.prilezo.marathi.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
			String fileName = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
			if (fileName != null && fileName.equals(service.loadingFileName)) {
				service.broadcastCancelled(fileName);

				service.loading = false;
				service.loadingFileName = "";
			}
		}

		else
		if ("com.prilezo.marathi.AudioCacheLoader.broadcast.ERROR".equals(action)) {
			String fileName = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
			if (fileName != null && fileName.equals(service.loadingFileName)) {
				service.broadcastError();

				service.loading = false;
				service.loadingFileName = "";
			}
		}
	}
}
