package com.prilezo.marathi;

/**
 * Collects a track's tags for a MediaMetadata; a tag never set stays an empty string.
 */
public final class MediaMetadataBuilder {
	private String title = "";
	private String artist = "";
	private String album = "";
	private String year = "";
	private String genre = "";
	private String entries = "";

	public MediaMetadataBuilder setTitle(String title) {
		this.title = title;
		return this;
	}

	public MediaMetadataBuilder setArtist(String artist) {
		this.artist = artist;
		return this;
	}

	public MediaMetadataBuilder setAlbum(String album) {
		this.album = album;
		return this;
	}

	public MediaMetadataBuilder setYear(String year) {
		this.year = year;
		return this;
	}

	public MediaMetadataBuilder setGenre(String genre) {
		this.genre = genre;
		return this;
	}

	/** The duration tag, in milliseconds. */
	public MediaMetadataBuilder setEntries(String entries) {
		this.entries = entries;
		return this;
	}

	public MediaMetadata build() {
		return new MediaMetadata(title, artist, album, year, genre, entries);
	}
}
