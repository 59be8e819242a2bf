/*
 * Shows metadata read for an item in the track-info dialog. It closes dialog 3 and clears the
 * pending item. It takes title and description from the item and artist and album from the
 * metadata. Finally it clears the pending task, opens dialog 2 and records the event.
 */
package com.prilezo.marathi;

final class MetadataListener implements MetadataCallback {
    final Audio58471 activity;
    final AudioItem item;

    MetadataListener(Audio58471 activity, AudioItem audioItem) {
        this.activity = activity;
        this.item = audioItem;
    }

    @Override // com.prilezo.marathi.MetadataCallback
    public final void onMetadataReceived(MediaMetadata metadata) {
        this.activity.removeDialog(3);
        Audio58471.clearTrackInfoItem(this.activity);
        this.activity.trackInfoText = this.item.getTitle();
        if (metadata != null) {
            this.activity.trackArtist = metadata.getArtist();
            this.activity.trackAlbum = metadata.getAlbum();
            // trackGenre receives the metadata's year, not its genre.
            this.activity.trackGenre = metadata.getYear();
        } else {
            // Null metadata leaves artist, album and genre blank rather than keeping earlier
            // values.
            this.activity.trackArtist = "";
            this.activity.trackAlbum = "";
            this.activity.trackGenre = "";
        }
        this.activity.trackDetails = "";
        this.activity.trackSource = this.item.getDescription();
        Audio58471.resetInfoScrollY(this.activity);
        this.activity.trackInfoShowing = true;
        Audio58471.clearTrackInfoTask(this.activity);
        this.activity.showDialog(2);
        Analytics.trackEvent("Audio", "Show Track Info", "MediaMetadata");
    }
}
