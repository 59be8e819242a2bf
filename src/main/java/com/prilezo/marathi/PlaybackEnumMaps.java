/*
 * Builds four lookup tables that turn an enum constant's ordinal into a small case number, one
 * each for PlayOrder, PlaylistStatus, PlaybackState and RepeatMode. Each table is sized from its
 * enum's values().length and filled once in the static initializer, so callers can index by
 * ordinal() and branch on the number. Numbers start at 1 in the order listed, and any slot never
 * assigned reads 0.
 */
package com.prilezo.marathi;

final class PlaybackEnumMaps {
    static final int[] $SwitchMap$com$prilezo$marathi$PlayOrder = new int[PlayOrder.values().length];
    static final int[] $SwitchMap$com$prilezo$marathi$PlaylistError;
    static final int[] $SwitchMap$com$prilezo$marathi$PlaybackState;
    static final int[] $SwitchMap$com$prilezo$marathi$RepeatMode;

    static {
        // Each assignment is wrapped on its own, so a constant missing at run time, which raises
        // NoSuchFieldError, leaves only its own slot at 0 and the rest still fill.
        try {
            $SwitchMap$com$prilezo$marathi$PlayOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$prilezo$marathi$PlayOrder[PlayOrder.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        // Slots follow ordinals, not the listed order: if ERROR_LOADING had ordinal 0, slot 0
        // would hold 2.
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
