/*
 * Shows one playlist as a track list with play, pause, previous, next, shuffle and repeat
 * controls, and drives playback by sending start intents to a bound AudioService. A playlist whose
 * tracks must be expanded is loaded, expanded and saved by Audio58485_PlaylistManager; the
 * playlist passes both ways through that manager's static holder, and results come back as
 * broadcasts. Any other playlist is built directly from the resource arrays in onCreate. onStart
 * binds AudioService and AudioCacheService and registers the receivers, and onStop saves, unbinds
 * and unregisters them, except the playlist-manager receiver, which lasts until onDestroy. Play
 * order and repeat mode persist in the PREFERENCES file, while the list position goes to the
 * activity's own preferences.
 */
package com.prilezo.marathi;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;

import java.io.File;
import java.io.IOException;

/**
 * Track list screen with player controls for the Audio58485 playlist. AudioService and
 * AudioCacheService are bound in onStart and unbound in onStop; the helper classes typed to this
 * screen (PlaybackServiceConnectionAlt, CacheServiceConnectionAlt, ProgressUpdaterAlt, ...) reach the
 * members below.
 */
public class Audio58485 extends SherlockListActivity implements View.OnClickListener {

    /**
     * Prefix of the manager's actions (".action.LOAD", ".action.EXPAND", ".action.SAVE") and of
     * the broadcasts it sends back (".broadcast.PLAYLIST_LOADED" and the others the receiver
     * matches).
     */
    private static final String MANAGER = "com.prilezo.marathi.Audio58485.PlaylistManager";
    /**
     * Prefix of every extra key sent to or read from the manager, so "FILENAME" travels as this
     * prefix plus "FILENAME".
     */
    private static final String MANAGER_EXTRA = "com.prilezo.marathi.PlaylistManager.extra.";
    /**
     * Holds PLAYLIST_MODE and REPEAT_MODE as enum names. The list position is written elsewhere,
     * through getPreferences, which is the activity's own file.
     */
    private static final String PREFERENCES = "com.prilezo.marathi.AudioActivity";

    /**
     * Static, so every instance shares it; onCreate asks it whether the action bar shows
     * home-as-up for the "list" screen.
     */
    private static HomeAsUpHelper homeAsUpHelper = new HomeAsUpHelper();

    /**
     * Stays -1 until onCreate reads it; it is passed to refreshTheme in onStart and to the
     * app-title fallback in createShareIntent.
     */
    int themeStyle = -1;

    // Expandable playlists get the refresh action and go through the playlist manager
    private boolean playlistExpandable;
    /**
     * When false, onCreateOptionsMenu removes the refresh item and sets refreshMenuItem to null;
     * it is saved as "NeedRefreshAction" across recreation.
     */
    private boolean needRefreshAction;
    /** A spinner owed to the refresh item once the options menu exists. */
    private boolean refreshInProgress;
    /**
     * Null before the options menu exists or when there is no refresh action; showRefreshProgress
     * then sets refreshInProgress instead of showing the spinner.
     */
    private MenuItem refreshMenuItem;

    // Track info dialog (2) and its wait dialog (3)
    boolean showingTrackInfo;
    String trackInfoTitle;
    String trackInfoArtist;
    String trackInfoAlbum;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoGenre;
    int trackInfoScrollY;
    AudioItem trackInfoItem; // Item whose info is being fetched
    /**
     * The running fetch for dialog 3, which may be a stream, metadata or remote task; onDestroy
     * cancels it.
     */
    TrackInfoTask trackInfoTask;
    /**
     * Inflated by onCreateDialog(2) and kept so onPrepareDialog and onSaveInstanceState can reach
     * its views; it stays null until dialog 2 is first created.
     */
    private View trackInfoView;

    /**
     * List view state taken in onRestoreInstanceState; onResume applies it once and clears it.
     */
    private Parcelable listState;
    /**
     * Last text given to setTrackTitle, saved as "StatusText" and compared against no_track by the
     * service receiver.
     */
    String statusText;

    /** Set on a fresh start, so the first connection to AudioService may play track 0. */
    boolean needsInitialScroll;

    /**
     * Null until onCreate builds it or the manager delivers it by broadcast, so every use checks
     * for null first.
     */
    Playlist playlist;

    AudioService audioService;
    boolean serviceBound;
    /**
     * Set while a bindService call is pending, so onStart and playTrack never bind twice; onStop
     * clears it together with serviceBound after unbinding.
     */
    private boolean bindingRequested;
    private ServiceConnection audioServiceConnection = new PlaybackServiceConnectionAlt(this);

    AudioCacheService audioCacheService;
    boolean cacheEnabled;
    /**
     * Same pending guard as bindingRequested, but for the cache service connection.
     */
    private boolean cacheBindingRequested;
    private ServiceConnection cacheServiceConnection = new CacheServiceConnectionAlt(this);
    /**
     * At most one sync task is kept: refreshCacheState cancels the old one before starting
     * another, and onStop cancels it.
     */
    AudioCacheSyncTask cacheSyncTask;

    private AudioServiceReceiver audioServiceReceiver;
    private AudioCacheServiceReceiver audioCacheServiceReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    private SetRingtoneReceiver setRingtoneReceiver;

    SeekBar seekBar;
    TextView currentTimeView;
    private TextView timeTotalView;
    private TextView trackTitleView;
    private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private Toast statusToast;

    /**
     * Posts the track-info failure toasts from onPrepareDialog so they show after the dialog
     * callback returns.
     */
    private final Handler uiHandler = new Handler();

    /** Blink phase of the current time while paused. */
    boolean blinkVisible;
    /**
     * Started while the service is paused and stopped in every other state, and in onStop, so the
     * current time blinks only when paused.
     */
    ProgressTicker progressTicker = new ProgressTicker(new BlinkRunnable6(this));
    /** Posted on the seek bar every 1000 ms while playing. */
    Runnable seekBarUpdater = new ProgressUpdaterAlt(this);

    @Override
    public void onBackPressed() {
        LifecycleTracker.onBackPressed(this);
        super.onBackPressed();
    }

    // Play, pause, previous and next buttons and the shuffle and repeat indicators
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.play) {
            if (audioService != null) {
                // The service takes this playlist and is reset before the play intent, so it
                // starts at the local current track, or at index 0 when there is no playlist.
                audioService.setPlaylist(playlist);
                audioService.reset();
                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                intent.putExtra("com.prilezo.marathi.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentTrackIndex() : 0);
                intent.putExtra("com.prilezo.marathi.extra.PLAYER_TYPE", 0);
                startService(intent);
                Analytics.trackEvent("Audio", "Play", "Audio58485");
            }
        } else if (id == R.id.pause) {
            if (audioService != null) {
                startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
            }
        } else if (id == R.id.prev || id == R.id.next) {
            // The service steps only through this playlist; otherwise only the cursor moves.
            if (isServicePlayingPlaylist()) {
                startService(new Intent(id == R.id.prev ? audioService.getPrevAction() : audioService.getNextAction(),
                        null, this, audioService.getClass()));
            } else if (playlist != null) {
                if (id == R.id.prev) {
                    playlist.movePrevious();
                } else {
                    playlist.moveNext(TrackAdvanceReason.MANUAL);
                }
                ((BaseAdapter) getListAdapter()).notifyDataSetChanged();
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.indicator_shuffle_box) {
            // The toggle reads the saved order rather than the playlist's own, so it flips
            // whatever getPlaylistMode last stored.
            if (getPlaylistMode() == PlayOrder.SEQUENTIAL) {
                setPlaylistMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            } else {
                setPlaylistMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            }
        } else if (id == R.id.indicator_repeat_box) {
            // Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF
            switch (getRepeatMode()) {
            case OFF:
                setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                break;
            case ONE_TRACK:
                setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                break;
            default:
                setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                break;
            }
        }
    }

    // Sets the play order on both playlists, shows and saves it; menu choices pass no toast text
    private void setPlaylistMode(PlayOrder mode, String modeText) {
        if (playlist != null) {
            // The local list is shuffled anew every time shuffle is chosen, even when it was
            // already shuffled.
            playlist.setPlayOrder(mode);
            if (mode == PlayOrder.SHUFFLE) {
                playlist.shuffle();
            }
        }
        // The service's playlist takes the mode even when it belongs to another screen. That is
        // why the order check below compares it with the local list.
        Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
        if (servicePlaylist != null) {
            servicePlaylist.setPlayOrder(mode);
            // The service's list is reshuffled only when its order differs from the local one
            if (mode == PlayOrder.SHUFFLE && (playlist == null || !servicePlaylist.isSameOrder(playlist))) {
                servicePlaylist.shuffle();
            }
        }
        updateShuffleIndicator(mode);
        // commit writes synchronously, so a getPlaylistMode call right after this reads the new
        // mode.
        getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString("PLAYLIST_MODE", mode.name()).commit();
        // Menu choices pass null, and showToast shows nothing for null or empty text.
        showToast(modeText);
    }

    void updateShuffleIndicator(PlayOrder mode) {
        ImageView image = (ImageView) findViewById(R.id.indicator_shuffle);
        if (image != null) {
            image.setImageDrawable(getResources().getDrawable(mode == PlayOrder.SHUFFLE
                    ? R.drawable.ic_indicator_shuffle_on : R.drawable.ic_indicator_shuffle_off));
        }
    }

    // Sets the repeat mode on the service and the playlist, shows and saves it
    private void setRepeatMode(RepeatMode mode, String modeText) {
        // Both the service and the local playlist take the mode, whichever of them exists.
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        updateRepeatIndicator(mode);
        getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString("REPEAT_MODE", mode.name()).commit();
        showToast(modeText);
    }

    void updateRepeatIndicator(RepeatMode mode) {
        ImageView image = (ImageView) findViewById(R.id.indicator_repeat);
        if (image != null) {
            int drawable;
            // OFF and any other value fall to the off icon.
            switch (mode) {
            case ONE_TRACK:
                drawable = R.drawable.ic_indicator_repeat_one;
                break;
            case ALL_TRACKS:
                drawable = R.drawable.ic_indicator_repeat_all;
                break;
            default:
                drawable = R.drawable.ic_indicator_repeat_off;
                break;
            }
            image.setImageDrawable(getResources().getDrawable(drawable));
        }
    }

    // One toast is reused, so quick toggles replace its text
    private void showToast(String modeText) {
        // Null or empty text shows no toast, which is how the menu entries stay silent.
        if (modeText != null && modeText.length() > 0) {
            if (statusToast == null) {
                statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            statusToast.setText(modeText);
            statusToast.show();
        }
    }

    /** Pause is shown only while playing this playlist, play otherwise. */
    void updatePlayPauseButtons(boolean playing) {
        // The caller's flag is narrowed. If the service is playing another screen's playlist,
        // playing becomes false and the play button shows here.
        playing = playing && isServicePlayingPlaylist();
        // Both buttons are looked up lazily and then cached, so the method works before the
        // controls are first found and after they are.
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setVisibility(playing ? View.GONE : View.VISIBLE);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setVisibility(playing ? View.VISIBLE : View.GONE);
        }
    }

    // Hands this playlist to the service and plays the track at the index
    void playTrack(int trackIndex) {
        if (playlist != null) {
            // The cursor moves before the adapter lookup, so the row for trackIndex is drawn as
            // current even when nothing is sent to the service.
            playlist.setCurrentTrack(trackIndex);
        }
        // A null item, or a service that is not yet bound, means no play intent is sent.
        AudioItem item = (AudioItem) getListAdapter().getItem(trackIndex);
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.reset();
            // Auto-play is turned off because the user picked the track, so restoreListState's
            // auto-play branch no longer fires for this service.
            audioService.setAutoPlay(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.prilezo.marathi.extra.TRACK_INDEX", trackIndex);
            startService(intent);
            // The title is rewritten from the service's now-playing text by updateSeekBar
            trackTitleView = null;
            // The play intent doubles as the bind intent when nothing is bound or pending;
            // otherwise the seek bar is refreshed at once against the service it already has.
            if (!serviceBound && !bindingRequested) {
                bindingRequested = true;
                bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
            } else {
                updateSeekBar();
            }
        }
    }

    private void setTotalTime(String timeText) {
        // Looked up lazily and cached, like the other control views.
        if (timeTotalView == null) {
            timeTotalView = (TextView) findViewById(R.id.time_total);
        }
        if (timeTotalView != null) {
            timeTotalView.setText(timeText);
        }
    }

    void setCurrentTimeText(String timeText) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(timeText);
        }
    }

    /** Shows the status text above the controls; it is kept for recreation. */
    void setTrackTitle(String text) {
        statusText = text;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    /**
     * Asks Audio58485_PlaylistManager to rebuild the playlist from the resource arrays, fetching
     * its feeds, and to save it. The playlist travels through the manager's static holder.
     */
    void expandPlaylist() {
        // The playlist is built without tracks. The manager fills it from the four resource arrays
        // sent as extras, then saves it because SAVE_AFTER_EXPANDING is set.
        Playlist expandable = new PlaylistExpander(this)
                .setId("Audio58485/playlist_451496_492409_58485")
                .setExpandPolicy(ExpandPolicy.AUTOMATIC)
                .setPlayOrder(getPlaylistMode())
                .setRepeatMode(getRepeatMode())
                .setActivityClassName(getClass().getName())
                .build();
        // If the build fails, a toast is shown and the current playlist, possibly null, is shown
        // in the list instead.
        if (expandable != null) {
            // The manager reads the playlist from this static holder, so it must be set before the
            // EXPAND intent is sent.
            Audio58485_PlaylistManager.setPlaylist(expandable);
            Intent intent = new Intent(MANAGER + ".action.EXPAND", null, getApplicationContext(), Audio58485_PlaylistManager.class);
            intent.putExtra(MANAGER_EXTRA + "FILES_RES_ID", R.array.Audio58485_track_files);
            intent.putExtra(MANAGER_EXTRA + "TITLES_RES_ID", R.array.Audio58485_track_titles);
            intent.putExtra(MANAGER_EXTRA + "DESCRIPTIONS_RES_ID", R.array.Audio58485_track_descriptions);
            intent.putExtra(MANAGER_EXTRA + "TRACK_TYPES_RES_ID", R.array.Audio58485_track_types);
            intent.putExtra(MANAGER_EXTRA + "FILENAME", "Audio58485_playlist.json");
            intent.putExtra(MANAGER_EXTRA + "SAVE_AFTER_EXPANDING", true);
            startService(intent);
            // The spinner stays until a PLAYLIST_EXPANDED broadcast, or an ERROR broadcast with
            // ERROR_EXPANDING, makes the receiver hide it.
            showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            restoreListState();
        }
    }

    /** Shows the playlist in the list, at the saved position; on a fresh start plays track 0. */
    void restoreListState() {
        // The first call creates the adapter, and later calls give the existing adapter the
        // current playlist.
        if (getListAdapter() == null) {
            setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio58485));
        } else {
            ((PlaylistAdapter) getListAdapter()).setPlaylist(playlist);
        }
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        // Restores the position written by saveListPosition, defaulting to the top row at offset
        // 0.
        getListView().setSelectionFromTop(prefs.getInt("listIndex", 0), prefs.getInt("listTop", 0));
        if (needsInitialScroll && playlist != null && audioService != null) {
            boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
            // Auto-play happens when the service is idle, or when its auto-play flag is on and it
            // holds a different playlist. For example, a service still playing this same list is
            // left alone.
            if (audioService.isIdle() || (audioService.isAutoPlayEnabled() && !samePlaylist)) {
                playTrack(0);
            }
            // The flag is cleared only after the service is bound, so a call made before binding
            // leaves it set for a later call.
            needsInitialScroll = false;
        }
    }

    /** The saved repeat mode (OFF when none is saved). */
    RepeatMode getRepeatMode() {
        // valueOf throws IllegalArgumentException if the stored name is not a RepeatMode constant.
        return RepeatMode.valueOf(getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
                .getString("REPEAT_MODE", RepeatMode.OFF.name()));
    }

    /** The saved play order (SEQUENTIAL when none is saved). */
    PlayOrder getPlaylistMode() {
        // valueOf throws IllegalArgumentException if the stored name is not a PlayOrder constant.
        return PlayOrder.valueOf(getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
                .getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
    }

    private void saveListPosition() {
        ListView listView = getListView();
        // The first visible child is null for an empty list, and the offset is then stored as 0.
        View first = listView.getChildAt(0);
        SharedPreferences.Editor editor = getPreferences(MODE_PRIVATE).edit();
        editor.putInt("listIndex", listView.getFirstVisiblePosition());
        // Storing the first row's top offset lets setSelectionFromTop bring back a partly scrolled
        // row exactly.
        editor.putInt("listTop", first == null ? 0 : first.getTop());
        if (playlist != null) {
            editor.putString("playerState", playlist.getPlaybackState().name());
            editor.putInt("currentTrack", playlist.getCurrentTrackIndex());
        }
        editor.commit();
    }

    /** True while the service holds this playlist, whether playing, paused or stopped. */
    boolean isServicePlayingPlaylist() {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    private boolean isPhoneCapable() {
        TelephonyManager telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // A null TelephonyManager counts as phone-capable; only PHONE_TYPE_NONE rules the phone
        // out.
        return telephony == null || telephony.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * The service's now-playing text (plus the uri of a remote track), else the local current
     * track, else a listening_to line with the app title.
     */
    private Intent createShareIntent() {
        String sharePrompt = "";
        // When the service has a prepared track, its state wins over the local playlist, even when
        // it belongs to another screen.
        if (audioService != null && audioService.isPrepared()) {
            String nowPlaying = audioService.getNowPlayingText();
            // The no_track placeholder is not shared as if it were a title.
            if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(getString(R.string.no_track))) {
                sharePrompt = getString(R.string.listening_to, nowPlaying);
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.shouldShareUri()) {
                // The uri is joined with a space, or stands alone when there is no now-playing
                // text. For example, "Listening to X" becomes "Listening to X " followed by the
                // uri.
                sharePrompt += (sharePrompt.length() > 0 ? " " : "") + item.getUri();
            }
        } else if (playlist != null && playlist.getCurrentTrackIndex() != -1) {
            sharePrompt = describeTrack(playlist.getCurrentItem());
        }
        // With nothing found, the share text names the app title.
        if (sharePrompt.length() == 0) {
            sharePrompt = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeStyle));
        }
        return new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, sharePrompt);
    }

    // "title (artist, album, year)" with empty parts dropped, plus the uri of a remote track
    private String describeTrack(AudioItem item) {
        String track = "";
        // An item without a title is described only by its uri; a null item yields listening_to
        // with an empty track.
        if (item != null && item.getTitle().length() > 0) {
            String parts = "";
            for (String part : new String[] {item.getArtist(), item.getAlbum(), item.getYear()}) {
                if (part.length() > 0) {
                    // Builds the parenthesis part from the non-empty fields. For example, title
                    // "Song", artist "A", album "B" and an empty year give "Song (A, B)".
                    parts += (parts.length() > 0 ? ", " : "") + part;
                }
            }
            track = parts.length() > 0 ? item.getTitle() + " (" + parts + ")" : item.getTitle();
            if (item.shouldShareUri()) {
                track += " " + item.getUri();
            }
        } else if (item != null) {
            track = item.getUri();
        }
        return getString(R.string.listening_to, track);
    }

    private void showRefreshProgress() {
        // With the menu item present, the spinner shows now and the owed flag is cleared. Before
        // the menu exists, the flag makes onCreateOptionsMenu call this again.
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshInProgress = false;
        } else {
            refreshInProgress = true;
        }
    }

    void hideRefreshProgress() {
        // Clears the owed flag too, so a later menu creation shows no spinner.
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        refreshInProgress = false;
    }

    /** Seek bar, times and play/pause buttons from the service; disabled unless it holds this playlist. */
    void updateSeekBar() {
        // Re-found on every call, because onStop nulls the field.
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (!isServicePlayingPlaylist()) {
                seekBar.setEnabled(false);
            } else {
                seekBar.setEnabled(true);
                // Until the service is prepared, only the progress resets and the time texts keep
                // their values.
                if (audioService.isPrepared()) {
                    seekBar.setMax(audioService.getDuration());
                    // The title is rewritten only when playTrack or onStop has nulled the title
                    // view, which forces a fresh read of the now-playing text.
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int position = audioService.getPosition();
                    // The service reports -1 when there is no position, which is shown as progress
                    // 0 and "0:00".
                    seekBar.setProgress(position != -1 ? position : 0);
                    setCurrentTimeText(position != -1 ? formatTime(position) : "0:00");
                    int duration = audioService.getDuration();
                    setTotalTime(duration != -1 ? formatTime(duration) : "0:00");
                    // Pending updates are removed before reposting, so at most one updater is
                    // queued, and only while playing.
                    seekBar.removeCallbacks(seekBarUpdater);
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(seekBarUpdater, 1000L);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                // A new listener is attached on every call, holding this activity.
                seekBar.setOnSeekBarChangeListener(new AudioSeekBarListener2(this));
                updatePlayPauseButtons(audioService.isPlaying());
            }
        }
    }

    void savePlaylist() {
        // The manager reads the playlist from its static holder, so the holder is set before the
        // SAVE intent.
        Audio58485_PlaylistManager.setPlaylist(playlist);
        Intent intent = new Intent(MANAGER + ".action.SAVE", null, this, Audio58485_PlaylistManager.class);
        intent.putExtra(MANAGER_EXTRA + "FILENAME", "Audio58485_playlist.json");
        startService(intent);
    }

    /**
     * Hands a loaded playlist to the service, keeping its current track where possible: by the
     * service's index, else by the playing item, else by its uri.
     */
    void updateServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.checkState();
                // If the service holds exactly the old local playlist, the new playlist keeps its
                // own current track and only takes the playback state.
                if (!servicePlaylist.isEqualTo(playlist)) {
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        // If the service holds another screen's playlist, the method returns and
                        // the service is left untouched.
                        return;
                    }
                    // The service's index is trusted only if it still points at the item being
                    // played. Otherwise the item is searched in the new list, then its uri; for
                    // example, an item renamed by expansion is still found by uri.
                    int index = servicePlaylist.getCurrentTrackIndex();
                    AudioItem current = audioService.getCurrentItem();
                    if (index == -1 || !AudioItem.areEqual(servicePlaylist.getItem(index), current)) {
                        index = current == null ? -1 : newPlaylist.indexOf(current);
                        if (index == -1 && current != null) {
                            index = newPlaylist.indexOfUri(current.getUri());
                        }
                    }
                    // An index of -1, or one out of range in the new list, leaves its current
                    // track unchanged.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentTrack(index);
                    }
                }
                newPlaylist.setPlaybackState(audioService.getState());
            }
            // A service with no playlist at all also reaches here and takes the new one.
            audioService.setPlaylist(newPlaylist);
            audioService.reset();
        }
    }

    /** Runs the cache-sync task again, dropping one still running. */
    void refreshCacheState() {
        if (cacheSyncTask != null) {
            // cancel(true) may interrupt the old task so two syncs never overlap.
            cacheSyncTask.cancel(true);
        }
        cacheSyncTask = new AudioCacheSyncTask();
        // The task works on this activity through its audio field, so the field is set before
        // execute.
        cacheSyncTask.audio = this;
        cacheSyncTask.execute();
    }

    // Sets the item at the position as ringtone, notification or alarm sound
    private void setAsRingtone(int position, int ringtoneType) {
        // The checks run in this order: storage, playlist, item, live stream, then phone
        // capability; the first that fails shows its toast.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
                    getRingtoneTypeLabel(ringtoneType)), Toast.LENGTH_LONG).show();
        } else if (playlist == null) {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        } else {
            AudioItem item = playlist.getItem(position);
            if (item == null) {
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            } else if (item.getSourceType().isStream()) {
                Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
                        getRingtoneTypeLabel(ringtoneType)), Toast.LENGTH_LONG).show();
            } else if (!isPhoneCapable() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
            } else {
                // SetRingtoneService does the work; its result comes back as a broadcast to
                // SetRingtoneReceiver.
                Intent intent = new Intent(this, SetRingtoneService.class);
                intent.putExtra("com.prilezo.marathi.SetRingtoneService.AUDIO_ITEM", item);
                intent.putExtra("com.prilezo.marathi.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                intent.putExtra("com.prilezo.marathi.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                startService(intent);
            }
        }
    }

    private String getRingtoneTypeLabel(int ringtoneType) {
        switch (ringtoneType) {
        case RingtoneManager.TYPE_RINGTONE:
            return getString(R.string.ringtone);
        case RingtoneManager.TYPE_NOTIFICATION:
            return getString(R.string.notification_sound);
        // TYPE_ALARM and any other type get the alarm label.
        default:
            return getString(R.string.alarm_sound);
        }
    }

    // Members the helper classes call

    static String formatTime(int milliseconds) {
        return TimeFormatter.format(milliseconds);
    }

    /** A leftover debug flag; always false. */
    static boolean logPositionChange() {
        return false;
    }

    /** The auto-play setting the service gets after taking a playlist. */
    static boolean logCacheChange() {
        return false;
    }

    static AudioItem clearTrackInfoItem(Audio58485 activity) {
        activity.trackInfoItem = null;
        return null;
    }

    /** The next track-info dialog opens at the top. */
    static int resetInfoScrollY(Audio58485 activity) {
        // Returns the new value, 0, so a caller can use it in an expression.
        activity.trackInfoScrollY = 0;
        return 0;
    }

    /** Drops the finished track-info task. */
    static TrackInfoTask clearTrackInfoTask(Audio58485 activity) {
        activity.trackInfoTask = null;
        return null;
    }

    /** Blinks the current time: the service was already paused when bound. */
    static void startBlinking(Audio58485 activity) {
        activity.progressTicker.start();
    }

    /** Plays the first track on a fresh start. */
    static void playFirstTrack(Audio58485 activity) {
        activity.playTrack(0);
    }

    static boolean clearNeedsInitialScroll(Audio58485 activity) {
        // After this call restoreListState never auto-plays for this instance.
        activity.needsInitialScroll = false;
        return false;
    }

    /** The shuffle and repeat indicators follow the saved modes. */
    static void updateModeIcons(Audio58485 activity) {
        activity.updateShuffleIndicator(activity.getPlaylistMode());
        activity.updateRepeatIndicator(activity.getRepeatMode());
    }

    /** The cache service is gone: its sync task is dropped and the rows redrawn. */
    static void clearCacheState(Audio58485 activity) {
        activity.cacheSyncTask = null;
        BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /** True for a non-empty uri whose cache file exists. */
    boolean isItemInUse(String uri) {
        // For example, a uri whose cache file exists gives true, while a null or empty uri, or an
        // unbound cache service, gives false.
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getItemPath(uri)).exists();
    }

    // Context menu groups: 1 ringtone, 2 notification sound, 3 alarm sound, 4 share, 6 track info
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        // onCreateContextMenu uses the list position as each item's id, and the group id selects
        // the action.
        int position = item.getItemId();
        // An id of -1 cannot be a position, so the item goes to the superclass.
        if (position == -1) {
            return super.onContextItemSelected(item);
        }
        switch (item.getGroupId()) {
        case 1:
            setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
            break;
        case 2:
            setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
            break;
        case 3:
            setAsRingtone(position, RingtoneManager.TYPE_ALARM);
            break;
        case 4:
            // Sharing uses the same "title (parts)" text that describeTrack builds for the current
            // track.
            AudioItem shared = playlist != null ? playlist.getItem(position) : null;
            if (playlist == null) {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            } else if (shared == null) {
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            } else {
                startActivity(new Intent(Intent.ACTION_SEND).setType("text/plain")
                        .putExtra(Intent.EXTRA_TEXT, describeTrack(shared)));
            }
            break;
        case 6:
            // getItem is called again here, so a missing item opens no dialog.
            if (playlist != null && playlist.getItem(position) != null) {
                // Dialog 3 starts the fetch for this item in onPrepareDialog
                trackInfoItem = playlist.getItem(position);
                showDialog(3);
            }
            break;
        default:
            return super.onContextItemSelected(item);
        }
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);

        // The controls are inflated from a stub; a layout without the stub simply has no controls,
        // and the null checks below cover that.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            // NO_ID keeps the controls layout's own root id instead of the stub's.
            stub.setInflatedId(View.NO_ID);
            View controls = stub.inflate();
            ((TextView) controls.findViewById(R.id.track_title)).setTextColor(ColorParser.parseColor("#bebebe"));
        }
        // Every control that exists gets this activity as its click listener; missing ones are
        // skipped.
        for (int id : new int[] {R.id.play, R.id.pause, R.id.prev, R.id.next, R.id.indicator_shuffle_box,
                R.id.indicator_repeat_box}) {
            View control = findViewById(id);
            if (control != null) {
                control.setOnClickListener(this);
            }
        }
        currentTimeView = (TextView) findViewById(R.id.time_current);

        Analytics.init(this);
        themeStyle = ActionBarHelper.getThemeStyle(this);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.configure(actionBar, false, homeAsUpHelper.shouldUseHomeAsUp(this, "list"));
            ActionBarHelper.applyTheme(this, actionBar, themeStyle);
        }
        registerForContextMenu(getListView());

        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio58485_background_image);
        }

        boolean gettingTrackInfo = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            // A fetch, or a shown info dialog, that survived recreation makes the LOAD below
            // ignore any cached playlist.
            gettingTrackInfo = trackInfoItem != null || showingTrackInfo;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoGenre = savedInstanceState.getString("TrackInfoGenre");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            if (savedInstanceState.getString("StatusText") != null) {
                setTrackTitle(savedInstanceState.getString("StatusText"));
            }
            // A spinner owed before recreation is kept, so the new menu shows it.
            refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        // Only a fresh start plays automatically
        needsInitialScroll = savedInstanceState == null;

        // If a previous instance already started a load or expansion, no new request is sent.
        if (!Audio58485_PlaylistManager.isLoadingOrExpanding(this)) {
            // isExpandable reads the track types and files arrays to decide between the manager
            // path and a direct build.
            playlistExpandable = Playlist.isExpandable(this, R.array.Audio58485_track_types, R.array.Audio58485_track_files);
            if (playlistExpandable) {
                // A saved playlist is used for up to a day, unless track info is shown or fetched
                needRefreshAction = true;
                Intent intent = new Intent(MANAGER + ".action.LOAD", null, this, Audio58485_PlaylistManager.class);
                intent.putExtra(MANAGER_EXTRA + "FILENAME", "Audio58485_playlist.json");
                intent.putExtra(MANAGER_EXTRA + "MAX_AGE_MILLISECS", !showingTrackInfo && !gettingTrackInfo ? 86400000L : 0L);
                startService(intent);
            } else {
                // A plain playlist is built with its tracks here and shown at once, without any
                // broadcast.
                playlist = new PlaylistExpander(this)
                        .setId("Audio58485/playlist_451496_492409_58485")
                        .setTracks(this, R.array.Audio58485_track_files, R.array.Audio58485_track_titles,
                                R.array.Audio58485_track_descriptions, R.array.Audio58485_track_types)
                        .setExpandPolicy(ExpandPolicy.AUTOMATIC)
                        .setPlayOrder(getPlaylistMode())
                        .setRepeatMode(getRepeatMode())
                        .setActivityClassName(getClass().getName())
                        .build();
                restoreListState();
            }
        } else {
            // The manager's result arrives by broadcast
            if (savedInstanceState == null) {
                needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Audio58485_track_types,
                        R.array.Audio58485_track_files);
            }
            if (Audio58485_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        // Volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        LifecycleTracker.init();
        ThemeHelper.apply(this);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // A position that is not a valid index adds no items, so no menu opens.
        int position = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;
        if (playlist != null && playlist.isValidIndex(position)) {
            menu.setHeaderTitle(playlist.getItem(position).getTitle());
            // The group ids here match the cases in onContextItemSelected, and each item's id
            // carries the position.
            menu.add(6, position, 0, R.string.audio_context_menu_track_info);
            // The ringtone entry needs telephony; notification and alarm sounds do not
            if (isPhoneCapable()) {
                menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
            }
            menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
            menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
            menu.add(4, position, 0, R.string.audio_context_menu_share);
        }
    }

    // Dialogs: 0 About, 2 track info, 3 progress while the track info is fetched
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
        case 0:
            return AboutDialog.createAboutDialog(this);
        case 2:
            // The inflated view is kept in a field; onPrepareDialog fills it each time the dialog
            // is shown.
            trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
            return new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, new DismissClickListenerAlt(this))
                    .setOnCancelListener(new DismissCancelListenerAlt(this)).create();
        case 3:
            // Indeterminate, because the fetch started in onPrepareDialog reports no progress.
            ProgressDialog progress = new ProgressDialog(this);
            progress.setMessage(getString(R.string.getting_track_info));
            progress.setIndeterminate(true);
            progress.setOnCancelListener(new CancelTaskListenerAlt(this));
            return progress;
        default:
            return super.onCreateDialog(id);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        MenuItem shareMenu = menu.findItem(R.id.share);
        if (shareMenu != null) {
            // The share intent is taken from the state at the moment the menu is created.
            ShareActionProvider shareActionProvider = (ShareActionProvider) shareMenu.getActionProvider();
            shareActionProvider.setShareHistoryFileName("share_history.xml");
            shareActionProvider.setShareIntent(createShareIntent());
        }
        ActionBarHelper.inflateCommonMenu(inflater, menu);
        // The refresh item is kept only for expandable playlists. When it is kept, a spinner owed
        // from earlier starts now.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (refreshInProgress) {
                showRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        LifecycleTracker.onDestroy(this);
        super.onDestroy();
        // The manager receiver is unregistered only here, so a load that finishes between onStop
        // and onDestroy still reaches this screen.
        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
        // An unfinished fetch is cancelled so it cannot deliver to a destroyed activity.
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        trackInfoItem = null;
        audioService = null;
        // Clearing both drawables releases the background image along with the view.
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {
        // A tapped row plays at once, whatever the current track was.
        playTrack(position);
        Analytics.trackEvent("Audio", "Play", "Audio58485");
        super.onListItemClick(listView, view, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
        case R.id.stop:
            if (audioService != null) {
                // Stop is sent to the service even when it holds another screen's playlist.
                startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            }
            handled = true;
            break;
        case R.id.refresh:
            // The position is saved first, so the restoreListState that follows the expansion
            // returns to the same row.
            saveListPosition();
            expandPlaylist();
            Analytics.trackEvent("Audio", "Refresh", "Audio58485");
            Analytics.logEvent("Audio", "Refresh", null);
            handled = true;
            break;
        case R.id.share:
            startActivity(createShareIntent());
            handled = true;
            break;
        case R.id.shuffle_mode_on:
            setPlaylistMode(PlayOrder.SHUFFLE, null);
            break;
        case R.id.shuffle_mode_off:
            setPlaylistMode(PlayOrder.SEQUENTIAL, null);
            break;
        case R.id.repeat_mode_off:
        case R.id.repeat_mode_single:
        case R.id.repeat_mode_all:
            // The repeat entries act only when a playlist exists.
            if (playlist != null) {
                setRepeatMode(item.getItemId() == R.id.repeat_mode_off ? RepeatMode.OFF
                        : item.getItemId() == R.id.repeat_mode_single ? RepeatMode.ONE_TRACK : RepeatMode.ALL_TRACKS, null);
                handled = true;
            }
            break;
        case R.id.goto_current_track:
            // Jumps to the service's current track only when the service holds this playlist and
            // is not idle; otherwise the toast shows.
            if (isServicePlayingPlaylist() && !audioService.isIdle()) {
                getListView().setSelection(audioService.getPlaylist().getCurrentTrackIndex());
                handled = true;
                break;
            }
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            handled = true;
            break;
        default:
            break;
        }
        if (!handled) {
            handled = ActionBarHelper.handleMenuItem(this, item);
        }
        return handled || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        LifecycleTracker.onPause(this);
        super.onPause();
        // The position is saved on every pause, so restoreListState can return to it after the
        // screen is recreated or refreshed.
        saveListPosition();
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        // Dialog 2 is filled from the saved fields, so a recreated dialog shows the same info.
        if (id == 2) {
            if (showingTrackInfo && trackInfoView != null) {
                ((TextView) trackInfoView.findViewById(R.id.title_text)).setText(
                        trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle : getString(R.string.track_has_no_title));
                showTrackInfoSection(R.id.artist_heading, R.id.artist_line, R.id.artist_text, trackInfoArtist);
                showTrackInfoSection(R.id.album_heading, R.id.album_line, R.id.album_text, trackInfoAlbum);
                showTrackInfoSection(R.id.year_heading, R.id.year_line, R.id.year_text, trackInfoYear);
                showTrackInfoSection(R.id.shoutcast_heading, R.id.shoutcast_line, R.id.shoutcast_text, trackInfoShoutcast);
                // The layout has no genre section: the genre is shown as the description
                showTrackInfoSection(R.id.description_heading, R.id.description_line, R.id.description_text, trackInfoGenre);
                ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                if (scrollView != null) {
                    // The scroll is posted so it runs after the dialog has been laid out.
                    scrollView.post(new ScrollToPositionRunnableAlt2(this, scrollView));
                }
            }
        } else if (id == 3) {
            // Dialog 3 starts the fetch that matches the item: a remote task for live streams, a
            // metadata task for assets, and a stream task for anything else.
            AudioItem item = trackInfoItem;
            if (item == null) {
                uiHandler.post(new TrackInfoFailureToastAlt(this));
                Analytics.logEvent("Audio", "Show Track Info", "Error (AudioItem null)");
            } else if (item.getSourceType().isStream()) {
                // A live stream's info is its station's status page
                RemoteTrackInfoTask task = new RemoteTrackInfoTask(new StreamInfoCallbackAlt(this, item));
                trackInfoTask = task;
                task.execute(item.getUri());
            } else if (item.isAsset()) {
                MetadataTask task = new MetadataTask(new TrackInfoCallbackAlt2(this, item));
                trackInfoTask = task;
                try {
                    String folder = playlist != null ? playlist.getFolder() : "";
                    // The asset path joins the folder and the uri, for example "audio" and "a.mp3"
                    // give "audio/a.mp3". With no folder, the uri alone is used.
                    task.execute(getAssets().openFd(folder.length() > 0 ? folder + "/" + item.getUri() : item.getUri()));
                } catch (IOException e) {
                    // When the asset cannot be opened, the fetch state is cleared and the error is
                    // reported through the posted runnable.
                    trackInfoTask = null;
                    trackInfoItem = null;
                    uiHandler.post(new TrackInfoErrorTaskAlt2(this, item));
                }
            } else {
                // Any other item goes to the stream info task, which reads its uri.
                StreamTrackInfoTask task = new StreamTrackInfoTask(new TrackInfoCallbackAlt2(this, item));
                trackInfoTask = task;
                task.execute(item.getUri());
            }
        } else if (id == 0) {
            AboutDialog.updateAnalyticsNotice(dialog);
        }
    }

    // A section of the track-info dialog is shown only when its text is not empty
    private void showTrackInfoSection(int headingId, int lineId, int textId, String text) {
        // Null and empty text both hide the heading, the rule line and the text.
        int visibility = text != null && text.length() > 0 ? View.VISIBLE : View.GONE;
        trackInfoView.findViewById(headingId).setVisibility(visibility);
        trackInfoView.findViewById(lineId).setVisibility(visibility);
        TextView textView = (TextView) trackInfoView.findViewById(textId);
        textView.setText(text);
        textView.setVisibility(visibility);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The checked submenu entry follows the saved mode, not the playlist's own mode.
        SubMenu shuffleMenu = menu.findItem(R.id.shuffle_mode).getSubMenu();
        if (shuffleMenu != null) {
            shuffleMenu.findItem(getPlaylistMode() == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on)
                    .setChecked(true);
        }
        SubMenu repeatMenu = menu.findItem(R.id.repeat_mode).getSubMenu();
        if (repeatMenu != null) {
            RepeatMode repeatMode = getRepeatMode();
            repeatMenu.findItem(repeatMode == RepeatMode.ONE_TRACK ? R.id.repeat_mode_single
                    : repeatMode == RepeatMode.ALL_TRACKS ? R.id.repeat_mode_all : R.id.repeat_mode_off).setChecked(true);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Only expandable playlists report the restart to LifecycleTracker.
        if (playlistExpandable) {
            LifecycleTracker.onRestart();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Kept for onResume, because the list may not have its adapter yet at this point.
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (listState != null) {
            // Restored once, then cleared, so a later resume does not jump back.
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        // The cache state is resynced on every resume.
        refreshCacheState();
        LifecycleTracker.onResume(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Also kept in the field, so the state that was saved is the one reapplied.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        // Written only while a fetch is pending; onCreate reads null otherwise.
        if (trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            // The dialog's scroll offset is saved so the recreated dialog scrolls back to it.
            trackInfoScrollY = trackInfoView.findViewById(R.id.scrollview).getScrollY();
            outState.putInt("TrackInfoScrollY", trackInfoScrollY);
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoGenre", trackInfoGenre);
        // A spinner still owed is saved, so the next menu shows it.
        outState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();
        LifecycleTracker.onStart(this);
        ActionBarHelper.refreshTheme(getSupportActionBar(), themeStyle);

        // Binds with the START action and player type 0; the guard prevents a second binding while
        // one is pending.
        if (!serviceBound && !bindingRequested) {
            bindingRequested = true;
            Intent intent = new Intent("com.prilezo.marathi.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.prilezo.marathi.extra.PLAYER_TYPE", 0);
            bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
        if (!cacheEnabled && !cacheBindingRequested) {
            cacheBindingRequested = true;
            bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
        }

        // These receivers are nulled in onStop, so each start registers them once.
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.prilezo.marathi.broadcast.STATE_CHANGED");
            filter.addAction("com.prilezo.marathi.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.prilezo.marathi.broadcast.POSITION_CHANGED");
            filter.addAction("com.prilezo.marathi.broadcast.TRACK_CHANGED");
            filter.addAction("com.prilezo.marathi.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver(this);
            registerReceiver(audioServiceReceiver, filter);
        }
        if (audioCacheServiceReceiver == null) {
            IntentFilter filter = new IntentFilter();
            for (String action : new String[] {"LOADED", "DOWNLOADING", "DOWNLOADED", "ALREADY_IN_CACHE", "STATUS_CHANGE",
                    "DELETED", "ERROR"}) {
                filter.addAction("com.prilezo.marathi.AudioCache.broadcast." + action);
            }
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioCacheServiceReceiver = new AudioCacheServiceReceiver(this);
            registerReceiver(audioCacheServiceReceiver, filter);
        }
        if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.prilezo.marathi.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.prilezo.marathi.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new SetRingtoneReceiver();
            registerReceiver(setRingtoneReceiver, filter);
        }
        // This receiver survives onStop, so it is registered only on the first start of an
        // instance.
        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter();
            for (String action : new String[] {"PLAYLIST_LOADED", "PLAYLIST_NOT_LOADED", "PLAYLIST_SAVED",
                    "PLAYLIST_EXPANDED", "ERROR"}) {
                filter.addAction(MANAGER + ".broadcast." + action);
            }
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver(this);
            registerReceiver(playlistManagerReceiver, filter);
        }

        // Runs before the service binds too, when it only disables the seek bar.
        updateSeekBar();
        Analytics.startSession(this, "Audio");
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Saves unless the manager is already saving or expanding, since an expansion saves on its
        // own.
        if (playlistExpandable && !Audio58485_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }
        // Unbinds if a connection exists or is pending, then clears both flags so the next onStart
        // binds again.
        if (serviceBound || bindingRequested) {
            unbindService(audioServiceConnection);
            serviceBound = false;
            bindingRequested = false;
        }
        if (cacheEnabled || cacheBindingRequested) {
            unbindService(cacheServiceConnection);
            cacheEnabled = false;
            cacheBindingRequested = false;
        }
        unregisterReceiver(audioServiceReceiver);
        audioServiceReceiver = null;
        unregisterReceiver(audioCacheServiceReceiver);
        audioCacheServiceReceiver = null;
        unregisterReceiver(setRingtoneReceiver);
        setRingtoneReceiver = null;

        // Stops the periodic updater and the blink, so nothing touches the views while stopped.
        if (seekBar != null) {
            seekBar.removeCallbacks(seekBarUpdater);
        }
        progressTicker.stop();
        // Nulling the title view makes the next updateSeekBar rewrite the title from the service.
        trackTitleView = null;
        seekBar = null;
        hideRefreshProgress();
        LifecycleTracker.onStop(this);
        Analytics.endSession(this);
    }

    /**
     * Runs the cache-sync task when AudioCacheService reports a change.
     */
    public static class AudioCacheServiceReceiver extends BroadcastReceiver {
        final Audio58485 activity;

        public AudioCacheServiceReceiver(Audio58485 activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Any of the cache broadcasts restarts the sync task, whatever its action.
            activity.refreshCacheState();
        }
    }

    /**
     * Applies AudioService broadcasts, only while the service holds this screen's playlist.
     */
    public static class AudioServiceReceiver extends BroadcastReceiver {
        final Audio58485 activity;

        public AudioServiceReceiver(Audio58485 activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Broadcasts about another screen's playlist are dropped before any action is checked.
            if (!activity.isServicePlayingPlaylist()) {
                return;
            }
            if ("com.prilezo.marathi.broadcast.STATE_CHANGED".equals(action)) {
                intent.getIntExtra("com.prilezo.marathi.extra.PLAYER_TYPE", 0);
                // The STATE extra must hold a PlaybackState name; valueOf throws for anything else
                PlaybackState state = PlaybackState.valueOf(intent.getStringExtra("com.prilezo.marathi.extra.STATE"));
                // Paused shows the play button and starts the blink, keeping the seek bar where it
                // was.
                if (state == PlaybackState.Paused) {
                    activity.updatePlayPauseButtons(false);
                    activity.progressTicker.start();
                } else {
                    // Every other state ends the blink with the time shown
                    activity.progressTicker.stop();
                    if (activity.currentTimeView != null) {
                        activity.currentTimeView.setVisibility(View.VISIBLE);
                    }
                    if (state == PlaybackState.Playing) {
                        activity.updateSeekBar();
                        activity.updatePlayPauseButtons(true);
                    } else {
                        // Preparing shows the service's now-playing text; any other state blanks a
                        // real title but keeps no_track.
                        if (state == PlaybackState.Preparing) {
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        } else if (activity.statusText != null
                                && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            activity.setTrackTitle("");
                        }
                        if (activity.seekBar == null) {
                            activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
                        }
                        activity.seekBar.setProgress(0);
                        activity.setCurrentTimeText("0:00");
                        // Preparing counts as playing here, so the pause button shows while the
                        // track loads.
                        activity.updatePlayPauseButtons(state == PlaybackState.Preparing);
                    }
                }
                ((BaseAdapter) activity.getListAdapter()).notifyDataSetChanged();
                // Rows are redrawn and the cache resynced on every state change.
                activity.refreshCacheState();
            } else if ("com.prilezo.marathi.broadcast.POSITION_CHANGED".equals(action)) {
                // Position updates are ignored until a seek bar has been found.
                if (activity.seekBar != null) {
                    int position = intent.getIntExtra("com.prilezo.marathi.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(position);
                    activity.setCurrentTimeText(formatTime(position));
                }
            } else if ("com.prilezo.marathi.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String text = intent.getStringExtra("com.prilezo.marathi.extra.NOW_PLAYING_TEXT");
                // Empty text becomes no_track; a title is blanked while the service is stopped
                if (text == null || text.length() == 0) {
                    text = activity.getString(R.string.no_track);
                } else if (activity.audioService.getState() == PlaybackState.Stopped && activity.statusText != null
                        && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                    text = "";
                }
                activity.setTrackTitle(text);
            } else if ("com.prilezo.marathi.broadcast.TRACK_CHANGED".equals(action)) {
                // Nothing to update
            } else if ("com.prilezo.marathi.broadcast.ERROR".equals(action)) {
                String message = intent.getStringExtra("com.prilezo.marathi.extra.ERROR_MESSAGE");
                if (message != null) {
                    activity.setTrackTitle(message);
                }
            }
        }
    }

    /**
     * Applies Audio58485_PlaylistManager results: a loaded or expanded playlist replaces the
     * screen's and goes to the service when the service had none or had this one.
     */
    public static class PlaylistManagerReceiver extends BroadcastReceiver {
        final Audio58485 activity;

        public PlaylistManagerReceiver(Audio58485 activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A loaded and an expanded playlist share one path; they differ only in saving, the
            // seek-bar refresh and hiding the spinner.
            boolean loaded = (MANAGER + ".broadcast.PLAYLIST_LOADED").equals(action);
            if (loaded || (MANAGER + ".broadcast.PLAYLIST_EXPANDED").equals(action)) {
                // Whether the service uses the old playlist is decided before it is replaced
                boolean updateService = activity.audioService != null && (activity.audioService.getPlaylist() == null
                        || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
                RepeatMode repeatMode = activity.getRepeatMode();
                PlayOrder playOrder = activity.getPlaylistMode();
                Playlist newPlaylist = Audio58485_PlaylistManager.getPlaylist();
                // A null holder replaces nothing, but an expansion still hides its spinner below.
                if (newPlaylist != null) {
                    activity.playlist = newPlaylist;
                    // The saved modes win over whatever the stored playlist carried.
                    newPlaylist.setRepeatMode(repeatMode);
                    newPlaylist.setPlayOrder(playOrder);
                    activity.updateServicePlaylist(newPlaylist);
                    activity.restoreListState();
                    updateModeIcons(activity);
                    // An expanded playlist was saved by the manager already
                    if (loaded) {
                        activity.savePlaylist();
                    }
                    // The service takes the new playlist when it had none or held the old one, as
                    // decided before the replacement.
                    if (updateService) {
                        activity.audioService.setPlaylist(newPlaylist);
                        activity.audioService.reset();
                    }
                    // After a load the seek bar is refreshed, and a paused service starts the
                    // blink again.
                    if (loaded) {
                        activity.updateSeekBar();
                        if (activity.isServicePlayingPlaylist() && activity.audioService.getState() == PlaybackState.Paused) {
                            activity.progressTicker.start();
                        }
                    }
                }
                // Only expansion showed the spinner, so only an expanded result hides it.
                if (!loaded) {
                    activity.hideRefreshProgress();
                }
            } else if ((MANAGER + ".broadcast.PLAYLIST_NOT_LOADED").equals(action)) {
                // When no saved playlist could be loaded, the playlist is expanded from the
                // resource arrays.
                activity.expandPlaylist();
            } else if ((MANAGER + ".broadcast.PLAYLIST_SAVED").equals(action)) {
                // Nothing to do
            } else if ((MANAGER + ".broadcast.ERROR").equals(action)) {
                String status = intent.getStringExtra(MANAGER_EXTRA + "STATUS");
                // valueOf throws IllegalArgumentException if STATUS is not a PlaylistStatus name;
                // other error statuses leave the spinner as it is.
                if (status != null && PlaylistStatus.valueOf(status) == PlaylistStatus.ERROR_EXPANDING) {
                    activity.hideRefreshProgress();
                }
            }
        }
    }

    /**
     * Receives SetRingtoneService results; neither needs handling.
     */
    public static class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Registered in onStart and unregistered in onStop; the result of either action needs
            // no screen update.
            String action = intent.getAction();
            if ("com.prilezo.marathi.SetRingtoneService.RINGTONE_SET".equals(action)) {
                // Nothing to update
            } else if ("com.prilezo.marathi.SetRingtoneService.ERROR".equals(action)) {
                // Nothing to update
            }
        }
    }
}
