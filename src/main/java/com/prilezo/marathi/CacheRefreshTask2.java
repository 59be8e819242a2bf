/*
 * Brings the cache entry of each item in the activity's playlist up to date off the UI thread,
 * then redraws the list if anything changed. With a playback service bound, it starts queued
 * downloads while isWifiConnected is true, stops playing or streaming entries that are not
 * current, and records the current item's state; without one it only clears flags. The activity
 * field must be set before execute, because doInBackground reads it with no null check.
 */
package com.prilezo.marathi;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask2 extends AsyncTask<Object, Object, Object> {
	
	Audio58481 activity;
	
	@Override
	protected final Object doInBackground(final Object... params) {
		AudioItem item;
		CacheItem cacheItem;
		String mediaPath;
		// Becomes true once any entry's flag or status changes; onPostExecute uses it to decide
		// whether to redraw.
		boolean tagAsDeleted = false;
		boolean internetAvailable, use3GAvailable;
		
		if (activity.playlist != null && activity.audioCacheService != null) {
			//Get current network info
			internetAvailable = NetworkState.isConnected();
			use3GAvailable = NetworkState.isWifiConnected();
			if (activity.audioService != null) {
				boolean isCurrentPlaylist = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
				// When this is not the service's playlist, an empty item stands in for the current
				// one, and the later checks also require isCurrentPlaylist.
				AudioItem curItem = isCurrentPlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
				boolean itemMatch;
				int length = activity.playlist.size();
				for (int i = 0; i < length; i++) {
					// Cancellation is checked before each item, so a cancelled task stops midway
					// and keeps whatever it had already changed.
					if (isCancelled())
						break;
					item = activity.playlist.getItem(i);
					if (item != null) {
						mediaPath = item.getUri();						
						itemMatch = item.isSameAs(curItem);
						if (activity.audioCacheService.hasItem(mediaPath)) {
							cacheItem = activity.audioCacheService.getItem(mediaPath);
							//Clear flag
							if (cacheItem.isFlagged() && !(internetAvailable && Audio58481.isCached(activity, mediaPath))) {
								activity.audioCacheService.setItemFlag(mediaPath, false);
								tagAsDeleted = true;
							}
							//Download remaining queued items
							CacheState cacheState = cacheItem.getState();
							if (use3GAvailable && cacheState == CacheState.QUEUED) {
								if (item.isDownloadable() && !item.getSourceType().isStream()) {
									activity.audioCacheService.download(item.getUri(), false, false);
								}
							//Stop items that are no longer the current one
							}	else if (cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) {
								if (!isCurrentPlaylist || !itemMatch) {
									activity.audioCacheService.setItemStatus(mediaPath, CacheState.STOPPED);
									tagAsDeleted = true;							
								}
							}
						}
						//Update status for the current item
						if (isCurrentPlaylist && itemMatch) {
							if (activity.audioService.isPlaying()) {
								if (activity.audioService.isStreaming()) {
									activity.audioCacheService.setItemStatus(mediaPath, CacheState.STREAMING);
									tagAsDeleted = true;								
								} else {
									activity.audioCacheService.setItemStatus(mediaPath, CacheState.PLAYING);
									tagAsDeleted = true;
								}	
							} else if (activity.audioService.isPaused()) {
								activity.audioCacheService.setItemStatus(mediaPath, CacheState.PAUSED);
								tagAsDeleted = true;
							}
						}
					}
				}
			} else {
				//Just clear flagged items
				int length = activity.playlist.size();
				for (int i = 0; i < length; i++) {
					if (isCancelled())
						break;
					item = activity.playlist.getItem(i);
					if (item != null) {
						mediaPath = item.getUri();
						if (activity.audioCacheService.hasItem(mediaPath)) {
							cacheItem = activity.audioCacheService.getItem(mediaPath);
							if (cacheItem.isFlagged() && !(internetAvailable && Audio58481.isCached(activity, mediaPath))) {
								activity.audioCacheService.setItemFlag(mediaPath, false);
								tagAsDeleted = true;
							}
						}
					}
				}
			}
		}
		
		return Boolean.valueOf(tagAsDeleted);
	}
	
    @Override
    protected final void onCancelled() {
    }
	
    @Override
    protected final void onPostExecute(final Object result) {
    	// No redraw after cancellation or when nothing changed.
    	if (!isCancelled() && ((Boolean)result).booleanValue()) {
    		BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
    		if (adapter != null)
    			adapter.notifyDataSetChanged();
    	}
    }
}
