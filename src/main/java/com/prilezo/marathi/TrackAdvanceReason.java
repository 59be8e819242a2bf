package com.prilezo.marathi;

/** Why a playlist moves to its next track. */
public enum TrackAdvanceReason {
	MANUAL
}
