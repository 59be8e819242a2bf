package com.prilezo.marathi;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/***
 * A service for handling loading, saving, and expanding playlists.
 * 
 *
 */
public class Audio58485_PlaylistManager extends IntentService
{

	// name of the preferences the status is written to
	private static final String PREFERENCES_NAME = "com.prilezo.marathi.Audio58485.PlaylistManager";

	// Intent extras
	public static final String EXTRA_FILENAME = "com.prilezo.marathi.PlaylistManager.extra.FILENAME";
	/**
	 * Extra keys carry no class-specific part, unlike the actions and broadcasts below, so both
	 * playlist manager services read the same extras.
	 */
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.prilezo.marathi.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_FILES_RES_ID = "com.prilezo.marathi.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = "com.prilezo.marathi.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.prilezo.marathi.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.prilezo.marathi.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_STATUS = "com.prilezo.marathi.PlaylistManager.extra.STATUS";
	public static final String EXTRA_PLAYLIST_ID = "com.prilezo.marathi.PlaylistManager.extra.PLAYLIST_ID";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.prilezo.marathi.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	// Intent actions
	public static final String ACTION_LOAD = "com.prilezo.marathi.Audio58485.PlaylistManager.action.LOAD";
	/**
	 * Actions and broadcasts include this class's own prefix, so callers and receivers must use
	 * this class's constants.
	 */
	public static final String ACTION_SAVE = "com.prilezo.marathi.Audio58485.PlaylistManager.action.SAVE";
	public static final String ACTION_EXPAND = "com.prilezo.marathi.Audio58485.PlaylistManager.action.EXPAND";
	public static final String ACTION_CANCEL = "com.prilezo.marathi.Audio58485.PlaylistManager.action.CANCEL";

	// Intent broadcasts
	public static final String BROADCAST_PLAYLIST_LOADED = "com.prilezo.marathi.Audio58485.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.prilezo.marathi.Audio58485.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_SAVED = "com.prilezo.marathi.Audio58485.PlaylistManager.broadcast.PLAYLIST_SAVED";
	public static final String BROADCAST_PLAYLIST_EXPANDED = "com.prilezo.marathi.Audio58485.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_ERROR = "com.prilezo.marathi.Audio58485.PlaylistManager.broadcast.ERROR";

	// the current playlist
	private static Playlist currentPlaylist;

	// playlist and status tracking
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * These fields are written by onStartCommand on the main thread while onHandleIntent runs on
	 * the worker thread, hence volatile.
	 */
	private volatile PlaylistStore playlistFile;
	private volatile PlaylistExpander expander;
	private volatile boolean cancelled;


	/***
	 * Gets the current playlist
	 * 
	 */
	static Playlist getPlaylist()
	{
		// Static, so the playlist outlives this service instance and is shared by every instance
		// of this class.
		return currentPlaylist;
	}


	/***
	 * Loads a playlist
	 * 
	 * Status output: STATUS_NOT_FOUND STATUS_ERROR_LOADING STATUS_STALE (if specified) STATUS_FRESH
	 * 
	 * @param filename the filename of the playlist file to load
	 * @param maxAgeMillisecs if a number >0 then only returns a playlist if the file is not older
	 * than current timestamp minus maxAgeMillisecs
	 * @return the loaded playlist, or null if it could not be used
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs)
	{
		// get the playlist from storage
		Playlist loadedPlaylist = null;
		playlistFile = new PlaylistStore();
		if(playlistFile != null)
		{
			try
			{
				// Taken before reading, so age counts from the start of the read. Example: a file
				// stamped 1000, read from 86401500, has age 86400500, over the default limit
				// 86400000, so it is stale.
				long timestamp = System.currentTimeMillis();
				// If the read ends cancelled without throwing, no status is set here and the caller
				// sees the one already set, normally LOADING; a failed read sets ERROR_LOADING.
				playlistFile.load(this, filename);

				// only use the playlist if it's not cancelled or in error
				if(!playlistFile.isCancelled() && !playlistFile.isFailed())
				{
					// A negative age means the file claims a future time; with a limit in force
					// that also counts as stale.
					long age = timestamp - playlistFile.timestamp;
					// if maxAgeMillisecs is specified then only use file if younger
					// if maxAgeMillisecs isn't specified then proceed immediately
					if(maxAgeMillisecs > 0 && (age < 0 || age > maxAgeMillisecs))
					{
						// The playlist is not converted, so null is returned and the caller
						// broadcasts NOT_LOADED with status STALE.
						setStatus(PlaylistStatus.STALE);
					}
					else
					{
						loadedPlaylist = playlistFile.toPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
				else if(playlistFile.isFailed())
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			}
			catch(FileNotFoundException e)
			{
				// Must stay ahead of the IOException catch: it is a subclass, and reversing the
				// order would not compile.
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch(IOException e)
			{
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return loadedPlaylist;
	}


	/***
	 * Sets the current playlist
	 * 
	 * @param s the new current playlist
	 */
	static void setPlaylist(Playlist s)
	{
		currentPlaylist = s;
	}


	/***
	 * Saves a playlist
	 * 
	 * Status output: STATUS_SAVING STATUS_ERROR_SAVING STATUS_SAVED
	 * 
	 * Broadcast: BROADCAST_PLAYLIST_SAVED BROADCAST_ERROR
	 * 
	 * @param p the playlist to save
	 * @param filename the filename of the playlist file to save
	 */
	private void savePlaylist(Playlist p, String filename)
	{
		// A null playlist, or a null or empty filename, skips the write and ends in ERROR_SAVING
		// below.
		if(p != null && filename != null && !"".equals(filename))
		{
			setStatus(PlaylistStatus.SAVING);

			// save the playlist
			playlistFile = new PlaylistStore(p);
			if(playlistFile == null) return;
			try
			{
				playlistFile.save(this, filename);
				// SAVED is set only once save returns; an IOException falls through to the
				// error path.
				setStatus(PlaylistStatus.SAVED);

				// broadcast a result
				Intent i = new Intent();
				i.setAction(BROADCAST_PLAYLIST_SAVED);
				i.addCategory(Intent.CATEGORY_DEFAULT);
				i.putExtra(EXTRA_FILENAME, filename);
				sendBroadcast(i);

				// exit
				return;
			}
			catch(IOException e)
			{
				e.printStackTrace();
			}
		}

		// if we've got here then something didn't go right
		// an error has occoured
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}


	/***
	 * Writes the status to a preference
	 * 
	 * @param status the new status
	 */
	private void setStatus(PlaylistStatus status)
	{
		this.status = status;

		// log the status for queries from other threads
		SharedPreferences preferences = getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
		if(preferences != null)
		{
			SharedPreferences.Editor editor = preferences.edit();
			if(editor != null)
			{
				editor.putString("STATUS", status.name());
				// commit writes synchronously, so readStatus on another thread sees the value once
				// this returns.
				editor.commit();
			}
		}
	}


	/***
	 * Broadcasts an error message
	 * 
	 * Broadcast: BROADCAST_ERROR
	 * 
	 * @param filename the playlist file name, or null
	 * @param playlistId the playlist id, or null
	 */
	private void broadcastError(String filename, String playlistId)
	{
		Intent i = new Intent();
		i.setAction(BROADCAST_ERROR);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		// Reports the last status set, so callers must call setStatus before this.
		i.putExtra(EXTRA_STATUS, status.name());
		if(filename != null) i.putExtra(EXTRA_FILENAME, filename);
		if(playlistId != null) i.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		sendBroadcast(i);
	}


	/***
	 * Returns true if the playlist for the given context is expanding
	 * 
	 * @param context the context whose preferences hold the status
	 * @return true if expanding, false otherwise
	 */
	static boolean isExpanding(ContextWrapper context)
	{
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}


	/***
	 * Returns true if the current playlist is loading or expanding for the given context
	 * 
	 * Checks last recorded status
	 * 
	 * @param context the context whose preferences hold the status
	 * @return true if loading or expanding, false otherwise
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context)
	{
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}


	/***
	 * Returns true if the current playlist is saving or expanding for the given context
	 * 
	 * Checks last recorded status
	 * 
	 * @param context the context whose preferences hold the status
	 * @return true if saving or expanding, false otherwise
	 */
	static boolean isSavingOrExpanding(ContextWrapper context)
	{
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}


	/***
	 * Returns the last playlist status for the given context
	 * 
	 * @param context the context whose preferences hold the status
	 * @return the last recorded status, or UNKNOWN if none was recorded
	 */
	private static PlaylistStatus readStatus(ContextWrapper context)
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		// Each manager class has its own preferences name, so this reflects only this class's
		// status.
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
		if(preferences != null && preferences.contains("STATUS"))
		{
			// The stored string is the enum constant name; renaming a constant makes valueOf throw
			// IllegalArgumentException for a value stored earlier.
			status = PlaylistStatus.valueOf(preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}


	/***
	 * Constructor
	 * 
	 */
	public Audio58485_PlaylistManager()
	{
		super("Audio58485_PlaylistManager");
	}


	@Override
	public void onCreate()
	{
		super.onCreate();
		return;
	}


	@Override
	public void onDestroy()
	{
		// signal cancellation for any loading or saving tasks
		if(status != PlaylistStatus.SAVING)
		{
			// Skipped while saving so a write in progress runs to completion.
			if(playlistFile != null && (playlistFile.isPending() || playlistFile.isRunning()))
				playlistFile.state = TaskState.CANCELLED;
		}

		// we don't cancel saving tasks, wait for them to finish

		// signal cancellation of any expanding tasks
		if(expander != null && (expander.isPending() || expander.isRunning()))
			expander.cancel();

		// call this last
		super.onDestroy();

		return;
	}


	/***
	 * Does the work.
	 * 
	 */
	@Override
	protected void onHandleIntent(Intent intent)
	{
		// do nothing if the intent is omitted
		if(intent == null) return;

		String action = intent.getAction();

		// Load
		if(ACTION_LOAD.equals(action))
		{
			setStatus(PlaylistStatus.LOADING);

			// Extract parameters; the maximum age defaults to one day
			final String filename = intent.getStringExtra(EXTRA_FILENAME);
			// 86400000 ms is 24 * 60 * 60 * 1000. A zero or negative value turns the age check off
			// in loadPlaylist.
			final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);

			if(filename != null && !"".equals(filename))
			{
				// Load the playlist
				Playlist loadedPlaylist = loadPlaylist(filename, maxAgeMillisecs);

				// broadcast the result
				// only load if it's not cancelled or in error
				if(!cancelled && (playlistFile == null || !playlistFile.isCancelled())
						&& (expander == null || !expander.isCancelled()))
				{
					if(loadedPlaylist != null)
					{
						if(loadedPlaylist != null)
						{
							Intent i = new Intent();
							i.setAction(BROADCAST_PLAYLIST_LOADED);
							i.addCategory(Intent.CATEGORY_DEFAULT);
							// Replaced before the broadcast so receivers calling getPlaylist see
							// the new playlist.
							currentPlaylist = loadedPlaylist;
							i.putExtra(EXTRA_FILENAME, filename);
							sendBroadcast(i);
						}
					}
					else
					{
						Intent i = new Intent();
						i.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						i.addCategory(Intent.CATEGORY_DEFAULT);
						// Carries whatever loadPlaylist left: NOT_FOUND, ERROR_LOADING or STALE.
						i.putExtra(EXTRA_STATUS, status.name());
						i.putExtra(EXTRA_FILENAME, filename);
						sendBroadcast(i);
					}
				}
				else
				{
					// playlist was cancelled
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
				}
			}
			else
			{
				// an error has occoured
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);
			}
		}

		// Expand
		else if(ACTION_EXPAND.equals(action))
		{
			setStatus(PlaylistStatus.EXPANDING);

			Playlist partlyExpandedPlaylist = currentPlaylist;

			// nothing to do if the playlist isn't loaded
			if(partlyExpandedPlaylist != null)
			{
				// extract parameters
				final String playlistId = partlyExpandedPlaylist.getId();
				final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				// A missing filename is null, which passes the empty check; savePlaylist then
				// rejects it and broadcasts ERROR_SAVING.
				final String saveLocation = intent.getStringExtra(EXTRA_FILENAME);

				// do we save after expanding
				final boolean saveAfterExpanding = (!"".equals(saveLocation) &&
						intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));

				// Expand the playlist
				Playlist expandedPlaylist = null;

				// only expand if it's not been cancelled
				if(!cancelled)
				{
					if(partlyExpandedPlaylist != null)
					{
						Resources resources = getResources();
						if(resources != null)
						{
							// Stored in the field before building so onStartCommand and onDestroy
							// can cancel it during the build.
							expander = new PlaylistExpander(partlyExpandedPlaylist.getId(),
									partlyExpandedPlaylist.getTitle());

							if(expander != null)
							{
								// All four resource ids must be supplied; an id of 0, the default
								// when the extra is missing, makes getStringArray throw
								// Resources.NotFoundException.
								String[] files = resources.getStringArray(filesResId);
								String[] titles = resources.getStringArray(titlesResId);
								String[] descriptions = resources.getStringArray(descriptionsResId);
								String[] trackTypes = resources.getStringArray(trackTypesResId);

								expandedPlaylist = expander.
										setTracks(partlyExpandedPlaylist.getTracks()).
										setPlayOrder(partlyExpandedPlaylist.getPlayOrder()).
										setDescription(partlyExpandedPlaylist.getDescription()).
										setRepeatMode(partlyExpandedPlaylist.getRepeatMode()).
										addTracks(files, titles, descriptions, trackTypes).build();
							}
						}
					}
				}
				else
				{
					// expanding was cancelled
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, partlyExpandedPlaylist.getId());
				}

				// broadcast the result
				// only expand if it's not cancelled or in error
				if(status != PlaylistStatus.CANCELLED_EXPANDING && expander != null && expander.isCancelled())
				{
					// expander was cancelled
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
				}
				else if(status != PlaylistStatus.CANCELLED_EXPANDING)
				{
					if(expandedPlaylist != null)
					{
						// EXPANDED is broadcast first; a requested save then moves the status on
						// to SAVING and then SAVED or ERROR_SAVING.
						setStatus(PlaylistStatus.EXPANDED);
						if(expandedPlaylist != null)
						{
							Intent i = new Intent();
							i.setAction(BROADCAST_PLAYLIST_EXPANDED);
							i.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = expandedPlaylist;
							i.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.getId());
							sendBroadcast(i);
						}

						// save if requested
						if(saveAfterExpanding) savePlaylist(expandedPlaylist, saveLocation);
					}
					else
					{
						// an error has occoured
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				}
			}
			else
			{
				// an error has occoured
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
			}
		}

		// Save
		else if(ACTION_SAVE.equals(action))
		{
			// savePlaylist sets SAVING again; with no current playlist or filename it ends in
			// ERROR_SAVING.
			setStatus(PlaylistStatus.SAVING);
			savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
		}

		// Cancel
		// we don't do anything here for cancel
		else if(ACTION_CANCEL.equals(action))
		{
			// cancellation code is in onStartCommand()
		}

		return;
	}


	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if(intent != null)
		{
			String action = intent.getAction();
			if(ACTION_CANCEL.equals(action))
			{
				// note that this is run on the main thread
				// signal cancellation for any loading or expanding tasks
				cancelled = true;
				// As in onDestroy, a store that is saving is left to finish.
				if(playlistFile != null && status != PlaylistStatus.SAVING) playlistFile.state = TaskState.CANCELLED;
				if(expander != null) expander.cancel();
				// Once the service is destroyed, intents still queued behind the running one are
				// not handled.
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

}
