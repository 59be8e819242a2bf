package com.prilezo.marathi;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Builds a Playlist. A screen uses it as a builder (new PlaylistExpander(context), then setId,
 * setTracks(context, four array ids), ...); a playlist manager uses it as a cancellable job (new
 * PlaylistExpander(id, title), the old playlist's properties, addTracks(four arrays), build).
 * build() expands every "feed" track: it fetches the podcast feed over HTTP and adds each item's
 * enclosure as a "url" track in the feed's place. It returns null when a feed cannot be fetched or
 * read, or when cancel() was called.
 */
public class PlaylistExpander {

	private static final String TAG = "PlaylistExpander";
	private static final Pattern YEAR = Pattern.compile("\\b(\\d{4})\\b");

	private String id = "";
	private final String title;
	private String description = "";
	private String activityClassName = "";
	private ExpandPolicy expandPolicy = ExpandPolicy.AUTOMATIC;
	private PlayOrder playOrder = PlayOrder.SEQUENTIAL;
	private RepeatMode repeatMode = RepeatMode.OFF;
	private int currentTrack = -1;
	private final List<AudioItem> tracks = new ArrayList<AudioItem>();
	/** Resource-array entries not yet turned into items: file, title, description, type. */
	private final List<String[]> entries = new ArrayList<String[]>();

	private volatile TaskState state = TaskState.PENDING;
	private volatile boolean cancelled;
	private volatile HttpURLConnection connection;

	/** A screen's builder; the context is not kept. */
	public PlaylistExpander(final Context context) {
		title = "";
	}

	/** A manager's expander for the playlist with this id and title. */
	public PlaylistExpander(final String theId, final String theTitle) {
		id = theId != null ? theId : "";
		title = theTitle;
	}

	/** The id also gives the playlist's assets folder: its part before the last '/'. */
	public PlaylistExpander setId(final String theId) {
		id = theId;
		return this;
	}

	/** Adds the tracks named by four index-aligned string arrays: files, titles, descriptions, types. */
	public PlaylistExpander setTracks(final Context context, final int filesResId, final int titlesResId,
			final int descriptionsResId, final int trackTypesResId) {
		final Resources resources = context.getResources();
		return addTracks(resources.getStringArray(filesResId), resources.getStringArray(titlesResId),
				resources.getStringArray(descriptionsResId), resources.getStringArray(trackTypesResId));
	}

	/** Adds one track for each index of the four equal-length arrays; feeds are fetched by build(). */
	public PlaylistExpander addTracks(final String[] files, final String[] titles, final String[] descriptions,
			final String[] trackTypes) {
		for (int i = 0; i < files.length; i++) {
			entries.add(new String[] {files[i], titles[i], descriptions[i], trackTypes[i]});
		}
		return this;
	}

	/** Items that come before the added tracks, e.g. the tracks of the playlist being expanded. */
	public PlaylistExpander setTracks(final List<AudioItem> theTracks) {
		tracks.addAll(theTracks);
		return this;
	}

	public PlaylistExpander setDescription(final String theDescription) {
		description = theDescription;
		return this;
	}

	public PlaylistExpander setExpandPolicy(final ExpandPolicy theExpandPolicy) {
		expandPolicy = theExpandPolicy;
		return this;
	}

	/** SHUFFLE gives the built playlist a shuffled order. */
	public PlaylistExpander setPlayOrder(final PlayOrder thePlayOrder) {
		playOrder = thePlayOrder;
		return this;
	}

	public PlaylistExpander setRepeatMode(final RepeatMode theRepeatMode) {
		repeatMode = theRepeatMode;
		return this;
	}

	/** Index of the current track in the built playlist; -1 for none. */
	public PlaylistExpander setCurrentTrack(final int index) {
		currentTrack = index;
		return this;
	}

	/** Class name of the screen that owns the playlist. */
	public PlaylistExpander setActivityClassName(final String theActivityClassName) {
		activityClassName = theActivityClassName;
		return this;
	}

	/**
	 * Builds the playlist, fetching the feeds in the order the tracks were added. Null when a feed
	 * fails or when the expander is cancelled meanwhile.
	 */
	public Playlist build() {
		if (cancelled) {
			return null;
		}
		state = TaskState.RUNNING;
		final List<AudioItem> items = new ArrayList<AudioItem>(tracks);
		try {
			for (String[] entry : entries) {
				final SourceType type = SourceType.fromName(entry[3]);
				if (type == SourceType.FEED && expandPolicy == ExpandPolicy.AUTOMATIC) {
					items.addAll(fetchFeed(entry[0]));
				} else {
					items.add(new AudioItem(entry[0], entry[1], entry[2], type, "", "", ""));
				}
				if (cancelled) {
					return null;
				}
			}
		} catch (IOException | XmlPullParserException e) {
			Log.w(TAG, "Cannot expand " + id + " for " + activityClassName + ": " + e);
			state = cancelled ? TaskState.CANCELLED : TaskState.FAILED;
			return null;
		} catch (RuntimeException e) {
			// cancel() disconnects the connection under HttpURLConnection, which can then fail
			// with a runtime exception of its own.
			if (!cancelled) {
				throw e;
			}
			return null;
		}
		final Playlist playlist = new Playlist(id, title, description, items);
		playlist.setRepeatMode(repeatMode);
		playlist.setCurrentTrack(currentTrack);
		playlist.setPlayOrder(playOrder);
		state = TaskState.FINISHED;
		return playlist;
	}

	/** Reads an RSS feed: one url track per item enclosure, its album the channel's title. */
	private List<AudioItem> fetchFeed(final String feedUrl) throws IOException, XmlPullParserException {
		final List<AudioItem> items = new ArrayList<AudioItem>();
		connection = (HttpURLConnection) new URL(feedUrl).openConnection();
		try {
			final InputStream in = connection.getInputStream();
			final XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, null);
			String channelTitle = "";
			String itemTitle = "", itemDescription = "", itemAuthor = "", itemDate = "", enclosure = null;
			boolean inItem = false;
			for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				final String name = parser.getName();
				if (event == XmlPullParser.START_TAG) {
					if ("item".equals(name)) {
						inItem = true;
						itemTitle = itemDescription = itemAuthor = itemDate = "";
						enclosure = null;
					} else if ("enclosure".equals(name) && inItem) {
						enclosure = parser.getAttributeValue(null, "url");
					} else if ("title".equals(name)) {
						if (inItem) {
							itemTitle = parser.nextText();
						} else if (channelTitle.isEmpty()) {
							channelTitle = parser.nextText();
						}
					} else if ("description".equals(name) && inItem) {
						itemDescription = parser.nextText();
					} else if (("author".equals(name) || "itunes:author".equals(name)) && inItem) {
						itemAuthor = parser.nextText();
					} else if ("pubDate".equals(name) && inItem) {
						itemDate = parser.nextText();
					}
				} else if (event == XmlPullParser.END_TAG && "item".equals(name)) {
					inItem = false;
					if (enclosure != null) {
						final Matcher year = YEAR.matcher(itemDate);
						items.add(new AudioItem(enclosure, itemTitle, itemDescription, SourceType.URL, itemAuthor,
								channelTitle, year.find() ? year.group(1) : ""));
					}
				}
			}
			in.close();
		} finally {
			connection.disconnect();
		}
		return items;
	}

	/** Stops build() from another thread, breaking off a feed being read. */
	public void cancel() {
		cancelled = true;
		state = TaskState.CANCELLED;
		final HttpURLConnection current = connection;
		if (current != null) {
			current.disconnect();
		}
	}

	public boolean isCancelled() {
		return cancelled;
	}

	public boolean isPending() {
		return state == TaskState.PENDING;
	}

	public boolean isRunning() {
		return state == TaskState.RUNNING;
	}
}
