/*
 * Shows dialog 2 with only the item's title and description on the error path, replacing dialog 3,
 * and logs the event.
 */
package com.prilezo.marathi;

final class ShowErrorInfoRunnable implements Runnable {

	final Audio58483 activity;
	final AudioItem item;

	ShowErrorInfoRunnable(Audio58483 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	public final void run() {
		activity.removeDialog(3);
		Audio58483.clearTrackInfo(activity);
		Audio58483.clearTrackInfoTask(activity);
		// The fields are cleared and then each one is reassigned, so nothing from an earlier track
		// remains.
		activity.trackInfoTitle = item.getTitle();
		// Only the title and genre are shown
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoGenre = item.getDescription();
		Audio58483.resetInfoScrollY(activity);
		activity.showingTrackInfo = true;
		activity.showDialog(2);
		Analytics.logEvent("Audio", "Show Track Info",
				"Error (AssetFileDescriptor)");
	}
}
