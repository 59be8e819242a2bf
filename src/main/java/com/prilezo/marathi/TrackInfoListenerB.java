/*
 * Takes stream info for one item and writes the Audio58484 track-info fields, then swaps dialog 3
 * for dialog 2 and logs the event. Real info appends the song title to the title and builds a
 * status and statistics block; null or empty info leaves just the item's title and description.
 */
package com.prilezo.marathi;

final class TrackInfoListenerB implements StreamInfoCallback2 {

	final Audio58484 activity;
	final AudioItem item;

	TrackInfoListenerB(Audio58484 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	public final void onStreamInfoReceived(StreamInfo info) {
		// Dismiss the old status dialog
		activity.removeDialog(3);
		Audio58484.clearTrackInfo(activity);
		// The check against StreamInfo.empty() is by reference, so only null or that very object
		// is treated as missing info.
		if ((info != null) && (info != StreamInfo.empty())) {
			// Build the title and the stream status text
			final String newline = System.getProperty("line.separator");
			// Example: the item Radio One playing Evening Raga gives Radio One, an empty line,
			// then Evening Raga; without a song title the plain item title is used.
			if (info.getSongTitle().length() > 0)
				activity.trackInfoTitle = item.getTitle() + newline + newline +
						info.getSongTitle();
			else activity.trackInfoTitle = item.getTitle();
			// Builds five lines: online for a nonzero status and offline otherwise, current and
			// unique listeners, peak, maximum and bitrate, each formatted through its string
			// resource.
			activity.trackInfoShoutcast = (info.getStatus() != 0 ?
					activity.getString(R.string.metadata_status_online) :
					activity.getString(R.string.metadata_status_offline)) +
							newline +
							activity.getString(
									R.string.metadata_current_listeners,
									info.getCurrentListeners(),
									info.getUniqueListeners()) + newline +
							activity.getString(
									R.string.metadata_peak_listeners,
									info.getPeakListeners()) + newline +
							activity.getString(
									R.string.metadata_max_listeners,
									info.getMaxListeners()) + newline +
							activity.getString(R.string.metadata_bitrate,
									info.getBitrate());
		} else {
			// If unable to get any info, just display the basic information
			activity.trackInfoTitle = item.getTitle();
			activity.trackInfoShoutcast = "";
		}
		// Clear the remaining fields; the genre comes from the item
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoGenre = item.getDescription();
		Audio58484.resetInfoScrollY(activity);
		activity.showingTrackInfo = true;
		Audio58484.clearTrackInfoTask(activity);
		activity.showDialog(2);
		Analytics.logEvent("Audio", "Show Track Info", "7.html");
	}
}
