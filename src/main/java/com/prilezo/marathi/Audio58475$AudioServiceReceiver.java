/*
 * Updates the Audio58475 playback controls from AudioService broadcasts, but only while the
 * service holds that activity's playlist, as isPlaylistPlaying reports; broadcasts about another
 * screen's list are dropped. STATE_CHANGED maps each PlaybackState to button, seek bar, title and
 * ticker changes and then redraws the list; POSITION_CHANGED moves the seek bar and current time;
 * NOW_PLAYING_TEXT_CHANGED and ERROR set the title text. The activity creates it with itself in
 * onStart, registers it there and unregisters it in onStop.
 */
package com.prilezo.marathi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio58475$AudioServiceReceiver extends BroadcastReceiver {
    final Audio58475 activity;

    /**
     * The activity is fixed at construction, so every broadcast acts on the screen that registered
     * this receiver.
     */
    public Audio58475$AudioServiceReceiver(Audio58475 audio58475) {
        activity = audio58475;      
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        
        // isPlaylistPlaying is true only with a non-null audioService that holds this activity's
        // playlist, so every branch below acts on this screen's own list.
        if (this.activity.isPlaylistPlaying()) {
            if ("com.prilezo.marathi.broadcast.STATE_CHANGED".equals(action)) {
            	String stateVal = intent.getStringExtra("com.prilezo.marathi.extra.STATE");
            	intent.getIntExtra("com.prilezo.marathi.extra.PLAYER_TYPE", 0);
            	
                // The STATE extra must hold the exact name of a PlaybackState constant;
                // Enum.valueOf throws for any other string, including null.
                PlaybackState state = PlaybackState.valueOf(stateVal);
                
                switch (state) {
                	case Stopped:
                	    // Reset progress and current time
                	    Audio58475.resetSeekBar(this.activity);
                	    
                		// Stopped
                		Audio58475.updatePlayPauseButtonsOf(this.activity, false);

                		// startTicker stops the blinking timer and forces the current time
                		// visible, so a stop that follows a pause never leaves the time hidden
                		// mid-blink.
                		Audio58475.startTicker(this.activity);
                	   
                	    // Clear the now playing title text.
                	    if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                		    this.activity.setTrackTitle("");
                	    }                    		   
                	    break;
                	case Playing:                   			   
                	    Audio58475.logStateChange();

                	    // Refresh the seek bar
        				this.activity.refreshSeekBar();
        				
        				// refreshSeekBar re-reads duration and position from the service and,
        				// while it is playing, schedules the once-a-second progress update before
        				// the buttons switch to pause.
        				Audio58475.updatePlayPauseButtonsOf(this.activity, true);

        				Audio58475.startTicker(this.activity);
                		break;
                	case Preparing:
            	        // Get latest stream title
            	        if (this.activity.audioService != null) {
            	            this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
					    }
					    
					    Audio58475.updatePlayPauseButtonsOf(this.activity, true);
						
						Audio58475.startTicker(this.activity);
						
		                // Update seek bar
		                if (this.activity.seekBar != null) {
		                	// Preparing starts from zero: the bar goes to 0 and the time to 0:00
		                	// until the first POSITION_CHANGED arrives.
		                	this.activity.seekBar.setProgress(0);
		                }
		                
		                // Update current time
		                Audio58475.setCurrentTimeOf(this.activity, "0:00");
                		break;
            		case Paused:
            			Audio58475.updatePlayPauseButtonsOf(this.activity, false);

            			// stopTicker starts the timer that blinks the current time while paused.
            			Audio58475.stopTicker(this.activity);
                		break;
            		default:
            			break;
                }
            	
            	// Refresh view
            	BaseAdapter adapter = (BaseAdapter)this.activity.getListAdapter();
            	
            	// Rows are redrawn after every state change, so the list shows the new playback
            	// state of the current track.
            	if (adapter != null) {
                	adapter.notifyDataSetChanged();
            	}
            }
            else if ("com.prilezo.marathi.broadcast.POSITION_CHANGED".equals(action)) {
                if (this.activity.seekBar != null) {
                	// The position uses the same units as the seek bar maximum, which
                	// refreshSeekBar takes from getDuration; a missing extra reads as 0.
                	int seekPosition = intent.getIntExtra("com.prilezo.marathi.extra.SEEK_POSITION", 0);
                	
                	// Update seek bar
                	this.activity.seekBar.setProgress(seekPosition);
                	
                	// Update current time
                	Audio58475.setCurrentTimeOf(this.activity, Audio58475.formatTime(seekPosition));
                }
                else {
                	Audio58475.logPositionChange();
                }
            }
            else if ("com.prilezo.marathi.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                Audio58475.logTitleChange();

                String text = intent.getStringExtra("com.prilezo.marathi.extra.NOW_PLAYING_TEXT");

                // Non-empty text is shown unless the service is stopped and a real title is on
                // screen, in which case the title is blanked; null or empty text becomes the
                // no_track string. Example: text "X" while stopped with title "Y" showing sets an
                // empty title, and text "" sets no_track.
                if (text != null && text.length() != 0) {
                	// Keep the title cleared while stopped
                	if (this.activity.audioService != null && this.activity.audioService.getState() == PlaybackState.Stopped
                			&& this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                		text = "";
                	}
                } else {
                	text = this.activity.getString(R.string.no_track);
                }
                
                this.activity.setTrackTitle(text);
            }           
            else if ("com.prilezo.marathi.broadcast.TRACK_CHANGED".equals(action)) {
			   // Track changed
			}
            else if ("com.prilezo.marathi.broadcast.ERROR".equals(action)) {
            	String error = intent.getStringExtra("com.prilezo.marathi.extra.ERROR_MESSAGE");
            	
            	// A null error message leaves the current title unchanged.
            	if (error != null) {
                    this.activity.setTrackTitle(error);
            	}
            }
        }
    }
}
