/*
 * Builds four static tables when the class initializes. They map the ordinals of PlayOrder,
 * PlaylistStatus, PlaybackState and RepeatMode to small case numbers counting from 1. Any slot not
 * listed, or whose constant is missing when the code runs, stays 0. For example,
 * SWITCH_MAP[PlayOrder.SEQUENTIAL.ordinal()] is 1 and
 * REPEAT_MODE_MAP[RepeatMode.ALL_TRACKS.ordinal()] is 3.
 */
package com.prilezo.marathi;

final class PlayOrderSwitchMap
{
    /**
     * Each array is sized by its enum's values(), so every ordinal of that enum is a valid index.
     */
    static final int SWITCH_MAP[] = new int[PlayOrder.values().length];
    static final int PLAYLIST_ERROR_MAP[];
    static final int PLAYER_STATE_MAP[];
    static final int REPEAT_MODE_MAP[];

    static 
    {
        try
        {
            SWITCH_MAP[PlayOrder.SEQUENTIAL.ordinal()] = 1;
        }
        catch (final NoSuchFieldError ex){}
        try
        {
            SWITCH_MAP[PlayOrder.SHUFFLE.ordinal()] = 2;
        }
        catch (final NoSuchFieldError ex){}
        PLAYLIST_ERROR_MAP = new int[PlaylistStatus.values().length];
        try
        {
            PLAYLIST_ERROR_MAP[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        }
        catch (final NoSuchFieldError ex){}
        try
        {
            PLAYLIST_ERROR_MAP[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        }
        catch (final NoSuchFieldError ex){}
        try
        {
            PLAYLIST_ERROR_MAP[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        }
        catch (final NoSuchFieldError ex){}
        PLAYER_STATE_MAP = new int[PlaybackState.values().length];
        try
        {
            PLAYER_STATE_MAP[PlaybackState.Preparing.ordinal()] = 1;
        }
        catch (final NoSuchFieldError ex){}
        try
        {
            PLAYER_STATE_MAP[PlaybackState.Stopped.ordinal()] = 2;
        }
        catch (final NoSuchFieldError ex){}
        try
        {
            PLAYER_STATE_MAP[PlaybackState.Playing.ordinal()] = 3;
        }
        catch (final NoSuchFieldError ex){}
        try
        {
            PLAYER_STATE_MAP[PlaybackState.Paused.ordinal()] = 4;
        }
        catch (final NoSuchFieldError ex){}
        REPEAT_MODE_MAP = new int[RepeatMode.values().length];
        try
        {
            REPEAT_MODE_MAP[RepeatMode.OFF.ordinal()] = 1;
        }
        catch (final NoSuchFieldError ex){}
        try
        {
            REPEAT_MODE_MAP[RepeatMode.ONE_TRACK.ordinal()] = 2;
        }
        catch (final NoSuchFieldError ex){}
        try
        {
            REPEAT_MODE_MAP[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        }
        catch (final NoSuchFieldError ex){}
    }
}
