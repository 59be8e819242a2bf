/*
 * Fallback when a track's details can't be read: it removes dialog 3, clears the info and the
 * task, fills the Audio58484 track-info fields from the track alone, and opens dialog 2.
 */
package com.prilezo.marathi;

final class TrackInfoErrorTask4 implements Runnable {
    final AudioItem track;
    final Audio58484 audio;

    TrackInfoErrorTask4(Audio58484 audio, AudioItem audioItem) {
        this.audio = audio;
        this.track = audioItem;
    }

    @Override
    public final void run() {
        this.audio.removeDialog(3);
        Audio58484.clearTrackInfo(this.audio);
        // Here clearTrackInfoTask runs before the fields are filled.
        Audio58484.clearTrackInfoTask(this.audio);
        this.audio.trackInfoTitle = this.track.getTitle();
        // Artist, album, year and stream fields are blanked so earlier values don't show; only the
        // title and the description-based genre remain.
        this.audio.trackInfoArtist = "";
        this.audio.trackInfoAlbum = "";
        this.audio.trackInfoYear = "";
        this.audio.trackInfoShoutcast = "";
        this.audio.trackInfoGenre = this.track.getDescription();
        Audio58484.resetInfoScrollY(this.audio);
        this.audio.showingTrackInfo = true;
        this.audio.showDialog(2);
        Analytics.trackEvent("Audio", "Show Track Info", "Error (AssetFileDescriptor)");
    }
}
