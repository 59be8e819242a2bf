package com.prilezo.marathi;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Makes a track the default ringtone, notification sound or alarm sound: copies an asset, or the
 * file a remote track's uri serves over HTTP (saved under the last segment of its path), through
 * MediaStore into the matching public folder of external storage and sets it with RingtoneManager.
 * Broadcasts RINGTONE_SET, or ERROR on any failure.
 */
public class SetRingtoneService extends IntentService {
	private static final String TAG = "SetRingtoneService";

	static final String EXTRA_AUDIO_ITEM = "com.prilezo.marathi.SetRingtoneService.AUDIO_ITEM";
	static final String EXTRA_AUDIO_FOLDER = "com.prilezo.marathi.SetRingtoneService.AUDIO_FOLDER";
	static final String EXTRA_RINGTONE_TYPE = "com.prilezo.marathi.SetRingtoneService.RINGTONE_TYPE";

	static final String BROADCAST_RINGTONE_SET = "com.prilezo.marathi.SetRingtoneService.RINGTONE_SET";
	static final String BROADCAST_ERROR = "com.prilezo.marathi.SetRingtoneService.ERROR";

	public SetRingtoneService() {
		super("SetRingtoneService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		AudioItem item = intent.getParcelableExtra(EXTRA_AUDIO_ITEM);
		String folder = intent.getStringExtra(EXTRA_AUDIO_FOLDER);
		int type = intent.getIntExtra(EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
		String action = BROADCAST_RINGTONE_SET;
		try {
			String assetPath = folder == null || folder.length() == 0 ? item.getUri() : folder + "/" + item.getUri();
			InputStream in = item.isAsset() ? getAssets().open(assetPath) : new URL(item.getUri()).openStream();
			try {
				String fileName = item.isAsset() ? new File(assetPath).getName() : Uri.parse(item.getUri()).getLastPathSegment();
				Uri uri = copyToMediaStore(in, fileName, item.getTitle(), type);
				RingtoneManager.setActualDefaultRingtoneUri(this, type, uri);
			} finally {
				in.close();
			}
		} catch (IOException | SecurityException e) {
			Log.e(TAG, "Unable to set " + item + " as sound type " + type, e);
			action = BROADCAST_ERROR;
		}
		Intent result = new Intent(action);
		result.addCategory(Intent.CATEGORY_DEFAULT);
		sendBroadcast(result);
	}

	/**
	 * Registers the sound in the external audio collection, in the public folder of its type
	 * (Ringtones, Notifications or Alarms), and writes the track's bytes into it.
	 */
	private Uri copyToMediaStore(InputStream in, String fileName, String title, int type) throws IOException {
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
		values.put(MediaStore.MediaColumns.TITLE, title);
		values.put(MediaStore.MediaColumns.RELATIVE_PATH, type == RingtoneManager.TYPE_NOTIFICATION
				? Environment.DIRECTORY_NOTIFICATIONS
				: type == RingtoneManager.TYPE_ALARM ? Environment.DIRECTORY_ALARMS : Environment.DIRECTORY_RINGTONES);
		values.put(MediaStore.Audio.Media.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
		values.put(MediaStore.Audio.Media.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
		values.put(MediaStore.Audio.Media.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
		values.put(MediaStore.Audio.Media.IS_MUSIC, false);
		Uri uri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
		if (uri == null) {
			throw new IOException("MediaStore did not register " + fileName);
		}
		try {
			OutputStream out = getContentResolver().openOutputStream(uri);
			try {
				byte[] buffer = new byte[8192];
				int count;
				while ((count = in.read(buffer)) != -1) {
					out.write(buffer, 0, count);
				}
			} finally {
				out.close();
			}
		} catch (IOException | RuntimeException e) {
			getContentResolver().delete(uri, null, null);
			throw e;
		}
		return uri;
	}
}
