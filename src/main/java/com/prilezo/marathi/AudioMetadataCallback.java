package com.prilezo.marathi;

/**
 * This callback is used for obtaining a {@link MediaMetadata} structure for an
 * {@link AudioItem}. 
 *
 */
final class AudioMetadataCallback implements MetadataCallback
{
	final Audio58486 audio;
	final AudioItem item;
	
	/**
	 * Instantiates a new instance of {@code AudioMetadataCallback}.
	 * @param audio The parent {@link Audio58486} instance
	 * @param item The {@link AudioItem} for which we need the metadata
	 */
	AudioMetadataCallback(final Audio58486 audio, final AudioItem item)
	{
		this.audio = audio;
		this.item = item;
	}

	/**
	 * Fills the track info dialog from media metadata. A null result leaves artist, album and year
	 * empty but still shows the dialog.
	 */
	@Override
	public void onMetadataReceived(final MediaMetadata data)
	{
		// Dialog 3 is removed before dialog 2 is shown.
		this.audio.removeDialog(3);
		this.audio.pendingTrackItem = null;
		this.audio.trackInfoTitle = this.item.getTitle();
		if (data != null)
		{
			this.audio.trackInfoArtist = data.getArtist();
			this.audio.trackInfoAlbum  = data.getAlbum();
			this.audio.trackInfoYear   = data.getYear();
		}
		else
		{
			this.audio.trackInfoArtist = "";
			this.audio.trackInfoAlbum  = "";
			this.audio.trackInfoYear   = "";
		}
		// Stream details don't apply to file metadata, so this field is always blank here.
		this.audio.trackInfoShoutcast = "";
		this.audio.trackInfoDescription   = this.item.getDescription();
		this.audio.trackInfoScrollY = 0;
		this.audio.showingTrackInfo = true;
		this.audio.trackInfoTask = null;
		this.audio.showDialog(2);
		Analytics.trackEvent("Audio", "Show Track Info", "MediaMetadata");
	}
}
