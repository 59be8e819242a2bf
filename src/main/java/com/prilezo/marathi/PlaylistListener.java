package com.prilezo.marathi;

import java.util.List;

/**
 * Receives a track list together with its item list.
 */
public interface PlaylistListener {

	/**
	 * Called with the new lists.
	 * 
	 * @param trackList The track list.
	 * 
	 * @param itemList The item list.
	 */
	public void onListsChanged(List trackList,
			List itemList);
}
