/*
 * Loads, expands and saves a playlist in queued order on the IntentService worker thread. Cancel
 * intents are acted on at once in onStartCommand on the main thread, which flags the service and
 * cancels the current PlaylistStore or PlaylistExpander. setStatus records each step in the status
 * field and in this class's own SharedPreferences file, where the static isX queries read it.
 * Broadcasts carry the outcome. The static currentPlaylist links the jobs: a fresh load or a
 * successful expand sets it, and expand and save depend on it being set.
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
 * Queued intents are processed one at a time. The volatile fields are shared between the worker
 * thread and the main-thread callbacks onDestroy and onStartCommand.
 */
public class Audio58479_PlaylistManager extends IntentService {
    
    // SharedPreferences for current Playlist status
    
    public static final String PLAYLIST_PREFS_NAME = "com.prilezo.marathi.Audio58479.PlaylistManager";
    /**
     * setStatus writes the enum name under this key; until it does, readStatus yields UNKNOWN.
     */
    public static final String PLAYLIST_STATUS_PREF_NAME = "STATUS";
    
    // Actions:
    public static final String ACTION_LOAD_PLAYLIST = "com.prilezo.marathi.Audio58479.PlaylistManager.action.LOAD";
    public static final String ACTION_EXPAND_PLAYLIST = "com.prilezo.marathi.Audio58479.PlaylistManager.action.EXPAND";
    public static final String ACTION_SAVE_PLAYLIST = "com.prilezo.marathi.Audio58479.PlaylistManager.action.SAVE";
    public static final String ACTION_CANCEL_PLAYLIST = "com.prilezo.marathi.Audio58479.PlaylistManager.action.CANCEL";
    
    // Extras:
    public static final String EXTRA_FILENAME = "com.prilezo.marathi.PlaylistManager.extra.FILENAME";
    /**
     * Unlike the actions and broadcasts, these keys have no class-specific prefix and match the
     * other manager class's keys.
     */
    public static final String EXTRA_PLAYLIST_ID = "com.prilezo.marathi.PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_FILES_RES_ID = "com.prilezo.marathi.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = "com.prilezo.marathi.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.prilezo.marathi.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.prilezo.marathi.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.prilezo.marathi.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    public static final String EXTRA_MAX_AGE_MILLISECS = "com.prilezo.marathi.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_STATUS = "com.prilezo.marathi.PlaylistManager.extra.STATUS";
    
    // Broadcasts:
    public static final String BROADCAST_PLAYLIST_LOADED = "com.prilezo.marathi.Audio58479.PlaylistManager.broadcast.PLAYLIST_LOADED";
    /**
     * Used when a load ends without a playlist and without cancellation; EXTRA_STATUS holds the
     * reason.
     */
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.prilezo.marathi.Audio58479.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = "com.prilezo.marathi.Audio58479.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_SAVED = "com.prilezo.marathi.Audio58479.PlaylistManager.broadcast.PLAYLIST_SAVED";
    /**
     * broadcastError's action; always carries EXTRA_STATUS, plus a filename or playlist id when
     * one is given.
     */
    public static final String BROADCAST_PLAYLIST_ERROR = "com.prilezo.marathi.Audio58479.PlaylistManager.broadcast.ERROR";
    
    /**
     * Static, so it survives between service instances; set here by a fresh load, a successful
     * expand or setCurrentPlaylist.
     */
    private static Playlist currentPlaylist;
    
    /**
     * Fallback max age: 24 × 60 × 60 × 1000 = 86,400,000 ms, which fits in an int and becomes a
     * long through getLongExtra.
     */
    private static final int MAXAGEMILLISECS = 24 * 60 * 60 * 1000; // 24 hours
    
    /**
     * Mirrors the stored status; the main-thread callbacks check it for SAVING, and broadcasts
     * include its name.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    
    /**
     * Replaced by every load and save, so a cancel affects only the newest store.
     */
    private volatile PlaylistStore store;
    
    /**
     * Not cleared after an expand, so the load branch's cancellation check can still see its
     * state.
     */
    private volatile PlaylistExpander expander;
    
    /**
     * Never reset once a cancel arrives, so any load or expand handled later by this instance ends
     * as cancelled.
     */
    private volatile boolean cancelled;
    
    
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }
    
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }
    
    /**
     * Based on SharedPreferences, so a caller needs only a context, not the running service.
     */
    static boolean isExpanding(ContextWrapper context) {
        PlaylistStatus thisStatus = readStatus(context);
        return thisStatus == PlaylistStatus.EXPANDING;
    }
    
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus thisStatus = readStatus(context);
        return thisStatus == PlaylistStatus.LOADING || thisStatus == PlaylistStatus.EXPANDING;
    }
    
    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus thisStatus = readStatus(context);
        return thisStatus == PlaylistStatus.SAVING || thisStatus == PlaylistStatus.EXPANDING;
    }
    
    /**
     * Returns UNKNOWN if no status was ever saved; otherwise converts the stored name back to the
     * enum.
     */
    private static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus returnValue = PlaylistStatus.UNKNOWN;
        SharedPreferences settings = context.getSharedPreferences(PLAYLIST_PREFS_NAME, Context.MODE_PRIVATE);
        if ( settings != null && settings.contains(PLAYLIST_STATUS_PREF_NAME) ) {
            returnValue = PlaylistStatus
                    .valueOf(settings.getString(PLAYLIST_STATUS_PREF_NAME, PlaylistStatus.UNKNOWN.name()));
        }
        return returnValue;
    }
    
    public Audio58479_PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super("Audio58479_PlaylistManager");
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
    }
    
    @Override
    public void onDestroy() {
        // A save in progress is not cancelled on destroy; only a load or an expand is.
        if ( status != PlaylistStatus.SAVING ) {
            if ( store != null && ( store.isRunning() || store.isPending() ) ) {
                store.state = TaskState.CANCELLED;
            }
        }
        if ( expander != null && ( expander.isRunning() || expander.isPending() ) ) {
            expander.cancel();
        }
        super.onDestroy();
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onStartCommand runs on the main thread, so a cancel can interrupt the job the worker
        // thread is running. The intent is still queued by super and ignored in onHandleIntent.
        if ( intent != null && ACTION_CANCEL_PLAYLIST.equals(intent.getAction()) ) {
            cancelled = true;
            // While status is SAVING the store is left running; otherwise it is marked CANCELLED.
            if ( store != null && status != PlaylistStatus.SAVING ) {
                store.state = TaskState.CANCELLED;
            }
            if ( expander != null ) {
                expander.cancel();
            }
            // Stopping triggers onDestroy, which cancels anything still pending or running.
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }
    
    @Override
    protected void onHandleIntent(Intent intent) {
        if ( intent != null ) {
            final String action = intent.getAction();
            if ( ACTION_LOAD_PLAYLIST.equals(action) ) {
                // Stored up front so isLoadingOrExpanding is true during the read.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Passing 0 or a negative value disables the age check in loadPlaylist.
                final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, MAXAGEMILLISECS);
                Playlist savedPlaylist = null;
                if ( filename == null || "".equals(filename) ) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    // Returns a playlist only when the file was fresh. The status is now FRESH,
                    // STALE, NOT_FOUND or ERROR_LOADING, or still LOADING after a cancelled store.
                    savedPlaylist = loadPlaylist(filename, maxAgeMillisecs);
                    // A cancel overrides the result: a fresh playlist is discarded and the shared
                    // one is not touched.
                    if ( cancelled || ( store != null && store.isCancelled() ) || ( expander != null && expander.isCancelled() ) ) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else {
                        if ( savedPlaylist != null ) { // parsed playlist as recent
                            if ( savedPlaylist != null ) {
                                Intent broadcast = new Intent();
                                broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
                                broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                                // Only the filename is broadcast; the loaded playlist is available
                                // through getCurrentPlaylist.
                                currentPlaylist = savedPlaylist;
                                broadcast.putExtra(EXTRA_FILENAME, filename);
                                sendBroadcast(broadcast);
                            }
                        } else {
                            Intent broadcast = new Intent();
                            broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // Tells receivers why nothing was loaded: STALE, NOT_FOUND or
                            // ERROR_LOADING.
                            broadcast.putExtra(EXTRA_STATUS, status.name());
                            broadcast.putExtra(EXTRA_FILENAME, filename);
                            sendBroadcast(broadcast);
                        }
                    }
                }
            } else if ( ACTION_EXPAND_PLAYLIST.equals(action) ) {
                setStatus(PlaylistStatus.EXPANDING);
                // Without a shared playlist from a load or setCurrentPlaylist, expansion ends in
                // ERROR_EXPANDING.
                Playlist playlist = null, existingPlaylist = currentPlaylist;
                if ( existingPlaylist != null) {
                    final String existingPlaylistId = existingPlaylist.getId();
                    // Resource ids of four string arrays that are fetched together and handed to
                    // addTracks in the same order.
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // Requires both the flag and a non-empty filename. A null filename gets
                    // through here but is rejected by savePlaylist as ERROR_SAVING.
                    final boolean saveAfterExpanding = !"".equals(filename)
                            && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    // If a cancel came first, nothing is built.
                    if ( cancelled ) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, existingPlaylist.getId());
                    } else if ( existingPlaylist != null ) {
                        Resources resources = getResources();
                        if ( resources != null ) {
                            // The new expander takes the existing id and title, then the
                            // description, tracks, play order and repeat mode, before the resource
                            // arrays are added.
                            expander = new PlaylistExpander(existingPlaylist.getId(), existingPlaylist.getTitle());
                            if ( expander != null ) {
                                final String[] files = resources.getStringArray(filesResId);
                                final String[] titles = resources.getStringArray(titlesResId);
                                final String[] descriptions = resources.getStringArray(descriptionsResId);
                                final String[] types = resources.getStringArray(trackTypesResId);
                                playlist = expander.setDescription(existingPlaylist.getDescription()).setTracks(existingPlaylist.getTracks())
                                        .setPlayOrder(existingPlaylist.getPlayOrder()).setRepeatMode(existingPlaylist.getRepeatMode())
                                        .addTracks(files, titles, descriptions, types).build();
                            }
                        }
                    }

                    if ( status == PlaylistStatus.CANCELLED_EXPANDING ) {
                        // cancellation before expanding was already reported above
                    } else if ( expander != null && expander.isCancelled() ) {
                        // The expander was cancelled during build; its output is ignored and the
                        // previous playlist stays shared.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, existingPlaylistId);
                    } else if ( playlist != null ) { // is expanded
                        setStatus(PlaylistStatus.EXPANDED);
                        if ( playlist != null ) {
                            Intent broadcast = new Intent();
                            broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // Set before broadcasting, so getCurrentPlaylist returns the expanded
                            // playlist by the time receivers act.
                            currentPlaylist = playlist;
                            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
                            sendBroadcast(broadcast);
                        }
                        if ( saveAfterExpanding ) {
                            // Happens after the EXPANDED broadcast, so SAVED or an ERROR_SAVING
                            // broadcast follows it.
                            savePlaylist(playlist, filename);
                        }
                    } else { // expanding failed
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        // Covers null resources or a null build result; the error names the
                        // playlist by the id captured earlier.
                        broadcastError(null, existingPlaylistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if ( ACTION_SAVE_PLAYLIST.equals(action) ) {
                // Set before savePlaylist validates its input, so SAVING is visible even for
                // requests that then fail.
                setStatus(PlaylistStatus.SAVING);
                // Uses the shared playlist as it stands now; if none is set, the result is
                // ERROR_SAVING.
                savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            } else if ( ACTION_CANCEL_PLAYLIST.equals(action) ) {
                // cancellation is handled in onStartCommand
            }
        }
    }
    
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        Playlist savedPlaylist = null;
        store = new PlaylistStore();
        if ( store != null ) {
            try {
                // Timing starts before the read, so age counts from the request, not from the end
                // of loading.
                long start = System.currentTimeMillis();
                store.load(this, filename);
                if ( !store.isCancelled() && !store.isFailed() ) {
                    // Using the 86,400,000 ms default: a timestamp 90,000,000 ms before start is
                    // STALE, and one 3,600,000 ms before is FRESH. A timestamp later than start is
                    // negative age and also STALE.
                    long age = start - store.timestamp;
                    if ( maxAgeMillisecs > 0 && ( age < 0 || age > maxAgeMillisecs ) ) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        savedPlaylist = store.toPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                } else if ( store.isFailed() ) {
                    // A cancelled store sets no status, leaving LOADING until onHandleIntent
                    // writes CANCELLED_LOADING.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                // Listed before IOException, its superclass, so a missing file is reported as
                // NOT_FOUND.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return savedPlaylist;
    }
    
    private void savePlaylist(Playlist playlist, String filename) {
        // Any null or empty input falls through to the ERROR_SAVING tail.
        if ( playlist != null && filename != null && !"".equals(filename) ) {
            setStatus(PlaylistStatus.SAVING);
            // Because SAVING is already set, a cancel during this save will not mark the new
            // store.
            store = new PlaylistStore(playlist);
            if ( store == null ) {
                return;
            }
            try {
                store.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                Intent broadcast = new Intent();
                broadcast.setAction(BROADCAST_PLAYLIST_SAVED);
                broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                broadcast.putExtra(EXTRA_FILENAME, filename);
                sendBroadcast(broadcast);
                // The early return keeps the error tail for rejected input and failed saves only.
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Reached for rejected input or an IOException from save.
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }
    
    private void setStatus(PlaylistStatus status) {
        // Assigned before writing preferences; both error and NOT_LOADED broadcasts read this
        // field, so setStatus must come first.
        this.status = status;
        SharedPreferences settings = getSharedPreferences(PLAYLIST_PREFS_NAME, Context.MODE_PRIVATE);
        if ( settings != null ) {
            SharedPreferences.Editor editor = settings.edit();
            if ( editor != null ) {
                editor.putString(PLAYLIST_STATUS_PREF_NAME, status.name());
                // commit writes synchronously, so readStatus sees the new value once this returns.
                editor.commit();
            }
        }
    }
    
    private void broadcastError(String filename, String playlistId) {
        Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_PLAYLIST_ERROR);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        // Read from the field, so callers set the status immediately before calling.
        broadcast.putExtra(EXTRA_STATUS, status.name());
        // Optional extras are added only when non-null: expand failures supply an id, and load and
        // save failures supply a filename.
        if ( filename != null ) {
            broadcast.putExtra(EXTRA_FILENAME, filename);
        }
        if ( playlistId != null ) {
            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        sendBroadcast(broadcast);
    }
    
}
