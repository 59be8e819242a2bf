/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * chosen by the intent's action, and reports each outcome as a broadcast carrying a file name,
 * playlist id or STATUS extra. A successful load or expand replaces the static currentPlaylist,
 * which later EXPAND and SAVE requests read, so a playlist must be loaded or set before it can be
 * expanded or saved. Every status change goes to the status field and is committed to a private
 * SharedPreferences file, which the static is… queries read from any context. A CANCEL intent is
 * acted on in onStartCommand, which sets cancelRequested and cancels the live store or expander;
 * the worker checks both after each step.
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
 * IntentService that asynchronously handles loading, expanding and saving of Playlist data.
 */
public class Audio58480_PlaylistManager extends IntentService {

    /**
     * Store of the current load or save; replaced by each loadPlaylist and savePlaylist call and
     * read by onStartCommand and onDestroy to cancel it, so it is volatile.
     */
    private volatile PlaylistStore store;
    /**
     * Expander of the current EXPAND request; assigned before the build starts so a CANCEL
     * arriving mid-build can reach it.
     */
    private volatile PlaylistExpander expander;
    /**
     * Last status passed to setStatus; the cancel paths read it to leave a running save alone, and
     * broadcastError copies it into the STATUS extra.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;  // assume unknown status
    /**
     * Only ever set to true, by a CANCEL intent, so every LOAD or EXPAND this instance handles
     * afterwards ends as cancelled.
     */
    private volatile boolean cancelRequested;

    // No-arg constructor
    public Audio58480_PlaylistManager() {
        // The name is given to the worker thread on which onHandleIntent runs.
        super("Audio58480_PlaylistManager");
    }

    // Holds the most recently loaded or expanded Playlist
    private static Playlist currentPlaylist;

    /**
     * Getter for {@link #currentPlaylist}
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Load a Playlist from the named file; a file older than maxAgeMillis is reported as stale
     */
    private Playlist loadPlaylist(String propsFileName, long maxAgeMillis) {

        // Stays null unless the file loads uncancelled, without failure and young enough;
        // onHandleIntent treats null as not loaded.
        Playlist playlist = null;
        // A fresh store per load, published in the volatile field so onStartCommand can cancel
        // this read.
        store = new PlaylistStore();
        if ( store == null ) {
            return playlist;
        }
        try {
            // Taken before the read so age is measured from the start of the request.
            long startMillis = System.currentTimeMillis();
            store.load(this, propsFileName);
            if ( !store.isCancelled() && !store.isFailed() ) {
                // Example: start 10,000,000 and timestamp 9,000,000 give 1,000,000 ms, within the
                // 86,400,000 ms default, so the result is FRESH.
                long expired = startMillis - store.timestamp;
                // A maxAgeMillis of zero or less turns the age check off; a timestamp later than
                // the start gives a negative age and is treated as STALE.
                if ( (maxAgeMillis <= 0) || (expired >= 0 && expired <= maxAgeMillis) ) {
                    playlist = store.toPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                } else {
                    setStatus(PlaylistStatus.STALE);
                }
            } else if ( store.isFailed() ) {
                // A cancelled but not failed load sets no status here; onHandleIntent then sees
                // store.isCancelled() and reports CANCELLED_LOADING.
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        catch (FileNotFoundException e) {
            // FileNotFoundException is an IOException, so this catch must come first to keep
            // NOT_FOUND apart from ERROR_LOADING.
            setStatus(PlaylistStatus.NOT_FOUND);
        }
        catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }
        return playlist;
    } /* loadPlaylist(String, long) */

    /**
     * Setter for {@link #currentPlaylist}
     */
    static void setCurrentPlaylist(Playlist currentPlaylist) {
        Audio58480_PlaylistManager.currentPlaylist = currentPlaylist;
    }

    /** Save the Playlist into the named file */
    private void savePlaylist(Playlist playlist, String fileName) {
        // A null playlist or a null or empty name ends in ERROR_SAVING; with a null name the error
        // broadcast carries no FILENAME.
        if ( playlist == null || fileName == null || "".equals(fileName) ) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(fileName, null);
            return;
        }
        // SAVING is set before the store exists, so onStartCommand and onDestroy will not cancel
        // this store.
        setStatus(PlaylistStatus.SAVING);
        store = new PlaylistStore(playlist);
        if ( store == null ) {
            return;
        }
        try {
            // SAVED is committed before the PLAYLIST_SAVED broadcast, so a receiver reading the
            // status already sees SAVED.
            store.save(this, fileName);
            setStatus(PlaylistStatus.SAVED);
            Intent broadcastPlaylistSaved = new Intent();
            broadcastPlaylistSaved.setAction("com.prilezo.marathi.Audio58480.PlaylistManager.broadcast.PLAYLIST_SAVED");
            broadcastPlaylistSaved.addCategory(Intent.CATEGORY_DEFAULT);
            broadcastPlaylistSaved.putExtra("com.prilezo.marathi.PlaylistManager.extra.FILENAME", fileName);
            sendBroadcast(broadcastPlaylistSaved);
        }
        catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(fileName, null);
        }
    } /* savePlaylist(Playlist, String) */

    private void setStatus(PlaylistStatus status) {
        this.status = status;
        // Same file and key that readStatus uses; commit writes synchronously, so the value is
        // stored before any broadcast that follows.
        SharedPreferences sharedPreferences = getSharedPreferences("com.prilezo.marathi.Audio58480.PlaylistManager", Context.MODE_PRIVATE);
        if ( sharedPreferences != null ) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if ( editor != null ) {
                editor.putString("STATUS", status.name());
                editor.commit();
            }
        }
    }

    /**
     * The STATUS extra comes from the status field, so every caller sets the status before calling
     * this.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent broadcastPlaylistNotLoaded = new Intent();
        broadcastPlaylistNotLoaded.setAction("com.prilezo.marathi.Audio58480.PlaylistManager.broadcast.ERROR");
        broadcastPlaylistNotLoaded.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastPlaylistNotLoaded.putExtra("com.prilezo.marathi.PlaylistManager.extra.STATUS", status.name());
        // Missing values are left out, not added as null extras.
        if ( filename != null ) {
            broadcastPlaylistNotLoaded.putExtra("com.prilezo.marathi.PlaylistManager.extra.FILENAME", filename );
        }
        if ( playlistId != null ) {
            broadcastPlaylistNotLoaded.putExtra("com.prilezo.marathi.PlaylistManager.extra.PLAYLIST_ID", playlistId );
        }
        sendBroadcast(broadcastPlaylistNotLoaded);
    }

    static boolean isExpanding(ContextWrapper ctx) {
        // Reads the committed status, so it works from any context, not only from this service.
        return readStatus(ctx) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper ctx) {
        PlaylistStatus currentStatus = readStatus(ctx);
        return currentStatus == PlaylistStatus.LOADING || currentStatus == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper ctx) {
        PlaylistStatus currentStatus = readStatus(ctx);
        return currentStatus == PlaylistStatus.SAVING|| currentStatus == PlaylistStatus.EXPANDING;
    }

    /**
     * Returns UNKNOWN when the file has no STATUS key, as before the first setStatus call.
     */
    private static PlaylistStatus readStatus(ContextWrapper ctx) {
        PlaylistStatus statusFromPrefs = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedPreferences =
                ctx.getSharedPreferences("com.prilezo.marathi.Audio58480.PlaylistManager", Context.MODE_PRIVATE);
        if ((sharedPreferences != null) && sharedPreferences.contains("STATUS")) {
            String statusName = sharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name());
            // The stored string is a name written by setStatus and is turned back into the
            // constant by name.
            statusFromPrefs = PlaylistStatus.valueOf(statusName);
        }
        return statusFromPrefs;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // Cancel all current tasks, except saving, which is not cancelled.
        if ( status != PlaylistStatus.SAVING) {
            // Only a store still pending or running is marked CANCELLED, and never while a save is
            // in progress.
            if (store != null && (store.isPending() || store.isRunning())) {
                store.state = TaskState.CANCELLED;
            }
        }
        // The expander is cancelled whatever the status, unlike the store.
        if ( expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Handles a load, expand or save request on the worker thread
     *
     * @param intent  the request; its action selects what is done
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        String action;
        String filename;
        Playlist playlist = null;
        // A null intent is ignored and nothing is broadcast.
        if (intent == null) return;
        action = intent.getAction();
        if ("com.prilezo.marathi.Audio58480.PlaylistManager.action.LOAD".equals(action)) {
            // LOADING is committed first so isLoadingOrExpanding reports true for the whole read.
            setStatus(PlaylistStatus.LOADING);
            filename = intent.getStringExtra("com.prilezo.marathi.PlaylistManager.extra.FILENAME");
            // 1,000 × 60 × 60 × 24 gives 86,400,000 ms when the extra is absent.
            long maxAgeInMilliseconds = intent.getLongExtra("com.prilezo.marathi.PlaylistManager.extra.MAX_AGE_MILLISECS", 1_000L * 60 * 60 * 24);  // default is 24 hours
            if ( ! ( filename == null || "".equals(filename) ) ) {
                playlist = loadPlaylist(filename, maxAgeInMilliseconds);
            } else {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
                return;
            }
            // Checked after the read returns; a CANCEL that arrived during the read wins over any
            // playlist it produced.
            if ( cancelRequested ||
                    ( store != null && store.isCancelled() ) ||
                    ( expander != null && expander.isCancelled() ) ) {
                setStatus(PlaylistStatus.CANCELLED_LOADING);
                broadcastError(filename, null);
                return;
            }
            if ( playlist != null ) {
                if ( playlist != null ) {
                    Intent broadcastPlaylistLoaded = new Intent();
                    broadcastPlaylistLoaded.setAction("com.prilezo.marathi.Audio58480.PlaylistManager.broadcast.PLAYLIST_LOADED");
                    broadcastPlaylistLoaded.addCategory(Intent.CATEGORY_DEFAULT);
                    // Published before the broadcast so receivers calling getCurrentPlaylist get
                    // the new playlist.
                    currentPlaylist = playlist;
                    broadcastPlaylistLoaded.putExtra("com.prilezo.marathi.PlaylistManager.extra.FILENAME", filename);
                    sendBroadcast(broadcastPlaylistLoaded);
                }
            } else {
                // STATUS tells receivers why: STALE, NOT_FOUND or ERROR_LOADING.
                Intent broadcastPlaylistNotLoaded = new Intent();
                broadcastPlaylistNotLoaded.setAction("com.prilezo.marathi.Audio58480.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                broadcastPlaylistNotLoaded.addCategory(Intent.CATEGORY_DEFAULT);
                broadcastPlaylistNotLoaded.putExtra("com.prilezo.marathi.PlaylistManager.extra.STATUS", status.name());
                broadcastPlaylistNotLoaded.putExtra("com.prilezo.marathi.PlaylistManager.extra.FILENAME", filename);
                sendBroadcast(broadcastPlaylistNotLoaded);
            }
        } else if ("com.prilezo.marathi.Audio58480.PlaylistManager.action.EXPAND".equals(action)) {
            setStatus(PlaylistStatus.EXPANDING);
            // Expansion works on the static playlist from an earlier load or expand; with none it
            // fails with no FILENAME or PLAYLIST_ID extra.
            Playlist playlistToExpand = currentPlaylist;
            if (playlistToExpand == null) {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
                return;
            }
                String playlistId = playlistToExpand.getId();
                // Each of the four resource ids is 0 when its extra is absent.
                int resIdForFileNames = intent.getIntExtra("com.prilezo.marathi.PlaylistManager.extra.FILES_RES_ID", 0);
                int resIdForTitles = intent.getIntExtra("com.prilezo.marathi.PlaylistManager.extra.TITLES_RES_ID", 0);
                int resIdForDescriptions = intent.getIntExtra("com.prilezo.marathi.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                int resIdForTrackTypes = intent.getIntExtra("com.prilezo.marathi.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
            String outputPlaylistFileName = intent.getStringExtra("com.prilezo.marathi.PlaylistManager.extra.FILENAME");
            boolean saveAfterExpanding = false;
            // A null name passes this test too; savePlaylist then rejects it with ERROR_SAVING.
            if (!"".equals(outputPlaylistFileName)) {
                saveAfterExpanding = intent.getBooleanExtra("com.prilezo.marathi.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
            }
                String[] files = null;
                String[] titles = null;
                String[] descriptions = null;
                String[] trackTypes = null;
            Playlist expandedPlaylist = null;
            // A cancel that arrived before expansion started skips reading the resources.
            if ( cancelRequested ) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlistToExpand.getId());
                return;
            } else {
                Resources res = getResources();
                if ( res != null ) {
                    // Stored in the field before building so onStartCommand can cancel it while
                    // the tracks are added.
                    expander = new PlaylistExpander(playlistToExpand.getId(), playlistToExpand.getTitle());
                    if (expander != null) {
                        files = res.getStringArray(resIdForFileNames);
                        titles = res.getStringArray(resIdForTitles);
                        descriptions = res.getStringArray(resIdForDescriptions);
                        trackTypes = res.getStringArray(resIdForTrackTypes);
                        // Copies description, tracks, play order and repeat mode of the current
                        // playlist, appends tracks from the four string arrays, and builds the
                        // result.
                        expandedPlaylist =
                                expander.setDescription(playlistToExpand.getDescription()).setTracks(playlistToExpand.getTracks())
                                        .setPlayOrder(playlistToExpand.getPlayOrder()).setRepeatMode(playlistToExpand.getRepeatMode())
                                        .addTracks(files, titles, descriptions, trackTypes)
                                        .build();
                    }
                }
            }
            // Cancellation is tested before the null result, so a cancelled build reports
            // CANCELLED_EXPANDING, not ERROR_EXPANDING.
            if ( expander != null && expander.isCancelled() ) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlistId);
            } else if ( expandedPlaylist == null ) {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, playlistId);
            } else {
                setStatus(PlaylistStatus.EXPANDED);
                if (expandedPlaylist != null) {
                    Intent broadcastPlaylistExpanded = new Intent();
                    broadcastPlaylistExpanded.setAction("com.prilezo.marathi.Audio58480.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                    broadcastPlaylistExpanded.addCategory(Intent.CATEGORY_DEFAULT);
                    // The expanded playlist replaces the current one, so a later SAVE writes it.
                    currentPlaylist = expandedPlaylist;
                    broadcastPlaylistExpanded.putExtra("com.prilezo.marathi.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
                    sendBroadcast(broadcastPlaylistExpanded);
                }
                // Runs after the EXPANDED broadcast; status then moves from EXPANDED through
                // SAVING to SAVED or ERROR_SAVING.
                if (saveAfterExpanding) {
                    savePlaylist(expandedPlaylist, outputPlaylistFileName);
                }
            }

        } else if ("com.prilezo.marathi.Audio58480.PlaylistManager.action.SAVE".equals(action)) {
            // Saves whatever playlist is current; with none savePlaylist reports ERROR_SAVING.
            setStatus(PlaylistStatus.SAVING);
            savePlaylist(currentPlaylist, intent.getStringExtra("com.prilezo.marathi.PlaylistManager.extra.FILENAME"));
        } else if ("com.prilezo.marathi.Audio58480.PlaylistManager.action.CANCEL".equals(action)) {
            // Cancellation is handled in onStartCommand
        }
    } /* onHandleIntent(Intent intent) */

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if ( intent != null &&
                "com.prilezo.marathi.Audio58480.PlaylistManager.action.CANCEL".equals(intent.getAction()) ) {
            // Runs as soon as the intent arrives, even while the worker is still busy with an
            // earlier request.
            cancelRequested = true;
            // A save in progress keeps running; only a load's store is marked cancelled.
            if ( store != null && status != PlaylistStatus.SAVING ) store.state = TaskState.CANCELLED; // In case we were loading
            if ( expander != null ) expander.cancel(); // In case we were expanding tracks
            // Asks the service to stop; onDestroy then repeats the cancellation for tasks still
            // pending or running.
            stopSelf();
        }
        // The CANCEL intent is still queued by super, and onHandleIntent does nothing with it.
        return super.onStartCommand(intent, flags, startId);
    }
} /* Audio58480_PlaylistManager */
