/*
 * Maps each listed enum constant's ordinal to a 1-based case number, so a switch can index these
 * arrays. Constants that are not listed stay 0. Each assignment sits in its own try, so a missing
 * constant (NoSuchFieldError) leaves only that entry unset instead of failing class
 * initialization.
 */
package com.prilezo.marathi;

// Ordinal lookup tables used by switch statements over these enums.
final class EnumSwitchMaps
{
	/**
	 * Each array is sized by values().length, so every ordinal of its enum is a valid index.
	 */
	static final int[] shuffleModeMap = new int[PlayOrder.values().length];
	static final int[] playlistErrorMap;
	static final int[] playbackStateMap;
	static final int[] repeatModeMap;
	
	static
	{
		try
		{
			shuffleModeMap[PlayOrder.SEQUENTIAL.ordinal()] = 1;
		}
		catch(NoSuchFieldError error)
		{
		}
		try
		{
			shuffleModeMap[PlayOrder.SHUFFLE.ordinal()] = 2;
		}
		catch(NoSuchFieldError error)
		{
		}
		
		// Example: PlaylistStatus.ERROR_EXPANDING maps to case 3 whatever its ordinal is, and a
		// status not listed here maps to 0.
		playlistErrorMap = new int[PlaylistStatus.values().length];
		try
		{
			playlistErrorMap[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
		}
		catch(NoSuchFieldError error)
		{
		}
		try
		{
			playlistErrorMap[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
		}
		catch(NoSuchFieldError error)
		{
		}
		try
		{
			playlistErrorMap[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
		}
		catch(NoSuchFieldError error)
		{
		}
		
		playbackStateMap = new int[PlaybackState.values().length];
		try
		{
			playbackStateMap[PlaybackState.Preparing.ordinal()] = 1;
		}
		catch(NoSuchFieldError error)
		{
		}
		try
		{
			playbackStateMap[PlaybackState.Stopped.ordinal()] = 2;
		}
		catch(NoSuchFieldError error)
		{
		}
		try
		{
			playbackStateMap[PlaybackState.Playing.ordinal()] = 3;
		}
		catch(NoSuchFieldError error)
		{
		}
		try
		{
			playbackStateMap[PlaybackState.Paused.ordinal()] = 4;
		}
		catch(NoSuchFieldError error)
		{
		}
		
		repeatModeMap = new int[RepeatMode.values().length];
		try
		{
			repeatModeMap[RepeatMode.OFF.ordinal()] = 1;
		}
		catch(NoSuchFieldError error)
		{
		}
		try
		{
			repeatModeMap[RepeatMode.ONE_TRACK.ordinal()] = 2;
		}
		catch(NoSuchFieldError error)
		{
		}
		try
		{
			repeatModeMap[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		}
		catch(NoSuchFieldError error)
		{
		}
	}
}
