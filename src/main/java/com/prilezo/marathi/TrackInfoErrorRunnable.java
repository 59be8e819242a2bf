/*
 * Opens dialog 2 after a failed info lookup, filling only title and genre from the item, blanking
 * the rest and logging the event.
 */
package com.prilezo.marathi;

final class TrackInfoErrorRunnable implements Runnable
{
	final Audio58480 audio;
	final AudioItem item;

	TrackInfoErrorRunnable(Audio58480 audio, AudioItem item)
	{
		this.audio = audio;
		this.item = item;
	}

	public final void run()
	{
		this.audio.removeDialog(3);
		// Both clear calls come before the assignments, so the values set below are the ones
		// dialog 2 shows.
		Audio58480.clearTrackInfo(this.audio);
		Audio58480.clearTrackInfoTask(this.audio);
		this.audio.trackInfoTitle = this.item.getTitle();
		this.audio.trackInfoArtist = "";
		this.audio.trackInfoAlbum = "";
		this.audio.trackInfoYear = "";
		this.audio.trackInfoShoutcast = "";
		this.audio.trackInfoGenre = this.item.getDescription();
		Audio58480.resetInfoScrollY(this.audio);
		this.audio.showingTrackInfo = true;
		this.audio.showDialog(2);
		Analytics.trackEvent("Audio", "Show Track Info", "Error (AssetFileDescriptor)");
	}
}
