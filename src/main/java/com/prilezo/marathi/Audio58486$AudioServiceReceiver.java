/*
 * Turns the audio service's broadcasts into updates of the activity's playback controls, but only
 * while the service is playing this activity's playlist. A state change sets the title, the play
 * and pause buttons, the seek bar and the blinking current time for Preparing, Playing, Paused or
 * Stopped, then has the list adapter redraw. Position broadcasts move the seek bar and time text,
 * and now-playing text and error broadcasts replace the title. It reads and writes the activity's
 * package-visible fields directly, so the null checks here match the activity's own lazy lookups.
 */
package com.prilezo.marathi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/** Updates the seek bar, the play and pause buttons and the status text when
 * a broadcast from the audio service is received.
 */
public class Audio58486$AudioServiceReceiver extends BroadcastReceiver {
	/**
	 * The activity whose views and service this receiver updates; it is set once, in the
	 * constructor.
	 */
	final Audio58486 activity;
	
	public Audio58486$AudioServiceReceiver(Audio58486 activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		// Broadcasts that arrive when audioService or playlist is unset, or when the service holds
		// another playlist, are dropped without any effect.
		if (activity.isServicePlayingPlaylist()) {
			if ("com.prilezo.marathi.broadcast.STATE_CHANGED".equals(action)) {
				String jsonString = intent.getStringExtra("com.prilezo.marathi.extra.STATE");
				intent.getIntExtra("com.prilezo.marathi.extra.PLAYER_TYPE", 0);
				// The state extra carries a PlaybackState constant name; Enum.valueOf throws for a
				// null or unrecognised name.
				PlaybackState playbackState = PlaybackState.valueOf(jsonString);
				switch (playbackState) {
					case Preparing:
						if (activity.audioService != null) {
							activity.setTrackTitle(activity.audioService.getNowPlayingText());
						}
						activity.updatePlayPauseButtons(true);
						
						// Stopping the ticker ends the paused-state blinking, and the time view is
						// forced visible so it is not left hidden in mid-blink.
						if (activity.progressTicker != null && activity.currentTimeView != null) {
							activity.progressTicker.stop();
							activity.currentTimeView.setVisibility(View.VISIBLE);
						}
						
						if (activity.seekBar != null) {
							activity.seekBar.setProgress(0);
						}
						activity.setCurrentTimeText("0:00");
						break;
					case Playing:
						activity.updateSeekBar();
						activity.updatePlayPauseButtons(true);
						
						if (activity.progressTicker != null && activity.currentTimeView != null) {
							activity.progressTicker.stop();
							activity.currentTimeView.setVisibility(View.VISIBLE);
						}
						break;
					case Paused:
						activity.updatePlayPauseButtons(false);
						if (activity.progressTicker != null) {
							// Paused is the only state that starts the ticker; Preparing, Playing
							// and Stopped stop it again.
							activity.progressTicker.start();
						}
						break;
					case Stopped:
						// onStop clears seekBar, so it is looked up again before being reset to
						// zero.
						if (activity.seekBar == null)
							activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
						if (activity.seekBar != null) {
							activity.seekBar.setProgress(0);
						}
						activity.setCurrentTimeText("0:00");
						activity.updatePlayPauseButtons(false);
						if (activity.progressTicker != null && activity.currentTimeView != null) {
							activity.progressTicker.stop();
							activity.currentTimeView.setVisibility(View.VISIBLE);
						}
						
						if (activity.statusText == null || activity.statusText.equals(activity.getString(R.string.no_track))) {
							// Keep the "no track" text.
						}
						else {
							activity.setTrackTitle("");
						}
						break;
					default:
						break;
				}
				// The adapter is notified after every state handled by the switch, so the list
				// rows are rebuilt with the new state.
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
			else if ("com.prilezo.marathi.broadcast.POSITION_CHANGED".equals(action)) {
				if (activity.seekBar != null) {
					// A missing extra gives position 0; the same value drives both the bar and the
					// formatted time text.
					int seekPos = intent.getIntExtra("com.prilezo.marathi.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(seekPos);
					activity.setCurrentTimeText(TimeFormatter.format(seekPos));
				}
			}
			else if ("com.prilezo.marathi.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String nowPlayingText = intent.getStringExtra("com.prilezo.marathi.extra.NOW_PLAYING_TEXT");
				// Empty or missing text becomes the no-track string. Non-empty text is blanked
				// while the service is stopped and the title is something other than no-track,
				// matching the Stopped case above.
				if ((nowPlayingText == null || nowPlayingText.length() == 0)) {
					nowPlayingText = activity.getString(R.string.no_track);
				}
				else if (activity.audioService != null &&
					activity.audioService.getState() == PlaybackState.Stopped &&
					activity.statusText != null &&
					!activity.statusText.equals(activity.getString(R.string.no_track)))
				{
					nowPlayingText = "";
				}
				activity.setTrackTitle(nowPlayingText);
			}
			else if ("com.prilezo.marathi.broadcast.TRACK_CHANGED".equals(action)) {
			}
			else if ("com.prilezo.marathi.broadcast.ERROR".equals(action)) {
				// A null message leaves the current title in place.
				String errorMessage = intent.getStringExtra("com.prilezo.marathi.extra.ERROR_MESSAGE");
				if (errorMessage != null) {
					activity.setTrackTitle(errorMessage);
				}
			}
		}
	}
}
