/*
 * Fills the activity's track-info fields from stream info and shows dialog 2 in place of dialog 3.
 * Stream data supplies the title and a multi-line status block, while artist, album and year are
 * always blanked and the path comes from the item's description.
 */
package com.prilezo.marathi;

final class OnlineTrackInfoCallback implements StreamInfoCallback2 {
	final Audio58482 activity;
	final AudioItem item;

	OnlineTrackInfoCallback(Audio58482 act, AudioItem curItem) {
		this.activity = act;
		this.item = curItem;
	}
	
	@Override
	public final void onStreamInfoReceived(final StreamInfo streamInfo) {
		activity.removeDialog(3);
		Audio58482.clearTrackInfo(activity);
		// The check is by identity, so null and the very instance StreamInfo.empty() returns fall
		// back to the bare item title.
		if (streamInfo != null && streamInfo != StreamInfo.empty()) {
			String line = System.getProperty("line.separator");
			// A non-empty song title follows the item title after two separators, e.g. "A" and "B"
			// give "A", blank line, "B".
			if (streamInfo.getSongTitle().length() > 0)
				activity.trackInfoTitle = this.item.getTitle() + line + line + streamInfo.getSongTitle();
			else
				activity.trackInfoTitle = this.item.getTitle();
			// Any non-zero status reads as online, and each listener and bitrate figure sits on
			// its own line.
			activity.trackInfoShoutcast = (streamInfo.getStatus() != 0
					? activity.getString(R.string.metadata_status_online)
					: activity.getString(R.string.metadata_status_offline))
					+ line + activity.getString(R.string.metadata_current_listeners,
					streamInfo.getCurrentListeners(), streamInfo.getUniqueListeners()) + line
					+ activity.getString(R.string.metadata_peak_listeners,
						streamInfo.getPeakListeners()) + line
					+ activity.getString(R.string.metadata_max_listeners,
						streamInfo.getMaxListeners()) + line
					+ activity.getString(R.string.metadata_bitrate,
						streamInfo.getBitrate());
		} else {
			activity.trackInfoTitle = this.item.getTitle();
			activity.trackInfoShoutcast = "";		
		}
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoPath = this.item.getDescription();
		Audio58482.resetInfoScrollY(activity);
		activity.showingTrackInfo = true;
		Audio58482.resetTrackInfoLoader(activity);
		activity.showDialog(2);
		Analytics.trackEvent("Audio", "Show Track Info", "7.html");
	}
}
