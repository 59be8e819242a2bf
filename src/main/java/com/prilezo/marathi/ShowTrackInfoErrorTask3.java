/*
 * Opens dialog 2 with only the item's title and description, blanking every other field, and
 * records an analytics event with an error label.
 */
package com.prilezo.marathi;

//Shows dialog with track info - error version
final class ShowTrackInfoErrorTask3 implements Runnable {
	final Audio58481 activity;
	final AudioItem item;

	ShowTrackInfoErrorTask3(Audio58481 act, AudioItem audioItem) {
		this.activity = act;
		this.item = audioItem;
	}
	
	@Override
	public final void run() {
		activity.removeDialog(3);
		Audio58481.clearTrackInfo(activity);
		// Here the loader is reset before the fields are filled, whereas the metadata callbacks
		// reset it just before showing the dialog.
		Audio58481.resetTrackInfoLoader(activity);
		activity.trackInfoTitle = this.item.getTitle();
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoPath = this.item.getDescription();
		Audio58481.resetInfoScrollY(activity);
		activity.showingTrackInfo = true;
		activity.showDialog(2);
		Analytics.trackEvent("Audio", "Show Track Info", "Error (AssetFileDescriptor)");
	}
}
