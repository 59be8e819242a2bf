/*
 * Runs on the AsyncTask background thread, walking the activity's playlist and adjusting each
 * item's entry in the cache service; onPostExecute then refreshes the list adapter on the UI
 * thread. With a playback service present it reconciles in-use flags, starts queued downloads,
 * stops stale playing entries and marks the current item's live state. Without one it only
 * reconciles in-use flags.
 */
package com.prilezo.marathi;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Brings the cache state of every playlist item in line with the player and
 * the network, and tells whether the list needs to be redrawn.
 */
final class UpdateCacheStateTask extends AsyncTask {
  UpdateCacheStateTask() {
  }

  @Override
  protected Object doInBackground(final Object[] sortedItems) {
    boolean refreshUi = false;
    // Without a playlist or cache service nothing is touched and the result is false, so no
    // refresh follows.
    if(activity.playlist != null && activity.audioCacheService != null) {
      final boolean online = NetworkState.isConnected();
      final boolean wifi = NetworkState.isWifiConnected();
      if(activity.audioService != null) {
        final Playlist servicePlaylist = activity.audioService.getPlaylist();
        final boolean playingPlaylist =
            activity.playlist.isSamePlaylist(servicePlaylist);
        // When the service is on another playlist, each item is compared with AudioItem.empty()
        // rather than with a live item.
        final AudioItem playingItem = playingPlaylist != false ?
            activity.audioService.getCurrentItem() : AudioItem.empty();
        final int playlistLength = activity.playlist.size();
        // Cancelling stops the walk between items; changes already made stay in the cache service.
        for(int i = 0; i < playlistLength && !isCancelled(); ++i) {
          final AudioItem item = activity.playlist.getItem(i);
          if(item != null) {
            final String itemId = item.getUri();
            final boolean isPlayingItem = item.isSameAs(playingItem);
            if(activity.audioCacheService.hasItem(itemId)) {
              final CacheItem cacheItem =
                  activity.audioCacheService.getItem(itemId);
              final boolean inUse = cacheItem.isFlagged();
              // The in-use flag is cleared when offline or when the activity no longer finds the
              // item cached.
              if(inUse) {
                if(!online || !activity.isCached(
                    itemId)) {
                  activity.audioCacheService.setItemFlag(itemId, false);
                  refreshUi = true;
                }
              }
              final CacheState cacheState = cacheItem.getState();
              // Queued items are downloaded only on Wi-Fi, and only when cacheable and not a live
              // stream.
              if(wifi && cacheState == CacheState.QUEUED) {
                if(item.isDownloadable() && !item.getSourceType().isStream()) {
                  activity.audioCacheService.download(item.getUri(),
                      false, false);
                }
              } else if(cacheState == CacheState.PLAYING ||
                  cacheState == CacheState.STREAMING) {
                if(!playingPlaylist || !isPlayingItem) {
                  activity.audioCacheService.setItemStatus(itemId,
                      CacheState.STOPPED);
                  refreshUi = true;
                }
              }
            }

            // Runs whether or not the cache service already holds the item, and sets refreshUi
            // even when the status was already the same, so a playing or paused current item
            // always makes the task report true once reached.
            if(playingPlaylist && isPlayingItem) {
              if(activity.audioService.isPlaying()) {
                if(activity.audioService.isStreaming()) {
                  activity.audioCacheService.setItemStatus(itemId,
                      CacheState.STREAMING);
                  refreshUi = true;
                } else {
                  activity.audioCacheService.setItemStatus(itemId,
                      CacheState.PLAYING);
                  refreshUi = true;
                }
              } else if(activity.audioService.isPaused()) {
                activity.audioCacheService.setItemStatus(itemId,
                    CacheState.PAUSED);
                refreshUi = true;
              }
            }
          }
        }
      } else {
        final int playlistLength = activity.playlist.size();
        for(int i = 0; i < playlistLength && !isCancelled(); ++i) {
          final AudioItem item = activity.playlist.getItem(i);
          if(item != null) {
            final String itemId = item.getUri();
            if(activity.audioCacheService.hasItem(itemId)) {
              final CacheItem cacheItem =
                  activity.audioCacheService.getItem(itemId);
              final boolean inUse = cacheItem.isFlagged();
              if(inUse) {
                if(!online || !activity.isCached(
                    itemId)) {
                  activity.audioCacheService.setItemFlag(itemId, false);
                  refreshUi = true;
                }
              }
            }
          }
        }
      }
    }
    return new Boolean(refreshUi);
  }

  @Override
  protected void onCancelled() {
  }

  @Override
  protected void onPostExecute(final Object results) {
    final Boolean refresh = (Boolean) results;
    // onPostExecute runs on the UI thread; a cancelled task or a false result leaves the adapter
    // alone.
    if(isCancelled() == false && refresh != false) {
      final BaseAdapter adapter = (BaseAdapter) activity
          .getListAdapter();
      if(adapter != null) {
        adapter.notifyDataSetChanged();
      }
    }
  }

  /**
   * Must be set before execute, since doInBackground and onPostExecute use it with no null check.
   */
  Audio58478 activity;
}
