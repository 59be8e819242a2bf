package com.prilezo.marathi;

final class TrackInfoErrorTask3
implements Runnable
{
    TrackInfoErrorTask3(final Audio58477 audio, final AudioItem item)
    {
        this.audio = audio;
        this.item = item;
    }

    /**
     * Fallback when track info could not be read. Shows dialog 2 with only the item's title and
     * genre; every other field is blanked.
     */
    @Override
    public final void run()
    {
        audio.removeDialog(3);
        Audio58477.access$4400(audio);
        Audio58477.access$5100(audio);
        audio.trackInfoTitle = item.getTitle();
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoGenre = item.getGenre();
        Audio58477.access$4800(audio);
        audio.showingTrackInfo = true;
        audio.showDialog(2);
        Analytics.trackEvent("Audio", "Show Track Info", "Error (AssetFileDescriptor)");
    }

    final Audio58477 audio;
    final AudioItem item;
}
