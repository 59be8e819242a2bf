package com.prilezo.marathi;

/**
 * Shows the track info dialog with only the item's title and genre when no metadata could be read.
 * The analytics label marks this path.
 */
final class ShowTrackInfoErrorTask implements Runnable {
  ShowTrackInfoErrorTask(final Audio58478 activity, final AudioItem item) {
    audio = activity;
    this.item = item;
  }

  @Override
  public void run() {
    audio.removeDialog(3);
    Audio58478.resetTrackInfo(audio);
    Audio58478.saveTrackInfoState(audio);
    audio.trackInfoTitle = item.getTitle();
    audio.trackInfoArtist = "";
    audio.trackInfoAlbum = "";
    audio.trackInfoYear = "";
    audio.trackInfoShoutcast = "";
    audio.trackInfoGenre = item.getGenre();
    Audio58478.bindTrackInfoViews(audio);
    audio.showingTrackInfo = true;
    audio.showDialog(2);
    Analytics
        .trackEvent("Audio",
            "Show Track Info",
            "Error (AssetFileDescriptor)");
  }

  private final Audio58478 audio;
  private final AudioItem item;
}
