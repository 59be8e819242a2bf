/*
 * Runs off the main thread to bring the cache service's per-track flags and states for the
 * Audio58477 playlist in line with the network and the player. doInBackground returns a Boolean
 * that is true when any flag or state was written, and onPostExecute uses it to refresh the list
 * adapter. Without an audio service, only flags are cleared.
 */
package com.prilezo.marathi;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheUpdateTask2
extends AsyncTask
{
    CacheUpdateTask2()
    {
    }

    @Override
	protected final Object doInBackground(final Object aobj[])
    {
        boolean flag = false;
        // Nothing to update while the playlist is not loaded or the
        // cache service is not connected.
        if (audio.playlist != null && audio.audioCacheService != null)
        {
            // Network state is read once per run, so every track in this pass is judged against
            // the same connected and Wi-Fi values.
            boolean flag2 = NetworkState.isConnected();
            boolean flag3 = NetworkState.isWifiConnected();
            if (audio.audioService == null) {
            	int nLimit = audio.playlist.size();
            	for (int nIndex = 0; nIndex < nLimit && !isCancelled(); nIndex ++) {
           			AudioItem audioItem = audio.playlist.getItem(nIndex);
	            	if (audioItem != null) {
	            		String strUriKey = audioItem.getUri();
	            		// A cached track is unmarked when offline, or when isCached returns
	            		// false for its key.
	            		if (audio.audioCacheService.hasItem(strUriKey)
	            				&& audio.audioCacheService.getItem(strUriKey).isFlagged()
	            				&& (!flag2 || !Audio58477.isCached(audio, strUriKey))) {
	            			audio.audioCacheService.setItemFlag(strUriKey, false);
	            			flag = true;
	            		} 
	            	}
            	}
            } else
            {
                // When the screen's playlist is not the service's, playItem is AudioItem.empty()
                // and fIsAudioServicePlaylist is false. Every PLAYING or STREAMING entry is then
                // stopped, whatever isSameAs returns.
                boolean fIsAudioServicePlaylist = audio.playlist.isSamePlaylist(audio.audioService.getPlaylist());
                AudioItem playItem = fIsAudioServicePlaylist ? audio.audioService.getCurrentItem() : AudioItem.empty();
                int nLimit = audio.playlist.size();
                for (int nIndex = 0; nIndex < nLimit && !isCancelled(); nIndex ++)
                {
                    AudioItem curItem = audio.playlist.getItem(nIndex);
                    if (curItem != null)
                    {
                        String strCurUriKey = curItem.getUri();
                        boolean fMatchesPlayItem = curItem.isSameAs(playItem);
                        // Tracks unknown to the cache service keep their state.
                        if (audio.audioCacheService.hasItem(strCurUriKey)) {
                        	CacheItem cacheItem = audio.audioCacheService.getItem(strCurUriKey);
	                        if (cacheItem.isFlagged())
	                        {
	                            if (!flag2 || !Audio58477.isCached(audio, strCurUriKey))
	                            {
	                                audio.audioCacheService.setItemFlag(strCurUriKey, false);
	                                flag = true;
	                            }
	                        }
	                        // Because the QUEUED test is joined to the Wi-Fi check, a queued track
	                        // off Wi-Fi falls to the else-if. Not being PLAYING or STREAMING, it
	                        // is left alone.
	                        CacheState cacheState = cacheItem.getState();
	                        // On Wi-Fi, queued tracks that are cacheable and not
	                        // a live stream are downloaded. This does not set flag.
	                        if (flag3 && cacheState == CacheState.QUEUED)
	                        {
	                            if (curItem.isDownloadable() && !curItem.getSourceType().isStream())
	                            {
	                                audio.audioCacheService.download(curItem.getUri(), false, false);
	                            }
	                        }
	                        else if (cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING)
	                        {
	                            // Example: the service is on track 2, and track 5 is still marked
	                            // PLAYING. Track 5 is set to STOPPED, while track 2 keeps its
	                            // state here and is rewritten below.
	                            if (!fIsAudioServicePlaylist || !fMatchesPlayItem)
	                            {
	                                audio.audioCacheService.setItemStatus(strCurUriKey, CacheState.STOPPED);
	                                flag = true;
	                            }
	                        }
                        }
                        // This block sits outside the hasItem check, so the current track's status
                        // is written whether or not the cache service knew its key.
                        if (fIsAudioServicePlaylist && fMatchesPlayItem)
                        {
                            // Playing gives STREAMING or PLAYING, depending on isStreaming, and
                            // paused gives PAUSED. Any other player state writes nothing.
                            if (audio.audioService.isPlaying())
                            {
                                if (audio.audioService.isStreaming())
                                {
                                    audio.audioCacheService.setItemStatus(strCurUriKey, CacheState.STREAMING);
                                    flag = true;
                                } else
                                {
                                    audio.audioCacheService.setItemStatus(strCurUriKey, CacheState.PLAYING);
                                    flag = true;
                                }
                            } else
                            if (audio.audioService.isPaused())
                            {
                                audio.audioCacheService.setItemStatus(strCurUriKey, CacheState.PAUSED);
                                flag = true;
                            }
                        }
                    }
                }
            }
        }
        return new Boolean(flag);
    }
    
    @Override
    protected final void onCancelled()
    {
    }  
    
    @Override
	protected final void onPostExecute(final Object obj) {
        boolean flag = ((Boolean)obj).booleanValue();
        // A cancelled task, or a run that wrote nothing, skips notifyDataSetChanged, so the list
        // redraws only after a change.
        if(!isCancelled() && flag) {
            BaseAdapter baseadapter = (BaseAdapter)audio.getListAdapter();
            if(baseadapter != null)
                baseadapter.notifyDataSetChanged();
        }
    }
    
    /**
     * Both doInBackground and onPostExecute read this field, and the constructor does not set it,
     * so it must be assigned before the task runs.
     */
    Audio58477 audio;
}
