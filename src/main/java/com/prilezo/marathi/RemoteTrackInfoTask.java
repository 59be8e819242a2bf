package com.prilezo.marathi;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads a stream's station status from /7.html on the stream's host and port, off the main thread, and
 * passes it to the callback unless the task was cancelled. Any failure yields StreamInfo.empty().
 */
public final class RemoteTrackInfoTask extends AsyncTask<String, Void, StreamInfo> implements TrackInfoTask {
	private static final int TIMEOUT_MILLIS = 15000;

	private StreamInfoCallback2 callback;

	public RemoteTrackInfoTask(StreamInfoCallback2 streamInfoCallback) {
		this.callback = streamInfoCallback;
	}

	@Override
	protected StreamInfo doInBackground(String... uris) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(new URL(uris[0]), "/7.html").openConnection();
			connection.setConnectTimeout(TIMEOUT_MILLIS);
			connection.setReadTimeout(TIMEOUT_MILLIS);
			// SHOUTcast answers a client that does not name a browser with the stream instead of the page.
			connection.setRequestProperty("User-Agent", "Mozilla/5.0");
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream page = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			for (int count; (count = in.read(buffer)) != -1; ) {
				page.write(buffer, 0, count);
			}
			return StreamInfo.parse(page.toString("UTF-8").replaceAll("<[^>]*>", "").trim());
		} catch (IOException | RuntimeException e) {
			e.printStackTrace();
			return StreamInfo.empty();
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	@Override
	protected void onCancelled() {
		// The callback is dropped so a late result cannot reach the UI after cancel.
		this.callback = null;
	}

	@Override
	protected void onPostExecute(StreamInfo streamInfo) {
		if (!isCancelled() && this.callback != null) {
			this.callback.onStreamInfoReceived(streamInfo);
		}
	}
}
