/*
 * Runs playlist load, save and expand jobs one at a time on the IntentService worker thread,
 * picked by intent action, and reports each outcome with a broadcast carrying filename, playlist
 * id or status extras. The static currentPlaylist is replaced by LOAD and EXPAND and read by SAVE
 * and EXPAND, so the order of requests decides what is saved or expanded. Every state change goes
 * through setStatus, which also writes it to private SharedPreferences so the static isLoading,
 * isSaving and isExpanding checks can read it from any context. CANCEL is handled in
 * onStartCommand, which flags the running job instead of waiting in the queue.
 */
package com.prilezo.marathi;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio58476_PlaylistManager extends IntentService {
	
	/**
	 * The playlist that is loaded, saved or expanded 
	 */	
	private static Playlist currentPlaylist = null;
	
	/**
	 * Store of the latest load or save, replaced on each call so the cancel action and onDestroy
	 * act on the job in flight; volatile because those run on the main thread while jobs run on
	 * the worker thread.
	 */
	private volatile PlaylistStore cache = null;
	/**
	 * Expander of the latest EXPAND job, kept so it can be cancelled from the main thread.
	 */
	private volatile PlaylistExpander expander = null;

	/**
	 * Last status set by setStatus; broadcastError reads it for the STATUS extra and the cancel
	 * paths use it to let a running save finish.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	/**
	 * Has the cancel action been requested for the playlist manager
	 * service while it was busy loading, saving, expanding, etc...?
	 */
	private volatile boolean cancelled = false;

	public Audio58476_PlaylistManager() {
		super("Audio58476_PlaylistManager");
	}
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Returns the stored playlist only when the store loaded without failure or cancel and is
	 * young enough; other outcomes return null with the reason in status, except a cancelled load,
	 * which sets no status here so onHandleIntent can report it.
	 */
	private Playlist loadPlaylist(String filename, long maxAge) {
		Playlist playlist = null;

		cache = new PlaylistStore();
		if (cache != null) {
			try {
				// Time is taken before loading, so the load's own duration is not counted in the
				// age.
				long timeNow = System.currentTimeMillis();
				cache.load(this, filename);
				if (!cache.isCancelled() && !cache.isFailed()) {
					long cacheAge = timeNow - cache.timestamp;
					// A maxAge of zero or less turns the age check off. Example: maxAge 86400000
					// and a timestamp 90000000 ms before timeNow gives an age over the limit, so
					// STALE; a timestamp after timeNow gives a negative age and is STALE too.
					if (maxAge > 0 && (cacheAge < 0 || cacheAge > maxAge)) {
						setStatus(PlaylistStatus.STALE);
					} else {		
						playlist = cache.toPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				} else if (cache.isFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {				
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}	

		return playlist;
	}

	static void setCurrentPlaylist(Playlist fcp) {
		currentPlaylist = fcp;
	}

	/**
	 * Only the success path returns early; a null playlist, a null or empty filename or an
	 * IOException all fall through to ERROR_SAVING and an error broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist != null && filename != null 
				&& !"".equals(filename)) {	
			
			setStatus(PlaylistStatus.SAVING);

			// Kept in cache so onDestroy and the cancel action can see that a save is in flight.
			cache = new PlaylistStore(playlist);		
			if (cache != null) {
				try {
					cache.save(this, filename);

					setStatus(PlaylistStatus.SAVED);
					Intent intent = new Intent();
					intent.setAction(
							"com.prilezo.marathi.Audio58476.PlaylistManager.broadcast.PLAYLIST_SAVED");
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.putExtra(
							"com.prilezo.marathi.PlaylistManager.extra.FILENAME", 
							filename);
					sendBroadcast(intent);	
					return;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		// Something went wrong.
		setStatus(PlaylistStatus.ERROR_SAVING);	
		broadcastError(filename, null);
	}

	/**
	 * Sets the field and the preference; commit writes synchronously, so a readStatus call right
	 * after sees the new value. Must run before broadcastError, which reads the field.
	 */
	private void setStatus(PlaylistStatus sts) {
		status = sts;
		SharedPreferences prefs = 
				getSharedPreferences("com.prilezo.marathi.Audio58476.PlaylistManager", 
						MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("STATUS", sts.name());
				editor.commit();
			}
		}		
	}

	/**
	 * The status name is always sent; filename and playlist id are added only when non-null, so
	 * receivers must allow either to be absent.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(
				"com.prilezo.marathi.Audio58476.PlaylistManager.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(
				"com.prilezo.marathi.PlaylistManager.extra.STATUS", 
				status.name());
		if (filename != null) {
			intent.putExtra(
					"com.prilezo.marathi.PlaylistManager.extra.FILENAME", 
					filename);
		}
		if (playlistId != null) {
			intent.putExtra(
					"com.prilezo.marathi.PlaylistManager.extra.PLAYLIST_ID", 
					playlistId);
		}
		sendBroadcast(intent);		
	}

	static boolean isExpanding(ContextWrapper context) {
		return (readStatus(context) == PlaylistStatus.EXPANDING);
	}

	/**
	 * Also true while expanding.
	 */
	static boolean isLoading(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.LOADING ||
				status == PlaylistStatus.EXPANDING);
	}

	/**
	 * Also true while expanding, since an expand can end in a save.
	 */
	static boolean isSaving(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.SAVING ||
				status == PlaylistStatus.EXPANDING);
	}

	/**
	 * Returns UNKNOWN before anything is stored; otherwise maps the stored name back with valueOf,
	 * which matches because setStatus only stores a constant's name().
	 */
	private static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = 
				context.getSharedPreferences(
						"com.prilezo.marathi.Audio58476.PlaylistManager", 
						MODE_PRIVATE);
		if ((prefs != null) && (prefs.contains("STATUS"))) {
			status = PlaylistStatus.valueOf(
					prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// A pending or running store is marked cancelled unless a save is under way; a pending or
		// running expander is cancelled in every case.
		if (status != PlaylistStatus.SAVING) {
			// A save in progress is not cancelled
			if (cache != null && (cache.isPending() || cache.isRunning())) {
				cache.state = TaskState.CANCELLED;
			}
		}
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}

		super.onDestroy();
	}

	/**
	 * Runs on the main thread before the intent is queued, so CANCEL can flag a job onHandleIntent
	 * is still running. The cancel intent is still passed on to the queue, where onHandleIntent
	 * matches no action and ignores it.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.prilezo.marathi.Audio58476.PlaylistManager.action.CANCEL".equals(action)) {
				// Read by onHandleIntent after loading and before expanding.
				cancelled = true;
				if (cache != null && status != PlaylistStatus.SAVING) {
					cache.state = TaskState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				stopSelf();
			}
		}

		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.prilezo.marathi.Audio58476.PlaylistManager.action.LOAD".equals(action)) {
				// Set first so isLoading reports true for the whole load.
				setStatus(PlaylistStatus.LOADING);
				final String filename = 
						intent.getStringExtra(
								"com.prilezo.marathi.PlaylistManager.extra.FILENAME");
				// Defaults to one day
				final long maxage = 
						intent.getLongExtra(
								"com.prilezo.marathi.PlaylistManager.extra.MAX_AGE_MILLISECS", 
								86400000L);
				if ((filename != null) && (!"".equals(filename))) {
					final Playlist playlist = loadPlaylist(filename, maxage);
					// Cancellation wins over any result: a playlist loaded before the cancel
					// arrived is dropped and reported as CANCELLED_LOADING.
					if (cancelled || (cache != null && cache.isCancelled()) ||
							(expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (playlist != null) {
						if (playlist != null) {
							Intent intent2 = new Intent();
							intent2.setAction(
									"com.prilezo.marathi.Audio58476.PlaylistManager.broadcast.PLAYLIST_LOADED");
							intent2.addCategory(Intent.CATEGORY_DEFAULT);
							// Stored before the broadcast so receivers calling getCurrentPlaylist
							// get the new playlist.
							setCurrentPlaylist(playlist);
							intent2.putExtra(
									"com.prilezo.marathi.PlaylistManager.extra.FILENAME", 
									filename);
							sendBroadcast(intent2);
						}
					} else {
						// No playlist: status holds the reason loadPlaylist left, such as STALE or
						// NOT_FOUND, and is sent with the NOT_LOADED broadcast.
						Intent intent2 = new Intent();
						intent2.setAction(
								"com.prilezo.marathi.Audio58476.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						intent2.addCategory(Intent.CATEGORY_DEFAULT);
						intent2.putExtra(
								"com.prilezo.marathi.PlaylistManager.extra.STATUS", 
								status.name());
						intent2.putExtra(
								"com.prilezo.marathi.PlaylistManager.extra.FILENAME", 
								filename);
						sendBroadcast(intent2);
					}

				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}

			} else if ("com.prilezo.marathi.Audio58476.PlaylistManager.action.SAVE".equals(action)) {
				setStatus(PlaylistStatus.SAVING);

				final String filename = 
						intent.getStringExtra(
								"com.prilezo.marathi.PlaylistManager.extra.FILENAME");

				// Saves what the last load or expand left in currentPlaylist; with none,
				// savePlaylist reports ERROR_SAVING.
				savePlaylist(currentPlaylist, filename);

			} else if ("com.prilezo.marathi.Audio58476.PlaylistManager.action.EXPAND".equals(action)) {	
				setStatus(PlaylistStatus.EXPANDING);

				final Playlist playlist = currentPlaylist;	
				if (playlist != null) {
					// Captured before expanding so error broadcasts carry the original playlist's
					// id.
					final String audioPlaylistId = playlist.getId();
					// Each extra names a string-array resource; the four arrays go together to
					// addTracks.
					final int filesResId = 
							intent.getIntExtra(
									"com.prilezo.marathi.PlaylistManager.extra.FILES_RES_ID", 0);
					final int titlesResId = 
							intent.getIntExtra(
									"com.prilezo.marathi.PlaylistManager.extra.TITLES_RES_ID", 0);
					final int descriptionsResId = 
							intent.getIntExtra(
									"com.prilezo.marathi.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					final int trackTypesResId = 
							intent.getIntExtra(
									"com.prilezo.marathi.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					final String filename = 
							intent.getStringExtra(
									"com.prilezo.marathi.PlaylistManager.extra.FILENAME");
					// Saving needs the extra set to true; an empty filename turns it off.
					final boolean saveAfterExpanding = 
							(!"".equals(filename) && intent.getBooleanExtra(
									"com.prilezo.marathi.PlaylistManager.extra.SAVE_AFTER_EXPANDING", 
									false)); 

					Playlist eplaylst = null;
					// A cancel flagged before this point skips the expand and reports
					// CANCELLED_EXPANDING at once.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.getId());
					} else if (playlist != null && playlist != null) {
						Resources resources = getResources();
						if (resources != null) {
							// Starts from the current playlist's id, title, description, play
							// order, repeat mode and tracks, appends the tracks built from the
							// resource arrays, and build returns the new playlist.
							expander = new PlaylistExpander(playlist.getId(), playlist.getTitle());
							if (expander != null) {		
								String[] files = resources.getStringArray(filesResId);
								String[] titles = resources.getStringArray(titlesResId);
								String[] descriptions = resources.getStringArray(descriptionsResId);
								String[] trackTypes = resources.getStringArray(trackTypesResId);
								eplaylst = expander.setDescription(playlist.getDescription())	
										.setPlayOrder(playlist.getPlayOrder())		
										.setRepeatMode(playlist.getRepeatMode())
										.setTracks(playlist.getTracks())
										.addTracks(files, titles, descriptions, trackTypes)
										.build();
							}
						}
					}

					// An expander cancelled during build is reported as cancelled even if it
					// returned a playlist.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, audioPlaylistId);
					} else if (eplaylst != null) {	
						setStatus(PlaylistStatus.EXPANDED);
						// Successfully expanded
						if (eplaylst != null) {
							Intent intent2 = new Intent();
							intent2.setAction(
									"com.prilezo.marathi.Audio58476.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							intent2.addCategory(Intent.CATEGORY_DEFAULT);
							// Replaces currentPlaylist before broadcasting, so a later SAVE or
							// EXPAND works on the expanded playlist.
							setCurrentPlaylist(eplaylst);
							intent2.putExtra(
									"com.prilezo.marathi.PlaylistManager.extra.PLAYLIST_ID", 
									eplaylst.getId());
							sendBroadcast(intent2);
						}

						// The save moves status on to SAVING, then SAVED or ERROR_SAVING, with its
						// own broadcast.
						if (saveAfterExpanding) {
							savePlaylist(eplaylst, filename);
						}

					} else if (!cancelled) {
						setStatus(PlaylistStatus.ERROR_EXPANDING);	
						broadcastError(null, audioPlaylistId);
					}
				} else {
					// No current playlist, so neither filename nor id is known for the error.
					setStatus(PlaylistStatus.ERROR_EXPANDING);	
					broadcastError(null, null);
				}
			} 
		}
	}
}
