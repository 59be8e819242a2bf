/*
 * Shows the metadata received for one track. It removes dialog 3, clears the pending info task,
 * and fills the activity's trackInfo fields from the track and the metadata. It then marks the
 * info as shown, ends the request and opens dialog 2.
 */
package com.prilezo.marathi;

final class MediaMetadataListener implements com.prilezo.marathi.MetadataCallback
{
	final com.prilezo.marathi.Audio58472 activity;
	final com.prilezo.marathi.AudioItem track;
	
	MediaMetadataListener(com.prilezo.marathi.Audio58472 activity, com.prilezo.marathi.AudioItem track)
	{
		this.activity = activity;
		this.track = track;
	}
	
	@Override
	public void onMetadataReceived(com.prilezo.marathi.MediaMetadata metaData)
	{
		activity.removeDialog(3);
		com.prilezo.marathi.Audio58472.clearTrackInfoTask(activity);
		
		activity.trackInfoTitle = track.getTitle();
		
		// Null metadata sets artist, album and genre to empty strings, so values from an earlier
		// track never carry over.
		if(metaData != null)
		{
			activity.trackInfoArtist = metaData.getArtist();
			activity.trackInfoAlbum = metaData.getAlbum();
			activity.trackInfoGenre = metaData.getYear();
		}
		else
		{
			activity.trackInfoArtist = "";
			activity.trackInfoAlbum = "";
			activity.trackInfoGenre = "";
		}
		
		// Stream details are always cleared here; only the stream-info path fills them.
		activity.trackInfoStreamDetails = "";
		activity.trackInfoDescription = track.getDescription();
		
		com.prilezo.marathi.Audio58472.resetInfoScrollY(activity);
		
		activity.trackInfoShown = true;
		com.prilezo.marathi.Audio58472.endTrackInfoRequest(activity);
		activity.showDialog(2);
		
		// One analytics event is sent each time this path opens the dialog.
		Analytics.trackEvent("Audio", "Show Track Info", "MediaMetadata");
	}
}
