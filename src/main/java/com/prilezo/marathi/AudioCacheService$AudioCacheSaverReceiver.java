package com.prilezo.marathi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Applies AudioCacheSaver results only for service.savingFileName. Success, cancel and error all
 * clear the saving state and then start the pending load, so a switch requested by playFile
 * continues even when the save fails.
 */
public class AudioCacheService$AudioCacheSaverReceiver extends BroadcastReceiver {
	final AudioCacheService service;

	public AudioCacheService$AudioCacheSaverReceiver(AudioCacheService service) {
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		if ("com.prilezo.marathi.AudioCacheSaver.broadcast.SAVED".equals(action)) {
			String fileName = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
			if (fileName != null && fileName.equals(service.savingFileName)) {
				service.broadcastSaved(fileName);

				service.saving = false;
				service.savingFileName = "";

				if (service.pendingFileName != null && service.pendingFileName.length() > 0) {
					// The pending name is cleared after the load starts, so it is not loaded
					// twice.
					service.loadCache(service.pendingFileName);
					service.pendingFileName = "";
				}
			}
		}

		else
		if ("com.prilezo.marathi.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
			String fileName = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
			if (fileName != null && fileName.equals(service.savingFileName)) {
				service.broadcastCancelled(fileName);

				service.saving = false;
				service.savingFileName = "";

				if (service.pendingFileName != null && service.pendingFileName.length() > 0) {
					service.loadCache(service.pendingFileName);
					service.pendingFileName = "";
				}
			}
		}

		else
		if ("com.prilezo.marathi.AudioCacheSaver.broadcast.ERROR".equals(action)) {
			String fileName = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
			if (fileName != null && fileName.equals(service.savingFileName)) {
				service.broadcastError();

				service.saving = false;
				service.savingFileName = "";
				
				if (service.pendingFileName != null && service.pendingFileName.length() > 0) {
					service.loadCache(service.pendingFileName);
					service.pendingFileName = "";
				}
			}
		}

	}
}
