package com.prilezo.marathi;

final class TrackMetadataCallback
implements MetadataCallback
{
    TrackMetadataCallback(final Audio58477 audio, final AudioItem item)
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
        Audio58477.clearTrackInfoItem(audio);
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
        Audio58477.resetInfoScrollY(audio);
        audio.showingTrackInfo = true;
        Audio58477.clearTrackInfoTask(audio);
        audio.showDialog(2);
        Analytics.trackEvent("Audio", "Show Track Info", "MediaMetadata");
    }

    final Audio58477 audio;
    final AudioItem item;
}
