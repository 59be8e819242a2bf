/*
 * Runs in the background to bring the cache service's per-item flags and states in line with the
 * activity's playlist and the audio service. doInBackground walks every playlist item and applies
 * these writes: it clears flags, stops stale playing or streaming entries, starts downloads for
 * queued items and marks the service's current item. It returns whether any flag or status was
 * written. onPostExecute, on the UI thread, refreshes the list adapter only for a true result from
 * a task that was not cancelled. The activity field has no constructor argument, so it must be set
 * before execute is called.
 */
package com.prilezo.marathi;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask extends AsyncTask {
    /**
     * Assigned by the caller after construction; it is read both on the background thread and in
     * onPostExecute.
     */
    Audio58471 activity;

    CacheRefreshTask() {
    }

    @Override // android.os.AsyncTask
    protected final Object doInBackground(Object[] params) {
        // Set to true by any flag or status write; onPostExecute refreshes the list only when it
        // is true.
        boolean dirty = false;
        // Without both a playlist and a cache service, nothing is written and false is returned.
        if (this.activity.playlist == null || this.activity.cacheService == null) {
            if (this.activity.playlist != null) {
                AudioCacheService service = this.activity.cacheService;
            }
        } else {
            // wifi holds the result of isConnected() and online holds the result of
            // isWifiConnected(). The flag rule below tests the first and the download rule tests
            // the second.
            boolean wifi = NetworkState.isConnected();
            boolean online = NetworkState.isWifiConnected();
            if (this.activity.audioService != null) {
                // When the service is playing a different playlist, currentItem is
                // AudioItem.empty(), and the current-item status writes below are skipped because
                // servicePlaylist is false.
                boolean servicePlaylist = this.activity.playlist.isSamePlaylist(this.activity.audioService.getPlaylist());
                AudioItem currentItem = servicePlaylist ? this.activity.audioService.getCurrentItem() : AudioItem.empty();
                int count = this.activity.playlist.size();
                // Cancelling stops the loop before the next item. Writes already made to earlier
                // items remain, and dirty keeps its value.
                for (int index = 0; index < count && !isCancelled(); index++) {
                    AudioItem item = this.activity.playlist.getItem(index);
                    if (item != null) {
                        String key = item.getUri();
                        boolean matchesCurrent = item.isSameAs(currentItem);
                        // Only keys the cache service already holds get flag and status
                        // reconciliation. The current-item status further down is written even for
                        // keys that are not yet in the cache.
                        if (this.activity.cacheService.hasItem(key)) {
                            CacheItem cacheItem = this.activity.cacheService.getItem(key);
                            // Pinned entries are unpinned unless online and the track is
                            // protected.
                            if (cacheItem.isFlagged() && (!wifi || !Audio58471.isCached(this.activity, key))) {
                                this.activity.cacheService.setItemFlag(key, false);
                                dirty = true;
                            }
                            CacheState status = cacheItem.getState();
                            // On Wi-Fi, queued entries start downloading if the item is remote
                            // and not local. Otherwise, playing or streaming entries that are not
                            // the service's current item become STOPPED.
                            if (!online || status != CacheState.QUEUED) {
                                // Example: an entry marked PLAYING for a track the service is not
                                // on is set to STOPPED. So is any PLAYING or STREAMING entry while
                                // the service plays another playlist.
                                if ((status == CacheState.PLAYING || status == CacheState.STREAMING) && (!servicePlaylist || !matchesCurrent)) {
                                    this.activity.cacheService.setItemStatus(key, CacheState.STOPPED);
                                    dirty = true;
                                }
                            } else if (item.isDownloadable() && !item.getSourceType().isStream()) {
                                // Starting a download does not set dirty, so a download on its own
                                // never refreshes the list.
                                this.activity.cacheService.download(item.getUri(), false, false);
                            }
                        }
                        // This runs after the reconciliation above, so the service's live state
                        // decides the current item's status. When the service is neither playing
                        // nor paused, no status is written.
                        if (servicePlaylist && matchesCurrent) {
                            if (this.activity.audioService.isPlaying()) {
                                // A stream that is playing is marked STREAMING; any other playback
                                // is marked PLAYING.
                                if (this.activity.audioService.isStreaming()) {
                                    this.activity.cacheService.setItemStatus(key, CacheState.STREAMING);
                                    dirty = true;
                                } else {
                                    this.activity.cacheService.setItemStatus(key, CacheState.PLAYING);
                                    dirty = true;
                                }
                            } else if (this.activity.audioService.isPaused()) {
                                this.activity.cacheService.setItemStatus(key, CacheState.PAUSED);
                                dirty = true;
                            }
                        }
                    }
                }
            } else {
                // Without an audio service, only the flag rule applies: no status changes and no
                // downloads start.
                int count = this.activity.playlist.size();
                for (int index2 = 0; index2 < count && !isCancelled(); index2++) {
                    AudioItem item2 = this.activity.playlist.getItem(index2);
                    if (item2 != null) {
                        String key2 = item2.getUri();
                        if (this.activity.cacheService.hasItem(key2) && this.activity.cacheService.getItem(key2).isFlagged() && (!wifi || !Audio58471.isCached(this.activity, key2))) {
                            this.activity.cacheService.setItemFlag(key2, false);
                            dirty = true;
                        }
                    }
                }
            }
        }
        // The boxed result is unboxed again in onPostExecute.
        return new Boolean(dirty);
    }

    /**
     * Nothing is undone on cancel; writes already made to the cache service stay in place.
     */
    @Override // android.os.AsyncTask
    protected final void onCancelled() {
    }

    @Override // android.os.AsyncTask
    protected final void onPostExecute(Object result) {
        BaseAdapter adapter;
        Boolean dirty = (Boolean) result;
        // The adapter is cast to BaseAdapter. With no adapter set, nothing is refreshed.
        if (!isCancelled() && dirty.booleanValue() && (adapter = (BaseAdapter) this.activity.getListAdapter()) != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
