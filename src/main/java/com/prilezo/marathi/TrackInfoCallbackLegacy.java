package com.prilezo.marathi;

/**
 * Fills the track info fields from the metadata result, then shows dialog 2 in place of dialog 3.
 */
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
			Audio58474.access$4400(audio);
			audio.infoTitle = item.getTitle();
			// A null result still opens the dialog, with title and location from the item and the
			// other fields blank.
			if (mediaMetadata != null) {
				audio.infoArtist = mediaMetadata.getArtist();
				audio.infoAlbum = mediaMetadata.getAlbum();
				audio.infoGenre = mediaMetadata.getGenre();
			} else {
				audio.infoArtist = "";
				audio.infoAlbum = "";
				audio.infoGenre = "";
			}
			audio.infoStreamDetails = "";
			audio.infoLocation = item.getLocation();
			Audio58474.access$4800(audio);
			audio.trackInfoShowing = true;
			Audio58474.access$5100(audio);
			audio.showDialog(2);
			Analytics.trackEvent("Audio", "Show Track Info", "MediaMetadata");
		  }
		  }
