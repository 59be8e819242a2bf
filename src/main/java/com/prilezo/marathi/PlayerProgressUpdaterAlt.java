/*
 * Copies the service's position to the seek bar and time label, and reposts the activity's
 * progressUpdater each second only while playing, so the loop ends when playback stops.
 */
package com.prilezo.marathi;

final class PlayerProgressUpdaterAlt implements Runnable {
	final Audio58482 activity;

    PlayerProgressUpdaterAlt(final Audio58482 act) {
    	this.activity = act; 
    }

    @Override
    public final void run() {
    	if (activity.audioService != null) {
    		if (activity.seekBar != null) {
	    		int pos = activity.audioService.getPosition();
	    		// For -1 the bar still receives -1, but the label shows "0:00".
	    		if (pos != -1) {
	    			activity.seekBar.setProgress(pos);
	    			activity.setCurrentTime(Audio58482.formatTime(pos));
	    		} else {
	    			activity.seekBar.setProgress(pos);
		    		activity.setCurrentTime("0:00");
				}
	    		if (activity.audioService.isPlaying()) {
	    			activity.seekBar.postDelayed(activity.progressUpdater, 1000);
	    		}
    		} else
    			Audio58482.logPositionChange();
    	}
    }
}
