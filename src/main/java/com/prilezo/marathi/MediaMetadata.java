package com.prilezo.marathi;

/**
 * The tags read from a track by MetadataTask or StreamTrackInfoTask; built by MediaMetadataBuilder.
 */
public final class MediaMetadata {
	private static final MediaMetadata EMPTY = new MediaMetadataBuilder().build();

	final String title;
	private final String artist;
	private final String album;
	private final String year;
	private final String genre;
	final String entries;

	MediaMetadata(String title, String artist, String album, String year, String genre, String entries) {
		this.title = title;
		this.artist = artist;
		this.album = album;
		this.year = year;
		this.genre = genre;
		this.entries = entries;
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

	public String getGenre() {
		return genre;
	}
}
