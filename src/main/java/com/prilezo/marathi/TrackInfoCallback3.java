/*
 * Receives a track's metadata, removes dialog 3, fills the Audio58484 track-info fields, and opens
 * dialog 2 with showingTrackInfo set, then logs an analytics event.
 */
package com.prilezo.marathi;

final class TrackInfoCallback3 implements MetadataCallback {
    final AudioItem track;
    final Audio58484 audio;

    TrackInfoCallback3(Audio58484 audio, AudioItem audioItem) {
        this.audio = audio;
        this.track = audioItem;
    }

    @Override
    public final void onMetadataReceived(MediaMetadata mediaMetadata) {
        this.audio.removeDialog(3);
        Audio58484.clearTrackInfo(this.audio);
        this.audio.trackInfoTitle = this.track.getTitle();
        // Null metadata leaves artist, album and year empty. Title and genre always come from the
        // track, with the genre taken from its description.
        if (mediaMetadata != null) {
            this.audio.trackInfoArtist = mediaMetadata.getArtist();
            this.audio.trackInfoAlbum = mediaMetadata.getAlbum();
            this.audio.trackInfoYear = mediaMetadata.getYear();
        } else {
            this.audio.trackInfoArtist = "";
            this.audio.trackInfoAlbum = "";
            this.audio.trackInfoYear = "";
        }
        // trackInfoShoutcast is always blanked, so stream details from an earlier lookup do not
        // remain.
        this.audio.trackInfoShoutcast = "";
        this.audio.trackInfoGenre = this.track.getDescription();
        Audio58484.resetInfoScrollY(this.audio);
        this.audio.showingTrackInfo = true;
        Audio58484.clearTrackInfoTask(this.audio);
        this.audio.showDialog(2);
        Analytics.trackEvent("Audio", "Show Track Info", "MediaMetadata");
    }
}
