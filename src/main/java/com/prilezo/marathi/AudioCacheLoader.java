package com.prilezo.marathi;

import android.app.IntentService;
import android.content.Intent;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Reads the map saved in the private file FILENAME and broadcasts LOADED with FILENAME and
 * AUDIO_CACHE, or ERROR with FILENAME when the file cannot be read. A file that does not exist
 * yet holds nothing: it loads as an empty map.
 */
public class AudioCacheLoader extends IntentService {
	public AudioCacheLoader() {
		super("AudioCacheLoader");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String fileName = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);

		Intent result = new Intent("com.prilezo.marathi.AudioCacheLoader.broadcast.LOADED");
		try {
			DataInputStream in = new DataInputStream(new BufferedInputStream(openFileInput(fileName)));
			try {
				result.putExtra(AudioCacheService.EXTRA_AUDIO_CACHE, AudioCacheMap.read(in));
			} finally {
				in.close();
			}
		} catch (FileNotFoundException e) {
			result.putExtra(AudioCacheService.EXTRA_AUDIO_CACHE, new AudioCacheMap());
		} catch (IOException | IllegalArgumentException e) {
			result.setAction("com.prilezo.marathi.AudioCacheLoader.broadcast.ERROR");
		}

		result.addCategory(Intent.CATEGORY_DEFAULT);
		result.putExtra(AudioCacheService.EXTRA_FILENAME, fileName);
		sendBroadcast(result);
	}
}
