package com.prilezo.marathi;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * A wrapper service to wrap calls to lengthy operations that could cause the main
 * activity to hang.
 */
public class Audio58486_PlaylistManager extends IntentService
{
	/** Cache to store and retrieve the current playlist to file */
	private volatile PlaylistStore cache;

	/** Expander for the current playlist */
	private volatile PlaylistExpander expander;

	/** Whether the current task has been cancelled */
	private volatile boolean cancelled;

	/** Current status of the playlist manager */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	/** The current playlist */
	private static Playlist currentPlaylist = null;
	
	/**
	 * Constructs a new playlist manager service.
	 */
	public Audio58486_PlaylistManager()
	{
		// The name passed to IntentService labels its single worker thread. Every action except
		// CANCEL runs there one intent at a time, so this instance has at most one load, expand or
		// save in progress.
		super("Audio58486_PlaylistManager");
		
		return;
	}

	/**
	 * Gets the current playlist
	 * 
	 * @return the current playlist
	 */
	static Playlist getCurrentPlaylist()
	{
		// currentPlaylist is static, so it outlives any one instance of the service and is shared
		// by every caller in the process.
		return currentPlaylist;
	}
	
	/**
	 * Loads the playlist from the cache.
	 * 
	 * @param filename Filename to load from.
	 * @param maxAge Maximum age for the cache file (in milliseconds)
	 * 
	 * @return The loaded playlist if file exists and not to old, <code>null</code> otherwise. 
	 */
	private Playlist loadPlaylist(String filename, long maxAge)
	{
		// Stays null for a missing, stale, cancelled or failed file. A cancelled or failed load
		// sets ERROR_LOADING, and the caller then marks a cancelled one CANCELLED_LOADING.
		Playlist playlist = null;

		cache = new PlaylistStore();

		if (cache != null)
		{
			try
			{
				// The clock is read before the load, so time spent reading the file does not add
				// to its age.
				long workingTime = System.currentTimeMillis();
				
				cache.load(this, filename);

				if (cache.isCancelled() || cache.isFailed())
				{
					updateStatus(PlaylistStatus.ERROR_LOADING);
				}
				else
				{
					// Example: with the default maxAge of 86,400,000 ms and a file last modified
					// 25 hours earlier, elapsedTime is 90,000,000 and the cache is STALE. A
					// timestamp in the future gives a negative value and is also STALE.
					long elapsedTime = workingTime - cache.timestamp;

					// If a max age has been specified (i.e.
					// maxAge > 0) and the cache's
					// timestamp is outside our max age from the
					// current time
					if (maxAge > 0 && (elapsedTime < 0 || elapsedTime > maxAge))
					{
						updateStatus(PlaylistStatus.STALE);
					}
					else
					{
						playlist = cache.toPlaylist(this);

						updateStatus(PlaylistStatus.FRESH);
					}
				}
			}
			catch (FileNotFoundException fe)
			{
				updateStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException ie)
			{
				ie.printStackTrace();

				updateStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return playlist;
	}

	/**
	 * Sets the current playlist
	 * 
	 * @param playlist The current playlist
	 */
	static void setCurrentPlaylist(Playlist playlist)
	{
		currentPlaylist = playlist;
		
		return;
	}
	
	/**
	 * Saves the playlist to the cache.
	 * 
	 * @param playlist The playlist to save
	 * @param filename Filename to save to
	 */
	private void savePlaylist(Playlist playlist, String filename)
	{
		boolean savedSuccessfully = false;
		
		if (playlist != null && filename != null && !"".equals(filename))
		{
			// SAVING is persisted before the write starts, so onDestroy leaves this store
			// uncancelled.
			updateStatus(PlaylistStatus.SAVING);
			
			cache = new PlaylistStore(playlist);
	
			if (cache != null)
			{
				try
				{
					cache.save(this, filename);
					// SAVED is set before the broadcast, so a receiver that reads the status sees
					// SAVED.
					updateStatus(PlaylistStatus.SAVED);
					
					// Broadcast a PLAYLIST_SAVED message to any listening activity or service
					Intent playlistSavedIntent = new Intent();
					playlistSavedIntent.setAction("com.prilezo.marathi.Audio58486.PlaylistManager.broadcast.PLAYLIST_SAVED");
					playlistSavedIntent.addCategory(Intent.CATEGORY_DEFAULT);
					
					playlistSavedIntent.putExtra("com.prilezo.marathi.PlaylistManager.extra.FILENAME", filename);
		
					sendBroadcast(playlistSavedIntent);

					savedSuccessfully = true;
				}
				catch (IOException ie)
				{
					ie.printStackTrace();
				}
			}
		}

		// A null playlist, a null or empty filename and an IOException from save all end here, in
		// ERROR_SAVING and an ERROR broadcast.
		if (!savedSuccessfully)
		{
			updateStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
		
		return;
	}

	/**
	 * Updates the internal status and writes it to persistent storage.
	 * 
	 * @param status The current status
	 */
	private void updateStatus(PlaylistStatus status)
	{
		this.status = status;
		
		// Save the status to persistent storage
		SharedPreferences persistentStore = getSharedPreferences("com.prilezo.marathi.Audio58486.PlaylistManager", MODE_PRIVATE);

		if (persistentStore != null)
		{
			SharedPreferences.Editor persistentStore_editor = persistentStore.edit();
			
			if (persistentStore_editor != null)
			{
				persistentStore_editor.putString("STATUS", status.name());
				// commit() writes synchronously, so readStatus in other components sees the new
				// value as soon as this returns. The value is stored by enum name.
				persistentStore_editor.commit();
			}
		}

		return;
	}
	
	/**
	 * Broadcasts an error message when a task fails.
	 * 
	 * @param filename Filename to save to, may be <code>null</code>
	 * @param playlistId Id of the playlist expanded or loaded, may be <code>null</code>
	 */
	private void broadcastError(String filename, String playlistId)
	{
		// Broadcast an error message
		Intent errorIntent = new Intent();
		errorIntent.setAction("com.prilezo.marathi.Audio58486.PlaylistManager.broadcast.ERROR");
		errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
		
		// Takes the current status field, so callers must call updateStatus first or the wrong
		// cause is reported.
		errorIntent.putExtra("com.prilezo.marathi.PlaylistManager.extra.STATUS", status.name());
		
		if (filename != null)
		{
			errorIntent.putExtra("com.prilezo.marathi.PlaylistManager.extra.FILENAME", filename);
		}
	
		if (playlistId != null)
		{
			errorIntent.putExtra("com.prilezo.marathi.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}

		sendBroadcast(errorIntent);

		return;
	}

	/**
	 * Checks whether the playlist manager is in the process of expanding a playlist.
	 * 
	 * @param context Enclosing context (normally an activity)
	 * 
	 * @return <code>true</code> if the playlist manager is expanding a playlist, <code>false</code> otherwise
	 */
	static boolean isExpanding(ContextWrapper context)
	{
		boolean expanding = false;

		PlaylistStatus currentStatus = readStatus(context);
		
		if (currentStatus == PlaylistStatus.EXPANDING)
		{
			expanding = true;
		}
		
		return expanding;
	}

	/**
	 * Checks whether the playlist manager is in the process of loading or expanding a playlist.<br/>
	 * 
	 * @param context Context to check for
	 * 
	 * @return <code>true</code> if the playlist manager is loading or expanding a playlist, <code>false</code> otherwise
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context)
	{
		boolean loadingOrExpanding = false;

		PlaylistStatus currentStatus = readStatus(context);
		
		if (currentStatus == PlaylistStatus.LOADING || currentStatus == PlaylistStatus.EXPANDING)
		{
			loadingOrExpanding = true;
		}
		
		return loadingOrExpanding;
	}

	/**
	 * Checks whether the playlist manager is in the process of saving or expanding a playlist.<br/>
	 * 
	 * @param context Context to check for
	 * 
	 * @return <code>true</code> if the playlist manager is saving or expanding a playlist, <code>false</code> otherwise
	 */
	static boolean isSavingOrExpanding(ContextWrapper context)
	{
		boolean savingOrExpanding = false;

		PlaylistStatus currentStatus = readStatus(context);
	
		if (currentStatus == PlaylistStatus.SAVING || currentStatus == PlaylistStatus.EXPANDING)
		{
			savingOrExpanding = true;
		}
		
		return savingOrExpanding;
	}

	/**
	 * Reads the Playlist Manager status from the persistent store
	 * 
	 * @param context Enclosing context (normally an activity)
	 * 
	 * @return The current Playlist Manager status
	 */
	private static PlaylistStatus readStatus(ContextWrapper context)
	{
		// Default to UNKNOWN
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		
		SharedPreferences persistentStore = context.getSharedPreferences("com.prilezo.marathi.Audio58486.PlaylistManager", MODE_PRIVATE);

		if (persistentStore != null)
		{
			if (persistentStore.contains("STATUS"))
			{
				// valueOf throws IllegalArgumentException for a stored name that matches no
				// PlaylistStatus constant, so renaming a constant breaks reading older stored
				// values.
				status = PlaylistStatus.valueOf(persistentStore.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
			}
		}
		
		return status;
	}

	/**
	 * Service lifecycle on create
	 */
	@Override
	public void onCreate()
	{
		super.onCreate();

		return;
	}

	/**
	 * Service lifecycle on destroy
	 */
	@Override
	public void onDestroy()
	{
		// Cancel the current cache task
		// Don't cancel an operation to save the cache, it's too
		// errorProne and we don't want to risk a corrupted file
		if (status != PlaylistStatus.SAVING)
		{	
			if (cache != null)
			{
				if (cache.isPending() || cache.isRunning())
				{
					cache.state = TaskState.CANCELLED;
				}
			}
		}

		// Cancel the current expander task
		if (expander != null)
		{
			// Unlike the cache, the expander is cancelled whatever the status.
			if (expander.isPending() || expander.isRunning())
			{
				expander.cancel();
			}
		}

		super.onDestroy();
	}

	/**
	 * Service callback to handle incoming intents
	 */
	@Override
	protected void onHandleIntent(Intent intent)
	{
		if (intent != null)
		{
			final String action = intent.getAction();

			if ("com.prilezo.marathi.Audio58486.PlaylistManager.action.LOAD".equals(action))
			{
				updateStatus(PlaylistStatus.LOADING);
				
				Playlist playlist;

				// Path is relative to the local file system's private
				// storage directory by default
				String filename = intent.getStringExtra("com.prilezo.marathi.PlaylistManager.extra.FILENAME");
				
				// The default is 24 * 3600 * 1000 = 86,400,000 ms, one day. The product fits in an
				// int before the cast. A value of 0 or less turns off the age check.
				long maxAge = intent.getLongExtra("com.prilezo.marathi.PlaylistManager.extra.MAX_AGE_MILLISECS", (long) (24 * 3600 * 1000));
				
				if (filename != null && !"".equals(filename))
				{
					playlist = loadPlaylist(filename, maxAge);

					boolean taskError = false;
					
					// cancelled is set by onStartCommand on the main thread while this runs on the
					// worker thread, hence the volatile fields. Once set, it stays set for this
					// instance.
					if (cancelled || (cache != null && cache.isCancelled()) || (expander != null && expander.isCancelled()))
					{
						//it's cancelled, do nothing
						updateStatus(PlaylistStatus.CANCELLED_LOADING);
						taskError = true;
					}
					
					if (taskError)
					{
						broadcastError(filename, null);
					}
					else
					{
						if (playlist != null)
						{
							// Broadcast a PLAYLIST_LOADED message to any listening activity or service
							Intent playlistLoadedIntent = new Intent();
							playlistLoadedIntent.setAction("com.prilezo.marathi.Audio58486.PlaylistManager.broadcast.PLAYLIST_LOADED");
							playlistLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
				
							// Assigned before sending, so a receiver that calls getCurrentPlaylist
							// gets the new playlist.
							currentPlaylist = playlist;
							
							playlistLoadedIntent.putExtra("com.prilezo.marathi.PlaylistManager.extra.FILENAME", filename);
				
							sendBroadcast(playlistLoadedIntent);
						}
						else
						{
							// Broadcast a PLAYLIST_NOT_LOADED message to any listening activity or service, 
							// usually the Main activity
							Intent unsetPlaylistIntent = new Intent();
							unsetPlaylistIntent.setAction("com.prilezo.marathi.Audio58486.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
							unsetPlaylistIntent.addCategory(Intent.CATEGORY_DEFAULT);
						
							// STATUS tells why nothing was loaded: STALE, NOT_FOUND or
							// ERROR_LOADING.
							unsetPlaylistIntent.putExtra("com.prilezo.marathi.PlaylistManager.extra.STATUS", status.name());
							unsetPlaylistIntent.putExtra("com.prilezo.marathi.PlaylistManager.extra.FILENAME", filename);
							
							sendBroadcast(unsetPlaylistIntent);
						}
					}
				}
				else
				{
					updateStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			}
			else if ("com.prilezo.marathi.Audio58486.PlaylistManager.action.EXPAND".equals(action))
			{
				updateStatus(PlaylistStatus.EXPANDING);

				Playlist collapsed = currentPlaylist;
				String filename;
				boolean save = false;

				if (collapsed != null)
				{
					// Resource ids default to 0, which names no resource, and getStringArray then
					// throws Resources.NotFoundException. All four ids must be supplied.
					int fileResId = intent.getIntExtra("com.prilezo.marathi.PlaylistManager.extra.FILES_RES_ID", 0);
					int titleResId = intent.getIntExtra("com.prilezo.marathi.PlaylistManager.extra.TITLES_RES_ID", 0);
					int descriptionResId = intent.getIntExtra("com.prilezo.marathi.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int trackTypeResId = intent.getIntExtra("com.prilezo.marathi.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					filename = intent.getStringExtra("com.prilezo.marathi.PlaylistManager.extra.FILENAME");
					
					// A null filename passes this test. savePlaylist then rejects it and reports
					// ERROR_SAVING.
					if (!"".equals(filename) && intent.getBooleanExtra("com.prilezo.marathi.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false))
					{
						save = true;
					}

					Playlist expanded = null;
					boolean cancelReported = false;
					
					if (cancelled)
					{
						//it's cancelled, do nothing
						updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, collapsed.getId());
						cancelReported = true;
					}
					else
					{
						Resources res = null;

						if (collapsed != null)
						{
							res = getResources();

							if (res != null)
							{
								expander = new PlaylistExpander(collapsed.getId(), collapsed.getTitle());

								if (expander != null)
								{
									String[] files = res.getStringArray(fileResId);
									String[] titles = res.getStringArray(titleResId);
									String[] descriptions = res.getStringArray(descriptionResId);
									String[] trackTypes = res.getStringArray(trackTypeResId);

									expanded = expander.setTracks(collapsed.getTracks()).setRepeatMode(collapsed.getRepeatMode()).setCurrentTrack(collapsed.getCurrentTrackIndex()).setPlayOrder(collapsed.getPlayOrder()).addTracks(files, titles, descriptions, trackTypes).build();
								}
							}
						}
					}
					
					// Checked after build because a CANCEL handled on the main thread can cancel
					// the expander while it builds.
					if (cancelReported)
					{
						// The cancellation has already been reported above
					}
					else if (expander != null && expander.isCancelled())
					{
						updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, collapsed.getId());
					}
					else
					{
						if (expanded != null)
						{
							updateStatus(PlaylistStatus.EXPANDED);

							if (expanded != null)
							{
								// Broadcast a PLAYLIST_EXPANDED message to any listening activity or service
								Intent playlistExpandedIntent = new Intent();
								playlistExpandedIntent.setAction("com.prilezo.marathi.Audio58486.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
								playlistExpandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
					
								currentPlaylist = expanded;
								
								playlistExpandedIntent.putExtra("com.prilezo.marathi.PlaylistManager.extra.PLAYLIST_ID", expanded.getId());					
								sendBroadcast(playlistExpandedIntent);
							}

							// The save comes after EXPANDED is broadcast, so a failed save leaves
							// the expanded playlist current and only adds an ERROR broadcast.
							if (save)
							{
								savePlaylist(expanded, filename);
							}
						}
						else
						{
							//something strange happened, we failed an expansion, but we are not aware of it, inform the UI
							updateStatus(PlaylistStatus.ERROR_EXPANDING);
							broadcastError(null, collapsed.getId());
						}
					}
				}
				else
				{
					updateStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			else if ("com.prilezo.marathi.Audio58486.PlaylistManager.action.SAVE".equals(action))
			{
				// SAVING is marked before the arguments are checked, so onDestroy does not cancel
				// the store during this request.
				updateStatus(PlaylistStatus.SAVING);

				String filename = intent.getStringExtra("com.prilezo.marathi.PlaylistManager.extra.FILENAME");
				savePlaylist(currentPlaylist, filename);
			}
			else if ("com.prilezo.marathi.Audio58486.PlaylistManager.action.CANCEL".equals(action))
			{
				//do nothing, cancelling is handled in onStartCommand
			}
		}

		return;
	}

	/**
	 * Service callback to handle messages sent to the service
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if (intent != null)
		{
			final String action = intent.getAction();
			
			// This runs on the main thread before the intent is queued, so the cancel reaches a
			// task already running on the worker thread. Handled in onHandleIntent, it would wait
			// for that task to end.
			if ("com.prilezo.marathi.Audio58486.PlaylistManager.action.CANCEL".equals(action))
			{
				cancelled = true;
	
				if (cache != null && status != PlaylistStatus.SAVING)
				{
					cache.state = TaskState.CANCELLED;
				}
	
				if (expander != null)
				{
					expander.cancel();
				}
				// stopSelf() without a start id stops the service even with intents still queued,
				// which leads to onDestroy.
				stopSelf();
			}
		}

		// The superclass still queues the CANCEL intent, and onHandleIntent ignores it.
		return super.onStartCommand(intent, flags, startId);
	}
}
