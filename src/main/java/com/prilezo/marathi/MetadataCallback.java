package com.prilezo.marathi;

/**
 * Receives the tags MetadataTask or StreamTrackInfoTask read, or MediaMetadata.empty() when they could not.
 */
public interface MetadataCallback {
	void onMetadataReceived(MediaMetadata metadata);
}
