/*
 * Shows the track-info dialog with only what the item itself provides. It removes dialog 3, clears
 * the task and track info through the activity, puts the title and description into the title and
 * genre fields, empties the rest and resets the scroll, then opens dialog 2 and records an error
 * event.
 */
package com.prilezo.marathi;

final class ShowTrackInfoErrorTask2 implements Runnable {
  ShowTrackInfoErrorTask2(final Audio58479 activity, final AudioItem item) {
    audio = activity;
    this.item = item;
  }

  @Override
  public void run() {
    audio.removeDialog(3);
    Audio58479.resetTrackInfo(audio);
    Audio58479.clearTrackInfoTask(audio);
    audio.trackInfoTitle = item.getTitle();
    audio.trackInfoArtist = "";
    audio.trackInfoAlbum = "";
    audio.trackInfoYear = "";
    audio.trackInfoShoutcast = "";
    audio.trackInfoGenre = item.getDescription();
    Audio58479.resetInfoScrollY(audio);
    audio.showingTrackInfo = true;
    audio.showDialog(2);
    Analytics
        .trackEvent("Audio",
            "Show Track Info",
            "Error (AssetFileDescriptor)");
  }

  private final Audio58479 audio;
  private final AudioItem item;
}
