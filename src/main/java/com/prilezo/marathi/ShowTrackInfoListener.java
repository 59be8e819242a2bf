/*
 * Shows stream information for an item in the track-info dialog. With no info, the text is the
 * item's title alone. Otherwise the current song title is appended below the item title. A details
 * block then lists online status, current and unique listeners, peak listeners, maximum listeners
 * and bitrate, one per line. Artist, album and genre are cleared before the dialog opens and the
 * event is recorded.
 */
package com.prilezo.marathi;

final class ShowTrackInfoListener implements StreamInfoCallback2 {
    final Audio58471 activity;
    final AudioItem item;

    ShowTrackInfoListener(Audio58471 activity, AudioItem audioItem) {
        this.activity = activity;
        this.item = audioItem;
    }

    @Override // com.prilezo.marathi.StreamInfoCallback2
    public final void onStreamInfoReceived(StreamInfo streamInfo) {
        this.activity.removeDialog(3);
        Audio58471.clearTrackInfoItem(this.activity);
        // The comparison with StreamInfo.empty() is by reference, so a separate instance holding
        // no data takes the detailed branch.
        if (streamInfo == null || streamInfo == StreamInfo.empty()) {
            this.activity.trackInfoText = this.item.getTitle();
            this.activity.trackDetails = "";
        } else {
            String eol = System.getProperty("line.separator");
            // An empty song title leaves the text as the item title alone.
            if (streamInfo.getSongTitle().length() > 0) {
                // Example: title "Radio" and song "Tune" give "Radio", a blank line, then "Tune",
                // using the platform's line separator.
                this.activity.trackInfoText = this.item.getTitle() + eol + eol + streamInfo.getSongTitle();
            } else {
                this.activity.trackInfoText = this.item.getTitle();
            }
            // Any nonzero status counts as online. Each listener count and the bitrate are
            // formatted into their own string resource.
            this.activity.trackDetails = (streamInfo.getStatus() != 0 ? this.activity.getString(R.string.metadata_status_online) : this.activity.getString(R.string.metadata_status_offline)) + eol + this.activity.getString(R.string.metadata_current_listeners, Integer.valueOf(streamInfo.getCurrentListeners()), Integer.valueOf(streamInfo.getUniqueListeners())) + eol + this.activity.getString(R.string.metadata_peak_listeners, Integer.valueOf(streamInfo.getPeakListeners())) + eol + this.activity.getString(R.string.metadata_max_listeners, Integer.valueOf(streamInfo.getMaxListeners())) + eol + this.activity.getString(R.string.metadata_bitrate, Integer.valueOf(streamInfo.getBitrate()));
        }
        this.activity.trackArtist = "";
        this.activity.trackAlbum = "";
        this.activity.trackGenre = "";
        this.activity.trackSource = this.item.getDescription();
        Audio58471.resetInfoScrollY(this.activity);
        this.activity.trackInfoShowing = true;
        Audio58471.clearTrackInfoTask(this.activity);
        this.activity.showDialog(2);
        Analytics.trackEvent("Audio", "Show Track Info", "7.html");
    }
}
