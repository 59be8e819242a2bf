/*
 * Fallback when a track's details can't be read: it removes dialog 3, clears the stored item and
 * the task, fills the Audio58485 track-info fields from the track alone, and opens dialog 2.
 */
package com.prilezo.marathi;

final class TrackInfoErrorTaskAlt2 implements Runnable {
    final AudioItem track;

    final Audio58485 audio;

    TrackInfoErrorTaskAlt2(Audio58485 audio, AudioItem track) {
        this.audio = audio;
        this.track = track;
    }

    @Override
    public final void run() {
        this.audio.removeDialog(3);
        Audio58485.clearTrackInfoItem(this.audio);
        // Here clearTrackInfoTask runs before the fields are filled.
        Audio58485.clearTrackInfoTask(this.audio);
        this.audio.trackInfoTitle = this.track.getTitle();
        // Artist, album, year and stream fields are blanked so earlier values don't show; only the
        // title and the description-based genre remain.
        this.audio.trackInfoArtist = "";
        this.audio.trackInfoAlbum = "";
        this.audio.trackInfoYear = "";
        this.audio.trackInfoShoutcast = "";
        this.audio.trackInfoGenre = this.track.getDescription();
        Audio58485.resetInfoScrollY(this.audio);
        this.audio.showingTrackInfo = true;
        this.audio.showDialog(2);
        Analytics.trackEvent("Audio", "Show Track Info", "Error (AssetFileDescriptor)");
    }
}
