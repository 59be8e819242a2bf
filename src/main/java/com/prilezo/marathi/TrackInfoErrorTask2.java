package com.prilezo.marathi;

/**
 * Used when metadata can't be read. Dialog 2 still opens, with only the item's title and description
 * filled in.
 */
final class TrackInfoErrorTask2 implements Runnable {
	  final Audio58473 audio;
	  final AudioItem item;

	  TrackInfoErrorTask2(Audio58473 audio, AudioItem item) {
		  this.audio = audio;
		  this.item = item;
	  }

	  @Override
	  public final void run() {
		audio.removeDialog(3);
		Audio58473.clearTrackInfoTask(audio);
		Audio58473.endTrackInfoRequest(audio);
		audio.trackInfoTitle = item.getTitle();
		audio.trackInfoArtist = "";
		audio.trackInfoAlbum = "";
		audio.trackInfoGenre = "";
		audio.trackInfoStreamDetails = "";
		audio.trackInfoDescription = item.getDescription();
		Audio58473.resetInfoScrollY(audio);
		audio.trackInfoShowing = true;
		audio.showDialog(2);
		Analytics.trackEvent("Audio", "Show Track Info", "Error (AssetFileDescriptor)");
	  }
	  }
