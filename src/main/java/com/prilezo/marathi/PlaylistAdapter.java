package com.prilezo.marathi;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * The rows of a screen's playlist, in playlist order (row n is item n). Each screen passes its own
 * row layout, which holds TextView @android:id/text1 (the title), TextView @android:id/text2 (the
 * description) and a view @android:id/icon that is VISIBLE on the current track's row only.
 * The adapter is made once per screen; setPlaylist swaps the playlist in. A null playlist shows
 * no rows.
 */
public class PlaylistAdapter extends BaseAdapter {
	private final Activity activity;
	private final int rowLayoutId;
	private Playlist playlist;

	public PlaylistAdapter(Activity activity, Playlist playlist, int rowLayoutId) {
		this.activity = activity;
		this.playlist = playlist;
		this.rowLayoutId = rowLayoutId;
	}

	public void setPlaylist(Playlist playlist) {
		this.playlist = playlist;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return playlist == null ? 0 : playlist.size();
	}

	/** The AudioItem at this playlist index. */
	@Override
	public Object getItem(int position) {
		return playlist.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView != null ? convertView : activity.getLayoutInflater().inflate(rowLayoutId, parent, false);
		AudioItem item = playlist.getItem(position);
		((TextView) row.findViewById(android.R.id.text1)).setText(item.getTitle());
		((TextView) row.findViewById(android.R.id.text2)).setText(item.getDescription());
		row.findViewById(android.R.id.icon).setVisibility(playlist.isCurrentTrack(position) ? View.VISIBLE : View.INVISIBLE);
		return row;
	}
}
