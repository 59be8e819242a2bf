/*
 * Runs as a queued background service that reads a playlist from a file, adds tracks from
 * string-array resources to the playlist currently held, and saves a playlist to a file, sending a
 * broadcast for each result. Each intent action selects one step. The steps run in turn on the
 * worker thread, while a cancel request is handled immediately on the main thread in
 * onStartCommand. Volatile fields let that cancel reach the store and expander in use. A static
 * playlist links the steps: load and expand set it, and expand and save start from it. Status
 * changes are stored in shared preferences so the static is...() checks can read them from
 * anywhere.
 */
package com.prilezo.marathi;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio58473_PlaylistManager extends IntentService {

    /**
     * Holds the store of the load or save now in progress so a cancel from another thread can mark
     * it.
     */
    private volatile PlaylistStore store;
    /**
     * Expander from the most recent expand request, still set after that request has ended.
     */
    private volatile PlaylistExpander expander;
    /**
     * Set by a cancel request and never reset in this class, so each later request handled by this
     * instance ends as cancelled.
     */
    private volatile boolean cancelled;
    /**
     * Last status set, used when building error broadcasts and to decide whether a cancel may
     * touch the store.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * One playlist for all instances; a successful load or expand replaces it.
     */
    private static volatile Playlist currentPlaylist;
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }
    static void setCurrentPlaylist(final Playlist playlist) {
        currentPlaylist = playlist;
    }

    public Audio58473_PlaylistManager() {
        super("Audio58473_PlaylistManager");
    }

    /**
     * Returns null when the file is missing, unreadable or stale, or when the store reports
     * cancellation or failure. On cancellation the status is left as the caller set it; on
     * failure it becomes ERROR_LOADING.
     */
    private Playlist loadPlaylist(final String inFilename, final long maxAgeMillis) {
        Playlist playlist = null;
        // Placed in the field before load starts so a cancel arriving during the read can flag it.
        store = new PlaylistStore();
        if (store == null) { return playlist; }
        try {
            // Taken before reading so the time spent in load does not count towards the playlist's
            // age.
            final long currentTimeMillis = System.currentTimeMillis();
            store.load(Audio58473_PlaylistManager.this, inFilename);
            if (store.isCancelled()) { return playlist; }
            if (store.isFailed()) { setStatus(PlaylistStatus.ERROR_LOADING); return playlist; }
            // Age counts from the timestamp stored with the file. Example: limit 86,400,000 ms,
            // timestamp 100,000,000 ms ago gives STALE; 5,000 ms ago gives FRESH.
            final long playlistAgeMillis = currentTimeMillis - store.timestamp;
            // A limit of zero or below skips the check entirely; a negative age, where the
            // timestamp is ahead of the clock, is treated as stale.
            if (maxAgeMillis > 0L && (playlistAgeMillis < 0L || playlistAgeMillis > maxAgeMillis)) {
                setStatus(PlaylistStatus.STALE);
            } else {
                playlist = store.toPlaylist(Audio58473_PlaylistManager.this);
                setStatus(PlaylistStatus.FRESH);
            }
        } catch (final FileNotFoundException fileNotFoundException) {
            // Caught before IOException, its superclass, so a missing file is told apart from a
            // read error.
            setStatus(PlaylistStatus.NOT_FOUND);
        } catch (final IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }
        return playlist;
    }

    /**
     * Writes through a new store and answers with PLAYLIST_SAVED, or with an ERROR broadcast
     * carrying ERROR_SAVING; a null playlist or a null or empty name fails at once.
     */
    private void savePlaylist(final Playlist playlist, final String outFilename) {
        if (playlist == null || outFilename == null || "".equals(outFilename)) {
            // Status must be set first because broadcastError copies the current status into the
            // broadcast.
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(outFilename, null);
            return;
        }
        // While SAVING is set, cancel leaves the store untouched so the write runs to completion.
        setStatus(PlaylistStatus.SAVING);
        store = new PlaylistStore(playlist);
        if (store == null) { return; }
        try {
            store.save(Audio58473_PlaylistManager.this, outFilename);
            setStatus(PlaylistStatus.SAVED);
            final Intent broadcastIntent = new Intent();
            broadcastIntent.setAction(ACTION_PLAYLIST_SAVED);
            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
            broadcastIntent.putExtra(EXTRA_FILENAME, outFilename);
            sendBroadcast(broadcastIntent);
        } catch (final IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(outFilename, null);
        }
    }

    /**
     * commit writes synchronously, so the stored status is current before any broadcast that
     * follows.
     */
    private void setStatus(final PlaylistStatus status) {
        this.status = status;
        final SharedPreferences preferences = getSharedPreferences(NAME, MODE_PRIVATE);
        if (preferences != null) {
            final SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString(STATUS, status.name());
                editor.commit();
            }
        }
    }

    /**
     * Builds the single ERROR broadcast with the latest status and adds the file name and playlist
     * id only when they are not null.
     */
    private void broadcastError(final String outFilename, final String playlistId) {
        final Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(ACTION_PLAYLIST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        if (outFilename != null) {
            broadcastIntent.putExtra(EXTRA_FILENAME, outFilename);
        }
        if (playlistId != null) {
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        sendBroadcast(broadcastIntent);
    }

    /**
     * These checks read the stored preference, not the field, so they work from any component
     * holding a context.
     */
    static boolean isExpanding(final ContextWrapper context) {
        final PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(final ContextWrapper context) {
        final PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING ||
                status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(final ContextWrapper context) {
        final PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING ||
                status == PlaylistStatus.EXPANDING;
    }

    /**
     * Falls back to UNKNOWN when no status has been stored. valueOf would throw
     * IllegalArgumentException on a string that is not a constant name; setStatus writes only
     * name() values.
     */
    private static PlaylistStatus readStatus(final ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        final SharedPreferences preferences = context.getSharedPreferences(NAME, MODE_PRIVATE);
        if (preferences != null && preferences.contains(STATUS)) {
            status = PlaylistStatus.valueOf(preferences.getString(STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // A save that is under way is left alone; only a pending or running load store is marked
        // cancelled.
        if (this.status != PlaylistStatus.SAVING && store != null && (store.isPending() || store.isRunning())) {
            store.state = TaskState.CANCELLED;
        }
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // Stored up front so isLoadingOrExpanding is true throughout the request, even
                // when the name check fails.
                setStatus(PlaylistStatus.LOADING);
                final String inFilename = intent.getStringExtra(EXTRA_FILENAME);
                // The limit defaults to one day; a caller that passes 0 accepts a file of any age.
                final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
                if (inFilename == null || "".equals(inFilename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(inFilename, null);
                    return;
                }
                Playlist playlist = loadPlaylist(inFilename, maxAgeMillis);
                // Any cancel signal overrides the result and drops a playlist that was read; an
                // expander cancelled during an earlier expand counts as well.
                if (cancelled || (store != null && store.isCancelled()) || (expander != null && expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(inFilename, null);
                } else if (playlist != null) {
                    final Intent broadcastIntent = new Intent();
                    if (playlist != null) {
                        broadcastIntent.setAction(ACTION_PLAYLIST_LOADED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Set before broadcasting so receivers calling getCurrentPlaylist get the
                        // newly loaded playlist.
                        currentPlaylist = playlist;
                        broadcastIntent.putExtra(EXTRA_FILENAME, inFilename);
                        sendBroadcast(broadcastIntent);
                    }
                } else {
                    final Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(ACTION_PLAYLIST_NOT_LOADED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // Carries the reason: STALE, NOT_FOUND or ERROR_LOADING.
                    broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                    broadcastIntent.putExtra(EXTRA_FILENAME, inFilename);
                    sendBroadcast(broadcastIntent);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Copied once so a concurrent setCurrentPlaylist cannot swap the playlist
                // mid-expansion.
                final Playlist playlist = currentPlaylist;
                if (playlist != null) {
                    final String playlistId = playlist.getId();
                    // Every id defaults to 0, which names no resource, so all four must be sent or
                    // getStringArray throws NotFoundException.
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String outFilename = intent.getStringExtra(EXTRA_FILENAME);
                    // A missing name arrives as null, and "".equals(null) is false, so the flag
                    // can still be true; savePlaylist then fails with ERROR_SAVING.
                    final boolean savePlaylistAfterExpanding = (!"".equals(outFilename) &&
                            intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
                    Playlist expandedPlaylist = null;
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.getId());
                    } else if (playlist != null) {
                        final Resources resources = getResources();
                        if (resources != null) {
                            expander = new PlaylistExpander(
                                    playlist.getId(), playlist.getTitle());
                            if (expander != null) {
                                final String[] files = resources.getStringArray(filesResId);
                                final String[] titles = resources.getStringArray(titlesResId);
                                final String[] descriptions = resources.getStringArray(descriptionsResId);
                                final String[] trackTypes = resources.getStringArray(trackTypesResId);
                                // Copies the current description, play order, tracks and repeat
                                // mode into the expander and appends the resource tracks, so
                                // existing tracks come before the new ones.
                                expandedPlaylist = expander.setDescription(playlist.getDescription()).
                                        setPlayOrder(playlist.getPlayOrder()).
                                        setTracks(playlist.getTracks()).
                                        setRepeatMode(playlist.getRepeatMode()).
                                        addTracks(files, titles, descriptions, trackTypes).
                                        build();
                            }
                        }
                    }
                    // This check comes first because, after an early cancel, expandedPlaylist is
                    // null and the expander field may hold an earlier run's object; without it the
                    // branches below would send a second ERROR broadcast for the same request.
                    if (status == PlaylistStatus.CANCELLED_EXPANDING) {
                        // Already reported above, before any expander was created.
                    } else if (expander != null && expander.isCancelled()) {
                        // A cancel that reached the expander during build is reported with the id
                        // taken before expansion.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (expandedPlaylist != null) {
                            final Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(ACTION_PLAYLIST_EXPANDED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The static playlist is replaced before the broadcast so receivers
                            // read the expanded one.
                            currentPlaylist = expandedPlaylist;
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.getId());
                            sendBroadcast(broadcastIntent);
                        }
                        // The save follows the EXPANDED broadcast, so a save failure adds an ERROR
                        // broadcast without undoing the expansion.
                        if (savePlaylistAfterExpanding) {
                            savePlaylist(expandedPlaylist, outFilename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // SAVING also keeps a cancel arriving now from flagging the store left over from a
                // previous load.
                setStatus(PlaylistStatus.SAVING);
                final String outFilename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(currentPlaylist, outFilename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand.
            }
        }
        return;
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                // Runs on the main thread ahead of the queue, so the request running on the worker
                // thread sees the flag at its next check.
                cancelled = true;
                if (store != null && status != PlaylistStatus.SAVING) {
                    store.state = TaskState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // Once the service stops, onDestroy cancels any store or expander still pending or
                // running.
                stopSelf();
            }
        }
        // The cancel intent still joins the queue, and onHandleIntent ignores it when its turn
        // comes.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Serves as the shared-preferences file name and as the prefix of each action and broadcast
     * name.
     */
    public static final String NAME                    = "com.prilezo.marathi.Audio58473.PlaylistManager";
    public static final String STATUS                  = "STATUS";
    public static final String ACTION_LOAD             = NAME + ".action.LOAD";
    public static final String ACTION_EXPAND           = NAME + ".action.EXPAND";
    public static final String ACTION_SAVE             = NAME + ".action.SAVE";
    public static final String ACTION_CANCEL           = NAME + ".action.CANCEL";
    /**
     * Extra keys do not start with NAME; load, expand and save read the same keys.
     */
    public static final String EXTRA_FILENAME          = "com.prilezo.marathi.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_MAX_AGE_MILLISECS = "com.prilezo.marathi.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.prilezo.marathi.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    public static final String ACTION_PLAYLIST_LOADED     = NAME + ".broadcast.PLAYLIST_LOADED";
    public static final String ACTION_PLAYLIST_NOT_LOADED = NAME + ".broadcast.PLAYLIST_NOT_LOADED";
    public static final String ACTION_PLAYLIST_EXPANDED   = NAME + ".broadcast.PLAYLIST_EXPANDED";
    public static final String ACTION_PLAYLIST_ERROR      = NAME + ".broadcast.ERROR";
    public static final String ACTION_PLAYLIST_SAVED      = NAME + ".broadcast.PLAYLIST_SAVED";

    public static final String EXTRA_PLAYLIST_ID          = "com.prilezo.marathi.PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_STATUS               = "com.prilezo.marathi.PlaylistManager.extra.STATUS";

    public static final String EXTRA_FILES_RES_ID         = "com.prilezo.marathi.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID        = "com.prilezo.marathi.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID  = "com.prilezo.marathi.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID   = "com.prilezo.marathi.PlaylistManager.extra.TRACK_TYPES_RES_ID";

    /**
     * 1000 × 60 × 60 × 24 = 86,400,000 ms, one day.
     */
    public static final long DEFAULT_MAX_AGE_MILLISECS    = 1000L * 60L * 60L * 24L;
}
