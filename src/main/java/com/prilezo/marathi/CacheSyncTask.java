/*
 * Runs in the background to reconcile each playlist track's cache entry with the network state and
 * the audio service, then refreshes the list adapter if anything changed. doInBackground walks the
 * activity's playlist, clears the flag on tracks that no longer qualify, starts downloads of
 * queued tracks on Wi-Fi and writes the current track's playback state. onPostExecute then
 * notifies the adapter on the UI thread. The activity field must be assigned before execute,
 * because doInBackground dereferences it unchecked.
 */
package com.prilezo.marathi;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask extends AsyncTask
{
	com.prilezo.marathi.Audio58472 activity;
	
	@Override
	protected void onCancelled()
	{
	}
	
	@Override
	protected Object doInBackground(Object[] _params)
	{
		boolean cacheInfoChanged;
		
		// Without a playlist or a cache service there is nothing to reconcile, so the result is
		// false.
		if(activity.playlist == null || activity.cacheService == null)
			cacheInfoChanged = false;
		else
		{
			boolean connectedOrConnecting = com.prilezo.marathi.NetworkState.isConnected();
			// Holds the isWifiConnected result; it gates the downloads below.
			boolean lowDataMode = com.prilezo.marathi.NetworkState.isWifiConnected();
			
			if(activity.audioService == null)
			{
				int trackCount = activity.playlist.size();
				
				cacheInfoChanged = false;
				
				// Without the audio service only caching that is no longer allowed gets canceled.
				for(int i = 0; i < trackCount; i++)
				{
					// Checked once per track, so a cancel stops the walk early. A cancelled
					// AsyncTask does not reach onPostExecute.
					if(isCancelled() == true)
						break;
					
					com.prilezo.marathi.AudioItem track = activity.playlist.getItem(i);
					
					if(track != null)
					{
						String trackId = track.getUri();
						
						// Caching stops when there is no connection or isCached is false.
						if(activity.cacheService.hasItem(trackId) && activity.cacheService.getItem(trackId).isFlagged()
								&& (connectedOrConnecting && com.prilezo.marathi.Audio58472.isCached(activity, trackId)) == false)
						{
							activity.cacheService.setItemFlag(trackId, false);
							cacheInfoChanged = true;
						}
					}
				}
			}
			else
			{
				// When the activity's playlist is not the service's queue, AudioItem.empty() is
				// used as the current item for the isSameAs comparisons.
				boolean eventPlaylistEqualsQueue = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
				
				com.prilezo.marathi.AudioItem currentTrack;
				
				if(eventPlaylistEqualsQueue)
					currentTrack = activity.audioService.getCurrentItem();
				else
					currentTrack = com.prilezo.marathi.AudioItem.empty();
				
				int trackCount = activity.playlist.size();
				
				cacheInfoChanged = false;
				
				for(int i = 0; i < trackCount; i++)
				{
					if(isCancelled() == true)
						break;
					
					com.prilezo.marathi.AudioItem track = activity.playlist.getItem(i);
					
					if(track != null)
					{
						String trackId = track.getUri();
						boolean currentTrackItemEqualsTrack = track.isSameAs(currentTrack);
						
						if(activity.cacheService.hasItem(trackId) == true)
						{
							CacheItem cacheItem = activity.cacheService.getItem(trackId);
							
							if(cacheItem.isFlagged())
							{
								// The flag is cleared unless the network is connected and isCached
								// is true. Example: connected but isCached false gives false, so
								// the flag is cleared and a change is recorded.
								if((connectedOrConnecting && com.prilezo.marathi.Audio58472.isCached(activity, trackId)) == false)
								{
									activity.cacheService.setItemFlag(trackId, false);
									cacheInfoChanged = true;
								}
							}
							
							CacheState cachingState = cacheItem.getState();
							
							// On Wi-Fi, queued remote tracks whose source is not
							// local are downloaded. This change does not set cacheInfoChanged.
							if(lowDataMode == true && cachingState == CacheState.QUEUED)
							{
								if(track.isDownloadable() && !track.getSourceType().isStream())
								{
									activity.cacheService.download(track.getUri(), false, false);
								}
							}
							else
								if(cachingState == CacheState.PLAYING || cachingState == CacheState.STREAMING)
								{
									// A PLAYING or STREAMING mark is reset to STOPPED when the
									// track is not the service's current item in this same
									// playlist.
									if(eventPlaylistEqualsQueue == false || currentTrackItemEqualsTrack == false)
									{
										activity.cacheService.setItemStatus(trackId, CacheState.STOPPED);
										cacheInfoChanged = true;
									}
								}
						}
						
						// The current track is set on every run while playing or paused, and each
						// set marks a change, so the adapter refreshes on every run even when the
						// state is unchanged.
						if(eventPlaylistEqualsQueue && currentTrackItemEqualsTrack)
						{
							if(activity.audioService.isPlaying())
							{
								if(activity.audioService.isStreaming() == true)
								{
									activity.cacheService.setItemStatus(trackId, CacheState.STREAMING);
									cacheInfoChanged = true;
								}
								else
								{
									activity.cacheService.setItemStatus(trackId, CacheState.PLAYING);
									cacheInfoChanged = true;
								}
							}
							else
								if(activity.audioService.isPaused())
								{
									activity.cacheService.setItemStatus(trackId, CacheState.PAUSED);
									cacheInfoChanged = true;
								}
						}
					}
				}
			}
		}
		
		// Boxed because the raw AsyncTask passes the result as Object.
		return new Boolean(cacheInfoChanged);
	}
	
	@Override
	protected void onPostExecute(Object _result)
	{
		Boolean cacheInfoChanged = (Boolean) _result;
		
		// isCancelled is checked again, since the task may be cancelled after doInBackground has
		// returned.
		if(isCancelled() == false && cacheInfoChanged)
		{
			BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
			
			if(adapter != null)
				adapter.notifyDataSetChanged();
		}
	}
}
