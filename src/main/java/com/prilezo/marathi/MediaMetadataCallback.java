/*
 * Fills the owner's track-info fields from received media metadata and opens dialog 2 in place of
 * dialog 3. Title and genre come from the item, and artist, album and year from the metadata. The
 * stream-info text is always blank.
 */
package com.prilezo.marathi;

final class MediaMetadataCallback implements MetadataCallback
{
	final Audio58480 audio;
	final AudioItem item;

	MediaMetadataCallback(Audio58480 audio, AudioItem item)
	{
		this.audio = audio;
		this.item = item;
	}

	@Override
	public final void onMetadataReceived(MediaMetadata metadata)
	{
		this.audio.removeDialog(3);
		Audio58480.clearTrackInfo(this.audio);
		this.audio.trackInfoTitle = this.item.getTitle();
		// Null metadata still opens the dialog, with artist, album and year left empty.
		if(metadata != null)
		{
			this.audio.trackInfoArtist = metadata.getArtist();
			this.audio.trackInfoAlbum = metadata.getAlbum();
			this.audio.trackInfoYear = metadata.getYear();
		}
		else
		{
			this.audio.trackInfoArtist = "";
			this.audio.trackInfoAlbum = "";
			this.audio.trackInfoYear = "";
		}

		this.audio.trackInfoShoutcast = "";
		this.audio.trackInfoGenre = this.item.getDescription();
		Audio58480.resetInfoScrollY(this.audio);
		this.audio.showingTrackInfo = true;
		Audio58480.clearTrackInfoTask(this.audio);
		this.audio.showDialog(2);
		Analytics.trackEvent("Audio", "Show Track Info", "MediaMetadata");
	}
}
