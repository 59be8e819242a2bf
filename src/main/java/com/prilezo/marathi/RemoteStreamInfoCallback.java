package com.prilezo.marathi;

/**
 * Shows stream details for a remote item in dialog 2. StreamInfo.empty() is handled like a failed
 * lookup.
 */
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
			Audio58474.access$4400(audio);
			if ((streamInfo != null) && (streamInfo != StreamInfo.empty())) {
				String str = System.getProperty("line.separator");
				// The song title follows a blank line, e.g. "Item" + sep + sep + "Song". An empty
				// song title keeps the item title alone.
				if (streamInfo.getSongTitle().length() > 0) {
					audio.infoTitle = (item.getTitle() + str + str + streamInfo.getSongTitle());
				} else {
					audio.infoTitle = item.getTitle();
				}

				// Status 0 reads as offline and any other value as online. Each detail goes on its
				// own line.
				audio.infoStreamDetails = (audio.getString(streamInfo.getStatus() != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) +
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
				audio.infoTitle = item.getTitle();
				audio.infoStreamDetails = "";
			}
			// These fields are always blank for stream info, whatever the lookup returned.
			audio.infoArtist = "";
			audio.infoAlbum = "";
			audio.infoGenre = "";
			audio.infoLocation = item.getLocation();
			Audio58474.access$4800(audio);
			audio.trackInfoShowing = true;
			Audio58474.access$5100(audio);
			audio.showDialog(2);
			Analytics.trackEvent("Audio", "Show Track Info", "7.html");
		  }
		  }
