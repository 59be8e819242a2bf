/*
 * Fills the track-info fields from received metadata for an item, clears the pending task slot and
 * loading dialog 3, then opens dialog 2 scrolled to the top.
 */
package com.prilezo.marathi;

final class TrackInfoCallbackLegacy implements MetadataCallback {
		  final Audio58474 audio;
		  final AudioItem item;

		  TrackInfoCallbackLegacy(Audio58474 audio, AudioItem item) {
			  this.audio = audio;
			  this.item = item;
		  }

		  @Override
		  public final void onMetadataReceived(MediaMetadata mediaMetadata) {
			audio.removeDialog(3);
			// Clearing the item slot ends the request for this item before the dialog is shown.
			audio.trackInfoItem = null;
			audio.trackInfoTitle = item.getTitle();
			// A null result still opens the dialog, with title and description from the item and the
			// other fields blank.
			if (mediaMetadata != null) {
				audio.trackInfoArtist = mediaMetadata.getArtist();
				audio.trackInfoAlbum = mediaMetadata.getAlbum();
				audio.trackInfoYear = mediaMetadata.getYear();
			} else {
				audio.trackInfoArtist = "";
				audio.trackInfoAlbum = "";
				audio.trackInfoYear = "";
			}
			audio.trackInfoShoutcast = "";
			audio.trackInfoDescription = item.getDescription();
			// The scroll offset is reset so that each new dialog starts at the top.
			audio.trackInfoScrollY = 0;
			audio.showingTrackInfo = true;
			audio.trackInfoTask = null;
			audio.showDialog(2);
			Analytics.trackEvent("Audio", "Show Track Info", "MediaMetadata");
		  }
		  }
