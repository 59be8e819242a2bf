/*
 * Brings the cache service's per-track flags and states into line with network availability and
 * the playback service, walking the Audio58484 playlist in the background. doInBackground returns
 * a Boolean that is true only if some flag or status was written, and onPostExecute then asks the
 * list adapter to redraw. The audio field must be set before the task runs, since no constructor
 * sets it.
 */
package com.prilezo.marathi;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask3 extends AsyncTask {
    Audio58484 audio;

    @Override
    protected final Object doInBackground(Object[] objects) {
        boolean needsUpdate;
        // Without a playlist or a cache service there is nothing to reconcile, so the result is
        // false.
        if (this.audio.playlist != null && this.audio.audioCacheService != null) {
            // streamingAllowed decides whether a flag may stay. cachingAllowed, from
            // isWifiConnected, decides whether queued downloads start.
            boolean streamingAllowed = NetworkState.isConnected();
            boolean cachingAllowed = NetworkState.isWifiConnected();
            if (this.audio.audioService != null) {
                boolean isCurrentListPlaying = this.audio.playlist.isSamePlaylist(this.audio.audioService.getPlaylist());
                // When the service is on another playlist, currentTrack is the empty item, and
                // every later playing check also requires isCurrentListPlaying, so no track counts
                // as playing.
                AudioItem currentTrack = isCurrentListPlaying ? this.audio.audioService.getCurrentItem() : AudioItem.empty();
                int itemCount = this.audio.playlist.size();
                needsUpdate = false;
                // The loop stops early once the task is cancelled, and null items are skipped.
                for (int pos = 0; pos < itemCount && !isCancelled(); pos++) {
                    AudioItem audioItem = this.audio.playlist.getItem(pos);
                    if (audioItem != null) {
                        String trackKey = audioItem.getUri();
                        boolean isPlayingTrack = audioItem.isSameAs(currentTrack);
                        // Only keys the cache service already holds are adjusted here; unknown
                        // keys go straight to the playing-state check.
                        if (this.audio.audioCacheService.hasItem(trackKey)) {
                            CacheItem cacheItem = this.audio.audioCacheService.getItem(trackKey);
                            // The cached flag stays only when online and isCached
                            // holds for the key.
                            if (cacheItem.isFlagged() && !(streamingAllowed && Audio58484.isCached(this.audio, trackKey))) {
                                this.audio.audioCacheService.setItemFlag(trackKey, false);
                                needsUpdate = true;
                            }
                            CacheState cacheState = cacheItem.getState();
                            // A QUEUED track starts downloading only when cachingAllowed holds,
                            // and only if it is downloadable and its source type is not a stream.
                            if (cachingAllowed && cacheState == CacheState.QUEUED) {
                                // This download does not set needsUpdate, so on its own it causes
                                // no redraw.
                                if (audioItem.isDownloadable() && !audioItem.getSourceType().isStream()) {
                                    this.audio.audioCacheService.download(audioItem.getUri(), false, false);
                                }
                            } else if ((cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING)
                                    && (!isCurrentListPlaying || !isPlayingTrack)) {
                                this.audio.audioCacheService.setItemStatus(trackKey, CacheState.STOPPED);
                                needsUpdate = true;
                            }
                        }
                        // The current track's status mirrors the service: STREAMING or PLAYING
                        // while playing, PAUSED while paused, and untouched otherwise. needsUpdate
                        // is set even when the status was already the same.
                        if (isCurrentListPlaying && isPlayingTrack) {
                            if (this.audio.audioService.isPlaying()) {
                                if (this.audio.audioService.isStreaming()) {
                                    this.audio.audioCacheService.setItemStatus(trackKey, CacheState.STREAMING);
                                    needsUpdate = true;
                                } else {
                                    this.audio.audioCacheService.setItemStatus(trackKey, CacheState.PLAYING);
                                    needsUpdate = true;
                                }
                            } else if (this.audio.audioService.isPaused()) {
                                this.audio.audioCacheService.setItemStatus(trackKey, CacheState.PAUSED);
                                needsUpdate = true;
                            }
                        }
                    }
                }
            } else {
                // With no playback service, only stale flags are cleared; download and status
                // states are not touched.
                int itemCount = this.audio.playlist.size();
                needsUpdate = false;
                for (int pos = 0; pos < itemCount && !isCancelled(); pos++) {
                    AudioItem audioItem = this.audio.playlist.getItem(pos);
                    if (audioItem != null) {
                        String trackKey = audioItem.getUri();
                        if (this.audio.audioCacheService.hasItem(trackKey)
                                && this.audio.audioCacheService.getItem(trackKey).isFlagged()
                                && !(streamingAllowed && Audio58484.isCached(this.audio, trackKey))) {
                            this.audio.audioCacheService.setItemFlag(trackKey, false);
                            needsUpdate = true;
                        }
                    }
                }
            }
        } else {
            needsUpdate = false;
        }
        return new Boolean(needsUpdate);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object obj) {
        Boolean needsRedraw = (Boolean) obj;
        // A cancelled task never redraws, and an unchanged result skips the redraw too.
        if (!isCancelled() && needsRedraw.booleanValue()) {
            BaseAdapter trackListAdapter = (BaseAdapter) this.audio.getListAdapter();
            if (trackListAdapter != null) {
                trackListAdapter.notifyDataSetChanged();
            }
        }
    }
}
