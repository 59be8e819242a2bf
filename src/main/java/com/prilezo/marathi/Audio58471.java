/*
 * Builds a fixed playlist from string-array resources, shows it in a list, and drives a bound
 * AudioService with start-service intents whose actions the service itself supplies. onStart binds
 * the player and cache services and registers three receivers, and onStop undoes each of them, so
 * the two must stay paired. Service broadcasts move the seek bar, title and play/pause buttons
 * only while canSeek reports that the service holds this playlist, and cache broadcasts re-run the
 * cache-sync task. Shuffle and repeat modes are kept in shared preferences and copied onto the
 * playlist, the service and the indicator icons. Track info goes through dialog 3, whose
 * preparation starts a fetch task for the stored item, and then dialog 2, whose preparation shows
 * the trackInfo fields held here.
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
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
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

import java.io.File;
import java.io.IOException;

/**
 * The "Abhang Vani" playlist with playback controls. Its playlist is built at once from its track
 * arrays (it has no feed, so no playlist manager); its helpers reach it through the static members
 * below.
 */
@SuppressWarnings("deprecation")
public class Audio58471 extends SherlockListActivity implements View.OnClickListener {

    /**
     * Ids passed to showDialog. The About id must stay 0, because ActionBarHelper's About menu
     * item calls showDialog with its own id 0.
     */
    static final int ABOUT_DIALOG_ID = 0;
    static final int TRACK_INFO_DIALOG_ID = 2;
    /**
     * The indeterminate progress dialog shown while track info is fetched; preparing it is what
     * starts the fetch.
     */
    static final int GET_TRACK_INFO_DIALOG_ID = 3;

    /**
     * Shared-preferences file holding PLAYLIST_MODE and REPEAT_MODE. The getters and setters below
     * all use it, so the chosen modes outlive the screen.
     */
    private static final String PREFERENCES = "com.prilezo.marathi.AudioActivity";
    /**
     * Extra carrying the playlist index the service should play; both playTrack and the play
     * button send it.
     */
    private static final String EXTRA_TRACK_INDEX = "com.prilezo.marathi.extra.TRACK_INDEX";
    /**
     * register joins these prefixes with action names, e.g. BROADCAST + "STATE_CHANGED", and the
     * receivers compare incoming actions against the same joined strings.
     */
    private static final String BROADCAST = "com.prilezo.marathi.broadcast.";
    private static final String CACHE_BROADCAST = "com.prilezo.marathi.AudioCache.broadcast.";
    /**
     * Prefix used both for the extras handed to SetRingtoneService (AUDIO_ITEM, AUDIO_FOLDER,
     * RINGTONE_TYPE) and for the result actions registered in onStart.
     */
    private static final String RINGTONE = "com.prilezo.marathi.SetRingtoneService.";

    /**
     * Static, so every instance of this screen shares it; onCreate asks it whether the home icon
     * acts as up.
     */
    private static HomeAsUpHelper homeAsUpHelper = new HomeAsUpHelper();

    /**
     * Null until the player service connects, and set back to null in onDestroy; each use below
     * checks it first, either directly or through canSeek.
     */
    AudioService audioService;
    boolean serviceBound;
    /**
     * True from a bindService call until onStop. onStart skips binding while it is set, and onStop
     * unbinds when either flag is set, so a bind still pending is undone too.
     */
    private boolean bindRequested;
    /**
     * Used by isCached to map a track key to its cached file path.
     */
    AudioCacheService cacheService;
    boolean cacheBound;
    private boolean cacheBindRequested = false;
    /**
     * Built once in onCreate; the list adapter, the menus and every hand-over to the service use
     * this same instance.
     */
    Playlist playlist;

    /** Set on a fresh start (no saved state), so the first bind may play the first track. */
    boolean pendingRestore;

    /** Blink phase of the current-time label while paused. */
    boolean blinkVisible;
    /**
     * Current-time label; it blinks while paused, and stopBlinking leaves it visible.
     */
    TextView blinkView;
    /**
     * Max is the track duration and progress the position, both in the service's milliseconds;
     * progressRunnable is also posted on this view.
     */
    SeekBar progressBar;
    /**
     * Posted one second ahead by updateControls only while playing; it is removed before each post
     * and again in onStop, so at most one is pending.
     */
    Runnable progressRunnable = new ProgressUpdater(this);
    /**
     * Started by a Paused broadcast or by a paused service at bind; stopped by stopBlinking and in
     * onStop.
     */
    final ProgressTicker blinkTicker = new ProgressTicker(new BlinkRunnable(this));

    /** The track-info dialog's content, kept across configuration changes. */
    int scrollPosition;
    /**
     * The running fetch task; onDestroy cancels it so it does not outlive the screen.
     */
    TrackInfoTask metadataTask;
    AudioItem trackInfoItem;
    /**
     * Saved across recreation; onPrepareDialog fills the info dialog's views only when it is set.
     */
    boolean trackInfoShowing;
    /**
     * Title section text; empty or null shows the no-title string.
     */
    String trackInfoText;
    String trackArtist;
    String trackAlbum;
    /** The year section's text: the track's year (the helpers name this slot genre). */
    String trackGenre;
    /**
     * Text of the shoutcast section, saved under TrackInfoShoutcast.
     */
    String trackDetails;
    /**
     * Text of the description section, saved under TrackInfoDescription.
     */
    String trackSource;

    /**
     * The running cache-sync task; syncCache cancels it before starting another, and onStop
     * cancels it and drops it.
     */
    CacheRefreshTask cacheRefreshTask;

    /**
     * Kept as fields so that unbindService in onStop receives the same objects bindService was
     * given.
     */
    private final ServiceConnection playerServiceConnection = new PlayerServiceConnection(this);
    private final ServiceConnection cacheServiceConnection = new CacheServiceConnection(this);
    /**
     * Made fresh in each onStart and unregistered in onStop.
     */
    private AudioServiceReceiver audioServiceReceiver;
    private AudioCacheServiceReceiver audioCacheServiceReceiver;
    private SetRingtoneReceiver setRingtoneReceiver;

    /** Posts the track-info error runnables so they run after onPrepareDialog. */
    private final Handler handler = new Handler();
    /**
     * Inflated in onCreateDialog for dialog 2; onPrepareDialog and onSaveInstanceState read it,
     * and it stays null until that dialog is first created.
     */
    private View trackInfoView;
    private TextView totalTimeView;
    private TextView trackTitleView;
    private View playButton;
    private View pauseButton;
    private ImageView backgroundImage;
    /**
     * Last title set through setTrackTitle; saved as StatusText and compared with the no-track
     * string by the receiver.
     */
    private String statusText;
    /**
     * -1 until onCreate reads the screen's theme from the manifest.
     */
    private int themeStyle = -1;
    /**
     * Made on the first message and then reused.
     */
    private Toast toast;

    /**
     * Turns a position or duration from the service into the time-label text.
     */
    static String formatTime(int ms) {
        return TimeFormatter.format(ms);
    }

    static void setTimeLabel(Audio58471 activity, String text) {
        activity.blinkView.setText(text);
    }

    /** A leftover debug flag; always false. */
    static boolean logPositionChange() {
        return false;
    }

    /** The service's auto-play setting after a playlist hand-over: off. */
    static boolean logCacheChange() {
        return false;
    }

    /** Drops the item whose track info was requested. */
    static void clearTrackInfoItem(Audio58471 activity) {
        activity.trackInfoItem = null;
    }

    /** A new track-info dialog opens at the top. */
    static void resetInfoScrollY(Audio58471 activity) {
        activity.scrollPosition = 0;
    }

    static void clearTrackInfoTask(Audio58471 activity) {
        activity.metadataTask = null;
    }

    /** The service is paused at bind: only the paused blink starts, playback stays paused. */
    static void startBlinking(Audio58471 activity) {
        activity.blinkTicker.start();
    }

    /** The first bind of a fresh start plays the first track. */
    static void playFirstTrack(Audio58471 activity) {
        activity.playTrack(0);
    }

    static void clearPendingRestore(Audio58471 activity) {
        activity.pendingRestore = false;
    }

    /**
     * Reads both saved modes and redraws both indicators from them.
     */
    static void updateModeIcons(Audio58471 activity) {
        activity.updateShuffleIndicator(activity.getPlaylistMode());
        activity.updateRepeatIndicator(activity.getRepeatMode());
    }

    /** The cache service is gone: its sync task is dropped and the rows redrawn. */
    static void clearCacheState(Audio58471 activity) {
        activity.cacheRefreshTask = null;
        ((BaseAdapter) activity.getListAdapter()).notifyDataSetChanged();
    }

    /** True while the track's file is in the cache. */
    static boolean isCached(Audio58471 activity, String key) {
        // A null or empty key counts as not cached without touching storage; otherwise the service
        // maps the key to a path, and the file's existence decides.
        return activity.cacheService != null && key != null && key.length() > 0
                && new File(activity.cacheService.getItemPath(key)).exists();
    }

    /** True if the service holds this screen's playlist. */
    boolean canSeek() {
        // Every call that drives or mirrors the service goes through this check, so while the
        // service plays another screen's playlist this screen neither shows nor changes its
        // progress.
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /** Seek bar, time labels and play/pause buttons from the service; disabled for another playlist. */
    void updateControls() {
        if (canSeek()) {
            progressBar.setEnabled(true);
            // Before the service is prepared only the bar resets; the title and time labels keep
            // their text.
            if (audioService.isPrepared()) {
                progressBar.setMax(audioService.getDuration());
                setTrackTitle(audioService.getNowPlayingText());
                int position = audioService.getPosition();
                // A position of -1 is shown as 0, i.e. the bar at its start and the label "0:00".
                progressBar.setProgress(position != -1 ? position : 0);
                setTimeLabel(this, position != -1 ? formatTime(position) : "0:00");
                totalTimeView.setText(formatTime(audioService.getDuration()));
                // Removing before posting keeps at most one update pending; a paused track gets
                // none, so the bar stands still.
                progressBar.removeCallbacks(progressRunnable);
                if (audioService.isPlaying()) {
                    progressBar.postDelayed(progressRunnable, 1000);
                }
            } else {
                progressBar.setProgress(0);
            }
            // A new listener is attached on each refresh; it gets this screen so it can reach the
            // service.
            progressBar.setOnSeekBarChangeListener(new SeekListener(this));
            updatePlayPauseButtons(audioService.isPlaying());
        } else {
            // A disabled bar is the only change here; the play/pause buttons keep their last
            // state.
            progressBar.setEnabled(false);
        }
    }

    /**
     * Marks the index as current even without a service. With a service, the same intent both
     * starts it and, if not yet bound, binds it, and bindRequested is set so onStart does not bind
     * a second time.
     */
    void playTrack(int index) {
        playlist.setCurrentTrack(index);
        // The adapter's positions must match the playlist's indices, since the index picks both
        // the row item and the service's track.
        AudioItem item = (AudioItem) getListAdapter().getItem(index);
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.reset();
            audioService.setAutoPlay(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, AudioService.class);
            intent.putExtra(EXTRA_TRACK_INDEX, index);
            startService(intent);
            if (!serviceBound) {
                bindRequested = true;
                bindService(intent, playerServiceConnection, Context.BIND_AUTO_CREATE);
            } else {
                // Already bound: the controls are refreshed at once from the service.
                updateControls();
            }
        }
    }

    /**
     * Pause shows only while playing and while the service holds this playlist; a service playing
     * another screen's list shows play here.
     */
    void updatePlayPauseButtons(boolean playing) {
        boolean showPause = playing && canSeek();
        playButton.setVisibility(showPause ? View.GONE : View.VISIBLE);
        pauseButton.setVisibility(showPause ? View.VISIBLE : View.GONE);
    }

    void stopBlinking() {
        blinkTicker.stop();
        blinkView.setVisibility(View.VISIBLE);
    }

    void setTrackTitle(String title) {
        statusText = title;
        trackTitleView.setText(title);
    }

    /**
     * Defaults to SEQUENTIAL when nothing is saved. The stored string is the enum name written by
     * setPlaylistMode, and valueOf throws on any other value.
     */
    PlayOrder getPlaylistMode() {
        return PlayOrder.valueOf(getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
    }

    /**
     * Defaults to OFF; stored as the enum name by setRepeatMode.
     */
    RepeatMode getRepeatMode() {
        return RepeatMode.valueOf(getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
    }

    void updateShuffleIndicator(PlayOrder playOrder) {
        ((ImageView) findViewById(R.id.indicator_shuffle)).setImageResource(playOrder == PlayOrder.SHUFFLE
                ? R.drawable.ic_indicator_shuffle_on : R.drawable.ic_indicator_shuffle_off);
    }

    /**
     * ONE_TRACK shows the repeat-one icon, ALL_TRACKS the repeat-all icon, and anything else the
     * off icon.
     */
    void updateRepeatIndicator(RepeatMode repeatMode) {
        ((ImageView) findViewById(R.id.indicator_repeat)).setImageResource(repeatMode == RepeatMode.ONE_TRACK
                ? R.drawable.ic_indicator_repeat_one : repeatMode == RepeatMode.ALL_TRACKS
                ? R.drawable.ic_indicator_repeat_all : R.drawable.ic_indicator_repeat_off);
    }

    /**
     * Sets the order on this playlist and on the service's (reshuffled only when the two orders
     * differ), shows it and saves it; a null message shows no toast.
     */
    private void setPlaylistMode(PlayOrder playOrder, String message) {
        playlist.setPlayOrder(playOrder);
        // This list is reshuffled on every switch to shuffle.
        if (playOrder == PlayOrder.SHUFFLE) {
            playlist.shuffle();
        }
        Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
        if (servicePlaylist != null) {
            servicePlaylist.setPlayOrder(playOrder);
            if (playOrder == PlayOrder.SHUFFLE && !servicePlaylist.isSameOrder(playlist)) {
                servicePlaylist.shuffle();
            }
        }
        updateShuffleIndicator(playOrder);
        // commit writes at once, so a following getPlaylistMode already sees the new value.
        getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString("PLAYLIST_MODE", playOrder.name()).commit();
        showToast(message);
    }

    /**
     * Sets the mode on the service when bound, then on this playlist, the icon and the
     * preferences; a null message shows no toast.
     */
    private void setRepeatMode(RepeatMode repeatMode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        playlist.setRepeatMode(repeatMode);
        updateRepeatIndicator(repeatMode);
        getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString("REPEAT_MODE", repeatMode.name()).commit();
        showToast(message);
    }

    /** One toast is reused, so quick messages replace each other. */
    private void showToast(String message) {
        if (message != null) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            toast.setText(message);
            toast.show();
        }
    }

    /** Runs the cache-sync task again, dropping one still running. */
    void syncCache() {
        // cancel(true) may interrupt the old task; a new instance is made each time because an
        // AsyncTask can execute only once.
        if (cacheRefreshTask != null) {
            cacheRefreshTask.cancel(true);
        }
        cacheRefreshTask = new CacheRefreshTask();
        // The task gets this screen before execute so it can reach it while running.
        cacheRefreshTask.activity = this;
        cacheRefreshTask.execute();
    }

    /** "Listening to" the title, its non-empty artist, album and year in parentheses, and the uri. */
    private String buildTrackLabel(AudioItem item) {
        // E.g. title "Song", artist "A", album "" and year "2001" give "Song (A, 2001)", followed
        // by the uri when the item shares it; an empty title gives the uri alone.
        String label = item.getTitle();
        if (label.length() > 0) {
            String parts = "";
            for (String part : new String[] {item.getArtist(), item.getAlbum(), item.getYear()}) {
                if (part.length() > 0) {
                    parts += (parts.length() > 0 ? ", " : "") + part;
                }
            }
            if (parts.length() > 0) {
                label += " (" + parts + ")";
            }
            if (item.shouldShareUri()) {
                label += " " + item.getUri();
            }
        } else {
            label = item.getUri();
        }
        return getString(R.string.listening_to, label);
    }

    /**
     * The service's now-playing text (and uri) while a track is prepared, else the current
     * item's label, else the app title.
     */
    private Intent buildShareIntent() {
        String shareText = "";
        if (audioService != null && audioService.isPrepared()) {
            String title = audioService.getNowPlayingText();
            // The no-track text is never shared as a title.
            if (title.length() > 0 && !title.equals(getString(R.string.no_track))) {
                shareText = getString(R.string.listening_to, title);
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.shouldShareUri()) {
                // The uri follows the title after a space, or stands alone when there is no title.
                shareText += (shareText.length() > 0 ? " " : "") + item.getUri();
            }
        } else if (playlist.getCurrentItem() != null) {
            shareText = buildTrackLabel(playlist.getCurrentItem());
        }
        return textIntent(shareText);
    }

    /**
     * Plain-text send intent; empty text falls back to listening_to with the app title.
     */
    private Intent textIntent(String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text.length() > 0 ? text
                : getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeStyle)));
        return intent;
    }

    /**
     * A missing TelephonyManager counts as having a phone; only PHONE_TYPE_NONE counts as none.
     */
    private boolean isPhoneAvailable() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Any type other than ringtone or notification is named as an alarm sound.
     */
    private String getSoundTypeName(int type) {
        return getString(type == RingtoneManager.TYPE_RINGTONE ? R.string.ringtone
                : type == RingtoneManager.TYPE_NOTIFICATION ? R.string.notification_sound : R.string.alarm_sound);
    }

    /**
     * Hands the item to SetRingtoneService unless storage is missing, the item is a stream, or a
     * ringtone is asked for on a device without a phone; each refusal is a toast.
     */
    private void setAsRingtone(int position, int type) {
        // The checks run in order: storage first, so with no storage that message shows even for a
        // null item.
        AudioItem item = playlist.getItem(position);
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type)),
                    Toast.LENGTH_LONG).show();
        } else if (item == null) {
            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
        } else if (item.getSourceType().isStream()) {
            Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(type)),
                    Toast.LENGTH_LONG).show();
        } else if (type == RingtoneManager.TYPE_RINGTONE && !isPhoneAvailable()) {
            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
        } else {
            Intent intent = new Intent(this, SetRingtoneService.class);
            // Every extra is keyed with the RINGTONE prefix.
            intent.putExtra(RINGTONE + "AUDIO_ITEM", item);
            intent.putExtra(RINGTONE + "AUDIO_FOLDER", playlist.getFolder());
            intent.putExtra(RINGTONE + "RINGTONE_TYPE", type);
            startService(intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        // setInflatedId(View.NO_ID) lets the inflated controls keep their own root id.
        ViewStub viewStub = (ViewStub) findViewById(R.id.music_controls);
        viewStub.setLayoutResource(R.layout.music_controls);
        viewStub.setInflatedId(View.NO_ID);
        // The controls must be inflated before the findViewById calls below can find them.
        viewStub.inflate();
        trackTitleView = (TextView) findViewById(R.id.track_title);
        trackTitleView.setTextColor(ColorParser.parseColor("#bebebe"));
        blinkView = (TextView) findViewById(R.id.time_current);
        totalTimeView = (TextView) findViewById(R.id.time_total);
        progressBar = (SeekBar) findViewById(R.id.seekbar);
        playButton = findViewById(R.id.play);
        pauseButton = findViewById(R.id.pause);
        // All six controls route to onClick, which tells them apart by id.
        for (int id : new int[] {R.id.play, R.id.pause, R.id.prev, R.id.next, R.id.indicator_shuffle_box,
                R.id.indicator_repeat_box}) {
            findViewById(id).setOnClickListener(this);
        }

        Analytics.init(this);
        themeStyle = ActionBarHelper.getThemeStyle(this);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // No logo; whether home acts as up is left to the shared helper.
            ActionBarHelper.configure(actionBar, false, homeAsUpHelper.shouldUseHomeAsUp(this, "list"));
            ActionBarHelper.applyTheme(this, actionBar, themeStyle);
        }
        // Long-pressing a row opens the context menu built in onCreateContextMenu.
        registerForContextMenu(getListView());
        backgroundImage = (ImageView) findViewById(R.id.background_image);
        ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio58471_background_image);

        // Restores the track-info state written by onSaveInstanceState, under the same keys.
        if (savedInstanceState != null) {
            trackInfoShowing = savedInstanceState.getBoolean("ShowingTrackInfo");
            trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            trackInfoText = savedInstanceState.getString("TrackInfoTitle");
            trackArtist = savedInstanceState.getString("TrackInfoArtist");
            trackAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackGenre = savedInstanceState.getString("TrackInfoGenre");
            trackDetails = savedInstanceState.getString("TrackInfoShoutcast");
            trackSource = savedInstanceState.getString("TrackInfoDescription");
            scrollPosition = savedInstanceState.getInt("TrackInfoScrollY", 0);
            String status = savedInstanceState.getString("StatusText");
            if (status != null) {
                setTrackTitle(status);
            }
        }
        // Only a fresh start, with no saved state, may let the first bind start playback.
        pendingRestore = savedInstanceState == null;

        // Titles, descriptions and types come from arrays parallel to the files array, and the
        // saved modes are applied from the start.
        playlist = new PlaylistExpander(this)
                .setId("Audio58471/playlist_451496_492409_58471")
                .setTracks(this, R.array.Audio58471_track_files, R.array.Audio58471_track_titles,
                        R.array.Audio58471_track_descriptions, R.array.Audio58471_track_types)
                .setExpandPolicy(ExpandPolicy.AUTOMATIC)
                .setPlayOrder(getPlaylistMode())
                .setRepeatMode(getRepeatMode())
                .setActivityClassName(getClass().getName())
                .build();
        // The adapter shows this same playlist, so list positions are playlist indices.
        setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio58471));

        // Volume keys change the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        LifecycleTracker.init();
        ThemeHelper.apply(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        LifecycleTracker.onStart(this);
        ActionBarHelper.refreshTheme(getSupportActionBar(), themeStyle);

        // The START intent binds the player service without asking it to play; bindRequested stops
        // a second bind until onStop.
        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            Intent intent = new Intent("com.prilezo.marathi.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.prilezo.marathi.extra.PLAYER_TYPE", 0);
            bindService(intent, playerServiceConnection, Context.BIND_AUTO_CREATE);
        }
        // Only cacheBound is checked here; cacheBindRequested just tells onStop to unbind.
        if (!cacheBound) {
            cacheBindRequested = true;
            bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
        }

        // Each receiver is new for this start and unregistered in the matching onStop.
        audioServiceReceiver = new AudioServiceReceiver(this);
        register(audioServiceReceiver, BROADCAST, "STATE_CHANGED", "NOW_PLAYING_TEXT_CHANGED", "POSITION_CHANGED",
                "TRACK_CHANGED", "ERROR");
        audioCacheServiceReceiver = new AudioCacheServiceReceiver(this);
        register(audioCacheServiceReceiver, CACHE_BROADCAST, "DOWNLOADING", "DOWNLOADED", "ALREADY_IN_CACHE",
                "SAVED", "LOADED", "CANCELLED", "ERROR", "STATUS_CHANGE", "DELETED");
        setRingtoneReceiver = new SetRingtoneReceiver();
        register(setRingtoneReceiver, RINGTONE, "RINGTONE_SET", "ERROR");

        // Before the service connects canSeek is false, so this only disables the seek bar.
        updateControls();
        Analytics.startSession(this, "Audio");
    }

    /** Registers the receiver, not exported, for the actions prefix + name with CATEGORY_DEFAULT. */
    private void register(BroadcastReceiver receiver, String prefix, String... names) {
        IntentFilter filter = new IntentFilter();
        for (String name : names) {
            filter.addAction(prefix + name);
        }
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // The flagged call exists from API 33; older versions use the two-argument registration.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        LifecycleTracker.onResume(this);
        // Each return to the front re-syncs the rows' cache states.
        syncCache();
    }

    @Override
    protected void onPause() {
        LifecycleTracker.onPause(this);
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stopped first so the sync task does not touch the screen after it leaves view.
        if (cacheRefreshTask != null) {
            cacheRefreshTask.cancel(true);
            cacheRefreshTask = null;
        }
        // A bind still pending is unbound as well, since bindRequested counts alongside
        // serviceBound.
        if (serviceBound || bindRequested) {
            unbindService(playerServiceConnection);
            serviceBound = false;
            bindRequested = false;
        }
        if (cacheBound || cacheBindRequested) {
            unbindService(cacheServiceConnection);
            cacheBound = false;
            cacheBindRequested = false;
        }
        // All three were registered in onStart, so each onStop has a receiver to remove.
        unregisterReceiver(audioServiceReceiver);
        unregisterReceiver(audioCacheServiceReceiver);
        unregisterReceiver(setRingtoneReceiver);
        blinkTicker.stop();
        progressBar.removeCallbacks(progressRunnable);
        LifecycleTracker.onStop(this);
        Analytics.endSession(this);
    }

    @Override
    protected void onDestroy() {
        LifecycleTracker.onDestroy(this);
        super.onDestroy();
        // Cancels a track-info fetch still running when the screen goes away.
        if (metadataTask != null) {
            metadataTask.cancel(true);
            metadataTask = null;
        }
        trackInfoItem = null;
        audioService = null;
        // Drops the background image's drawable when the screen is destroyed.
        backgroundImage.setImageDrawable(null);
    }

    @Override
    public void onBackPressed() {
        LifecycleTracker.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved only when set; on restore, a missing key reads back as null.
        if (trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        outState.putBoolean("ShowingTrackInfo", trackInfoShowing);
        // The scroll is read from the live view only while the dialog shows; otherwise no key is
        // written and restore falls back to 0.
        if (trackInfoShowing && trackInfoView != null) {
            scrollPosition = trackInfoView.findViewById(R.id.scrollview).getScrollY();
            outState.putInt("TrackInfoScrollY", scrollPosition);
        }
        outState.putString("TrackInfoTitle", trackInfoText);
        outState.putString("TrackInfoArtist", trackArtist);
        outState.putString("TrackInfoAlbum", trackAlbum);
        outState.putString("TrackInfoGenre", trackGenre);
        outState.putString("TrackInfoShoutcast", trackDetails);
        outState.putString("TrackInfoDescription", trackSource);
        outState.putString("StatusText", statusText);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.play) {
            // Hands this playlist to the service and plays its current track (the first in play
            // order when none is current).
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.reset();
                Intent intent = new Intent(audioService.getPlayAction(), null, this, AudioService.class);
                // The playlist's current index is sent, so play resumes from the marked track.
                intent.putExtra(EXTRA_TRACK_INDEX, playlist.getCurrentTrackIndex());
                intent.putExtra("com.prilezo.marathi.extra.PLAYER_TYPE", 0);
                startService(intent);
                Analytics.trackEvent("Audio", "Play", "Audio58471");
            }
        } else if (id == R.id.pause) {
            if (audioService != null) {
                startService(new Intent(audioService.getPauseAction(), null, this, AudioService.class));
            }
        } else if (id == R.id.prev || id == R.id.next) {
            // While the service plays another playlist, prev and next only move this list's mark.
            if (canSeek()) {
                startService(new Intent(id == R.id.prev ? audioService.getPrevAction() : audioService.getNextAction(),
                        null, this, AudioService.class));
            } else {
                if (id == R.id.prev) {
                    playlist.movePrevious();
                } else {
                    playlist.moveNext(TrackAdvanceReason.MANUAL);
                }
                ((BaseAdapter) getListAdapter()).notifyDataSetChanged();
            }
        } else if (id == R.id.indicator_shuffle_box) {
            // Any mode other than SEQUENTIAL toggles back to SEQUENTIAL.
            if (getPlaylistMode() == PlayOrder.SEQUENTIAL) {
                setPlaylistMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            } else {
                setPlaylistMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            }
        } else if (id == R.id.indicator_repeat_box) {
            // Cycles OFF to ONE_TRACK, ONE_TRACK to ALL_TRACKS, and anything else back to OFF.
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

    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {
        // Plays the tapped row at once, starting or binding the service as needed.
        playTrack(position);
        Analytics.trackEvent("Audio", "Play", "Audio58471");
        super.onListItemClick(listView, view, position, id);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        // The row's position is carried as each item's id so onContextItemSelected can find the
        // track.
        int position = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;
        AudioItem item = playlist.getItem(position);
        if (item != null) {
            menu.setHeaderTitle(item.getTitle());
            // Group ids pick the job: 6 track info, 1 ringtone, 2 notification, 3 alarm, 4 share.
            menu.add(6, position, 0, R.string.audio_context_menu_track_info);
            // The ringtone item is offered only on devices with a phone.
            if (isPhoneAvailable()) {
                menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
            }
            menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
            menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
            menu.add(4, position, 0, R.string.audio_context_menu_share);
        }
    }

    /** The item id is the row's playlist index, the group the job. */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem menuItem) {
        int position = menuItem.getItemId();
        switch (menuItem.getGroupId()) {
            case 1:
                setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
                return true;
            case 2:
                setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
                return true;
            case 3:
                setAsRingtone(position, RingtoneManager.TYPE_ALARM);
                return true;
            case 4: {
                AudioItem item = playlist.getItem(position);
                if (item != null) {
                    // Shares this row's label, which is built the same way as the share button's
                    // fallback.
                    startActivity(textIntent(buildTrackLabel(item)));
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
                return true;
            }
            case 6:
                // onPrepareDialog(3) fetches the info of this item.
                trackInfoItem = playlist.getItem(position);
                showDialog(GET_TRACK_INFO_DIALOG_ID);
                return true;
            default:
                return super.onContextItemSelected(menuItem);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getSupportMenuInflater();
        menuInflater.inflate(R.menu.audio_list_options_menu, menu);
        // The share intent is fixed when the menu is made, so it reflects the playback state at
        // that time.
        ShareActionProvider shareProvider = (ShareActionProvider) menu.findItem(R.id.share).getActionProvider();
        // The provider ranks share targets using this history file.
        shareProvider.setShareHistoryFileName("share_history.xml");
        shareProvider.setShareIntent(buildShareIntent());
        ActionBarHelper.inflateCommonMenu(menuInflater, menu);
        // Nothing to refresh: the playlist has no feed.
        menu.removeItem(R.id.refresh);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Checks the radio items that match the saved modes each time the menu opens.
        menu.findItem(getPlaylistMode() == PlayOrder.SHUFFLE ? R.id.shuffle_mode_on : R.id.shuffle_mode_off)
                .setChecked(true);
        RepeatMode repeatMode = getRepeatMode();
        menu.findItem(repeatMode == RepeatMode.ONE_TRACK ? R.id.repeat_mode_single
                : repeatMode == RepeatMode.ALL_TRACKS ? R.id.repeat_mode_all : R.id.repeat_mode_off).setChecked(true);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.stop) {
            if (audioService != null) {
                startService(new Intent(audioService.getStopAction(), null, this, AudioService.class));
            }
            return true;
        } else if (id == R.id.share) {
            startActivity(buildShareIntent());
            return true;
        } else if (id == R.id.shuffle_mode_on || id == R.id.shuffle_mode_off) {
            // Passed on as well, like the full screens do.
            setPlaylistMode(id == R.id.shuffle_mode_on ? PlayOrder.SHUFFLE : PlayOrder.SEQUENTIAL, null);
        } else if (id == R.id.repeat_mode_off || id == R.id.repeat_mode_single || id == R.id.repeat_mode_all) {
            setRepeatMode(id == R.id.repeat_mode_single ? RepeatMode.ONE_TRACK
                    : id == R.id.repeat_mode_all ? RepeatMode.ALL_TRACKS : RepeatMode.OFF, null);
            return true;
        } else if (id == R.id.goto_current_track) {
            // Needs the service to hold this playlist and not be idle; the selection uses the
            // service playlist's current index.
            if (canSeek() && !audioService.isIdle()) {
                getListView().setSelection(audioService.getPlaylist().getCurrentTrackIndex());
                return true;
            }
            // No current track to jump to: a toast instead.
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            return true;
        }
        // About and home/up are handled by ActionBarHelper; other ids go to the superclass.
        return ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case ABOUT_DIALOG_ID:
                return AboutDialog.createAboutDialog(this);
            case TRACK_INFO_DIALOG_ID:
                // Kept in a field so onPrepareDialog can fill it and onSaveInstanceState can read
                // its scroll.
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                return new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogClickListener(this))
                        .setOnCancelListener(new DismissCancelListener(this))
                        .create();
            case GET_TRACK_INFO_DIALOG_ID:
                ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                // Cancelling the progress dialog is handled by CancelTaskListener, which gets this
                // screen.
                progressDialog.setOnCancelListener(new CancelTaskListener(this));
                return progressDialog;
            default:
                return super.onCreateDialog(id);
        }
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == ABOUT_DIALOG_ID) {
            // Refreshes the About dialog's analytics notice each time it opens.
            AboutDialog.updateAnalyticsNotice(dialog);
        } else if (id == TRACK_INFO_DIALOG_ID && trackInfoShowing) {
            ((TextView) trackInfoView.findViewById(R.id.title_text)).setText(trackInfoText == null
                    || trackInfoText.length() == 0 ? getString(R.string.track_has_no_title) : trackInfoText);
            showSection(R.id.artist_heading, R.id.artist_line, R.id.artist_text, trackArtist);
            showSection(R.id.album_heading, R.id.album_line, R.id.album_text, trackAlbum);
            showSection(R.id.year_heading, R.id.year_line, R.id.year_text, trackGenre);
            showSection(R.id.shoutcast_heading, R.id.shoutcast_line, R.id.shoutcast_text, trackDetails);
            showSection(R.id.description_heading, R.id.description_line, R.id.description_text, trackSource);
            ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
            // ScrollRunnable gets this screen, which holds scrollPosition, and the scroll view; it
            // is posted, so it runs on the view's queue after this prepare pass.
            scrollView.post(new ScrollRunnable(this, scrollView));
        } else if (id == GET_TRACK_INFO_DIALOG_ID) {
            // Streams ask the station, assets are read from the assets, other uris over the network.
            AudioItem item = trackInfoItem;
            // The error toast is posted through the handler so it runs after this prepare call
            // returns.
            if (item == null) {
                handler.post(new UnableToastRunnable(this));
                Analytics.logEvent("Audio", "Show Track Info", "Error (AudioItem null)");
            } else if (item.getSourceType().isStream()) {
                RemoteTrackInfoTask task = new RemoteTrackInfoTask(new ShowTrackInfoListener(this, item));
                metadataTask = task;
                task.execute(item.getUri());
            } else if (item.isAsset()) {
                MetadataTask task = new MetadataTask(new MetadataListener(this, item));
                metadataTask = task;
                try {
                    // Asset paths are the playlist folder, a slash, then the item uri.
                    task.execute(getAssets().openFd(playlist.getFolder() + "/" + item.getUri()));
                } catch (IOException e) {
                    // On failure the task and item are cleared before the error runnable is
                    // posted.
                    metadataTask = null;
                    trackInfoItem = null;
                    handler.post(new AssetErrorRunnable(this, item));
                }
            } else {
                StreamTrackInfoTask task = new StreamTrackInfoTask(new MetadataListener(this, item));
                metadataTask = task;
                task.execute(item.getUri());
            }
        }
    }
    /** A track-info section's heading, rule and text are shown only when the text is not empty. */
    private void showSection(int headingId, int lineId, int textId, String text) {
        // Null and empty both hide the section, so a missing artist leaves no empty heading.
        int visibility = text == null || text.length() == 0 ? View.GONE : View.VISIBLE;
        trackInfoView.findViewById(headingId).setVisibility(visibility);
        trackInfoView.findViewById(lineId).setVisibility(visibility);
        TextView textView = (TextView) trackInfoView.findViewById(textId);
        textView.setText(text);
        textView.setVisibility(visibility);
    }

    /**
     * Receives broadcasts from {@link AudioService}; ignored while it plays another playlist.
     */
    static class AudioServiceReceiver extends BroadcastReceiver {
        final Audio58471 activity;

        AudioServiceReceiver(Audio58471 activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Broadcasts are dropped while the service plays another playlist; this check also
            // guarantees audioService is not null below.
            if (!activity.canSeek()) {
                return;
            }
            if ((BROADCAST + "STATE_CHANGED").equals(action)) {
                // valueOf on the STATE extra needs one of PlaybackState's names; a null extra
                // would throw.
                switch (PlaybackState.valueOf(intent.getStringExtra("com.prilezo.marathi.extra.STATE"))) {
                    case Preparing:
                        activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        activity.updatePlayPauseButtons(true);
                        activity.stopBlinking();
                        activity.progressBar.setProgress(0);
                        setTimeLabel(activity, "0:00");
                        break;
                    case Stopped:
                        activity.progressBar.setProgress(0);
                        setTimeLabel(activity, "0:00");
                        activity.updatePlayPauseButtons(false);
                        activity.stopBlinking();
                        // When stopped, a real title is blanked while the no-track text stays.
                        if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            activity.setTrackTitle("");
                        }
                        break;
                    case Playing:
                        activity.updateControls();
                        activity.updatePlayPauseButtons(true);
                        activity.stopBlinking();
                        break;
                    case Paused:
                        activity.updatePlayPauseButtons(false);
                        activity.blinkTicker.start();
                        break;
                    default:
                        break;
                }
                ((BaseAdapter) activity.getListAdapter()).notifyDataSetChanged();
                activity.syncCache();
            } else if ((BROADCAST + "POSITION_CHANGED").equals(action)) {
                // A missing extra reads as 0, i.e. "0:00".
                int position = intent.getIntExtra("com.prilezo.marathi.extra.SEEK_POSITION", 0);
                activity.progressBar.setProgress(position);
                setTimeLabel(activity, formatTime(position));
            } else if ((BROADCAST + "NOW_PLAYING_TEXT_CHANGED").equals(action)) {
                // Empty text reads "No track"; while stopped a real title is blanked.
                String text = intent.getStringExtra("com.prilezo.marathi.extra.NOW_PLAYING_TEXT");
                String noTrack = activity.getString(R.string.no_track);
                if (text == null || text.length() == 0) {
                    text = noTrack;
                } else if (activity.audioService.getState() == PlaybackState.Stopped
                        && activity.statusText != null && !activity.statusText.equals(noTrack)) {
                    text = "";
                }
                activity.setTrackTitle(text);
            } else if ((BROADCAST + "ERROR").equals(action)) {
                String message = intent.getStringExtra("com.prilezo.marathi.extra.ERROR_MESSAGE");
                if (message != null) {
                    activity.setTrackTitle(message);
                }
            }
            // TRACK_CHANGED: nothing to update.
        }
    }

    /**
     * Receives broadcasts from {@link AudioCacheService}: any cache change syncs the rows' cache
     * states again.
     */
    static class AudioCacheServiceReceiver extends BroadcastReceiver {
        final Audio58471 activity;

        AudioCacheServiceReceiver(Audio58471 activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Any registered cache action, whatever it is, leads to the same full re-sync.
            activity.syncCache();
        }
    }

    /**
     * Receives the results of {@link SetRingtoneService}; neither needs handling.
     */
    static class SetRingtoneReceiver extends BroadcastReceiver {
        /**
         * Both result actions arrive here and are left unhandled.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }
}
