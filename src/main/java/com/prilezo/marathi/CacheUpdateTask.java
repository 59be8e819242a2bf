/*
 * Brings the cache service's per-track records in line with network state and with the player's
 * current track, on a background thread. It then refreshes the list adapter on the UI thread only
 * if some record changed. With a bound player it also starts queued downloads on Wi-Fi and sets
 * playing, streaming and paused states. Without one, only availability flags are checked.
 */
package com.prilezo.marathi;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheUpdateTask extends AsyncTask {
	  /**
	   * This must be set before execute, because doInBackground reads it straight away and would
	   * throw on null.
	   */
	  Audio58473 audio;

	  // Brings the cache states of the playlist items in line with the player and the network;
	  // the result tells whether any state changed.
	  @Override
	  protected final Object doInBackground(Object[] params) {
		boolean changed = false;
		// With nothing to sync, the result is false, so onPostExecute skips the refresh.
		if ((audio.playlist == null) || (audio.audioCacheService == null)) {
			return new Boolean(changed);
		}
		// Connectivity is read once, so every item in this pass is judged against the same
		// snapshot.
		boolean status = NetworkState.isConnected();
		boolean wiFiConnectivity = NetworkState.isWifiConnected();
		if (audio.audioService != null) {
			boolean playerActive = false;
			// The player's current item counts only when the player holds this same playlist.
			// Otherwise a placeholder item is compared.
			if (audio.playlist.isSamePlaylist(audio.audioService.getPlaylist())) playerActive = true;
			AudioItem audioItem = playerActive ? audio.audioService.getCurrentItem() : AudioItem.empty();
			int playlistSize = audio.playlist.size();

			// Cancellation is checked per item, so a cancel stops the pass between items.
			for (int key = 0; key < playlistSize && !isCancelled(); key++) {
				AudioItem playlistItem = audio.playlist.getItem(key);
				if (playlistItem != null) {
					String cacheKey = playlistItem.getUri();
					boolean currentlyEnqueuedForCaching = playlistItem.isSameAs(audioItem);

					if (audio.audioCacheService.hasItem(cacheKey)) {
						CacheItem cacheRecord = audio.audioCacheService.getItem(cacheKey);
						if (cacheRecord.isFlagged()) {
							// An available entry is marked unavailable when offline, or when
							// isCached returns false for its key.
							if ((!status || !Audio58473.isCached(audio, cacheKey))) {
								audio.audioCacheService.setItemFlag(cacheKey, false);
								changed = true;
							}
						}
						CacheState cacheState = cacheRecord.getState();
						// A queued record on Wi-Fi starts a download only for downloadable,
						// non-stream items, and that alone does not mark the pass as changed.
						if ((wiFiConnectivity) && (cacheState == CacheState.QUEUED)) {
							if ((playlistItem.isDownloadable()) &&
									(!playlistItem.getSourceType().isStream())) {
								audio.audioCacheService.download(playlistItem.getUri(), false, false);
							}
						} else if (((cacheState == CacheState.PLAYING) || (cacheState == CacheState.STREAMING)) &&
								((!playerActive) || (!currentlyEnqueuedForCaching))) {
							audio.audioCacheService.setItemStatus(cacheKey, CacheState.STOPPED);
							changed = true;
						}
					}
					// This runs even when the service had no record for the key. It marks the pass
					// changed every time, so a playing track refreshes the adapter on each run.
					if ((playerActive) && (currentlyEnqueuedForCaching)) {
						if (audio.audioService.isPlaying()) {
							if (audio.audioService.isStreaming()) {
								audio.audioCacheService.setItemStatus(cacheKey, CacheState.STREAMING);
								changed = true;
							} else {
								audio.audioCacheService.setItemStatus(cacheKey, CacheState.PLAYING);
								changed = true;
							}
						} else {
							// A player that is neither playing nor paused leaves the record alone.
							if (audio.audioService.isPaused()) {
								audio.audioCacheService.setItemStatus(cacheKey, CacheState.PAUSED);
								changed = true;
							}
						}
					}
				}
			}
		} else  {
			// No player is bound, so only availability flags can be checked.
			int playlistSize = audio.playlist.size();

			for(int key = 0; key < playlistSize && !isCancelled(); key++) {
				AudioItem playlistItem = audio.playlist.getItem(key);
				if (playlistItem != null) {
					String cacheKey = playlistItem.getUri();
					if (audio.audioCacheService.hasItem(cacheKey)) {
						CacheItem cacheRecord = audio.audioCacheService.getItem(cacheKey);
						if (cacheRecord.isFlagged())
							if ((!status) || (!Audio58473.isCached(audio, cacheKey))) {
								audio.audioCacheService.setItemFlag(cacheKey, false);
								changed = true;
							}
					}
				}
			}
		}
		return new Boolean(changed);
	  }

	  @Override
	  protected final void onCancelled() {
	  }

	  @Override
	  protected final void onPostExecute(Object result) {
		boolean changed = ((Boolean)result).booleanValue();
		// A cancelled or no-change run does not touch the list.
		if ((isCancelled()) || (!changed))
			return;
		BaseAdapter adapter = (BaseAdapter)audio.getListAdapter();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}

	  }
	  }
