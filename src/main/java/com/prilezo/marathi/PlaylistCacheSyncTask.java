package com.prilezo.marathi;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * This class is used to synchronize the cache of the {@link AudioCacheService} against
 * an {@link AudioService} instance's {@link Playlist}.
 *
 */
final class PlaylistCacheSyncTask extends AsyncTask<Object, Object, Object>
{
	/**
	 * Must be set before execute(), because doInBackground reads it without a null check.
	 */
	Audio58486 audio;
	
	/**
	 * This method performs synchronization work between the {@link AudioCacheService}
	 * cache and the {@link Playlist} being used by the {@link AudioService} instance
	 * @see android.os.AsyncTask#doInBackground(Object[])
	 */
	@Override
	protected Object doInBackground(final Object[] n)
	{
		boolean changed = false;
		
		// Without a playlist or a bound cache service there is nothing to reconcile, and the task
		// reports no change.
		if ((this.audio.playlist == null) || (audio.audioCacheService == null))
		{
			if (this.audio.playlist != null)
			{
			}
		}
		else
		{
			// Network state is read once per run, so all items in the pass see the same snapshot.
			final boolean networkAvailable = NetworkState.isConnected();
			final boolean networkWiFi      = NetworkState.isWifiConnected();
			
			if (this.audio.audioService != null)
			{
				// If the service plays another playlist, curItem is the empty item and no entry
				// here matches as current.
				final boolean inList    = audio.playlist.isSamePlaylist(this.audio.audioService.getPlaylist());
				AudioItem curItem = ((inList) ? this.audio.audioService.getCurrentItem(): AudioItem.empty());
	
				final int size = this.audio.playlist.size();
				// Cancellation is checked before each item. A cancelled run stops early and keeps
				// changes made so far.
				for (int i = 0; (i < size) && (!isCancelled()); i++)
				{
					final AudioItem item = this.audio.playlist.getItem(i);
					// validate the item
					if (item != null)
					{
						// get the item's key
						String key = item.getUri();
						
						boolean curr = item.isSameAs(curItem);
						
						if (this.audio.audioCacheService.hasItem(key))
						{
							final CacheItem cacheItem = this.audio.audioCacheService.getItem(key);
							// see if the item's flag needs to be cleared
							if (cacheItem.isFlagged())
							{
								// A flag stays only while the network is up and the item is still
								// in use. Otherwise it is cleared.
								if (networkAvailable && this.audio.isCached(key))
								{
								}
								else
								{
									this.audio.audioCacheService.setItemFlag(key, false);
									changed = true;
								}
							}
							
							final CacheState state = cacheItem.getState();
							// Queued items download only on Wi-Fi, and only when they are
							// cacheable and not already downloading.
							if (networkWiFi && (state == CacheState.QUEUED))
							{
								if (item.isDownloadable())
								{
									if (!item.getSourceType().isStream())
										this.audio.audioCacheService.download(item.getUri(), false, false);
								}
							}
							else if ((state == CacheState.PLAYING) || (state == CacheState.STREAMING))
							{
								// A PLAYING or STREAMING mark on any item other than the service's
								// current one is reset to STOPPED.
								if ((!inList) || (!curr))
								{
									this.audio.audioCacheService.setItemStatus(key, CacheState.STOPPED);
									changed = true;
								}
							}
						}
						
						// The current item's state is rewritten every pass, so changed is true
						// whenever the service is playing or paused.
						if (inList && curr)
						{
							if (this.audio.audioService.isPlaying())
							{
								if (audio.audioService.isStreaming())
								{
									this.audio.audioCacheService.setItemStatus(key, CacheState.STREAMING);
									changed = true;
								}
								else
								{
									this.audio.audioCacheService.setItemStatus(key, CacheState.PLAYING);
									changed = true;
								}
							}
							else if (this.audio.audioService.isPaused())
							{
								this.audio.audioCacheService.setItemStatus(key, CacheState.PAUSED);
								changed = true;
							}
						}
					}
				}
			}
			else
			{
				// Without a playback service only flags are reconciled, and cached playback states
				// stay as they are.
				final int size = this.audio.playlist.size();
				for (int i = 0; (i < size) && (!isCancelled()); i++)
				{
					final AudioItem item = this.audio.playlist.getItem(i);
					// validate the item
					if (item != null)
					{
						// get the item's key
						String key = item.getUri();
						
						if (this.audio.audioCacheService.hasItem(key))
						{
							final CacheItem cacheItem = this.audio.audioCacheService.getItem(key);
							// see if the item's flag needs to be cleared
							if (cacheItem.isFlagged())
							{
								if (networkAvailable && this.audio.isCached(key))
								{
								}
								else
								{
									this.audio.audioCacheService.setItemFlag(key, false);
									changed = true;
								}
							}
						}
					}
				}
			}
		}
		
		// return whether or not anything in the cache changed
		// as a result of this synchronization operation
		return new Boolean(changed);
	}
	
	/*
	 *  (non-Javadoc)
	 * @see android.os.AsyncTask#onCancelled()
	 */
	@Override
	protected void onCancelled()
	{
	}
	
	@Override
	protected void onPostExecute(Object result)
	{
		final Boolean changed = (Boolean) result;
		if (!isCancelled() && (changed.booleanValue()))
		{
			// The list is redrawn only when the pass changed something.
			final BaseAdapter adapter = (BaseAdapter) this.audio.getListAdapter();
			if (adapter != null)
				adapter.notifyDataSetChanged();
		}
	}
	
}
