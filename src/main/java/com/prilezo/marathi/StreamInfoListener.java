/*
 * Fills the track info dialog from stream info for one track. It removes dialog 3, clears the
 * pending task, builds the title and a multi-line stream details text, and empties the other
 * fields. It then marks the info as shown, ends the request and opens dialog 2.
 */
package com.prilezo.marathi;

final class StreamInfoListener implements com.prilezo.marathi.StreamInfoCallback2
{
	final com.prilezo.marathi.Audio58472 activity;
	final com.prilezo.marathi.AudioItem track;
	
	StreamInfoListener(com.prilezo.marathi.Audio58472 activity, com.prilezo.marathi.AudioItem track)
	{
		this.activity = activity;
		this.track = track;
	}
	
	@Override
	public void onStreamInfoReceived(com.prilezo.marathi.StreamInfo streamInfo)
	{
		activity.removeDialog(3);
		com.prilezo.marathi.Audio58472.clearTrackInfoTask(activity);
		
		// Compared by reference to StreamInfo.empty(), so null or that exact instance takes the
		// fallback branch.
		if(streamInfo != null && streamInfo != com.prilezo.marathi.StreamInfo.empty())
		{
			String newLine = System.getProperty("line.separator");
			
			// Example: track title T with song title S gives T, two line separators, then S. An
			// empty song title leaves just T.
			if(streamInfo.getSongTitle().length() > 0)
				activity.trackInfoTitle = track.getTitle() + newLine + newLine + streamInfo.getSongTitle();
			else
				activity.trackInfoTitle = track.getTitle();
			
			String statusString;
			// Any nonzero status counts as online.
			if(streamInfo.getStatus() != 0)
				statusString = activity.getString(R.string.metadata_status_online);
			else
				statusString = activity.getString(R.string.metadata_status_offline);
			
			// Five lines are joined by the platform line separator: status, current and unique
			// listeners, peak, maximum, and bitrate, each formatted by a string resource.
			activity.trackInfoStreamDetails = statusString + newLine +
					activity.getString(R.string.metadata_current_listeners, streamInfo.getCurrentListeners(), streamInfo.getUniqueListeners()) + newLine +
					activity.getString(R.string.metadata_peak_listeners, streamInfo.getPeakListeners()) + newLine +
					activity.getString(R.string.metadata_max_listeners, streamInfo.getMaxListeners()) + newLine +
					activity.getString(R.string.metadata_bitrate, streamInfo.getBitrate());
		}
		else
		{
			activity.trackInfoTitle = track.getTitle();
			activity.trackInfoStreamDetails = "";
		}
		
		// Stream tracks carry no artist, album or genre, so these are cleared on both branches.
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoGenre = "";
		activity.trackInfoDescription = track.getDescription();
		
		com.prilezo.marathi.Audio58472.resetInfoScrollY(activity);
		
		// The shown flag is set before endTrackInfoRequest and showDialog run.
		activity.trackInfoShown = true;
		com.prilezo.marathi.Audio58472.endTrackInfoRequest(activity);
		activity.showDialog(2);
		
		Analytics.trackEvent("Audio", "Show Track Info", "7.html");
	}
}
