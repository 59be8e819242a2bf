/*
 * Receives stream info for one item and fills the activity's track-info fields, closing dialog 3,
 * opening dialog 2 and logging the event. When real info arrives, the title gains the song title
 * and the shoutcast text gets a status and statistics block; otherwise only the item's own title
 * and description are shown.
 */
package com.prilezo.marathi;

final class TrackInfoListener implements StreamInfoCallback2 {

	final Audio58483 activity;
	final AudioItem item;

	TrackInfoListener(Audio58483 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	public final void onStreamInfoReceived(StreamInfo info) {
		// Dismiss the old status dialog
		activity.removeDialog(3);
		Audio58483.clearTrackInfo(activity);
		// StreamInfo.empty() is compared by reference, so only null or that exact object counts as
		// no info.
		if ((info != null) && (info != StreamInfo.empty())) {
			// Build the title and the stream status text
			final String newline = System.getProperty("line.separator");
			// Example: the title Radio One with the song Evening Raga gives Radio One, a blank
			// line, then Evening Raga; an empty song title leaves the item title alone.
			if (info.getSongTitle().length() > 0)
				activity.trackInfoTitle = item.getTitle() + newline + newline +
						info.getSongTitle();
			else activity.trackInfoTitle = item.getTitle();
			// Five lines: online when the status is nonzero and offline otherwise, then current
			// and unique listeners, peak, maximum and bitrate, each filled in by its format string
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
		Audio58483.resetInfoScrollY(activity);
		activity.showingTrackInfo = true;
		Audio58483.clearTrackInfoTask(activity);
		activity.showDialog(2);
		Analytics.logEvent("Audio", "Show Track Info", "7.html");
	}
}
