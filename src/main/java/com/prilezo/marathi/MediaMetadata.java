package com.prilezo.marathi;

/**
 * The tags read from a track by MetadataTask or StreamTrackInfoTask; built by MediaMetadataBuilder.
 */
public final class MediaMetadata {
	private static final MediaMetadata EMPTY = new MediaMetadataBuilder().build();

	private final String artist;
	private final String album;
	private final String year;

	MediaMetadata(String artist, String album, String year) {
		this.artist = artist;
		this.album = album;
		this.year = year;
	}

	/** The result of a read that failed: every tag an empty string. */
	public static MediaMetadata empty() {
		return EMPTY;
	}

	public String getArtist() {
		return artist;
	}

	public String getAlbum() {
		return album;
	}

	public String getYear() {
		return year;
	}
}
