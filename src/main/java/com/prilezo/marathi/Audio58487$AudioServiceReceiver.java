/*
 * Turns playback broadcasts from the audio service into updates of the activity's title, play and
 * pause buttons, seek bar and time text. A broadcast is ignored unless the service holds the
 * activity's own playlist, as isPlaybackActive checks. State changes also redraw the list.
 * Position changes move the seek bar. Title and error broadcasts rewrite the track title.
 */
package com.prilezo.marathi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio58487$AudioServiceReceiver extends BroadcastReceiver {
    final Audio58487 activity;

    public Audio58487$AudioServiceReceiver(Audio58487 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Broadcasts arriving before the service is bound, or while it holds another playlist, are
        // dropped here, because a null audioService makes isPlaybackActive false.
        if (this.activity.isPlaybackActive()) {
            if ("com.prilezo.marathi.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("com.prilezo.marathi.extra.STATE");
                intent.getIntExtra("com.prilezo.marathi.extra.PLAYER_TYPE", 0);
                // PlaybackState.valueOf throws if the STATE extra is missing or names no constant.
                // States other than the four handled below change nothing, but the list is still
                // redrawn afterwards.
                switch (PlaybackState.valueOf(stateName)) {
                    // A new track is being prepared: show its title from the service, switch to
                    // the pause button, stop the progress ticker and reset the position to 0:00.
                    case Preparing:
                        if (this.activity.audioService != null) {
                            this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
                        }
                        this.activity.updatePlayPauseButtons(true);
                        this.activity.resumeProgress();
                        if (this.activity.seekBar != null) {
                            this.activity.seekBar.setProgress(0);
                        }
                        this.activity.setCurrentTimeText("0:00");
                        break;
                    case Stopped:
                        this.activity.resetSeekBar();
                        this.activity.updatePlayPauseButtons(false);
                        this.activity.resumeProgress();
                        // The title is cleared only when it is not already the no_track text, so
                        // that placeholder stays visible after a stop.
                        if (this.activity.statusText != null
                                && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                            this.activity.setTrackTitle("");
                        }
                        break;
                    // updateSeekBar re-reads duration and position from the service and
                    // reschedules the one-second seek bar tick.
                    case Playing:
                        this.activity.updateSeekBar();
                        this.activity.updatePlayPauseButtons(true);
                        this.activity.resumeProgress();
                        break;
                    // Paused is the only state that starts the progress ticker; the other three
                    // stop it through resumeProgress.
                    case Paused:
                        this.activity.updatePlayPauseButtons(false);
                        this.activity.pauseProgress();
                        break;
                    default:
                        break;
                }

                // A null adapter, before refreshList has set one, is skipped; otherwise every row
                // is redrawn from current data.
                BaseAdapter listAdapter = (BaseAdapter) this.activity.getListAdapter();
                if (listAdapter != null) {
                    listAdapter.notifyDataSetChanged();
                }
            } else if ("com.prilezo.marathi.broadcast.POSITION_CHANGED".equals(action)) {
                if (this.activity.seekBar != null) {
                    // The value goes straight to the bar and to TimeFormatter, as updateSeekBar
                    // does with getPosition. A missing extra moves the bar to 0.
                    int seekPosition = intent.getIntExtra("com.prilezo.marathi.extra.SEEK_POSITION", 0);
                    this.activity.seekBar.setProgress(seekPosition);
                    this.activity.setCurrentTimeText(TimeFormatter.format(seekPosition));
                }
            } else if ("com.prilezo.marathi.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String newTitle = intent.getStringExtra("com.prilezo.marathi.extra.NOW_PLAYING_TEXT");
                // An empty or missing title becomes the no_track text. A real title is blanked
                // while the service is stopped, unless the current text is already no_track, so a
                // stopped player shows no stale title.
                if (newTitle != null && newTitle.length() != 0) {
                    if (this.activity.audioService != null
                            && this.activity.audioService.getState() == PlaybackState.Stopped
                            && this.activity.statusText != null
                            && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                        newTitle = "";
                    }
                } else {
                    newTitle = this.activity.getString(R.string.no_track);
                }
                this.activity.setTrackTitle(newTitle);
            } else if (!"com.prilezo.marathi.broadcast.TRACK_CHANGED".equals(action)
                    && "com.prilezo.marathi.broadcast.ERROR".equals(action)) {
                // Only ERROR reaches this branch; TRACK_CHANGED is registered for but takes no
                // action. A null message leaves the title unchanged.
                String errorMessage = intent.getStringExtra("com.prilezo.marathi.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    this.activity.setTrackTitle(errorMessage);
                }
            }
        }
    }
}
