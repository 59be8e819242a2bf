/*
 * Fills the owner's track-info fields from stream info and swaps dialog 3 for dialog 2. Valid info
 * yields a title with the song appended and a multi-line status text. Null or StreamInfo.empty()
 * leaves just the item title and a blank status. Artist, album and year are always blank.
 */
package com.prilezo.marathi;

final class StreamInfoCallback implements StreamInfoCallback2 {
	final Audio58480 audio;
	final AudioItem item;

	StreamInfoCallback(Audio58480 audio, AudioItem item) {
		this.audio = audio;
		this.item = item;
	}

	@Override
	public final void onStreamInfoReceived(StreamInfo info) {
		this.audio.removeDialog(3);
		Audio58480.clearTrackInfo(this.audio);
		// The empty check compares references, so only the object StreamInfo.empty() returns is
		// treated as empty.
		if (info != null && info != StreamInfo.empty()) {
			String separator = System.getProperty("line.separator");
			if (info.getSongTitle().length() > 0) {
				// For example, item title Radio and song Tune give Radio, a blank line, then Tune.
				this.audio.trackInfoTitle = this.item.getTitle() + separator + separator + info.getSongTitle();
			} else {
				this.audio.trackInfoTitle = this.item.getTitle();
			}

			String status;
			if (info.getStatus() != 0) {
				status = this.audio.getString(R.string.metadata_status_online);
			} else {
				status = this.audio.getString(R.string.metadata_status_offline);
			}

			Audio58480 owner = this.audio;
			// Five lines, joined by the system line separator with none after the last: status,
			// current and unique listeners, peak, max and bitrate.
			StringBuilder builder = new StringBuilder();
			builder = builder.append(status).append(separator);
			String line = owner.getString(R.string.metadata_current_listeners, new Object[]{info.getCurrentListeners(), info.getUniqueListeners()});
			builder = builder.append(line).append(separator);
			line = owner.getString(R.string.metadata_peak_listeners, new Object[]{info.getPeakListeners()});
			builder = builder.append(line).append(separator);
			line = owner.getString(R.string.metadata_max_listeners, new Object[]{info.getMaxListeners()});
			builder = builder.append(line).append(separator);
			line = owner.getString(R.string.metadata_bitrate, new Object[]{info.getBitrate()});
			owner.trackInfoShoutcast = builder.append(line).toString();
		} else {
			this.audio.trackInfoTitle = this.item.getTitle();
			this.audio.trackInfoShoutcast = "";
		}

		this.audio.trackInfoArtist = "";
		this.audio.trackInfoAlbum = "";
		this.audio.trackInfoYear = "";
		this.audio.trackInfoGenre = this.item.getDescription();
		Audio58480.resetInfoScrollY(this.audio);
		this.audio.showingTrackInfo = true;
		Audio58480.clearTrackInfoTask(this.audio);
		this.audio.showDialog(2);
		Analytics.trackEvent("Audio", "Show Track Info", "7.html");
	}
}
