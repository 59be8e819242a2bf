package com.prilezo.marathi;

/**
 * Audio58475's fallback when an asset's track info cannot be read (a copy of TrackInfoErrorTask3,
 * retyped).
 */
final class TrackInfoErrorRunnable4
implements Runnable
{
    TrackInfoErrorRunnable4(final Audio58475 audio, final AudioItem item)
    {
        this.audio = audio;
        this.item = item;
    }

    /**
     * Fallback when track info could not be read. Shows dialog 2 with only the item's title and
     * description; every other field is blanked.
     */
    @Override
    public final void run()
    {
        audio.removeDialog(3);
        Audio58475.clearTrackInfoItem(audio);
        Audio58475.clearTrackInfoTask(audio);
        audio.trackInfoTitle = item.getTitle();
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        Audio58475.resetInfoScrollY(audio);
        audio.showingTrackInfo = true;
        audio.showDialog(2);
        Analytics.trackEvent("Audio", "Show Track Info", "Error (AssetFileDescriptor)");
    }

    final Audio58475 audio;
    final AudioItem item;
}
