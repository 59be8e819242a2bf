package com.prilezo.marathi;

/**
 * This class is used as a result callback for a media track's stream information.
 * In other words, a Shoutcast or similar stream information obtained from an
 * Internet stream will be received through this class.
 *
 */
final class AudioTrackInfoCallback implements StreamInfoCallback2
{
	final Audio58486 audio;
	final AudioItem item;
	
	/**
	 * Instantiates a new instance of {@code AudioTrackInfoCallback}
	 * @param audio The parent {@link Audio58486} instance
	 * @param item The {@link AudioItem} for the item to display track information for
	 */
	AudioTrackInfoCallback(final Audio58486 audio, final AudioItem item)
	{
		this.audio = audio;
		this.item  = item;
	}
	
	@Override
	public void onStreamInfoReceived(final StreamInfo info)
	{
		this.audio.removeDialog(3);
		this.audio.pendingTrackItem = null;
		// StreamInfo.empty() is compared by reference, so only that shared instance counts as no
		// data. Null or empty shows just the item title.
		if ((info != null) && (info != StreamInfo.empty()))
		{
			final String newline = System.getProperty("line.separator");
			final int titleSize  = info.getSongTitle().length();
			// A stream title goes below the item title after a blank line: "Item" + sep + sep +
			// "Song".
			if (titleSize > 0)
				this.audio.trackInfoTitle = this.item.getTitle() + newline + newline + info.getSongTitle();
			else
				this.audio.trackInfoTitle = this.item.getTitle();
			
			// A status of 0 shows as offline, and any other value as online.
			this.audio.trackInfoShoutcast = (((info.getStatus() != 0) ? this.audio.getString(R.string.metadata_status_online) :
																this.audio.getString(R.string.metadata_status_offline)) + newline +
											this.audio.getString(R.string.metadata_current_listeners, info.getCurrentListeners(), info.getUniqueListeners()) + newline +
											this.audio.getString(R.string.metadata_peak_listeners, info.getPeakListeners()) + newline +
											this.audio.getString(R.string.metadata_max_listeners, info.getMaxListeners()) + newline +
											this.audio.getString(R.string.metadata_bitrate, info.getBitrate()));
		}
		else
		{
			this.audio.trackInfoTitle = this.item.getTitle();
			this.audio.trackInfoShoutcast = "";
		}
		// Stream info carries no artist, album or year, so those fields are cleared.
		this.audio.trackInfoArtist = "";
		this.audio.trackInfoAlbum  = "";
		this.audio.trackInfoYear   = "";
		
		this.audio.trackInfoDescription = this.item.getDescription();
		
		this.audio.trackInfoScrollY = 0;
		this.audio.showingTrackInfo = true;
		this.audio.trackInfoTask = null;
		// Dialog 3 was removed above before dialog 2 is shown.
		this.audio.showDialog(2);
		
		Analytics.trackEvent("Audio", "Show Track Info", "7.html");					
	}
}
