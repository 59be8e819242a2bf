package com.prilezo.marathi;

/**
 * Collects a track's tags for a MediaMetadata; a tag never set stays an empty string. The title,
 * genre and duration tags are taken and dropped: the track info shows none of them.
 */
public final class MediaMetadataBuilder {
	private String artist = "";
	private String album = "";
	private String year = "";

	public MediaMetadataBuilder setTitle(String title) {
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
		return this;
	}

	public MediaMetadataBuilder setEntries(String entries) {
		return this;
	}

	public MediaMetadata build() {
		return new MediaMetadata(artist, album, year);
	}
}
