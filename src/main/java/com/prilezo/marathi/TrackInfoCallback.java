/*
 * Receives metadata for an item, closes the loading dialog and clears the pending task. It then
 * fills the track-info fields and opens dialog 2 with its scroll position reset.
 */
package com.prilezo.marathi;

final class TrackInfoCallback implements MetadataCallback {
		 final Audio58473 audio;
		  final AudioItem item;

		  TrackInfoCallback(Audio58473 audio, AudioItem item) {
			  this.audio = audio;
			  this.item = item;
		  }

		  @Override
		  public final void onMetadataReceived(MediaMetadata mediaMetadata) {
			audio.removeDialog(3);
			Audio58473.clearTrackInfoTask(audio);
			audio.trackInfoTitle = item.getTitle();
			// A null result still opens the dialog, with title and description from the item and the
			// other fields blank.
			if (mediaMetadata != null) {
				audio.trackInfoArtist = mediaMetadata.getArtist();
				audio.trackInfoAlbum = mediaMetadata.getAlbum();
				audio.trackInfoGenre = mediaMetadata.getYear();
			} else {
				audio.trackInfoArtist = "";
				audio.trackInfoAlbum = "";
				audio.trackInfoGenre = "";
			}
			audio.trackInfoStreamDetails = "";
			audio.trackInfoDescription = item.getDescription();
			Audio58473.resetInfoScrollY(audio);
			// The showing flag is set before dialog 2 opens. The dismiss and cancel listeners
			// clear it again.
			audio.trackInfoShowing = true;
			Audio58473.endTrackInfoRequest(audio);
			audio.showDialog(2);
			// The event label names the metadata source, so it stays the same whether or not
			// metadata arrived.
			Analytics.trackEvent("Audio", "Show Track Info", "MediaMetadata");
		  }
		  }
