/*
 * Opens the track info dialog with basic data after a lookup fails. It removes dialog 3, clears
 * the task and ends the request, then fills the title and description from the track, empties the
 * other fields and opens dialog 2 marked as shown.
 */
package com.prilezo.marathi;

final class TrackInfoErrorTask implements Runnable
{
	final com.prilezo.marathi.Audio58472 activity;
	final com.prilezo.marathi.AudioItem track;
	
	TrackInfoErrorTask(com.prilezo.marathi.Audio58472 activity, com.prilezo.marathi.AudioItem track)
	{
		this.activity = activity;
		this.track = track;
	}
	
	@Override
	public void run()
	{
		activity.removeDialog(3);
		
		com.prilezo.marathi.Audio58472.clearTrackInfoTask(activity);
		// Here the request ends before the fields are filled, while the success listeners end it
		// just before showing the dialog.
		com.prilezo.marathi.Audio58472.endTrackInfoRequest(activity);
		
		activity.trackInfoTitle = track.getTitle();
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoGenre = "";
		activity.trackInfoStreamDetails = "";
		activity.trackInfoDescription = track.getDescription();
		
		com.prilezo.marathi.Audio58472.resetInfoScrollY(activity);
		activity.trackInfoShown = true;
		activity.showDialog(2);
		
		Analytics.trackEvent("Audio", "Show Track Info", "Error (AssetFileDescriptor)");
	}
}
