/*
 * Receives a track's metadata, removes dialog 3, fills the Audio58485 track-info fields, and opens
 * dialog 2 with showingTrackInfo set, then logs an analytics event.
 */
package com.prilezo.marathi;

final class TrackInfoCallbackAlt2 implements MetadataCallback {
    final AudioItem track;

    final Audio58485 audio;

    TrackInfoCallbackAlt2(Audio58485 audio, AudioItem track) {
        this.audio = audio;
        this.track = track;
    }

    @Override
    public final void onMetadataReceived(MediaMetadata metadata) {
        this.audio.removeDialog(3);
        Audio58485.clearTrackInfoItem(this.audio);
        this.audio.trackInfoTitle = this.track.getTitle();
        // Null metadata leaves artist, album and year empty. Title and genre always come from the
        // track, with the genre taken from its description.
        if (metadata != null) {
            this.audio.trackInfoArtist = metadata.getArtist();
            this.audio.trackInfoAlbum = metadata.getAlbum();
            this.audio.trackInfoYear = metadata.getYear();
        } else {
            this.audio.trackInfoArtist = "";
            this.audio.trackInfoAlbum = "";
            this.audio.trackInfoYear = "";
        }
        // trackInfoShoutcast is always blanked, so stream details from an earlier lookup do not
        // remain.
        this.audio.trackInfoShoutcast = "";
        this.audio.trackInfoGenre = this.track.getDescription();
        Audio58485.resetInfoScrollY(this.audio);
        this.audio.showingTrackInfo = true;
        Audio58485.clearTrackInfoTask(this.audio);
        this.audio.showDialog(2);
        Analytics.trackEvent("Audio", "Show Track Info", "MediaMetadata");
    }
}
