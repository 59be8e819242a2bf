/*
 * Runs in the background to match the cache service's per-item records for the Audio58483 playlist
 * to network state and playback. doInBackground reports whether any flag or status was written,
 * and onPostExecute uses that to decide whether the list adapter must redraw, skipping it after a
 * cancel.
 */
package com.prilezo.marathi;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTaskB extends AsyncTask {
	/**
	 * No constructor sets this, so it has to be assigned before execute; doInBackground uses it
	 * immediately.
	 */
	Audio58483 activity;

	protected final Object doInBackground(Object ... arguments) {
		// Remains false when the playlist or cache service is null, so the list is not redrawn.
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
				// If the service's playlist is a different one, an empty item stands in as
				// current, so nothing matches it.
				playing = activity.playlist.isSamePlaylist(activity.audioService.
						getPlaylist());
				if (playing)
					current = activity.audioService.getCurrentItem();
				else
					current = AudioItem.empty();
				count = activity.playlist.size();
				// Checking isCancelled each step ends the loop early; a cancelled AsyncTask gets
				// onCancelled instead of onPostExecute, so the partial result is discarded.
				for (i = 0; (i < count) && !isCancelled(); ++i) {
					final AudioItem item = activity.playlist.getItem(i);
					if (item == null) continue;
					key = item.getUri();
					final boolean isCurrent = item.isSameAs(current);
					// Unlock items if no longer online
					if (activity.audioCacheService.hasItem(key)) {
						ci = activity.audioCacheService.getItem(key);
						if (ci.isFlagged()) {
							// Pinned entries lose the pin when offline, or when the item is
							// no longer cache-locked.
							if (!bWifi || !Audio58483.isCached(activity, key)) {
								activity.audioCacheService.setItemFlag(key,
										false);
								ret = true;
							}
						}
						state = ci.getState();
						// On Wi-Fi, queued downloadable, non-stream items keep downloading.
						// This does not count as a change.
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
							// Any playing or streaming record that is not on the service's current
							// item is left over, so it is set to stopped.
							activity.audioCacheService.setItemStatus(key,
									CacheState.STOPPED);
							ret = true;
						}
					}
					// The live service state overwrites the current item's status; if the service
					// is neither playing nor paused, the earlier state remains.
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
				// With no playback service bound, only flags are cleared.
				count = activity.playlist.size();
				for (i = 0; (i < count) && !isCancelled(); ++i) {
					final AudioItem item = activity.playlist.getItem(i);
					if (item == null) continue;
					key = item.getUri();
					// Unlock items if no longer online
					if (activity.audioCacheService.hasItem(key)) {
						ci = activity.audioCacheService.getItem(key);
						if (ci.isFlagged()) {
							if (!bWifi || !Audio58483.isCached(activity, key)) {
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
