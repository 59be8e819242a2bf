/*
 * Reconciles cache entries for the screen's playlist with the playback service on a background
 * thread. Each item may have its flag cleared, a download started on Wi-Fi, a stale PLAYING or
 * STREAMING state set to STOPPED, or, if current, its state copied from the player. The Boolean
 * result tells onPostExecute whether to refresh the list adapter.
 */
package com.prilezo.marathi;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask2 extends AsyncTask {
	/**
	 * Set by the caller before execution; it is read without a null check.
	 */
	Audio58479 audio;

	protected final Object doInBackground(Object[] params) {
		boolean changed;
		if (this.audio.playlist != null && this.audio.audioCacheService != null) {
			// Network state is read once, so the whole pass uses one snapshot.
			boolean keepLocked = NetworkState.isConnected();
			boolean autoDownload = NetworkState.isWifiConnected();
			boolean defaultChanged = false;
			int playlistActive;
			int count;
			String key;
			if (this.audio.audioService != null) {
				playlistActive = 0;
				// The current item is compared only when the service holds this same playlist;
				// otherwise AudioItem.empty() is compared.
				if (this.audio.playlist.isSamePlaylist(this.audio.audioService.getPlaylist())) {
					playlistActive = 1;
				}

				AudioItem currentItem;
				if (playlistActive != 0) {
					currentItem = this.audio.audioService.getCurrentItem();
				} else {
					currentItem = AudioItem.empty();
				}

				count = this.audio.playlist.size();
				changed = false;

				for (int i = 0; i < count; ++i) {
					// A cancelled pass stops early, keeping the changes made so far.
					if (this.isCancelled()) {
						break;
					}

					AudioItem item = this.audio.playlist.getItem(i);
					if (item != null) {
						key = item.getUri();
						int isCurrent = 0;
						if (item.isSameAs(currentItem)) {
							isCurrent = 1;
						}

						if (this.audio.audioCacheService.hasItem(key)) {
							CacheItem cacheItem = this.audio.audioCacheService.getItem(key);
							// A locked entry is unlocked unless online and the item is
							// active.
							if (cacheItem.isFlagged() && !(keepLocked && Audio58479.isCached(this.audio, key))) {
								this.audio.audioCacheService.setItemFlag(key, false);
								changed = true;
							}

							CacheState state = cacheItem.getState();
							// On Wi-Fi, downloads start only for queued items that can stream and are
							// not local. Starting one does not count as a change.
							if (autoDownload && state == CacheState.QUEUED) {
								if (item.isDownloadable() && !item.getSourceType().isStream()) {
									this.audio.audioCacheService.download(item.getUri(), false, false);
								}
							} else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (playlistActive == 0 || isCurrent == 0)) {
								// Stopped when this playlist is inactive or the item is not
								// current, e.g. the previous track after a skip.
								this.audio.audioCacheService.setItemStatus(key, CacheState.STOPPED);
								changed = true;
							}
						}

						// Player state is copied only to the active playlist's current item; a
						// state that is neither playing nor paused changes nothing.
						if (playlistActive != 0 && isCurrent != 0) {
							if (this.audio.audioService.isPlaying()) {
								if (this.audio.audioService.isStreaming()) {
									this.audio.audioCacheService.setItemStatus(key, CacheState.STREAMING);
								} else {
									this.audio.audioCacheService.setItemStatus(key, CacheState.PLAYING);
								}

								changed = true;
							} else if (this.audio.audioService.isPaused()) {
								this.audio.audioCacheService.setItemStatus(key, CacheState.PAUSED);
								changed = true;
							}
						}
					}
				}
			} else {
				// Without a playback service only the flag rule runs.
				count = this.audio.playlist.size();
				changed = defaultChanged;

				for (int i = 0; i < count; ++i) {
					if (this.isCancelled()) {
						break;
					}

					AudioItem item = this.audio.playlist.getItem(i);
					if (item != null) {
						key = item.getUri();
						if (this.audio.audioCacheService.hasItem(key) && this.audio.audioCacheService.getItem(key).isFlagged() && !(keepLocked && Audio58479.isCached(this.audio, key))) {
							this.audio.audioCacheService.setItemFlag(key, false);
							changed = true;
						}
					}
				}
			}
		} else {
			changed = false;
		}

		return new Boolean(changed);
	}

	protected final void onCancelled() {
	}

	protected final void onPostExecute(Object result) {
		Boolean changed = (Boolean) result;
		// A cancelled task skips the refresh even if entries changed.
		if (!this.isCancelled()) {
			if (changed) {
				BaseAdapter adapter = (BaseAdapter) this.audio.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}

		}
	}
}
