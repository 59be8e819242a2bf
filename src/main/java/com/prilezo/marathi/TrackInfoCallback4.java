/*
 * Turns a station's stream info into Audio58475's track-info fields and shows dialog 2. It removes
 * dialog 3 and clears the pending item through Audio58475's static helpers. It then fills the
 * title and status text and blanks artist, album and year. Last, it drops the task and opens the
 * dialog.
 */
package com.prilezo.marathi;

/**
 * Audio58475's stream-info callback (a copy of TrackInfoStreamListener, retyped).
 */
final class TrackInfoCallback4
implements StreamInfoCallback2
{
    TrackInfoCallback4(final Audio58475 audio, final AudioItem item)
    {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onStreamInfoReceived(final StreamInfo streamInfo)
    {
        audio.removeDialog(3);
        Audio58475.clearTrackInfoItem(audio);
        // A null result, or the very object StreamInfo.empty() returns (compared by reference),
        // takes the else branch: the item's title and no status text.
        if (streamInfo != null && streamInfo != StreamInfo.empty())
        {
            // The platform line separator joins every line, and the title and song title get a
            // blank line between them.
            final String s = System.getProperty("line.separator");
            // An empty song title leaves the item's title alone.
            if (streamInfo.getSongTitle().length() > 0)
                audio.trackInfoTitle = (new StringBuilder()).append(item.getTitle()).append(s).append(s).append(streamInfo.getSongTitle()).toString();
            else
                audio.trackInfoTitle = item.getTitle();
            // Status 0 reads as offline and any other value as online. Current with unique
            // listeners, then peak, max and bitrate, each follow on their own line from string
            // resources.
            audio.trackInfoShoutcast = (new StringBuilder()).append(streamInfo.getStatus() == 0 ? audio.getString(R.string.metadata_status_offline) : audio.getString(R.string.metadata_status_online)).append(s).append(audio.getString(R.string.metadata_current_listeners, new Object[] {
                Integer.valueOf(streamInfo.getCurrentListeners()), Integer.valueOf(streamInfo.getUniqueListeners())
            })).append(s).append(audio.getString(R.string.metadata_peak_listeners, new Object[] {
                Integer.valueOf(streamInfo.getPeakListeners())
            })).append(s).append(audio.getString(R.string.metadata_max_listeners, new Object[] {
                Integer.valueOf(streamInfo.getMaxListeners())
            })).append(s).append(audio.getString(R.string.metadata_bitrate, new Object[] {
                Integer.valueOf(streamInfo.getBitrate())
            })).toString();
        } else
        {
            audio.trackInfoTitle = item.getTitle();
            audio.trackInfoShoutcast = "";
        }
        // Stream info carries no tags, so artist, album and year are blank on both branches.
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoDescription = item.getDescription();
        Audio58475.resetInfoScrollY(audio);
        audio.showingTrackInfo = true;
        // The task reference is dropped only after every field is set, and showDialog(2) comes
        // last.
        Audio58475.clearTrackInfoTask(audio);
        audio.showDialog(2);
        Analytics.trackEvent("Audio", "Show Track Info", "7.html");
    }

    final Audio58475 audio;
    final AudioItem item;
}
