/*
 * Shows the track-info dialog with only what the item itself provides. It removes dialog 3, clears
 * the pending item and task, sets the title and description, empties the other fields and resets
 * the scroll offset, then opens dialog 2 and records an error event.
 */
package com.prilezo.marathi;

final class ShowTrackInfoErrorTask implements Runnable {
  ShowTrackInfoErrorTask(final Audio58478 activity, final AudioItem item) {
    audio = activity;
    this.item = item;
  }

  @Override
  public void run() {
    audio.removeDialog(3);
    audio.pendingTrackInfoItem = null;
    audio.trackInfoTask = null;
    audio.trackInfoTitle = item.getTitle();
    audio.trackInfoArtist = "";
    audio.trackInfoAlbum = "";
    audio.trackInfoYear = "";
    audio.trackInfoShoutcast = "";
    audio.trackInfoDescription = item.getDescription();
    audio.trackInfoScrollY = 0;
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
