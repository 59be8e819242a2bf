/*
 * Handles a failed read of track info from an asset file descriptor. It closes dialog 3, clears
 * the activity's pending track-info item and task, and fills the info fields from the item's title
 * and description alone. It then opens dialog 2 and records the event.
 */
package com.prilezo.marathi;

final class AssetErrorRunnable implements Runnable {
    final Audio58471 activity;
    final AudioItem item;

    AssetErrorRunnable(Audio58471 activity, AudioItem audioItem) {
        this.activity = activity;
        this.item = audioItem;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.activity.removeDialog(3);
        Audio58471.clearTrackInfoItem(this.activity);
        Audio58471.clearTrackInfoTask(this.activity);
        this.activity.trackInfoText = this.item.getTitle();
        // Artist, album, genre and details are blanked so that values left on the activity from an
        // earlier track are not shown with this one.
        this.activity.trackArtist = "";
        this.activity.trackAlbum = "";
        this.activity.trackGenre = "";
        this.activity.trackDetails = "";
        this.activity.trackSource = this.item.getDescription();
        Audio58471.resetInfoScrollY(this.activity);
        this.activity.trackInfoShowing = true;
        this.activity.showDialog(2);
        Analytics.trackEvent("Audio", "Show Track Info", "Error (AssetFileDescriptor)");
    }
}
