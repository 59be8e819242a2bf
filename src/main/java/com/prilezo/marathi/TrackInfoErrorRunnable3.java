package com.prilezo.marathi;

/**
 * This special {@link Runnable} takes care of the event in which we
 * could not get any track information for an item. This class will at
 * least provide a message that says we can't get one.
 *
 */
final class TrackInfoErrorRunnable3 implements Runnable
{
	final Audio58487 audio;
	final AudioItem item;
	
	/**
	 * Instantiates a new instance of {@code TrackInfoErrorRunnable3}
	 * @param audio The parent {@link Audio58487} instance to use
	 * @param item The {@link AudioItem} to use for creating the error handler
	 */
	TrackInfoErrorRunnable3(final Audio58487 audio, final AudioItem item)
	{
		this.audio = audio;
		this.item  = item;
	}
	
	/**
	 * Shows the track info dialog with only the item title and description when nothing could be read.
	 * Unlike the callbacks, this prepares the dialog before setting the fields.
	 */
	@Override
	public void run()
	{
		this.audio.removeDialog(3);
		this.audio.trackInfoItem = null;
		this.audio.trackInfoTask = null;
		this.audio.trackInfoTitle = this.item.getTitle();
		this.audio.trackInfoArtist = "";
		this.audio.trackInfoAlbum = "";
		this.audio.trackInfoYear  = "";
		this.audio.trackInfoShoutcast = "";
		this.audio.trackInfoDescription = this.item.getDescription();
		this.audio.trackInfoScrollY = 0;
		this.audio.showingTrackInfo = true;
		this.audio.showDialog(2);
		Analytics.trackEvent("Audio", "Show Track Info", "Error (AssetFileDescriptor)");					
	}
}
