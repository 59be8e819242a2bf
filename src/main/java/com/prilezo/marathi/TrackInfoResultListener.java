package com.prilezo.marathi;

/**
 * Audio58475's metadata callback (a copy of TrackMetadataCallback, retyped).
 */
final class TrackInfoResultListener
implements MetadataCallback
{
    TrackInfoResultListener(final Audio58475 audio, final AudioItem item)
    {
        this.audio = audio;
        this.item = item;
    }

    /**
     * Fills track info from media metadata and shows dialog 2. A null result blanks artist, album
     * and year. Title and description always come from the item, and the stream status text is always
     * cleared.
     */
    @Override
    public final void onMetadataReceived(final MediaMetadata trackMetadata)
    {
        audio.removeDialog(3);
        Audio58475.clearTrackInfoItem(audio);
        audio.trackInfoTitle = item.getTitle();
        if (trackMetadata != null)
        {
            audio.trackInfoArtist = trackMetadata.getArtist();
            audio.trackInfoAlbum = trackMetadata.getAlbum();
            audio.trackInfoYear = trackMetadata.getYear();
        } else
        {
            audio.trackInfoArtist = "";
            audio.trackInfoAlbum = "";
            audio.trackInfoYear = "";
        }
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        Audio58475.resetInfoScrollY(audio);
        audio.showingTrackInfo = true;
        Audio58475.clearTrackInfoTask(audio);
        audio.showDialog(2);
        Analytics.trackEvent("Audio", "Show Track Info", "MediaMetadata");
    }

    final Audio58475 audio;
    final AudioItem item;
}
