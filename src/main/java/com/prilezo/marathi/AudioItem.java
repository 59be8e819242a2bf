package com.prilezo.marathi;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track of a playlist: its uri (an asset file name or a URL, also the cache key), title,
 * description and source type, plus three optional label parts (artist, album, year) that feed
 * enclosures fill in. Built only by PlaylistExpander and PlaylistStore.
 */
public class AudioItem implements Parcelable {

	private static final AudioItem EMPTY = new AudioItem("", "", "", SourceType.ASSET, "", "", "");

	private final String uri;
	private final String title;
	private final String description;
	private final SourceType sourceType;
	private final String artist;
	private final String album;
	private final String year;

	AudioItem(final String theUri, final String theTitle, final String theDescription, final SourceType theSourceType,
			final String theArtist, final String theAlbum, final String theYear) {
		uri = theUri != null ? theUri : "";
		title = theTitle != null ? theTitle : "";
		description = theDescription != null ? theDescription : "";
		sourceType = theSourceType != null ? theSourceType : SourceType.ASSET;
		artist = theArtist != null ? theArtist : "";
		album = theAlbum != null ? theAlbum : "";
		year = theYear != null ? theYear : "";
	}

	/** The sentinel for "no track": its uri is empty, so it equals no real item. */
	public static AudioItem empty() {
		return EMPTY;
	}

	/** Null-safe equality: two nulls are equal, a null and an item are not. */
	public static boolean areEqual(final AudioItem first, final AudioItem second) {
		return first == null ? second == null : first.equals(second);
	}

	public boolean isSameAs(final AudioItem other) {
		return areEqual(this, other);
	}

	public String getUri() {
		return uri;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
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

	public SourceType getSourceType() {
		return sourceType;
	}

	/** Read from the assets at folder + "/" + uri. */
	public boolean isAsset() {
		return sourceType == SourceType.ASSET;
	}

	/** Only a remote audio file can be downloaded to the cache; streams and assets cannot. */
	public boolean isDownloadable() {
		return sourceType == SourceType.URL;
	}

	/** A remote track's uri means something to others, so share texts append it. */
	public boolean shouldShareUri() {
		return sourceType != SourceType.ASSET;
	}

	@Override
	public boolean equals(final Object other) {
		if (this == other) {
			return true;
		}
		if (!(other instanceof AudioItem)) {
			return false;
		}
		final AudioItem item = (AudioItem) other;
		return uri.equals(item.uri) && title.equals(item.title) && description.equals(item.description)
				&& sourceType == item.sourceType && artist.equals(item.artist) && album.equals(item.album)
				&& year.equals(item.year);
	}

	@Override
	public int hashCode() {
		return (uri.hashCode() * 31 + title.hashCode()) * 31 + sourceType.hashCode();
	}

	@Override
	public String toString() {
		return title + " <" + uri + ">";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(final Parcel out, final int flags) {
		out.writeString(uri);
		out.writeString(title);
		out.writeString(description);
		out.writeString(sourceType.name());
		out.writeString(artist);
		out.writeString(album);
		out.writeString(year);
	}

	public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
		@Override
		public AudioItem createFromParcel(final Parcel in) {
			return new AudioItem(in.readString(), in.readString(), in.readString(), SourceType.valueOf(in.readString()),
					in.readString(), in.readString(), in.readString());
		}

		@Override
		public AudioItem[] newArray(final int size) {
			return new AudioItem[size];
		}
	};
}
