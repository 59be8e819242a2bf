/*
 * Fills the activity's track-info fields from media metadata and swaps dialog 3 for dialog 2. The
 * title and path always come from the item, and the stream status text is always empty.
 */
package com.prilezo.marathi;

final class TrackInfoCallback2 implements MetadataCallback {
	final Audio58481 activity;
	final AudioItem item;

	TrackInfoCallback2(Audio58481 act, AudioItem curItem) {
		this.activity = act;
		this.item = curItem;
	}
	
	@Override
	public final void onMetadataReceived(final MediaMetadata mediaMetaData) {
		activity.removeDialog(3);
		Audio58481.clearTrackInfo(activity);
		activity.trackInfoTitle = this.item.getTitle();
		// Null metadata leaves artist, album and year blank; otherwise their values are stored
		// exactly as returned.
		if (mediaMetaData != null) {
			activity.trackInfoArtist = mediaMetaData.getArtist();
			activity.trackInfoAlbum = mediaMetaData.getAlbum();
			activity.trackInfoYear = mediaMetaData.getYear();
		} else {
			activity.trackInfoArtist = "";
			activity.trackInfoAlbum = "";
			activity.trackInfoYear = "";			
		}
		activity.trackInfoShoutcast = "";
		activity.trackInfoPath = this.item.getDescription();
		Audio58481.resetInfoScrollY(activity);
		activity.showingTrackInfo = true;
		Audio58481.resetTrackInfoLoader(activity);
		activity.showDialog(2);
		Analytics.trackEvent("Audio", "Show Track Info", "MediaMetadata");
	}
}
