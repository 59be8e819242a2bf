/*
 * Brings the cache service's records for the activity's playlist in line with network state and
 * the playback service, off the UI thread. doInBackground walks the items and returns true only if
 * some flag or item status was written; onPostExecute then redraws the list adapter unless the
 * task was cancelled.
 */
package com.prilezo.marathi;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask3 extends AsyncTask {
	/**
	 * There is no constructor, so this must be assigned before execute, because doInBackground
	 * reads it at once.
	 */
	Audio58482 activity;

	protected final Object doInBackground(Object ... arguments) {
		// Stays false if the playlist or cache service is null, so no redraw follows.
		Boolean ret = false;
		if ((activity.playlist != null) && (activity.audioCacheService != null)) {
			boolean bWifi = NetworkState.isConnected();
			boolean bCellular = NetworkState.isWifiConnected();
			AudioItem current;
			String key;
			CacheItem ci;
			CacheState state;
			int i, count;
			boolean playing;
			if (activity.audioService != null) {
				// When the service plays another playlist, an empty item is used as current, so no
				// item matches.
				playing = activity.playlist.isSamePlaylist(activity.audioService.
						getPlaylist());
				if (playing)
					current = activity.audioService.getCurrentItem();
				else
					current = AudioItem.empty();
				count = activity.playlist.size();
				// Polling isCancelled stops the walk early; AsyncTask then calls onCancelled, not
				// onPostExecute, so the partial result is dropped.
				for (i = 0; (i < count) && !isCancelled(); ++i) {
					final AudioItem item = activity.playlist.getItem(i);
					if (item == null) continue;
					key = item.getUri();
					final boolean isCurrent = item.isSameAs(current);
					// Unlock items if no longer online
					if (activity.audioCacheService.hasItem(key)) {
						ci = activity.audioCacheService.getItem(key);
						if (ci.isFlagged()) {
							// A pinned entry is unpinned when offline, or when the item is no
							// longer cache-locked.
							if (!bWifi || !Audio58482.isCached(activity, key)) {
								activity.audioCacheService.setItemFlag(key,
										false);
								ret = true;
							}
						}
						state = ci.getState();
						// On Wi-Fi, queued entries of downloadable, non-remote items are
						// resumed. This does not set ret.
						if (bCellular && (state == CacheState.QUEUED)) {
							if (item.isDownloadable() && !item.getSourceType().
									isStream()) {
								// Continue downloading playlist items
								activity.audioCacheService.download(item.
									getUri(), false, false);
							}
						} else if (((state == CacheState.PLAYING)
								|| (state == CacheState.STREAMING))
								&& (!playing || !isCurrent)) {
							// A playing or streaming record on anything but the service's current
							// item is stale, so it is reset to stopped.
							activity.audioCacheService.setItemStatus(key,
									CacheState.STOPPED);
							ret = true;
						}
					}
					// The current item's status is taken from the live service; when the service
					// is neither playing nor paused, the earlier state stays.
					if (playing && isCurrent) {
						if (activity.audioService.isPlaying()) {
							if (activity.audioService.isStreaming()) {
								activity.audioCacheService.setItemStatus(key,
										CacheState.STREAMING);
								ret = true;
							} else {
								activity.audioCacheService.setItemStatus(key,
										CacheState.PLAYING);
								ret = true;
							}
						} else if (activity.audioService.isPaused()) {
							activity.audioCacheService.setItemStatus(key,
									CacheState.PAUSED);
							ret = true;
						}
					}
				}
			} else {
				// Without the playback service, only the flag clearing runs.
				count = activity.playlist.size();
				for (i = 0; (i < count) && !isCancelled(); ++i) {
					final AudioItem item = activity.playlist.getItem(i);
					if (item == null) continue;
					key = item.getUri();
					// Unlock items if no longer online
					if (activity.audioCacheService.hasItem(key)) {
						ci = activity.audioCacheService.getItem(key);
						if (ci.isFlagged()) {
							if (!bWifi || !Audio58482.isCached(activity, key)) {
								activity.audioCacheService.setItemFlag(key,
										false);
								ret = true;
							}
						}
					}
				}
			}
		}
		return new Boolean(ret);
	}

	protected final void onCancelled() {
		// Do nothing
	}

	protected final void onPostExecute(Object result) {
		Boolean changed = (Boolean) result;
		if (!isCancelled() && changed) {
			BaseAdapter adapter = (BaseAdapter)
					activity.getListAdapter();
			if (adapter != null) adapter.notifyDataSetChanged();
		}
	}
}
