package com.prilezo.marathi;

/**
 * Used when metadata can't be read. Dialog 2 still opens, with only the item's title and location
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
		Audio58473.access$4400(audio);
		Audio58473.access$5100(audio);
		audio.infoTitle = item.getTitle();
		audio.infoArtist = "";
		audio.infoAlbum = "";
		audio.infoGenre = "";
		audio.infoStreamDetails = "";
		audio.infoLocation = item.getLocation();
		Audio58473.access$4800(audio);
		audio.trackInfoShowing = true;
		audio.showDialog(2);
		Analytics.trackEvent("Audio", "Show Track Info", "Error (AssetFileDescriptor)");
	  }
	  }
