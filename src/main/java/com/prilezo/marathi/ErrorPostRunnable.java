package com.prilezo.marathi;

final class ErrorPostRunnable
implements Runnable
{
    ErrorPostRunnable(final Audio58488 audio, final AudioItem item)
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
        Audio58488.clearTrackInfoItem(audio);
        Audio58488.clearTrackInfoTask(audio);
        audio.trackInfoTitle = item.getTitle();
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        Audio58488.resetTrackInfoScrollY(audio);
        audio.showingTrackInfo = true;
        audio.showDialog(2);
        Analytics.trackEvent("Audio", "Show Track Info", "Error (AssetFileDescriptor)");
    }

    final Audio58488 audio;
    final AudioItem item;
}
