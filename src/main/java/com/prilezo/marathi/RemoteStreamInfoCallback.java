/*
 * Handles stream info for a remote item. It closes the loading dialog, fills the track-info fields
 * from the stream data or falls back to the item's own title, then opens dialog 2 and logs an
 * analytics event.
 */
package com.prilezo.marathi;

final class RemoteStreamInfoCallback implements StreamInfoCallback2 {
		final Audio58474 audio;
		  final AudioItem item;

		  RemoteStreamInfoCallback(Audio58474 audio, AudioItem item) {
			  this.audio = audio;
			  this.item = item;
		  }

		  @Override
		  public final void onStreamInfoReceived(StreamInfo streamInfo) {
			audio.removeDialog(3);
			audio.trackInfoItem = null;
			// A result equal to the empty StreamInfo instance is treated like null, so only the
			// title and description are shown.
			if ((streamInfo != null) && (streamInfo != StreamInfo.empty())) {
				String str = System.getProperty("line.separator");
				// A song title is appended after a blank line. For example, station "Radio One"
				// playing "Song A" gives "Radio One", an empty line, then "Song A".
				if (streamInfo.getSongTitle().length() > 0) {
					audio.trackInfoTitle = (item.getTitle() + str + str + streamInfo.getSongTitle());
				} else {
					audio.trackInfoTitle = item.getTitle();
				}

				// A nonzero status reads as online, and zero as offline. The listener counts and
				// bitrate follow, one per line.
				audio.trackInfoShoutcast = (audio.getString(streamInfo.getStatus() != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) +
						str +
						audio
						.getString(R.string.metadata_current_listeners, new Object[]{
								Integer.valueOf(streamInfo.getCurrentListeners()),
								Integer.valueOf(streamInfo.getUniqueListeners())}) +
						str +
						audio
						.getString(R.string.metadata_peak_listeners, new Object[]{Integer.valueOf(streamInfo.getPeakListeners())}) +
						str +
						audio
						.getString(R.string.metadata_max_listeners, new Object[]{Integer.valueOf(streamInfo.getMaxListeners())}) +
						str +
						audio.getString(R.string.metadata_bitrate, new Object[]{Integer.valueOf(streamInfo.getBitrate())}));
			} else {
				audio.trackInfoTitle = item.getTitle();
				audio.trackInfoShoutcast = "";
			}
			// These fields are cleared because stream info supplies no artist, album or year.
			audio.trackInfoArtist = "";
			audio.trackInfoAlbum = "";
			audio.trackInfoYear = "";
			audio.trackInfoDescription = item.getDescription();
			audio.trackInfoScrollY = 0;
			audio.showingTrackInfo = true;
			audio.trackInfoTask = null;
			audio.showDialog(2);
			Analytics.trackEvent("Audio", "Show Track Info", "7.html");
		  }
		  }
