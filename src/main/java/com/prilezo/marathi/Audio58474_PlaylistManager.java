/*
 * Handles playlist work on the IntentService worker thread, one intent at a time. LOAD reads a
 * stored playlist and keeps it only if its timestamp is within a maximum age; EXPAND appends
 * tracks from string-array resources to the current playlist and may then save it; SAVE writes the
 * current playlist to a named file. The loaded or expanded playlist lives in a static field that
 * outlasts the service instance. Each step's status is written to private SharedPreferences for
 * the static query methods, and results go out as broadcasts. CANCEL is acted on in
 * onStartCommand, which flags the running store or expander.
 */
package com.prilezo.marathi;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * 
 * IntentService for loading, saving and expanding Playlists.
 * 
 */
public class Audio58474_PlaylistManager extends IntentService {

	/**
	 * Creates the service; the worker thread is named after the class.
	 */
	public Audio58474_PlaylistManager() {
		super("Audio58474_PlaylistManager");
	} // Audio58474_PlaylistManager
	
	
	// Members
	
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * These fields are volatile because onStartCommand and onDestroy read them on the main thread
	 * while onHandleIntent assigns them on the worker thread; storage holds the store of the
	 * latest load or save.
	 */
	private volatile PlaylistStore storage;
	private volatile PlaylistExpander expander;
	/**
	 * Set by a CANCEL intent and never cleared in this class, so every later LOAD on this instance
	 * reports cancelled and every later EXPAND skips expansion.
	 */
	private volatile boolean cancelled;
	
	/**
	 * Static, so the playlist set by LOAD or EXPAND is still there for later EXPAND and SAVE
	 * intents and for other classes through the accessors, for as long as the process lives.
	 */
	private static Playlist currentPlaylist;
	
	
	// Methods
	
	private Playlist loadPlaylist(final String theFileName, final long theMaxAgeMilliseconds) {
		Playlist _playlist = null;

		// A new store replaces the field on each load, so a cancel from onStartCommand or
		// onDestroy reaches this load and not an older one.
		storage = new PlaylistStore();
		if (storage != null) {
			try {
				// The clock is read before loading, so the time spent loading is not added to the
				// file's age.
				long now = System.currentTimeMillis();
				storage.load(this, theFileName);
				// Only a load that was neither cancelled nor failed has a timestamp worth
				// checking; a cancelled load sets no status here and leaves LOADING for
				// onHandleIntent to turn into CANCELLED_LOADING.
				if (!storage.isCancelled() && !storage.isFailed()) {
					long _age = now - storage.timestamp;
					// A max age of zero or less turns the check off. Example: with the one-day
					// default of 86400000 and a stored timestamp 90000000 ms before now, the age
					// is too large and the status is STALE with a null result; a timestamp later
					// than now gives a negative age and is STALE too.
					if (theMaxAgeMilliseconds <= 0 || (_age >= 0 && _age <= theMaxAgeMilliseconds)) {
						_playlist = storage.toPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					} else {
						setStatus(PlaylistStatus.STALE);
					}
				} else if (!storage.isCancelled()) {
					// Reached only when the store failed without being cancelled.
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				// A missing file is kept apart from other I/O errors so that receivers of the
				// not-loaded broadcast can tell NOT_FOUND from ERROR_LOADING.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		// Null for stale, failed, cancelled or missing files; callers tell these cases apart by
		// the status field, not by the return value.
		return _playlist;
	} // loadPlaylist
	
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	
	/**
	 * Replaces the shared playlist that later EXPAND and SAVE intents work on.
	 */
	static void setCurrentPlaylist(final Playlist thePlaylist) {
		currentPlaylist = thePlaylist;
	}

	
	private void savePlaylist(final Playlist thePlaylist, final String theFilename) {
		// A null playlist or a null or empty name skips saving and falls through to ERROR_SAVING
		// and an error broadcast.
		if (thePlaylist != null && theFilename != null && !"".equals(theFilename)) {
			setStatus(PlaylistStatus.SAVING);
			
			storage = new PlaylistStore(thePlaylist);
			if (storage != null) {
				try {
					// On success the return skips the error path below; if save throws, the catch
					// only logs, and control drops out of the if to ERROR_SAVING and the error
					// broadcast.
					storage.save(this, theFilename);
					
					setStatus(PlaylistStatus.SAVED);
					
					final Intent playlistSavedIntent = new Intent();
					playlistSavedIntent.setAction("com.prilezo.marathi.Audio58474.PlaylistManager.broadcast.PLAYLIST_SAVED");
					playlistSavedIntent.addCategory(Intent.CATEGORY_DEFAULT);
					playlistSavedIntent.putExtra("com.prilezo.marathi.PlaylistManager.extra.FILENAME", theFilename);
					sendBroadcast(playlistSavedIntent);
					return;
					
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				return;
			}
		}
		
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(theFilename, null);
	} // savePlaylist
	
	
	private void setStatus(final PlaylistStatus theStatus) {
		status = theStatus;
		
		// Store status in persistent storage.
		SharedPreferences _sharedPrefs = getSharedPreferences("com.prilezo.marathi.Audio58474.PlaylistManager", Context.MODE_PRIVATE);
		if (_sharedPrefs != null) {
			SharedPreferences.Editor _editor = _sharedPrefs.edit();
			if (_editor != null) {
				_editor.putString("STATUS", theStatus.name());
				// commit writes synchronously, so a static status query made right after this call
				// already sees the new value.
				_editor.commit();
			}
		}
	} // setStatus


	private void broadcastError(final String theFileName, final String thePlaylistId) {
		Intent errorIntent = new Intent();
		errorIntent.setAction("com.prilezo.marathi.Audio58474.PlaylistManager.broadcast.ERROR");
		errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// The extra carries the status field, so each caller sets its status before calling this.
		errorIntent.putExtra("com.prilezo.marathi.PlaylistManager.extra.STATUS", status.name());
		if (theFileName != null) {
			errorIntent.putExtra("com.prilezo.marathi.PlaylistManager.extra.FILENAME", theFileName);
		}
		if (thePlaylistId != null) {
			errorIntent.putExtra("com.prilezo.marathi.PlaylistManager.extra.PLAYLIST_ID", thePlaylistId);
		}
		sendBroadcast(errorIntent);
	} // broadcastError


	static boolean isExpanding(final ContextWrapper theContextWrapper) {
		return getStatus(theContextWrapper) == PlaylistStatus.EXPANDING;
	}


	static boolean isLoadingOrExpanding(final ContextWrapper theContextWrapper) {
		final PlaylistStatus status = getStatus(theContextWrapper);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}


	static boolean isSavingOrExpanding(final ContextWrapper theContextWrapper) {
		final PlaylistStatus status = getStatus(theContextWrapper);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}


	/**
	 * Reads the persisted status rather than an instance field, so it answers from any
	 * ContextWrapper whether or not the service is running; with no stored key it returns UNKNOWN.
	 */
	private static PlaylistStatus getStatus(final ContextWrapper theContextWrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		
		final SharedPreferences sharedPrefs = theContextWrapper.getSharedPreferences("com.prilezo.marathi.Audio58474.PlaylistManager", Context.MODE_PRIVATE);
		if (sharedPrefs != null) {
			if (sharedPrefs.contains("STATUS")) {
				// valueOf throws IllegalArgumentException if the stored text is not the name of a
				// constant.
				status = PlaylistStatus.valueOf(sharedPrefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
			}
		}
		return status;
	} // getStatus
	
	
	@Override
	public void onCreate() {
		super.onCreate();
	} // onCreate


	@Override
	public void onDestroy() {
		// A store that is saving is left alone so a save is not cut short; a pending or running
		// load is marked CANCELLED.
		if (status != PlaylistStatus.SAVING && storage != null) {
			if (storage.isPending()	|| storage.isRunning()) {
				// Cancel.
				storage.state = TaskState.CANCELLED;
			}
		}
		
		// A pending or running expander is cancelled so its build can stop early.
		if (expander != null && (expander.isRunning() || expander.isPending())) {
			// Cancel.
			expander.cancel();
		}
		
		super.onDestroy();
	} // onDestroy


	
	@Override
	protected void onHandleIntent(final Intent theIntent) {
		if (theIntent != null) {
			
			final String action = theIntent.getAction();
			
			if ("com.prilezo.marathi.Audio58474.PlaylistManager.action.LOAD".equals(action)) {
				// LOADING is persisted before any check, so isLoadingOrExpanding reports true for
				// the whole request.
				setStatus(PlaylistStatus.LOADING);
				
				final String _fileName = theIntent.getStringExtra("com.prilezo.marathi.PlaylistManager.extra.FILENAME");
				// Defaults to one day.
				final long _maxAgeMilliseconds = theIntent.getLongExtra("com.prilezo.marathi.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
				
				// A missing or empty file name never reaches loadPlaylist and is reported as
				// ERROR_LOADING.
				if (_fileName != null && !"".equals(_fileName)) {
					final Playlist playlist = loadPlaylist(_fileName, _maxAgeMilliseconds);
					// Any of three cancel signals outranks the load result: the instance flag, a
					// cancelled store, or a cancelled expander left over from an earlier EXPAND on
					// this instance.
					if (cancelled || ((storage != null) && storage.isCancelled()) || ((expander != null) && expander.isCancelled())) {
						// Cancelled.
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(_fileName, null);
					} else if (playlist != null) {
						if (playlist != null) {							
							final Intent _playlistLoadedIntent = new Intent();
							_playlistLoadedIntent.setAction("com.prilezo.marathi.Audio58474.PlaylistManager.broadcast.PLAYLIST_LOADED");
							_playlistLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// The shared playlist is replaced only when a load succeeds.
							currentPlaylist = playlist;
							_playlistLoadedIntent.putExtra("com.prilezo.marathi.PlaylistManager.extra.FILENAME", _fileName);
							sendBroadcast(_playlistLoadedIntent);
						}
					} else {
						// Cannot load Playlist.
						final Intent _playlistNotLoadedIntent = new Intent();
						_playlistNotLoadedIntent.setAction("com.prilezo.marathi.Audio58474.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						_playlistNotLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// Carries the status set in loadPlaylist, such as STALE, NOT_FOUND or
						// ERROR_LOADING, so receivers can tell why nothing was loaded.
						_playlistNotLoadedIntent.putExtra("com.prilezo.marathi.PlaylistManager.extra.STATUS", status.name());
						_playlistNotLoadedIntent.putExtra("com.prilezo.marathi.PlaylistManager.extra.FILENAME", _fileName);
						sendBroadcast(_playlistNotLoadedIntent);
						
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(_fileName, null);
				}
			} else if ("com.prilezo.marathi.Audio58474.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				
				// Expansion builds on the shared playlist, so a LOAD or setCurrentPlaylist must
				// come first; without one, ERROR_EXPANDING is broadcast with no id.
				Playlist playlist = currentPlaylist;
				if (playlist != null) {
					final String playlistId = playlist.getId();

					// Missing extras default to 0, and getStringArray throws
					// Resources.NotFoundException for an id that names no array, so all four ids
					// must name string arrays.
					final int filesResId = theIntent.getIntExtra("com.prilezo.marathi.PlaylistManager.extra.FILES_RES_ID", 0);
					final int titlesResId = theIntent.getIntExtra("com.prilezo.marathi.PlaylistManager.extra.TITLES_RES_ID", 0);
					final int descriptionsResId = theIntent.getIntExtra("com.prilezo.marathi.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					final int trackTypesResId = theIntent.getIntExtra("com.prilezo.marathi.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					
					final String fileName = theIntent.getStringExtra("com.prilezo.marathi.PlaylistManager.extra.FILENAME");
					// A null file name passes the empty check, so save-after-expanding with no
					// name still calls savePlaylist, which then reports ERROR_SAVING.
					final boolean saveAfterExpanding = !"".equals(fileName) && theIntent.getBooleanExtra("com.prilezo.marathi.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

					if (cancelled) {
						// Cancelled.
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.getId());
						playlist = null;
					} else if (playlist != null) {
						final Resources _resources = getResources();
						if (_resources != null) {
							// The expander is stored in the field before tracks are added so that
							// onStartCommand or onDestroy can cancel it during the build.
							expander = new PlaylistExpander(playlist.getId(), playlist.getTitle());
							if (expander != null) {
								final String[] _audioFiles = _resources.getStringArray(filesResId);
								final String[] _titles = _resources.getStringArray(titlesResId);
								final String[] _descriptions = _resources.getStringArray(descriptionsResId);
								final String[] _trackTypes  = _resources.getStringArray(trackTypesResId);
								// The builder starts from the old playlist's id, title,
								// description, play order, repeat mode and tracks, then appends
								// the four resource arrays in one addTracks call.
								playlist = expander
										.setDescription(playlist.getDescription())
										.setPlayOrder(playlist.getPlayOrder())
										.setRepeatMode(playlist.getRepeatMode())
										.setTracks(playlist.getTracks())
										.addTracks(_audioFiles, _titles, _descriptions, _trackTypes)
										.build();
							} else {
								playlist = null;
							}
						} else {
							playlist = null;
						}
					} else {
						playlist = null;
					}
					
					// Cancellation is checked before the result, so a playlist built by a
					// cancelled expander is discarded.
					if (expander != null && expander.isCancelled()) {
						// Cancelled.
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (playlist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						if (playlist != null) {
							final Intent _playlistExpandedIntent = new Intent();
							_playlistExpandedIntent.setAction("com.prilezo.marathi.Audio58474.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							_playlistExpandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// The shared playlist is replaced before the optional save, so SAVE
							// and later EXPAND intents see the expanded version.
							currentPlaylist = playlist;
							_playlistExpandedIntent.putExtra("com.prilezo.marathi.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
							sendBroadcast(_playlistExpandedIntent);
						}
						if (saveAfterExpanding) {
							savePlaylist(playlist, fileName);			
						}
					} else if (!cancelled) {
						// Error.
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						// Skipped when cancelled, because the cancelled branch above has already
						// sent its error broadcast.
						broadcastError(null, playlistId);
					}
				}
				else {
					// Error.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if ("com.prilezo.marathi.Audio58474.PlaylistManager.action.SAVE".equals(action)) {
				
				// Once SAVING is persisted, onStartCommand and onDestroy leave the store alone;
				// savePlaylist sets SAVING again only when its arguments are valid.
				setStatus(PlaylistStatus.SAVING);
				
				// Saves whatever the shared playlist holds now; a null playlist or name ends in
				// ERROR_SAVING.
				savePlaylist(currentPlaylist, theIntent.getStringExtra("com.prilezo.marathi.PlaylistManager.extra.FILENAME"));
			
			}
		}
	} // onHandleIntent


	
	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		if (intent != null
				&& "com.prilezo.marathi.Audio58474.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
			
			cancelled = true;
			// A store in the middle of a save is not cancelled; only loads are cut short.
			if (storage != null && status != PlaylistStatus.SAVING) {
				storage.state = TaskState.CANCELLED;
			}
			if (expander != null) {
				expander.cancel();
			}
			// stopSelf stops the service; the CANCEL intent still goes through
			// super.onStartCommand into the queue, but onHandleIntent matches no action for it.
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	} // onStartCommand
	
} // Audio58474_PlaylistManager
