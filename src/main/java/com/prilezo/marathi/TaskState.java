package com.prilezo.marathi;

/** State of a PlaylistStore or PlaylistExpander job; CANCELLED may be set from another thread. */
public enum TaskState {
	PENDING,
	RUNNING,
	FINISHED,
	CANCELLED,
	FAILED
}
