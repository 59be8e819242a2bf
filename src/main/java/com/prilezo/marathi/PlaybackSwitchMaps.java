/*
 * Builds, once at class load, four int tables indexed by enum ordinal. Each listed constant of
 * PlayOrder, PlaylistStatus, PlaybackState and RepeatMode gets a case number starting at 1. For
 * example, playbackStateMap[PlaybackState.Paused.ordinal()] is 4.
 */
package com.prilezo.marathi;

// Lookup tables mapping enum ordinals to switch case indices.
final class PlaybackSwitchMaps
{
	static final int[] shuffleModeMap = new int[PlayOrder.values().length];
	static final int[] playlistStatusMap;
	static final int[] playbackStateMap;
	static final int[] repeatModeMap;

	/**
	 * Each table is sized to its enum's current constant count, so ordinals never index out of
	 * range, and constants not listed keep 0.
	 */
	static
	{
		// Each assignment has its own catch, so a constant missing at run time only leaves that
		// slot at 0 rather than failing class loading.
		try
		{
			shuffleModeMap[PlayOrder.SEQUENTIAL.ordinal()] = 1;
		}
		catch(NoSuchFieldError e)
		{
		}
		try
		{
			shuffleModeMap[PlayOrder.SHUFFLE.ordinal()] = 2;
		}
		catch(NoSuchFieldError e)
		{
		}
		playlistStatusMap = new int[PlaylistStatus.values().length];
		try
		{
			playlistStatusMap[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
		}
		catch(NoSuchFieldError e)
		{
		}
		try
		{
			playlistStatusMap[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
		}
		catch(NoSuchFieldError e)
		{
		}
		try
		{
			playlistStatusMap[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
		}
		catch(NoSuchFieldError e)
		{
		}
		playbackStateMap = new int[PlaybackState.values().length];
		try
		{
			playbackStateMap[PlaybackState.Preparing.ordinal()] = 1;
		}
		catch(NoSuchFieldError e)
		{
		}
		try
		{
			playbackStateMap[PlaybackState.Stopped.ordinal()] = 2;
		}
		catch(NoSuchFieldError e)
		{
		}
		try
		{
			playbackStateMap[PlaybackState.Playing.ordinal()] = 3;
		}
		catch(NoSuchFieldError e)
		{
		}
		try
		{
			playbackStateMap[PlaybackState.Paused.ordinal()] = 4;
		}
		catch(NoSuchFieldError e)
		{
		}
		repeatModeMap = new int[RepeatMode.values().length];
		try
		{
			repeatModeMap[RepeatMode.OFF.ordinal()] = 1;
		}
		catch(NoSuchFieldError e)
		{
		}
		try
		{
			repeatModeMap[RepeatMode.ONE_TRACK.ordinal()] = 2;
		}
		catch(NoSuchFieldError e)
		{
		}
		try
		{
			repeatModeMap[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		}
		catch(NoSuchFieldError e)
		{
		}
	}
}
