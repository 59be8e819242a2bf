/*
 * Runs playlist load, expand and save requests on the IntentService worker thread and reports each
 * outcome by broadcast. The current playlist sits in a static field that callers reach through
 * getPlaylist and setPlaylist. LOAD replaces it only with a fresh stored copy, EXPAND replaces it
 * with a copy extended by tracks from string-array resources, and SAVE writes it to a named file.
 * Each step records its PlaylistStatus in a field and in private SharedPreferences, which the
 * static isLoading, isExpanding and isSaving checks read. CANCEL is handled in onStartCommand on
 * the main thread, so it reaches work already under way.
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

public class Audio58482_PlaylistManager extends IntentService {
    /**
     * Actions compared in onHandleIntent; CANCEL is also caught earlier, in onStartCommand.
     */
    private static final String ACTION_LOAD = "com.prilezo.marathi.Audio58482.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.prilezo.marathi.Audio58482.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.prilezo.marathi.Audio58482.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.prilezo.marathi.Audio58482.PlaylistManager.action.CANCEL";
    /**
     * Completion broadcasts; every outgoing intent also gets CATEGORY_DEFAULT, and ERROR and
     * NOT_LOADED carry the current status name in EXTRA_STATUS.
     */
    private static final String PLAYLIST_LOADED_ACTION =
            "com.prilezo.marathi.Audio58482.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String PLAYLIST_NOT_LOADED_ACTION =
            "com.prilezo.marathi.Audio58482.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String PLAYLIST_EXPANDED_ACTION =
            "com.prilezo.marathi.Audio58482.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String PLAYLIST_SAVED_ACTION =
            "com.prilezo.marathi.Audio58482.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String PLAYLIST_ERROR_ACTION =
            "com.prilezo.marathi.Audio58482.PlaylistManager.broadcast.ERROR";
    /**
     * Unlike the action strings, these extra keys have no Audio58482 part.
     */
    private static final String EXTRA_FILENAME = "com.prilezo.marathi.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.prilezo.marathi.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_STATUS = "com.prilezo.marathi.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID = "com.prilezo.marathi.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_FILES_RES_ID = "com.prilezo.marathi.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.prilezo.marathi.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID =
            "com.prilezo.marathi.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID =
            "com.prilezo.marathi.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING =
            "com.prilezo.marathi.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    /**
     * Preference file holding the last status under PREFERENCE_KEY_STATUS; its name embeds
     * Audio58482, so only this manager's checks read it.
     */
    private static final String SHARED_PREFERENCES_NAME = "com.prilezo.marathi.Audio58482.PlaylistManager";
    private static final String PREFERENCE_KEY_STATUS = "STATUS";
    /**
     * Used when a LOAD intent has no EXTRA_MAX_AGE_MILLISECS: 24 * 3600000 = 86,400,000 ms.
     */
    private static final int DEFAULT_MAX_AGE_HOURS = 24;

    /**
     * Current playlist shared by all instances and callers; written on the worker thread after a
     * fresh load or a successful expansion, and read at the start of EXPAND and SAVE.
     */
    private static Playlist playlist = null;
    /**
     * Store for the load or save under way, kept in a field so onStartCommand and onDestroy can
     * mark it cancelled from the main thread.
     */
    private volatile PlaylistStore store = null;
    /**
     * Last expander built; it keeps its value across intents handled by this instance, so a
     * cancelled earlier expansion also makes a later LOAD report cancellation.
     */
    private volatile PlaylistExpander expander = null;
    /**
     * In-memory copy of the last status passed to setStatus; broadcastError reports it and the
     * cancel paths read it to leave a save alone.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set by a CANCEL intent and only ever set to true, so every later LOAD or EXPAND handled by
     * this instance reports cancellation.
     */
    private volatile boolean cancelled = false;

    public Audio58482_PlaylistManager() {
        // Used to name the worker thread, important only for debugging.
        super("Audio58482_PlaylistManager");
    }

    static Playlist getPlaylist() {
        return playlist;
    }
    static void setPlaylist(Playlist newPlaylist) {
        playlist = newPlaylist;
    }
    /**
     * Reads the persisted status, so it needs no running service; EXPANDING counts as loading.
     */
    static boolean isLoading(ContextWrapper context) {
        PlaylistStatus playlistStatus = getStatus(context);
        return (playlistStatus == PlaylistStatus.LOADING || playlistStatus == PlaylistStatus.EXPANDING);
    }
    static boolean isExpanding(ContextWrapper context) {
        PlaylistStatus playlistStatus = getStatus(context);
        return (playlistStatus == PlaylistStatus.EXPANDING);
    }

    /**
     * EXPANDING also counts as saving, since an expansion may end with a save when
     * EXTRA_SAVE_AFTER_EXPANDING is set.
     */
    static boolean isSaving(ContextWrapper context) {
        PlaylistStatus playlistStatus = getStatus(context);
        return (playlistStatus == PlaylistStatus.SAVING || playlistStatus == PlaylistStatus.EXPANDING);
    }

    /**
     * Returns UNKNOWN when the key was never written; otherwise maps the stored name back to the
     * enum.
     */
    private static PlaylistStatus getStatus(ContextWrapper context) {
        PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedPrefs =
                context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        if (sharedPrefs != null &&
                sharedPrefs.contains(PREFERENCE_KEY_STATUS)) {
            // setStatus stores newStatus.name(), so valueOf receives an enum constant name; after
            // the contains check the UNKNOWN default is not used.
            playlistStatus = PlaylistStatus.valueOf(sharedPrefs.getString(PREFERENCE_KEY_STATUS,
                    PlaylistStatus.UNKNOWN.name()));
        }
        return playlistStatus;
    }
    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * A load still pending or running is cancelled by setting its state directly, but the store is
     * left alone while SAVING so a save in progress is not cut short; a pending or running
     * expansion is cancelled through expander.cancel().
     */
    @Override
    public void onDestroy() {
        if (status != PlaylistStatus.SAVING && store != null && (store.isPending() || store.isRunning())) {
            store.state = TaskState.CANCELLED;
        }
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Runs on the main thread as each intent arrives, before it is queued for onHandleIntent, so
     * CANCEL takes effect while an earlier intent is still being handled.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent != null) {
            final String action = intent.getAction();
            // allow intent to cancel loading or expansion in progress
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                // A store that is saving keeps running; only a load is marked cancelled.
                if (store != null && status != PlaylistStatus.SAVING) {
                    // stop loading
                    store.state = TaskState.CANCELLED;
                }
                if (expander != null) {
                    // stop expansion
                    expander.cancel();
                }
                // Stopping the service leads to onDestroy, which cancels any task still pending or
                // running.
                stopSelf(); // needed to stop intent queue/service
            }
        }
        // CANCEL is passed on too, so it later reaches onHandleIntent, where it does nothing.
        return super.onStartCommand(intent, flags, startId);
    }
    /**
     * Handles one queued intent at a time; each branch sets a starting status first so the static
     * checks see the work as under way.
     */
    @Override
    protected void onHandleIntent(Intent intent) {

        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // A max age of 0 or less turns off the staleness check in loadPlaylist.
                final long maxAgeMillisecs =
                        intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, (long) DEFAULT_MAX_AGE_HOURS * 3600000);
                Playlist playlist = null;
                // A null or empty filename skips the load and reports ERROR_LOADING; a null
                // filename leaves the filename extra out.
                if (filename != null && !"".equals(filename)) {
                    playlist = loadPlaylist(filename, maxAgeMillisecs);
                    // Checked after the load so that a CANCEL arriving mid-load discards whatever
                    // was loaded and overrides the status loadPlaylist set.
                    if (cancelled ||
                            ((store != null && store.isCancelled()) ||
                                    (expander != null && expander.isCancelled()))) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist != null) {
                        if (playlist != null) {
                            // OK, loaded playlist
                            final Intent loadedIntent = new Intent();
                            loadedIntent.setAction(PLAYLIST_LOADED_ACTION);
                            loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The static playlist changes only here on a fresh load; a stale,
                            // missing or failed load leaves it as it was.
                            Audio58482_PlaylistManager.playlist = playlist;
                            loadedIntent.putExtra(EXTRA_FILENAME, filename);
                            sendBroadcast(loadedIntent);
                        }
                    } else {
                        // No playlist and no cancellation: the status set by loadPlaylist, such as
                        // STALE, NOT_FOUND or ERROR_LOADING, tells the receiver why.
                        final Intent errorIntent = new Intent();
                        errorIntent.setAction(PLAYLIST_NOT_LOADED_ACTION);
                        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        errorIntent.putExtra(EXTRA_STATUS, status.name());
                        errorIntent.putExtra(EXTRA_FILENAME, filename);
                        sendBroadcast(errorIntent);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                // Expansion works on the static playlist; with none set it fails at once with
                // ERROR_EXPANDING and no filename or ID extra.
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = Audio58482_PlaylistManager.playlist;
                Playlist expandedPlaylist = null;
                String originalPlaylistId = "";
                int filesResId = 0;
                int titlesResId = 0;
                int descsResId = 0;
                int typesResId = 0;
                String filename = "";
                boolean saveAfterExpanding = false;

                if (playlist != null) {
                    originalPlaylistId = playlist.getId();
                    // Each resource ID is 0 when its extra is absent.
                    filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    descsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    typesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename passes this test, so a save can be requested without a name;
                    // after a successful expansion savePlaylist then reports ERROR_SAVING.
                    if (!"".equals(filename)) {
                        saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, saveAfterExpanding);
                    }
                    // A CANCEL seen before building reports CANCELLED_EXPANDING here. Clearing
                    // expander keeps the isCancelled check below from sending a second error, and
                    // the last branch is guarded by !cancelled for the same reason.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.getId());
                        expander = null;
                    } else {
                        if (playlist != null) {
                            Resources resources = getResources();
                            if (resources != null) {
                                // Stored in the field so onStartCommand and onDestroy can cancel
                                // it while build() runs.
                                expander = new PlaylistExpander(playlist.getId(), playlist.getTitle());
                                if (expander != null) {
                                    String files[] = resources.getStringArray(filesResId);
                                    String titles[] = resources.getStringArray(titlesResId);
                                    String descs[] = resources.getStringArray(descsResId);
                                    String types[] = resources.getStringArray(typesResId);
                                    // Tracks, description, play order and repeat mode are carried over
                                    // from the current playlist.
                                    expandedPlaylist = expander.setTracks(playlist.getTracks()).setDescription(playlist.getDescription())
                                            .setPlayOrder(playlist.getPlayOrder()).setRepeatMode(playlist.getRepeatMode())
                                            .addTracks(files, titles, descs, types).build();
                                }
                            }
                        }
                    }

                    // Cancellation wins over any result that build() returned.
                    if ((expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, originalPlaylistId);
                    } else if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (expandedPlaylist != null) {
                            // OK, expanded ok
                            final Intent expandedIntent = new Intent();
                            expandedIntent.setAction(PLAYLIST_EXPANDED_ACTION);
                            expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The static playlist is replaced before the broadcast is sent, so
                            // receivers calling getPlaylist see the expanded copy.
                            Audio58482_PlaylistManager.playlist = expandedPlaylist;
                            expandedIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.getId());
                            sendBroadcast(expandedIntent);
                        }
                        // The save runs after the EXPANDED broadcast, so receivers get
                        // PLAYLIST_EXPANDED and then PLAYLIST_SAVED or an error, and status moves
                        // from EXPANDED to SAVING.
                        if (saveAfterExpanding) {
                            savePlaylist(expandedPlaylist, filename);
                        }
                    } else if (!cancelled) {
                        // Reached when build() gave null without any cancellation.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, originalPlaylistId);
                    }
                } else {
                    // no playlist to expand
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // SAVING is set before anything else so that a CANCEL arriving now leaves the save
                // alone.
                setStatus(PlaylistStatus.SAVING);
                final Playlist playlist = Audio58482_PlaylistManager.playlist;
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // A null static playlist or a missing filename ends in ERROR_SAVING inside
                // savePlaylist.
                savePlaylist(playlist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // handled in onStartCommand
            }
        }
    }

    /**
     * Returns the stored playlist only when it loads without cancellation or failure and is fresh
     * enough; every other outcome returns null and differs only in the status it sets. The new
     * store goes into the field before load() so a CANCEL can reach it.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {

        Playlist playlist = null;
        store = new PlaylistStore();
        if (store != null) {
            try {
                // now is taken before load(), so the age is measured from when the load started.
                long now = System.currentTimeMillis();
                store.load(this, filename);
                // A cancelled store sets no status here; onHandleIntent sees the cancellation and
                // sets CANCELLED_LOADING.
                if (!store.isCancelled() && !store.isFailed()) {
                    long loadedLength = store.timestamp;
                    long ageMillisecs = now - loadedLength;
                    // With the default max age of 86,400,000 ms, a timestamp 90,000,000 ms before
                    // now is stale and one 3,600,000 ms before is fresh. A timestamp after now
                    // gives a negative age, which is also stale.
                    if (maxAgeMillisecs > 0 && (ageMillisecs < 0 || ageMillisecs > maxAgeMillisecs)) {
                        // stale; have to re-expand
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        // fresh; don't need to re-expand
                        playlist = store.toPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                } else if (store.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                // not an error; return null and the current playlist stays unchanged
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                // I/O error; return null and the current playlist stays unchanged
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }
    /**
     * Rejects a null playlist or a null or empty filename before touching the store; otherwise
     * writes through a new PlaylistStore and broadcasts PLAYLIST_SAVED, or on IOException an error
     * carrying the filename.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
        // Set again because the expand path arrives here with status EXPANDED; SAVING keeps the
        // cancel handling from marking this store cancelled.
        setStatus(PlaylistStatus.SAVING);
        store = new PlaylistStore(playlist);
        if (store != null) {
            try {
                store.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                final Intent savedIntent = new Intent();
                savedIntent.setAction(PLAYLIST_SAVED_ACTION);
                savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                savedIntent.putExtra(EXTRA_FILENAME, filename);
                sendBroadcast(savedIntent);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(filename, null);
            }
        }
    }
    /**
     * Writes the status to the field, read on both worker and main threads, and to
     * SharedPreferences, read by the static checks.
     */
    private void setStatus(PlaylistStatus newStatus) {
        status = newStatus;
        SharedPreferences sharedPrefs = getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        if (sharedPrefs != null) {
            SharedPreferences.Editor editor = sharedPrefs.edit();
            if (editor != null) {
                editor.putString(PREFERENCE_KEY_STATUS,
                        newStatus.name());
                // commit() writes synchronously, so the stored status is updated before the
                // following broadcast.
                editor.commit();
            }
        }
    }
    /**
     * Sends PLAYLIST_ERROR with the current status name, so callers set the status first; a null
     * filename or playlist ID leaves that extra out.
     */
    private void broadcastError(String filename, String playlistId) {
        final Intent errorIntent = new Intent();
        errorIntent.setAction(PLAYLIST_ERROR_ACTION);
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

}
