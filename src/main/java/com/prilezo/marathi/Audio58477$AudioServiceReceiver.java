/*
 * Turns audio-service broadcasts into updates of the Audio58477 screen. State changes set the
 * play/pause buttons, the ticker, the seek bar and the title. Position broadcasts move the seek
 * bar and the current-time text, title broadcasts set the track text, and error broadcasts put the
 * message in the title. All handling sits behind isPlayingPlaylist, so broadcasts that arrive
 * while another playlist plays leave the screen as it is. The activity passed to the constructor
 * is read and changed through its package-visible fields and static helpers.
 */
package com.prilezo.marathi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * A broadcast receiver that listens for results from the audio service.
 */
public class Audio58477$AudioServiceReceiver extends BroadcastReceiver {
    final Audio58477 activity;

    public Audio58477$AudioServiceReceiver(Audio58477 audio) {
        activity = audio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // This is false while audioService or playlist is still null, so broadcasts that arrive
        // before binding or loading finishes are dropped, not queued.
        if (activity.isPlayingPlaylist()) {
	        if ("com.prilezo.marathi.broadcast.STATE_CHANGED".equals(action)) {
	        	String updateState = intent.getStringExtra("com.prilezo.marathi.extra.STATE");
	
	        	// valueOf throws IllegalArgumentException for a name that is not a PlaybackState
	        	// constant, and NullPointerException when the extra is missing; neither is caught
	        	// here.
	        	PlaybackState state = PlaybackState.valueOf(updateState); 
	        	switch (state) {
	        	case Preparing:
		        	if (activity.audioService != null) {
			            activity.setTrackTitle(activity.audioService.getNowPlayingText());
		        	}
		            // Preparing already counts as playing for the buttons, and the bar and the
		            // time restart at zero for the new track.
		            Audio58477.updatePlayPauseButtonsOf(activity, true);
		            Audio58477.startTicker(activity);
		            if (activity.seekBar != null) {
		            	activity.seekBar.setProgress(0);
		            }
		            Audio58477.setCurrentTimeOf(activity, "0:00");
	        		break;
	        	case Stopped:
		            Audio58477.resetSeekBar(activity);
		            Audio58477.updatePlayPauseButtonsOf(activity, false);
		            Audio58477.startTicker(activity);
		            
		            // Clear the track title unless it already shows "no track".
		            String titleText = activity.statusText;
		            if (titleText != null && !titleText.equals(activity.getString(R.string.no_track))) {
			            activity.setTrackTitle("");
		            }
		            break;
	        	case Playing:
	        		Audio58477.logStateChange();
		            activity.updateSeekBar();
		            Audio58477.updatePlayPauseButtonsOf(activity, true);
		            Audio58477.startTicker(activity);
		            break;
	        	case Paused:
		            Audio58477.updatePlayPauseButtonsOf(activity, false);
		            Audio58477.stopTicker(activity);
		            break;
	        	default:
	        		break;
	        	}
	        	
	        	// Every state broadcast, whatever its state, makes the adapter rebind its rows.
	        	BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
	        	if (adapter != null) {
	        		adapter.notifyDataSetChanged();
	        	}
	        } else if ("com.prilezo.marathi.broadcast.POSITION_CHANGED".equals(action)) {
	            if (activity.seekBar != null) {
		            // A missing extra reads as 0; the same value sets the bar progress and,
		            // formatted by TimeFormatter, the time text.
		            int seekPosition = intent.getIntExtra("com.prilezo.marathi.extra.SEEK_POSITION", 0);
		            activity.seekBar.setProgress(seekPosition);
		            Audio58477.setCurrentTimeOf(activity, Audio58477.formatTime(seekPosition));
	            } else {
	            	Audio58477.logPositionChange();
	            }
	        } else if ("com.prilezo.marathi.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
	        	Audio58477.logTitleChange();
	            String titleText = intent.getStringExtra("com.prilezo.marathi.extra.NOW_PLAYING_TEXT");
	            // Empty or missing titles become no_track. A real title is blanked while the
	            // service is stopped, unless the screen already shows no_track.
	            if (titleText == null || titleText.length() == 0) {
	            	titleText = activity.getString(R.string.no_track);
	            } else if (activity.audioService != null && activity.audioService.getState() == PlaybackState.Stopped &&
	            		activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
	            	// Don't show the title text while stopped.
	            	titleText = "";
	            }
	            activity.setTrackTitle(titleText);
	        } else if ("com.prilezo.marathi.broadcast.TRACK_CHANGED".equals(action)) {
	        	// Do nothing
	        } else if ("com.prilezo.marathi.broadcast.ERROR".equals(action)) {
	            String errorMessage = intent.getStringExtra("com.prilezo.marathi.extra.ERROR_MESSAGE");
	            // A missing message leaves the title as it was.
	            if (errorMessage != null) {
		            activity.setTrackTitle(errorMessage);
	            }
	        }
        }
    }
}
