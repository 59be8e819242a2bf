/*
 * Mirrors the audio service's broadcasts in the activity's player controls: playback state
 * changes, position ticks, now-playing text and error messages. Every action is ignored unless
 * activity.isPlaylistPlaying() holds, so broadcasts about a playlist other than the one on screen
 * leave the controls untouched. A state change adjusts the play and pause buttons, the seek bar,
 * the time label and the position ticker, then redraws the list rows. The receiver reads and
 * writes the activity's package-private fields directly. The activity registers it in onStart and
 * unregisters it in onStop.
 */
package com.prilezo.marathi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * Broadcast receiver that processes notification
 * that the player service's playback or position has changed.
 */
public class Audio58478$AudioServiceReceiver extends BroadcastReceiver {
	final Audio58478 activity;
	
	public Audio58478$AudioServiceReceiver(final Audio58478 audioActivity) {
		activity = audioActivity;
	}
	
	@Override
	public void onReceive(final Context context, final Intent intent) {
		String action = intent.getAction();

		if (activity.isPlaylistPlaying()) {
			if ("com.prilezo.marathi.broadcast.STATE_CHANGED".equals(action)) {
				String state =
				intent.getStringExtra("com.prilezo.marathi.extra.STATE");
				intent.getIntExtra(
					"com.prilezo.marathi.extra.PLAYER_TYPE",
					0);
				// A missing STATE extra (null) or a name that is not a PlaybackState constant
				// makes valueOf throw, and nothing here catches it.
				PlaybackState playerState = PlaybackState.valueOf(state);

				switch (playerState) {
					case Preparing: {
						// Set the track title so the user knows which track to wait
						// for.
						if (activity.audioService != null) {
							activity.setTrackTitle(activity.audioService.getNowPlayingText());
						}

						activity.updatePlayPauseVisibility(true);

						// Clear progress indicators.
						if (activity.positionTicker != null && activity.currentTimeView != null) {
							activity.positionTicker.stop();
							activity.currentTimeView.setVisibility(View.VISIBLE);
						}

						if (activity.seekBar != null) {
							activity.seekBar.setProgress(0);
						}

						activity.setCurrentTime("0:00");
						break;
					} case Stopped: {
						// Clear progress indicators.
						if (activity.seekBar == null) {
							// onStop sets the activity's seekBar to null, so the view is looked up
							// again before the progress is reset.
							activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
						}

						if (activity.seekBar != null) {
							activity.seekBar.setProgress(0);
						}

						activity.setCurrentTime("0:00");

						activity.updatePlayPauseVisibility(false);

						if (activity.positionTicker != null && activity.currentTimeView != null) {
							activity.positionTicker.stop();
							activity.currentTimeView.setVisibility(View.VISIBLE);
						}

						// The title is blanked only when it is not already the no_track text, so
						// that placeholder stays visible after a stop.
						if (activity.statusText != null  &&
							!activity.statusText.equals(
							activity.getString(R.string.no_track))) {
							activity.setTrackTitle("");
						}

						break;
					} case Playing: {
						// updateSeekBar reads the duration and position back from the service and
						// schedules the one-second position update while playing.
						activity.updateSeekBar();
						activity.updatePlayPauseVisibility(true);

						if (activity.positionTicker != null && activity.currentTimeView != null) {
							activity.positionTicker.stop();
							activity.currentTimeView.setVisibility(View.VISIBLE);
						}

						break;
					} case Paused: {
						activity.updatePlayPauseVisibility(false);

						if (activity.positionTicker != null) {
							// Paused calls positionTicker.start(), while the other states call
							// positionTicker.stop().
							activity.positionTicker.start();
						}

						break;
					}

					default:
						break;
				}

				// The rows are refreshed after every state change so each row's playing indicator
				// follows the new state.
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();

				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.prilezo.marathi.broadcast.POSITION_CHANGED".equals(action)) {
				// Update the seek bar's position to indicate audio position
				// change.
				if (activity.seekBar != null) {
					// The position uses the same units as the seek bar maximum, which
					// updateSeekBar sets from audioService.getDuration(); TimeFormatter turns it
					// into the current-time label.
					int position = intent.getIntExtra("com.prilezo.marathi.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(position);
					activity.setCurrentTime(TimeFormatter.format(position));
				}
			} else if ("com.prilezo.marathi.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String nowPlayingText = intent.getStringExtra("com.prilezo.marathi.extra.NOW_PLAYING_TEXT");

				// Null or empty text becomes the no_track string. When the service is stopped and
				// the title is something else, the title is blanked instead, which matches what
				// the Stopped case does.
				if (nowPlayingText == null || nowPlayingText.length() == 0) {
					nowPlayingText = activity.getString(R.string.no_track);
				} else if (activity.audioService != null) {
					if (activity.audioService.getState() == PlaybackState.Stopped && activity.statusText != null &&
					 	!activity.statusText.equals(activity.getString(R.string.no_track))) {
						nowPlayingText = "";
					} 
				}

				activity.setTrackTitle(nowPlayingText);
			} else if ("com.prilezo.marathi.broadcast.TRACK_CHANGED".equals(action)) {
				// Nothing to do when the track changes.
			} else if ("com.prilezo.marathi.broadcast.ERROR".equals(action)) {
				String statusMsg = intent.getStringExtra("com.prilezo.marathi.extra.ERROR_MESSAGE");
	
				// An ERROR broadcast without a message leaves the current title unchanged.
				if (statusMsg != null) {
					activity.setTrackTitle(statusMsg);
				}
			}
		}
	}
}
