package com.prilezo.marathi;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.HashMap;

/**
 * Reads a remote (url) track's tags off the main thread, like MetadataTask does for an asset, and passes
 * them to the callback unless the task was cancelled. Any failure yields MediaMetadata.empty().
 */
public final class StreamTrackInfoTask extends AsyncTask<String, Void, MediaMetadata> implements TrackInfoTask {
	private MetadataCallback callback;

	public StreamTrackInfoTask(MetadataCallback metadataCallback) {
		this.callback = metadataCallback;
	}

	@Override
	protected MediaMetadata doInBackground(String... uris) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			// The overload with headers is the one that takes a network URI.
			retriever.setDataSource(uris[0], new HashMap<String, String>());
			return MetadataTask.readTags(retriever);
		} catch (RuntimeException e) {
			e.printStackTrace();
			return MediaMetadata.empty();
		} finally {
			try {
				retriever.release();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onCancelled() {
		// The callback is dropped so a late result cannot reach the UI after cancel.
		this.callback = null;
	}

	@Override
	protected void onPostExecute(MediaMetadata metadata) {
		if (!isCancelled() && this.callback != null) {
			this.callback.onMetadataReceived(metadata);
		}
	}
}
