package com.prilezo.marathi;

/**
 * Receives what RemoteTrackInfoTask read from a station, or StreamInfo.empty() when it could not.
 */
public interface StreamInfoCallback2 {
	void onStreamInfoReceived(StreamInfo streamInfo);
}
