/*
 * Each array is indexed by an enum constant's ordinal and holds a 1-based case number for that
 * constant. Every slot not assigned below stays 0. Each array is sized with values().length, so
 * every ordinal of that enum is a valid index. Each assignment sits in its own try block: if a
 * constant is absent from the enum at run time, the NoSuchFieldError leaves only that slot at 0
 * and the rest still fill. For example, index SHUFFLE.ordinal() holds 2 and index
 * SEQUENTIAL.ordinal() holds 1. The table is filled once, when the class initialises.
 */
package com.prilezo.marathi;

/** Ordinal lookup tables used by switch statements over the player enums. */
final class ModeSwitchMap {
	/**
	 * Unlike the other three arrays, this one is created in its declaration rather than in the
	 * static block.
	 */
	static final int[] $SwitchMap$com$prilezo$marathi$ShuffleMode = new int[PlayOrder.values().length];
	static final int[] $SwitchMap$com$prilezo$marathi$PlaylistError;
	static final int[] $SwitchMap$com$prilezo$marathi$PlayerState;
	static final int[] $SwitchMap$com$prilezo$marathi$RepeatMode;

	static {
		try {
			$SwitchMap$com$prilezo$marathi$ShuffleMode[PlayOrder.SEQUENTIAL.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$prilezo$marathi$ShuffleMode[PlayOrder.SHUFFLE.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		// Three PlaylistStatus constants get cases 1 to 3. Any other status stays 0, which matches
		// no listed case.
		$SwitchMap$com$prilezo$marathi$PlaylistError = new int[PlaylistStatus.values().length];
		try {
			$SwitchMap$com$prilezo$marathi$PlaylistError[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$prilezo$marathi$PlaylistError[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$prilezo$marathi$PlaylistError[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
		// Preparing, Stopped, Playing and Paused map to 1 through 4, in that order.
		$SwitchMap$com$prilezo$marathi$PlayerState = new int[PlaybackState.values().length];
		try {
			$SwitchMap$com$prilezo$marathi$PlayerState[PlaybackState.Preparing.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$prilezo$marathi$PlayerState[PlaybackState.Stopped.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$prilezo$marathi$PlayerState[PlaybackState.Playing.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$prilezo$marathi$PlayerState[PlaybackState.Paused.ordinal()] = 4;
		} catch (NoSuchFieldError e) {}
		// OFF, ONE_TRACK and ALL_TRACKS map to 1, 2 and 3.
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
