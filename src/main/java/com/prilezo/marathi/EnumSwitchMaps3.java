/*
 * Each array is indexed by an enum constant's ordinal and holds the case number 1, 2, 3 and so on
 * given to that constant; any ordinal never assigned stays 0. The static initializer fills all
 * four arrays once, when the class is first used.
 */
package com.prilezo.marathi;

/**
 * Maps enum constants to the case numbers used by {@code switch}
 * statements over these enums.
 */
final class EnumSwitchMaps3 {
	/**
	 * Sized from values() so every ordinal has a slot; SEQUENTIAL maps to 1 and SHUFFLE to 2.
	 */
	static final int[] $SwitchMap$com$prilezo$marathi$PlayOrder = new int[PlayOrder.values().length];
	static final int[] $SwitchMap$com$prilezo$marathi$PlaylistResult;
	static final int[] $SwitchMap$com$prilezo$marathi$PlaybackState;
	static final int[] $SwitchMap$com$prilezo$marathi$RepeatMode;

	static {
		// A constant missing at run time throws NoSuchFieldError; catching it leaves that slot 0
		// and still lets the other entries be filled.
		try {
			$SwitchMap$com$prilezo$marathi$PlayOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$prilezo$marathi$PlayOrder[PlayOrder.SHUFFLE.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		// This array is sized and indexed by PlaylistStatus; for example, ERROR_LOADING's ordinal
		// maps to 2.
		$SwitchMap$com$prilezo$marathi$PlaylistResult = new int[PlaylistStatus.values().length];
		try {
			$SwitchMap$com$prilezo$marathi$PlaylistResult[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$prilezo$marathi$PlaylistResult[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$prilezo$marathi$PlaylistResult[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
		$SwitchMap$com$prilezo$marathi$PlaybackState = new int[PlaybackState.values().length];
		try {
			$SwitchMap$com$prilezo$marathi$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$prilezo$marathi$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$prilezo$marathi$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$prilezo$marathi$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
		} catch (NoSuchFieldError e) {}
		$SwitchMap$com$prilezo$marathi$RepeatMode = new int[RepeatMode.values().length];
		try {
			$SwitchMap$com$prilezo$marathi$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$prilezo$marathi$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$prilezo$marathi$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
	}
}
