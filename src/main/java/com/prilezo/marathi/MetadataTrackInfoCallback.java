/*
 * Fills the activity's track-info fields from received metadata, replaces dialog 3 with dialog 2
 * and records an analytics event. The title and trackInfoGenre always come from the item, and the
 * shoutcast text is always empty.
 */
package com.prilezo.marathi;

final class MetadataTrackInfoCallback implements MetadataCallback {
  MetadataTrackInfoCallback(final Audio58479 activity,
      final AudioItem item) {
    audio = activity;
    this.item = item;
  }

  @Override
  public void onMetadataReceived(final MediaMetadata metadata) {
    audio.removeDialog(3);
    Audio58479.resetTrackInfo(audio);
    audio.trackInfoTitle = item.getTitle();
    if(metadata != null) {
      audio.trackInfoArtist = metadata.getArtist();
      audio.trackInfoAlbum = metadata.getAlbum();
      audio.trackInfoYear = metadata.getYear();
    } else {
      audio.trackInfoArtist = "";
      audio.trackInfoAlbum = "";
      audio.trackInfoYear = "";
    }
    audio.trackInfoShoutcast = "";
    audio.trackInfoGenre = item.getDescription();
    Audio58479.resetInfoScrollY(audio);
    audio.showingTrackInfo = true;
    Audio58479.clearTrackInfoTask(audio);
    audio.showDialog(2);
    Analytics
        .trackEvent("Audio",
            "Show Track Info",
            "MediaMetadata");
  }

  private final Audio58479 audio;
  private final AudioItem item;
}
