/*
 * Loads, expands and saves a playlist when asked by action intents, handling one intent at a time
 * on the IntentService worker thread and reporting each outcome by broadcast. A successful load or
 * expand stores its result in the static currentPlaylist. Expand builds on that playlist, so a
 * load or setCurrentPlaylist must come first, and save writes it to a file. Each status change is
 * kept in a field and also written to SharedPreferences, so the static queries can read it from
 * any context. Cancel intents are handled in onStartCommand rather than in the queue, so they can
 * interrupt work that is already running.
 */
package com.prilezo.marathi;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio58488_PlaylistManager
    extends IntentService
{
    /**
     * Action values that onHandleIntent dispatches on. ACTION_CANCEL acts in onStartCommand; its
     * queued copy does nothing in onHandleIntent.
     */
    final public static String ACTION_LOAD =
            "com.prilezo.marathi.Audio58488.PlaylistManager.action.LOAD";
    final public static String ACTION_EXPAND =
            "com.prilezo.marathi.Audio58488.PlaylistManager.action.EXPAND";
    final public static String ACTION_SAVE =
            "com.prilezo.marathi.Audio58488.PlaylistManager.action.SAVE";
    final public static String ACTION_CANCEL =
            "com.prilezo.marathi.Audio58488.PlaylistManager.action.CANCEL";

    final public static String EXTRA_FILENAME =
            "com.prilezo.marathi.PlaylistManager.extra.FILENAME";
    final public static String EXTRA_PLAYLIST_ID =
            "com.prilezo.marathi.PlaylistManager.extra.PLAYLIST_ID";
    /**
     * Read only by load. When absent it falls back to DEFAULT_MAX_AGE_MILLISECS, and a value of 0
     * or less turns off the age check.
     */
    final public static String EXTRA_MAX_AGE_MILLISECS =
            "com.prilezo.marathi.PlaylistManager.extra.MAX_AGE_MILLISECS";
    /**
     * These ids name string-array resources for the expand action. A missing extra reads as 0 and
     * is passed to getStringArray unchanged.
     */
    final public static String EXTRA_FILES_RES_ID =
            "com.prilezo.marathi.PlaylistManager.extra.FILES_RES_ID";
    final public static String EXTRA_TITLES_RES_ID =
            "com.prilezo.marathi.PlaylistManager.extra.TITLES_RES_ID";
    final public static String EXTRA_DESCRIPTIONS_RES_ID =
            "com.prilezo.marathi.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    final public static String EXTRA_TRACK_TYPES_RES_ID =
            "com.prilezo.marathi.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    /**
     * Read only when the filename extra differs from "". A null filename still passes that test.
     */
    final public static String EXTRA_SAVE_AFTER_EXPANDING =
            "com.prilezo.marathi.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    final public static String EXTRA_STATUS =
            "com.prilezo.marathi.PlaylistManager.extra.STATUS";

    /**
     * Every broadcast sent here also carries CATEGORY_DEFAULT.
     */
    final public static String BROADCAST_PLAYLIST_LOADED =
            "com.prilezo.marathi." +
            "Audio58488.PlaylistManager.broadcast.PLAYLIST_LOADED";
    final public static String BROADCAST_PLAYLIST_NOT_LOADED =
            "com.prilezo.marathi." +
            "Audio58488.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    final public static String BROADCAST_PLAYLIST_EXPANDED =
            "com.prilezo.marathi." +
            "Audio58488.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    final public static String BROADCAST_PLAYLIST_SAVED =
            "com.prilezo.marathi." +
            "Audio58488.PlaylistManager.broadcast.PLAYLIST_SAVED";
    final public static String BROADCAST_PLAYLIST_ERROR =
            "com.prilezo.marathi.Audio58488.PlaylistManager.broadcast.ERROR";

    /**
     * 24 × 60 × 60 × 1000 = 86400000.
     */
    final private static long DEFAULT_MAX_AGE_MILLISECS = 86400000L; // 24 hours

    /**
     * Static, so it outlives any one service instance. Load and expand write it when they succeed,
     * and expand and save read it.
     */
    private static Playlist currentPlaylist;

    /**
     * Volatile because onStartCommand sets it on the main thread while onHandleIntent reads it on
     * the worker thread.
     */
    private volatile boolean cancelled;
    /**
     * Replaced by each load or save; onDestroy and a cancel act on the latest one.
     */
    private volatile PlaylistStore store;
    private volatile PlaylistExpander expander;

    /**
     * Status in memory; setStatus also copies it to preferences, where the static queries look.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    public Audio58488_PlaylistManager() {
        super("Audio58488_PlaylistManager");
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Returns null when the file is missing, unreadable, stale, cancelled or failed. FRESH is set
     * only when a playlist is built. On cancel the status stays as the caller left it; a failed
     * load sets ERROR_LOADING.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist playlist = null;
        store = new PlaylistStore();

        if (store != null) {
            try {
                // Time is taken before the file is read, so the read itself does not add to the
                // playlist's age.
                long now = System.currentTimeMillis();
                store.load(this, filename);
                if (!store.isCancelled()) {
                    if (!store.isFailed()) {
                        // Example: a stored timestamp 3600000 ms before now gives an age of
                        // 3600000, within the default 86400000, so the playlist counts as FRESH. A
                        // timestamp in the future gives a negative age and counts as STALE unless
                        // the check is off.
                        long playlistAge = now - store.timestamp;
                        if (maxAgeMillis <= 0 ||
                                (playlistAge >= 0 && playlistAge <= maxAgeMillis)) {
                            playlist = store.toPlaylist(this);
                            setStatus(PlaylistStatus.FRESH);
                        } else {
                            setStatus(PlaylistStatus.STALE);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                }

            } catch (FileNotFoundException e) {
                // This catch must stay before the IOException one because FileNotFoundException is
                // a subclass of it.
                setStatus(PlaylistStatus.NOT_FOUND);

            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Sets SAVING, then SAVED with a broadcast on success. A null playlist, a null or empty
     * filename, or an IOException ends in ERROR_SAVING with an error broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null &&
                filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);

            store = new PlaylistStore(playlist);
            if (store == null) {
                return;
            }

            try {
                store.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                Intent savedIntent = new Intent();
                savedIntent.setAction(BROADCAST_PLAYLIST_SAVED);
                savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                savedIntent.putExtra(EXTRA_FILENAME, filename);
                sendBroadcast(savedIntent);
                // Returns here so a success never reaches the error path below.
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * commit writes synchronously, so a getStatus call made right after this returns sees the new
     * value. The preference file name must match the one in getStatus.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        SharedPreferences settings =
                getSharedPreferences("com.prilezo.marathi.Audio58488.PlaylistManager",
                        MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString("STATUS",
                        status.name());
                editor.commit();
            }
        }
    }

    /**
     * Sends the current status as the reason, so callers set the failure status before calling
     * this.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent errorIntent = new Intent();
        errorIntent.setAction(BROADCAST_PLAYLIST_ERROR);
        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        errorIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            errorIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            errorIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        sendBroadcast(errorIntent);
    }

    /**
     * These static checks read the persisted status, so they need no running instance, only a
     * context.
     */
    static boolean isExpanding(ContextWrapper context) {
        return getStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return (status == PlaylistStatus.LOADING ||
                      status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return (status == PlaylistStatus.SAVING ||
                status == PlaylistStatus.EXPANDING);
    }

    /**
     * Returns UNKNOWN when no status has ever been stored.
     */
    private static PlaylistStatus getStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences settings =
                context.getSharedPreferences(
                        "com.prilezo.marathi.Audio58488.PlaylistManager",
                        MODE_PRIVATE);

        if (settings != null) {
            if (settings.contains("STATUS")) {
                status = PlaylistStatus.valueOf(
                        settings.getString("STATUS",
                                PlaylistStatus.UNKNOWN.name()));
            }
        }
        return status;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // The store is left alone during SAVING so a save in progress is not stopped halfway. The
        // expander is cancelled only while it is running or pending.
        if (status != PlaylistStatus.SAVING) {
            if (store != null) {
              if (store.isRunning() || store.isPending()) {
                  store.state = TaskState.CANCELLED;
              }
            }
        }

        if (expander != null) {
            if (expander.isRunning() || expander.isPending()) {
                expander.cancel();
            }
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // LOADING is set first so isLoadingOrExpanding reports true during the whole load.
                setStatus(PlaylistStatus.LOADING);

                final String filename =
                        intent.getStringExtra(EXTRA_FILENAME);
                final long maxAgeMillis =
                        intent.getLongExtra(
                                EXTRA_MAX_AGE_MILLISECS,
                                DEFAULT_MAX_AGE_MILLISECS);
                Playlist playlist = null;
                if (filename != null && !"".equals(filename)) {
                    playlist = loadPlaylist(filename, maxAgeMillis);
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                // A cancel takes precedence over the load result, so CANCELLED_LOADING is reported
                // even if a playlist was built.
                if (cancelled ||
                        (store != null && store.isCancelled()) ||
                        (expander != null && expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                } else {
                    if (playlist != null) {
                        if (playlist != null) {
                            Intent loadedIntent = new Intent();
                            loadedIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                            loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The shared playlist is replaced before the broadcast, so receivers
                            // calling getCurrentPlaylist get the new one.
                            currentPlaylist = playlist;
                            loadedIntent.putExtra(EXTRA_FILENAME, filename);
                            sendBroadcast(loadedIntent);
                        }
                    } else {
                        // The status extra tells receivers why nothing loaded, for example STALE,
                        // NOT_FOUND or ERROR_LOADING.
                        Intent notLoadedIntent = new Intent();
                        notLoadedIntent.setAction(
                                BROADCAST_PLAYLIST_NOT_LOADED);
                        notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
                        notLoadedIntent.putExtra(EXTRA_FILENAME, filename);
                        sendBroadcast(notLoadedIntent);
                    }
                }

            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                Playlist playlist = null;
                // Taken into a local once, so the whole expand uses the same base playlist.
                Playlist underLyingPlaylist = currentPlaylist;
                if (underLyingPlaylist != null) {
                    String playlistId = underLyingPlaylist.getId();

                    // Each missing resource-id extra defaults to 0.
                    int filesResId =
                            intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId =
                            intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId =
                            intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId =
                            intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

                    String filename =
                            intent.getStringExtra(EXTRA_FILENAME);

                    boolean saveAfterExpanding = false;
                    if (!"".equals(filename)) {
                        saveAfterExpanding =
                                intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING,
                                        false);
                    }

                    // This check of the flag happens before building; a cancel that arrives later
                    // reaches the expander and is caught by the check after the build.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, underLyingPlaylist.getId());
                        return;
                    } else {
                        if (underLyingPlaylist != null) {
                            Resources res = getResources();
                            if (res != null) {
                                expander = new PlaylistExpander(
                                        underLyingPlaylist.getId(),
                                        underLyingPlaylist.getTitle());
                                if (expander != null) {
                                    String[] files =
                                            res.getStringArray(filesResId);
                                    String[] titles =
                                            res.getStringArray(titlesResId);
                                    String[] descriptions =
                                            res.getStringArray(descriptionsResId);
                                    String[] trackTypes =
                                            res.getStringArray(trackTypesResId);

                                    // The new playlist starts with the base playlist's
                                    // description, play order, tracks and repeat mode, then adds
                                    // the tracks from the four resource arrays.
                                    playlist = expander.
                                            setDescription(underLyingPlaylist.getDescription()).
                                            setPlayOrder(underLyingPlaylist.getPlayOrder()).
                                            setTracks(underLyingPlaylist.getTracks()).
                                            setRepeatMode(underLyingPlaylist.getRepeatMode()).
                                            addTracks(files, titles,
                                                    descriptions, trackTypes).
                                            build();
                                }
                            }
                        }
                    }
                    // A cancelled expander wins over a built playlist, so nothing is stored or
                    // broadcast as expanded.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (playlist != null) {
                            Intent expandedIntent = new Intent();
                            expandedIntent.setAction(
                                    BROADCAST_PLAYLIST_EXPANDED);
                            expandedIntent.addCategory(
                                    Intent.CATEGORY_DEFAULT);
                            currentPlaylist = playlist;
                            expandedIntent.putExtra(EXTRA_PLAYLIST_ID,
                                    playlist.getId());
                            sendBroadcast(expandedIntent);

                        }
                        // savePlaylist sets its own status, so after saving the final status is
                        // SAVED or ERROR_SAVING instead of EXPANDED.
                        if (saveAfterExpanding) {
                            savePlaylist(playlist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    // Expanding needs a current playlist; without one the error broadcast has no
                    // id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }

            } else if (ACTION_SAVE.equals(action)) {
                // A null current playlist or a missing filename makes savePlaylist report
                // ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist,
                        intent.getStringExtra(EXTRA_FILENAME));

            } else if (ACTION_CANCEL.equals(action)) {
                // cancellation is handled in onStartCommand
            }
        }
    }

    /**
     * Runs on the main thread before IntentService queues the intent, so a cancel takes effect
     * while another intent is still being handled. It sets the flag, marks the store cancelled
     * unless it is saving, cancels the expander and stops the service. Then super still queues the
     * intent.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (store != null && status != PlaylistStatus.SAVING ) {
                    store.state = TaskState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
