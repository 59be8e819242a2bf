/*
 * Turns AudioService broadcasts into screen updates on the Audio58488 passed to the constructor.
 * Every action is ignored unless isCurrentPlaylistActive() holds, so broadcasts about another
 * playlist leave this screen alone. STATE_CHANGED sets the play and pause buttons, seek bar,
 * ticker and title for the reported PlaybackState, then redraws the list adapter. POSITION_CHANGED
 * moves the seek bar and the elapsed label, NOW_PLAYING_TEXT_CHANGED sets the title, and ERROR
 * shows its message. onStart registers it and onStop unregisters it.
 */
package com.prilezo.marathi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio58488$AudioServiceReceiver extends BroadcastReceiver {
    final Audio58488 activity;

    public Audio58488$AudioServiceReceiver(Audio58488 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        // The gate compares the activity's playlist with the service's playlist, so a screen
        // showing a different playlist keeps its buttons and labels unchanged.
        if (activity.isCurrentPlaylistActive()) {
            if ("com.prilezo.marathi.broadcast.STATE_CHANGED".equals(action)) {
                String stateString = intent.getStringExtra("com.prilezo.marathi.extra.STATE");
                intent.getIntExtra("com.prilezo.marathi.extra.PLAYER_TYPE", 0);
                // valueOf throws NullPointerException when the STATE extra is missing, and
                // IllegalArgumentException for a name that is no PlaybackState constant.
                final PlaybackState state = PlaybackState.valueOf(stateString);
                switch (state) {
					case Preparing:
						// Preparing takes the title from the service, shows pause, stops the
						// ticker with the label visible, and zeroes both the bar and the label.
						if (activity.audioService != null) {
							activity.setTrackTitle(activity.audioService
									.getNowPlayingText());
						}
						// Preparing already shows the pause button, stops the ticker and shows
						// 0:00.
						Audio58488.showPlayingState(activity, true);
						if (activity.progressTicker != null && activity.timeCurrent != null) {
							activity.progressTicker.stop();
							activity.timeCurrent.setVisibility(View.VISIBLE);
						}
						if (activity.seekBar != null) {
							activity.seekBar.setProgress(0);
						}
						Audio58488.showCurrentTime(activity, "0:00"); // Force update with zero elapsed time
						break;
					case Stopped:
						// Stopped zeroes the bar and the label, then shows the play button.
						Audio58488.resetSeekBar(activity);
						Audio58488.showPlayingState(activity, false);
						if (activity.progressTicker != null && activity.timeCurrent != null) {
							activity.progressTicker.stop();
							activity.timeCurrent.setVisibility(View.VISIBLE);
						}
						// Clear the status text unless it already shows "no track"
						if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
							activity.setTrackTitle("");
						}
						break;
					case Playing:
						Audio58488.playingFlag();
						// Playing pulls duration and position from the service through
						// updateSeekBar, which also reschedules the one-second progress update.
						activity.updateSeekBar();
						Audio58488.showPlayingState(activity, true);
						if (activity.progressTicker != null && activity.timeCurrent != null) {
							activity.progressTicker.stop();
							activity.timeCurrent.setVisibility(View.VISIBLE);
						}
						break;
					case Paused:
						// Paused shows the play button. Unlike the other states, it leaves the
						// seek bar where it is.
						Audio58488.showPlayingState(activity, false);
						if (activity.progressTicker != null) {
							// Paused starts the ticker, which blinks the current position.
							activity.progressTicker.start();
						}
						break;
					default:
						break;
				}

                // Update list so that anything depending on current state
                // can refresh
                final BaseAdapter baseListAdapter = (BaseAdapter) activity.getListAdapter();
                // This runs for every STATE_CHANGED, whatever the state, so rows that show
                // playback state are redrawn.
                if (baseListAdapter != null) {
                    baseListAdapter.notifyDataSetChanged();
                }
            } else if ("com.prilezo.marathi.broadcast.POSITION_CHANGED".equals(action)) {
                final SeekBar seekBar = activity.seekBar;
                if (seekBar != null) {
                    // A missing SEEK_POSITION extra reads as 0. The bar and the label are set from
                    // the same value.
                    final int seekPosition = intent
                			.getIntExtra("com.prilezo.marathi.extra.SEEK_POSITION", 0);

                    seekBar.setProgress(seekPosition);
                    Audio58488.showCurrentTime(activity, Audio58488.formatTime(seekPosition));
                } else {
                    // Without a seek bar the position update is dropped.
                    Audio58488.positionFlag();
                }
            } else if ("com.prilezo.marathi.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                Audio58488.nowPlayingFlag();
                String description = intent.getStringExtra(
                        "com.prilezo.marathi.extra.NOW_PLAYING_TEXT");
                // A missing or empty text shows no_track. A non-empty text that arrives while the
                // service is Stopped becomes "", unless the title already shows no_track.
                if (description == null || description.length() == 0) {
                    description = activity.getString(R.string.no_track);
                } else if (activity.audioService != null && activity.audioService.getState() == PlaybackState.Stopped
                        && activity.statusText != null
                        && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                	// Clear leftover text once playback has stopped
                	description = "";
                }
                activity.setTrackTitle(description);
            } else if (!"com.prilezo.marathi.broadcast.TRACK_CHANGED".equals(action)
                    && "com.prilezo.marathi.broadcast.ERROR".equals(action)) {
                // Only ERROR reaches this branch. TRACK_CHANGED and other actions do nothing.
                final String errorMessage = intent.getStringExtra(
                        "com.prilezo.marathi.extra.ERROR_MESSAGE");
                // A missing message leaves the current title unchanged.
                if (errorMessage != null) {
                    activity.setTrackTitle(errorMessage);
                }
            }
        }
    }
}
