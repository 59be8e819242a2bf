/*
 * Turns a stream's status reply into the Audio58485 track-info fields and opens dialog 2. It first
 * removes dialog 3 and clears the stored item. It then builds the title and a multi-line status
 * block, blanks artist, album and year, takes the genre from the track description, and logs an
 * analytics event.
 */
package com.prilezo.marathi;

final class StreamInfoCallbackAlt implements StreamInfoCallback2 {
    final AudioItem track;

    final Audio58485 audio;

    StreamInfoCallbackAlt(Audio58485 audio, AudioItem audioItem) {
        this.audio = audio;
        this.track = audioItem;
    }

    @Override
    public final void onStreamInfoReceived(StreamInfo streamInfo) {
        this.audio.removeDialog(3);
        Audio58485.clearTrackInfoItem(this.audio);
        // A null reply, or the very instance StreamInfo.empty() returns, shows only the track
        // title with no status block.
        if (streamInfo == null || streamInfo == StreamInfo.empty()) {
            this.audio.trackInfoTitle = this.track.getTitle();
            this.audio.trackInfoShoutcast = "";
        } else {
            // line.separator is read from the system properties, so line breaks follow the
            // platform.
            String LINE_SEPARATOR = System.getProperty("line.separator");
            // A non-empty song title is appended after a blank line: track T and song S give T,
            // separator, separator, S.
            if (streamInfo.getSongTitle().length() > 0) {
                this.audio.trackInfoTitle = String.valueOf(this.track.getTitle()) + LINE_SEPARATOR + LINE_SEPARATOR + streamInfo.getSongTitle();
            } else {
                this.audio.trackInfoTitle = this.track.getTitle();
            }
            // Any non-zero status counts as online.
            String onlineString = streamInfo.getStatus() != 0 ? this.audio.getString(R.string.metadata_status_online) : this.audio.getString(R.string.metadata_status_offline);
            String listeners = this.audio.getString(R.string.metadata_current_listeners, new Object[] { Integer.valueOf(streamInfo.getCurrentListeners()), Integer.valueOf(streamInfo.getUniqueListeners()) });
            String peakListeners = this.audio.getString(R.string.metadata_peak_listeners, new Object[] { Integer.valueOf(streamInfo.getPeakListeners()) });
            String maxListeners = this.audio.getString(R.string.metadata_max_listeners, new Object[] { Integer.valueOf(streamInfo.getMaxListeners()) });
            String bitrate = this.audio.getString(R.string.metadata_bitrate, new Object[] { Integer.valueOf(streamInfo.getBitrate()) });
            // Five lines joined by the separator, with none after the bitrate line. The listeners
            // line carries both the current and the unique counts.
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(onlineString).append(LINE_SEPARATOR);
            stringBuilder.append(listeners).append(LINE_SEPARATOR);
            stringBuilder.append(peakListeners).append(LINE_SEPARATOR);
            stringBuilder.append(maxListeners).append(LINE_SEPARATOR);
            stringBuilder.append(bitrate);
            this.audio.trackInfoShoutcast = stringBuilder.toString();
        }
        this.audio.trackInfoArtist = "";
        this.audio.trackInfoAlbum = "";
        this.audio.trackInfoYear = "";
        this.audio.trackInfoGenre = this.track.getDescription();
        Audio58485.resetInfoScrollY(this.audio);
        this.audio.showingTrackInfo = true;
        Audio58485.clearTrackInfoTask(this.audio);
        this.audio.showDialog(2);
        Analytics.trackEvent("Audio", "Show Track Info", "7.html");
    }
}
