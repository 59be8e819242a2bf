/*
 * Builds the track-info text for a stream from received stream status, replaces dialog 3 with
 * dialog 2 and records an analytics event. Artist, album and year are always emptied, and the
 * item's description goes into trackInfoGenre.
 */
package com.prilezo.marathi;

final class StreamStatusTrackInfoCallback implements StreamInfoCallback2 {
  StreamStatusTrackInfoCallback(final Audio58479 activity,
      final AudioItem item) {
    audio = activity;
    this.item = item;
  }

  @Override
  public void onStreamInfoReceived(final StreamInfo info) {
    audio.removeDialog(3);
    Audio58479.resetTrackInfo(audio);
    // The check compares by identity with StreamInfo.empty(), so only null or that exact object
    // takes the fallback of the bare title and empty status text.
    if(info != null && info != StreamInfo.empty()) {
      final String newLine = System.getProperty("line.separator");
      if(info.getSongTitle().length() > 0) {
        // Example: item title "Station A" and song "Song B" give "Station A", a blank line, then
        // "Song B".
        audio.trackInfoTitle =
            item.getTitle() + newLine + newLine + info.getSongTitle();
      } else {
        audio.trackInfoTitle = item.getTitle();
      }
      // A status of 0 reads offline and any other value online; the current, peak and max listener
      // lines and the bitrate line follow, each on its own line.
      audio.trackInfoShoutcast =
          (info.getStatus() != 0 ? audio
              .getString(R.string.metadata_status_online) : audio
              .getString(R.string.metadata_status_offline)) +
          newLine +
          audio.getString(R.string.metadata_current_listeners,
              new Object[] {
                  Integer.valueOf(info.getCurrentListeners()),
                  Integer.valueOf(info.getUniqueListeners()) }) +
          newLine +
          audio.getString(R.string.metadata_peak_listeners,
              Integer.valueOf(info.getPeakListeners())) +
          newLine +
          audio.getString(R.string.metadata_max_listeners,
              Integer.valueOf(info.getMaxListeners())) +
          newLine +
          audio.getString(R.string.metadata_bitrate,
              Integer.valueOf(info.getBitrate()));
    } else {
      audio.trackInfoTitle = item.getTitle();
      audio.trackInfoShoutcast = "";
    }
    audio.trackInfoArtist = "";
    audio.trackInfoAlbum = "";
    audio.trackInfoYear = "";
    audio.trackInfoGenre = item.getDescription();
    Audio58479.resetInfoScrollY(audio);
    audio.showingTrackInfo = true;
    Audio58479.clearTrackInfoTask(audio);
    audio.showDialog(2);
    Analytics
        .trackEvent("Audio",
            "Show Track Info",
            "7.html");
  }

  private final Audio58479 audio;
  private final AudioItem item;
}
