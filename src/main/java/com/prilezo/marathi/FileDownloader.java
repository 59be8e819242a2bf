package com.prilezo.marathi;

import android.app.IntentService;
import android.content.Intent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Downloads FROM_URI to TO_PATH over HTTP, one request at a time, and broadcasts DOWNLOADING,
 * then DOWNLOADED, CANCELLED or ERROR (with ERROR_MESSAGE). A cancelled or failed download leaves
 * no file behind.
 */
public class FileDownloader extends IntentService {
	static final String ACTION_CANCEL = "com.prilezo.marathi.FileDownloader.action.CANCEL";

	static final String BROADCAST_DOWNLOADING = "com.prilezo.marathi.FileDownloader.broadcast.DOWNLOADING";
	static final String BROADCAST_DOWNLOADED = "com.prilezo.marathi.FileDownloader.broadcast.DOWNLOADED";
	static final String BROADCAST_CANCELLED = "com.prilezo.marathi.FileDownloader.broadcast.CANCELLED";
	static final String BROADCAST_ERROR = "com.prilezo.marathi.FileDownloader.broadcast.ERROR";

	/** Url of the running download, and whether a CANCEL has come for it. */
	private volatile String downloadingUri;
	private volatile boolean cancelled;

	public FileDownloader() {
		super("FileDownloader");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// This runs on the main thread while onHandleIntent may be busy, so a CANCEL reaches the
		// running download. The intent is still queued, and onHandleIntent ignores it.
		if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
			String fileUrl = intent.getStringExtra(AudioCacheService.EXTRA_FROM_URI);
			if (fileUrl != null && fileUrl.equals(downloadingUri))
				cancelled = true;
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null || ACTION_CANCEL.equals(intent.getAction()))
			return;

		String fileUrl = intent.getStringExtra(AudioCacheService.EXTRA_FROM_URI);
		String toPath = intent.getStringExtra(AudioCacheService.EXTRA_TO_PATH);

		cancelled = false;
		downloadingUri = fileUrl;

		Intent downloading = newBroadcast(BROADCAST_DOWNLOADING, fileUrl);
		downloading.putExtra(AudioCacheService.EXTRA_TO_PATH, toPath);
		sendBroadcast(downloading);

		File file = new File(toPath);
		try {
			if (file.exists() && !intent.getBooleanExtra(AudioCacheService.EXTRA_OVERWRITE, false)) {
				broadcastError(fileUrl, "File exists: " + toPath);
				return;
			}
			download(intent, fileUrl, file);

			if (cancelled) {
				file.delete();
				sendBroadcast(newBroadcast(BROADCAST_CANCELLED, fileUrl));
			} else {
				Intent downloaded = newBroadcast(BROADCAST_DOWNLOADED, fileUrl);
				downloaded.putExtra(AudioCacheService.EXTRA_TO_PATH, toPath);
				downloaded.putExtra(AudioCacheService.EXTRA_AUTOPLAY, intent.getBooleanExtra(AudioCacheService.EXTRA_AUTOPLAY, false));
				sendBroadcast(downloaded);
			}
		} catch (IOException e) {
			file.delete();
			broadcastError(fileUrl, e.toString());
		} finally {
			downloadingUri = null;
		}
	}

	/**
	 * Copies the response body into file until it ends or a CANCEL comes. An HTTP status other
	 * than 200 or an unacceptable content type is an IOException carrying the message.
	 */
	private void download(Intent intent, String fileUrl, File file) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(fileUrl).openConnection();
		try {
			String accept = intent.getStringExtra(AudioCacheService.EXTRA_ACCEPT_HEADER);
			if (accept != null)
				connection.setRequestProperty("Accept", accept);

			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new IOException("HTTP " + connection.getResponseCode() + " " + connection.getResponseMessage());

			ArrayList<String> unacceptable = intent.getStringArrayListExtra(AudioCacheService.EXTRA_UNACCEPTABLE_MIME_TYPES);
			String contentType = connection.getContentType();
			if (unacceptable != null && contentType != null && unacceptable.contains(contentType.split(";")[0].trim()))
				throw new IOException("Unacceptable content type " + contentType);

			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[8192];
				for (int count; !cancelled && (count = in.read(buffer)) != -1; )
					out.write(buffer, 0, count);
			} finally {
				out.close();
				in.close();
			}
		} finally {
			connection.disconnect();
		}
	}

	private Intent newBroadcast(String action, String fileUrl) {
		Intent intent = new Intent(action);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(AudioCacheService.EXTRA_FROM_URI, fileUrl);
		return intent;
	}

	private void broadcastError(String fileUrl, String message) {
		Intent error = newBroadcast(BROADCAST_ERROR, fileUrl);
		error.putExtra(AudioCacheService.EXTRA_ERROR_MESSAGE, message);
		sendBroadcast(error);
	}
}
