/*
 * Runs each save request on the IntentService worker thread, one intent at a time: it takes the
 * file name and the parcelled map from the intent, writes the map through AudioCacheMap.write into
 * the app's private storage, and echoes the file name in the broadcast so the requester knows
 * which save finished.
 */
package com.prilezo.marathi;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Writes the AUDIO_CACHE map to the private file FILENAME and broadcasts SAVED, or ERROR when it
 * cannot be written, each with FILENAME.
 */
public class AudioCacheSaver extends IntentService {
	public AudioCacheSaver() {
		super("AudioCacheSaver");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String fileName = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
		AudioCacheMap audioCache = intent.getParcelableExtra(AudioCacheService.EXTRA_AUDIO_CACHE);

		String action = "com.prilezo.marathi.AudioCacheSaver.broadcast.SAVED";
		try {
			DataOutputStream out = new DataOutputStream(new BufferedOutputStream(openFileOutput(fileName, Context.MODE_PRIVATE)));
			try {
				audioCache.write(out);
			} finally {
				// Closing flushes the buffered stream, so a write failure can surface here too;
				// the catch then reports ERROR instead of SAVED.
				out.close();
			}
		} catch (IOException e) {
			action = "com.prilezo.marathi.AudioCacheSaver.broadcast.ERROR";
		}

		Intent result = new Intent(action);
		result.addCategory(Intent.CATEGORY_DEFAULT);
		result.putExtra(AudioCacheService.EXTRA_FILENAME, fileName);
		sendBroadcast(result);
	}
}
