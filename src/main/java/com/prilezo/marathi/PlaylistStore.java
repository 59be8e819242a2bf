package com.prilezo.marathi;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads and saves one playlist as a JSON file in the app's private files. A missing file makes
 * load throw FileNotFoundException; timestamp is then the file's modification time, which the
 * managers compare with their maximum age. A manager cancels a load by setting state to CANCELLED
 * from another thread.
 */
public class PlaylistStore {

	volatile TaskState state = TaskState.PENDING;
	/** Modification time of the loaded file, in epoch milliseconds. */
	volatile long timestamp;

	private final Playlist playlist;
	private String json;

	/** A store that loads. */
	public PlaylistStore() {
		playlist = null;
	}

	/** A store that saves this playlist. */
	public PlaylistStore(final Playlist thePlaylist) {
		playlist = thePlaylist;
	}

	/** Reads the file; toPlaylist then parses it. Does nothing once cancelled. */
	public void load(final Context context, final String fileName) throws IOException {
		if (!start()) {
			return;
		}
		try {
			final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			try (InputStream in = context.openFileInput(fileName)) {
				final byte[] buffer = new byte[8192];
				for (int count = in.read(buffer); count != -1 && !isCancelled(); count = in.read(buffer)) {
					bytes.write(buffer, 0, count);
				}
			}
			json = bytes.toString("UTF-8");
			timestamp = context.getFileStreamPath(fileName).lastModified();
		} catch (IOException e) {
			state = TaskState.FAILED;
			throw e;
		}
		finish();
	}

	/** The playlist read by load; an unreadable file gives an IOException. */
	public Playlist toPlaylist(final Context context) throws IOException {
		try {
			final JSONObject object = new JSONObject(json);
			final List<AudioItem> items = new ArrayList<AudioItem>();
			final JSONArray tracks = object.getJSONArray("tracks");
			for (int i = 0; i < tracks.length(); i++) {
				final JSONObject track = tracks.getJSONObject(i);
				items.add(new AudioItem(track.getString("uri"), track.getString("title"), track.getString("description"),
						SourceType.valueOf(track.getString("type")), track.getString("artist"), track.getString("album"),
						track.getString("year")));
			}
			final Playlist loaded = new Playlist(object.getString("id"), object.getString("title"),
					object.getString("description"), items);
			loaded.setRepeatMode(RepeatMode.valueOf(object.getString("repeatMode")));
			loaded.setPlayOrder(PlayOrder.valueOf(object.getString("playOrder")));
			final JSONArray order = object.getJSONArray("order");
			final List<Integer> indices = new ArrayList<Integer>();
			for (int i = 0; i < order.length(); i++) {
				indices.add(order.getInt(i));
			}
			loaded.setOrder(indices);
			loaded.setCurrentTrack(object.getInt("currentTrack"));
			return loaded;
		} catch (JSONException | IllegalArgumentException e) {
			throw new IOException("Not a playlist: " + e.getMessage(), e);
		}
	}

	/** Writes the playlist given to the constructor, replacing the file. */
	public void save(final Context context, final String fileName) throws IOException {
		if (!start()) {
			return;
		}
		try {
			final JSONObject object = new JSONObject();
			object.put("id", playlist.getId());
			object.put("title", playlist.getTitle());
			object.put("description", playlist.getDescription());
			object.put("playOrder", playlist.getPlayOrder().name());
			object.put("order", new JSONArray(playlist.getOrder()));
			object.put("repeatMode", playlist.getRepeatMode().name());
			object.put("currentTrack", playlist.getCurrentTrackIndex());
			final JSONArray tracks = new JSONArray();
			for (AudioItem item : playlist.getTracks()) {
				tracks.put(new JSONObject().put("uri", item.getUri()).put("title", item.getTitle())
						.put("description", item.getDescription()).put("type", item.getSourceType().name())
						.put("artist", item.getArtist()).put("album", item.getAlbum()).put("year", item.getYear()));
			}
			object.put("tracks", tracks);
			try (OutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE)) {
				out.write(object.toString().getBytes(StandardCharsets.UTF_8));
			}
		} catch (JSONException e) {
			state = TaskState.FAILED;
			throw new IOException(e);
		} catch (IOException e) {
			state = TaskState.FAILED;
			throw e;
		}
		finish();
	}

	/** Moves PENDING to RUNNING; false when the store was cancelled first. */
	private boolean start() {
		if (isCancelled()) {
			return false;
		}
		state = TaskState.RUNNING;
		return true;
	}

	private void finish() {
		if (state == TaskState.RUNNING) {
			state = TaskState.FINISHED;
		}
	}

	public boolean isPending() {
		return state == TaskState.PENDING;
	}

	public boolean isRunning() {
		return state == TaskState.RUNNING;
	}

	public boolean isCancelled() {
		return state == TaskState.CANCELLED;
	}

	public boolean isFailed() {
		return state == TaskState.FAILED;
	}
}
