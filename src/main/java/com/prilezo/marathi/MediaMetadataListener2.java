/*
 * Receives metadata for one item, fills the activity's track-info fields, and then replaces dialog
 * 3 with dialog 2.
 */
package com.prilezo.marathi;

final class MediaMetadataListener2 implements MetadataCallback {

	final Audio58483 activity;
	final AudioItem item;

	MediaMetadataListener2(Audio58483 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	public final void onMetadataReceived(MediaMetadata metadata) {
		// Dismiss the old status dialog
		activity.removeDialog(3);
		Audio58483.clearTrackInfo(activity);
		activity.trackInfoTitle = item.getTitle();
		// A null result still opens the dialog, with artist, album and year set to empty strings.
		if (metadata != null) {
			activity.trackInfoArtist = metadata.getArtist();
			activity.trackInfoAlbum = metadata.getAlbum();
			activity.trackInfoYear = metadata.getYear();
		} else {
			activity.trackInfoArtist = "";
			activity.trackInfoAlbum = "";
			activity.trackInfoYear = "";
		}
		// The shoutcast text is always empty here, and the genre comes from the item's
		// description, not the metadata.
		activity.trackInfoShoutcast = "";
		activity.trackInfoGenre = item.getDescription();
		Audio58483.resetInfoScrollY(activity);
		activity.showingTrackInfo = true;
		Audio58483.clearTrackInfoTask(activity);
		activity.showDialog(2);
		Analytics.logEvent("Audio", "Show Track Info", "MediaMetadata");
	}
}
