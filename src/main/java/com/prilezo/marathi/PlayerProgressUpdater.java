/*
 * Sets the seek bar and time label to the service's position and reposts the activity's
 * progressUpdater every second while playing, so the loop ends once playback stops.
 */
package com.prilezo.marathi;

final class PlayerProgressUpdater implements Runnable {
	final Audio58481 activity;

    PlayerProgressUpdater(final Audio58481 act) {
    	this.activity = act; 
    }

    @Override
    public final void run() {
    	if (activity.audioService != null) {
    		if (activity.seekBar != null) {
	    		int pos = activity.audioService.getPosition();
	    		// A position of -1 still goes to the bar, but the label reads "0:00".
	    		if (pos != -1) {
	    			activity.seekBar.setProgress(pos);
	    			activity.setCurrentTime(Audio58481.formatTime(pos));
	    		} else {
	    			activity.seekBar.setProgress(pos);
		    		activity.setCurrentTime("0:00");
				}
	    		if (activity.audioService.isPlaying()) {
	    			activity.seekBar.postDelayed(activity.progressUpdater, 1000);
	    		}
    		} else
    			Audio58481.logPositionChange();
    	}
    }
}
