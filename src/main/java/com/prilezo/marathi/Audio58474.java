/*
 * Shows one audio playlist as a list, binds to AudioService for playback and AudioCacheService for
 * downloads, and drives the play/pause buttons, seek bar, time labels and the shuffle and repeat
 * indicators. The playlist is either built at once from string-array resources or, when
 * expandable, loaded, expanded and saved through Audio58474_PlaylistManager. That manager hands
 * playlists over through its static getCurrentPlaylist/setCurrentPlaylist and reports back by
 * broadcast to PlaylistManagerReceiver, which swaps the new playlist into the list and the
 * service. AudioServiceReceiver turns service broadcasts into view updates, but only while the
 * service plays this activity's playlist. Shuffle and repeat choices persist in the shared
 * preferences file "com.prilezo.marathi.AudioActivity" and are reapplied to every newly loaded
 * playlist.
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
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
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
 * Audio list activity with playback controls.
 */
@SuppressWarnings("deprecation")
public class Audio58474 extends SherlockListActivity implements View.OnClickListener {

    /** Dialog id for the about dialog. */
    public static final int LIST_ABOUT_DIALOG_ID = 0;

    /** Dialog id for the track info dialog. */
    public static final int LIST_TRACK_INFO_DIALOG_ID = 2;

    /** Dialog id for the get track info progress dialog. */
    public static final int LIST_GET_TRACK_INFO_DIALOG_ID = 3;

    private static boolean enabled = true;

    /**
     * Static, so every instance shares it; onCreate asks it whether the action bar for the "list"
     * screen should show the home-as-up affordance.
     */
    private static HomeAsUpHelper homeAsUpHelper = new HomeAsUpHelper();

    /** Receiver for broadcasts sent by {@link Audio58474_PlaylistManager}. */
    private PlaylistManagerReceiver playlistManagerReceiver;

    /**
     * Cancelled and cleared in onStop.
     */
    private PlaylistLoadTask playlistLoadTask;

    /** Dialog view for the track info screen. */
    private View trackInfoView;

    /** Saves scroll pos when the phone orientation changes. */
    int trackInfoScrollY;

    /** Retains the metadata title when the phone orientation changes. */
    String trackInfoTitle;

    /** Retains the metadata album when the phone orientation changes. */
    String trackInfoAlbum;

    /** Retains the metadata artist when the phone orientation changes. */
    String trackInfoArtist;

    /** Retains the metadata year when the phone orientation changes. */
    String trackInfoYear;

    /** Retains the metadata shoutcast info when the phone orientation changes. */
    String trackInfoShoutcast;

    /** Retains the metadata description when the phone orientation changes. */
    String trackInfoDescription;

    /** AudioItem to use for retrieving metadata. */
    AudioItem trackInfoItem;

    /** Task that asynchronously obtains track information. */
    TrackInfoTask trackInfoTask;

    /** Whether this playlist is expandable. */
    private boolean playlistIsExpandable;

    /** Used to initialize current track after playlist loads from onCreate(). */
    boolean needsInitialLoad;

    /** Set while a configuration change is in progress. */
    private boolean configRetained;

    /** List view state to restore in onResume(). */
    private Parcelable listState;

    /** Menu item from the options menu that refreshes the playlist. */
    private MenuItem refreshMenuItem;

    /** Show the refresh progress once the refresh menu item exists. */
    private boolean startProgressWhenReady;

    /** Whether the refresh action is shown. */
    private boolean needRefreshAction;

    /** Do we show the track info screen? */
    boolean showingTrackInfo;

    /** Offset added to list positions to get playlist indices. */
    private int listOffset;

    /** Playlist contents for this activity. */
    Playlist playlist;

    ListRefreshTask listRefreshTask;

    /**
     * Looked up again on each updateSeekBar call and set to null in onStop, so every user of this
     * field checks it for null first.
     */
    SeekBar seekBar;

    /** This activity's "Current Time" view. */
    TextView currentTimeView;

    /** This activity's "Total Time" view. */
    private TextView totalTimeView;

    /** This activity's "Now Playing" view. */
    private TextView trackTitleView;

    /** Image that displays the player background. */
    private ImageView backgroundImage;

    /**
     * Looked up lazily in onCreate and updatePlayPauseButtons; at most one of playButton and
     * pauseButton is visible after updatePlayPauseButtons runs.
     */
    private ImageButton playButton;

    private ImageButton pauseButton;

    /** Text currently shown in the "Now Playing" view. */
    String statusText;

    /** Bound AudioService, or null. */
    AudioService audioService;

    /** Updates the views once audioService broadcasts an event. */
    private AudioServiceReceiver audioServiceReceiver;

    boolean restoring;

    /** Bound AudioCacheService, or null. */
    AudioCacheService audioCacheService;

    /** Responds to ringtone-set broadcasts from {@link SetRingtoneService}. */
    private SetRingtoneReceiver setRingtoneReceiver;

    /** Action bar style. */
    int themeStyle = -1;

    /**
     * Refreshed from PodcastPreferences on every onStart; the default applies until then.
     */
    private PlayerType playerType = PlayerType.STREAM;

    /** Toast used to display messages. */
    private Toast toast = null;

    /** True if audioService is bound to this activity. */
    boolean bound = false;

    /** True if audioCacheService is bound to this activity. */
    boolean cacheServiceBound = false;
    /**
     * Set in onStart before bindService returns, so onStop unbinds the cache connection even if
     * onServiceConnected has not fired yet.
     */
    private boolean cacheBindRequested = false;

    /** True if binding to audioService has been requested. */
    private boolean bindRequested = false;

    /**
     * These four flags gate both the context-menu entries added in onCreateContextMenu and the
     * matching handlers in onContextItemSelected.
     */
    private boolean ringtoneEnabled = true;

    private boolean notificationEnabled = true;

    private boolean alarmEnabled = true;

    private boolean shareEnabled = true;

    /** Whether to include a Share item in the options menu. */
    private boolean shareMenuEnabled = true;

    boolean blinkVisible = false;

    /**
     * A Handler built with no arguments attaches to the looper of the thread that constructs the
     * activity, the main thread here, so runnables posted from onPrepareDialog run later on the UI
     * thread.
     */
    private final Handler handler = new Handler();

    /** Remembers the last display orientation. */
    private int displayRotation = -1;

    /** Service connection for audioService. */
    private ServiceConnection audioServiceConnection = new AudioTrackServiceConnection(this);

    /** Service connection for audioCacheService. */
    private ServiceConnection audioCacheServiceConnection = new AudioCacheServiceConnection(this);

    /** Blinks the current time while playback is paused. */
    ProgressTicker refreshHandler = new ProgressTicker(new BlinkTask3(this));

    /** Used to drive the seek bar progress updates. */
    Runnable seekBarUpdater = new ProgressUpdateTask(this);

    /**
     * Builds the "Listening to" text for a track.
     * @param item The AudioItem for which to build the label.
     */
    private String buildTrackLabel(AudioItem item) {
        // Produces getString(R.string.listening_to, label), where label is the title followed by a
        // parenthesised list of the non-empty artist, album and year (held in fileName, feedName
        // and albumName) and, if the item allows it, its URI. For example title "Song", artist
        // "A", no album, year "2001" gives "Song (A, 2001)". A null item formats an empty label.
        String label = "";
        if (item != null) {
            label = item.getTitle();
            if (label != null && label.length() > 0) {
                String fileName = item.getArtist();
                String feedName = item.getAlbum();
                String albumName = item.getYear();
                boolean haveFileName = fileName != null && fileName.length() > 0;
                boolean haveFeedName = feedName != null && feedName.length() > 0;
                boolean haveAlbumName = albumName != null && albumName.length() > 0;
                // The parentheses are added only if at least one part exists, and each later part
                // is preceded by ", ", so no stray separators appear whichever combination is
                // present.
                if (haveFileName || haveFeedName || haveAlbumName) {
                    label += " (";
                    if (haveFileName) {
                        label += fileName;
                        if (haveFeedName) {
                            label += ", " + feedName;
                        }
                        if (haveAlbumName) {
                            label += ", " + albumName;
                        }
                    }
                    else if (haveFeedName) {
                        label += feedName;
                        if (haveAlbumName) {
                            label += ", " + albumName;
                        }
                    }
                    else if (haveAlbumName) {
                        label += albumName;
                    }
                    label += ")";

                }
                // Append the uri to the label.
                if (item.shouldShareUri()) {
                    if (label.length() > 0) {
                        label += " ";
                    }
                    label += item.getUri();
                }
            }
            else {
                // Without a title the URI alone is used, and a null or empty URI becomes the empty
                // string so the format call never receives null.
                label = item.getUri();   // use uri if title isn't known
                if (label == null || label.length() <= 0) {
                    label = "";
                }
                else {
                    label = item.getUri();   // item's uri
                }
            }
        }
        
        // Add the "Listening to" prefix.
        label = getString(R.string.listening_to, label);

        return label;
    }

    /**
     * Sets the selected item as a ringtone, notification sound or alarm sound.
     * @param position Index of the item to be set.
     * @param type RingtoneManager type.
     */
    private void setAsRingtone(int position, int type) {

        // Make sure external storage is available.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {

            // Get current playlist.
            if (playlist != null) {
                // position is a playlist index (context-menu list position plus listOffset); an
                // out-of-range index leaves item null, which falls through to the "could not get
                // selected item" toast.
                AudioItem item = null;
                if (playlist.isValidIndex(position)) {
                    item = playlist.getItem(position);
                }

                // Get selected item from current playlist.   
                if (item != null) {

                    // Make sure the item isn't a stream.
                    if (item.getSourceType().isStream()) {
                        // Streams are refused because there is no file to copy; the message names
                        // the target kind through getSourceTypeName, which throws for any type
                        // other than the three RingtoneManager constants.
                        Toast.makeText(this, 
                                       getString(R.string.unable_to_set_live_stream, getSourceTypeName(type)),
                                       Toast.LENGTH_LONG).show();
                    }
                    
                    // Check if phone is available (unless you're setting the
                    // notification sound or alarm sound instead -- those don't
                    // need the phone).
                    else if (!isPhoneAvailable() && type == RingtoneManager.TYPE_RINGTONE) {
                        // Only TYPE_RINGTONE is refused on devices without telephony; notification
                        // and alarm sounds go ahead.
                        Toast.makeText(this,
                                       R.string.unable_to_set_ringtone_on_wifi, 
                                       Toast.LENGTH_LONG).show();
                    }
                    
                    else {
                        // Delegate to the SetRingtoneService.
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        // The actual work is done by SetRingtoneService from these three extras;
                        // its outcome comes back as a broadcast to SetRingtoneReceiver.
                        intent.putExtra("com.prilezo.marathi.SetRingtoneService.AUDIO_ITEM", 
                                        item);
                        intent.putExtra("com.prilezo.marathi.SetRingtoneService.AUDIO_FOLDER", 
                                        playlist.getFolder());
                        intent.putExtra("com.prilezo.marathi.SetRingtoneService.RINGTONE_TYPE",
                                        type);  

                        startService(intent);
                    }
                }
                else {
                    Toast.makeText(this, 
                                   R.string.error_could_not_get_selected_item,
                                   Toast.LENGTH_LONG).show();
                }
            }
            else {
                Toast.makeText(this, 
                               R.string.error_no_playlist,
                               Toast.LENGTH_LONG).show();
            }
        }
        else {
            // External storage is checked first because every successful path needs it; without it
            // no playlist lookup happens.
            Toast.makeText(this, 
                           getString(R.string.unable_to_set_no_external_storage, 
                                     getSourceTypeName(type)),
                           Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Fills the list view with the playlist and restores its scroll position.
     */
    private void updateListAdapter(ListView listView) {
        if (listView != null) {
            // The first call installs a PlaylistAdapter; later calls, such as after a load or
            // expand broadcast, keep the adapter and swap its playlist in.
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio58474));
            }
            else {
                PlaylistAdapter listAdapter = (PlaylistAdapter) getListAdapter();
                if (listAdapter != null) {
                    listAdapter.setPlaylist(playlist);
                }
            }
            // getPreferences(0) opens this activity's private preferences, where
            // savePlaybackPosition stored listIndex and listTop; both default to 0, the top of the
            // list.
            SharedPreferences preferences = getPreferences(0);
            if (preferences != null) {
                int listIndex = preferences.getInt("listIndex", 0);
                int listTop = preferences.getInt("listTop", 0);
                getListView().setSelectionFromTop(listIndex, listTop);
            }
            // Runs at most once per fresh creation, and only when both the playlist and the bound
            // service are present at this moment.
            if (needsInitialLoad && playlist != null && audioService != null) {
                boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                // && binds tighter than ||: track 0 starts if the service is idle, or if auto-play
                // is on and the service holds a different playlist. An idle service with the same
                // playlist still starts; a busy service with the same playlist does not.
                if (audioService.isIdle() || audioService.isAutoPlayEnabled() && !samePlaylist) {
                    playTrack(0);
                }
                // Cleared whether or not playback started, so later reloads of the list never
                // auto-start a track.
                needsInitialLoad = false;
            }
        }
    }

    /**
     * Any order other than SHUFFLE, including future enum values, shows the "off" image.
     */
    void updateShuffleIndicator(PlayOrder playOrder) {
        ImageView indicator = (ImageView) findViewById(R.id.indicator_shuffle);
        if (indicator != null) {
            switch (playOrder) {
                case SEQUENTIAL:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
                case SHUFFLE:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                    break;
                default:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
            }
        }
    }

    /**
     * The order is applied to both the activity playlist and the service's playlist, since the two
     * can be different objects.
     */
    private void setPlaylistMode(PlayOrder playOrder, String message) {
        if (playlist != null) {
            playlist.setPlayOrder(playOrder);
            if (playOrder == PlayOrder.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist servicePlaylist;
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        }
        else {
            servicePlaylist = null;
        }
        if (servicePlaylist != null) {
            servicePlaylist.setPlayOrder(playOrder);
            // The service playlist is reshuffled only when isSameOrder reports that it does not
            // already match the activity playlist, or when there is no activity playlist to
            // compare against.
            if (playOrder == PlayOrder.SHUFFLE && (playlist != null ? !servicePlaylist.isSameOrder(playlist) : true)) {
                servicePlaylist.shuffle();
            }
        }
        updateShuffleIndicator(playOrder);
        // Stored as the enum name under PLAYLIST_MODE, which getPlaylistMode reads back with
        // valueOf; commit writes synchronously before returning.
        SharedPreferences sharedPreferences = getSharedPreferences("com.prilezo.marathi.AudioActivity", Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", playOrder.name());
                editor.commit();
            }
        }
        // Menu callers pass null so only the tap on the indicator box shows a toast.
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    void updateRepeatIndicator(RepeatMode repeatMode) {
        ImageView indicator = (ImageView) findViewById(R.id.indicator_repeat);
        if (indicator != null) {
            switch (repeatMode) {
                case OFF:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
                case ONE_TRACK:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                    break;
                case ALL_TRACKS:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                    break;
                default:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
            }
        }
    }

    /**
     * Repeat mode goes to the service first and then to the activity playlist, and is persisted
     * under REPEAT_MODE for getRepeatMode.
     */
    private void setRepeatMode(RepeatMode repeatMode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }
        updateRepeatIndicator(repeatMode);
        SharedPreferences sharedPreferences = getSharedPreferences("com.prilezo.marathi.AudioActivity", Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * A single Toast is created lazily and reused, so repeated taps replace its text rather than
     * stacking several toasts.
     */
    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /** Shows the pause button while this playlist is playing, else the play button. */
    private void updatePlayPauseButtons(boolean playing) {
        // The pause button shows only when playing is true and the service is on this playlist; a
        // service playing another playlist leaves this screen showing play.
        boolean showPause = playing && isPlayingPlaylist();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (showPause) {
                playButton.setVisibility(View.GONE);
            }
            else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (showPause) {
                pauseButton.setVisibility(View.VISIBLE);
            }
            else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /** Returns whether the given uri has a file in the audio cache. */
    private boolean isCached(String uri) {
        // The short-circuit order keeps getItemPath() from being called without a service or
        // with a null or empty uri.
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getItemPath(uri)).exists();
    }

    /**
     * Marks index as current on the activity playlist, hands the whole playlist to the service,
     * resets it and turns auto-play off before sending the play action with TRACK_INDEX.
     */
    void playTrack(int index) {
        if (playlist != null) {
            playlist.setCurrentTrack(index);
        }
        // The item comes from the list adapter at the same index; a null item or an unbound
        // service leaves only the current-track mark changed.
        AudioItem item = (AudioItem) getListAdapter().getItem(index);
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.reset();
            audioService.setAutoPlay(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.prilezo.marathi.extra.TRACK_INDEX", index);
            startService(intent);
            // Dropping the cached title view makes the next updateSeekBar call fetch the view
            // again and set the new now-playing text, since it only sets the title when this field
            // is null.
            trackTitleView = null;
            // When not yet bound, the same play intent is used to bind; when bound, the seek bar
            // is refreshed at once.
            if (!bound) {
                bindRequested = true;
                bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
            }
            else {
                updateSeekBar();
            }
        }
    }

    /**
     * Gives the service the new playlist, keeping its current track and state
     * where possible.
     */
    private void updateServicePlaylist(Playlist newPlaylist) {
        // Nothing happens without a service or a new playlist; otherwise the service always ends
        // up holding newPlaylist, reset.
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.checkState();
                // When the service's playlist differs from the activity's old one and is not even
                // the same playlist as the new one, the method returns early so the service keeps
                // what it is playing.
                if (!servicePlaylist.isEqualTo(playlist)) {
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // The index is kept while it still points at the service's current item;
                    // otherwise the item is looked up in the new playlist, first by equality and
                    // then by URI, so a track survives reordering or refreshed metadata.
                    int currentTrack = servicePlaylist.getCurrentTrackIndex();
                    if (currentTrack == -1
                            || !AudioItem.areEqual(servicePlaylist.getItem(currentTrack), audioService.getCurrentItem())) {
                        // Look the service's current item up in the new playlist.
                        AudioItem trackItem = audioService.getCurrentItem();
                        if (trackItem != null) {
                            currentTrack = newPlaylist.indexOf(trackItem);
                            if (currentTrack == -1) {
                                currentTrack = newPlaylist.indexOfUri(trackItem.getUri());
                            }
                        }
                        else {
                            currentTrack = -1;
                        }
                    }
                    // An index of -1 or out of range leaves newPlaylist's own current track as it
                    // was.
                    if (newPlaylist.isValidIndex(currentTrack)) {
                        newPlaylist.setCurrentTrack(currentTrack);
                    }
                }
                // The service's playback state is copied so list rows for the new playlist show
                // the same playing or paused state.
                newPlaylist.setPlaybackState(audioService.getState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.reset();
        }
    }

    /**
     * Builds and presents maximum playback position.
     * @param title The text to display.
     */
    private void setTotalTime(String title) {
        // The view is looked up lazily and cached; a layout without R.id.time_total makes this a
        // no-op.
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(title);
        }
    }

    /**
     * Supplies the word inserted into the storage and stream error messages of setAsRingtone.
     */
    private String getSourceTypeName(int type) {
        String name;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                name = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                name = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                name = getString(R.string.alarm_sound);
                break;
            default:
                // Callers must pass TYPE_RINGTONE, TYPE_NOTIFICATION or TYPE_ALARM; any other
                // value throws.
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return name;
    }

    /**
     * Builds and presents current playback position.
     * @param title The text to display.
     */
    void setCurrentTime(String title) {
        // Cached like the total-time view; also called from the receivers with "0:00" on reset.
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(title);
        }
    }

    /**
     * Presents the "Now Playing" text.
     * @param title The text to display.
     */
    final void setTrackTitle(String title) {
        // Save title so it can be restored.
        statusText = title;

        // The text is stored in statusText even when the view is missing, so onSaveInstanceState
        // can still keep it.
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * Builds an empty playlist carrying only the id, current shuffle and repeat settings and this
     * class name, and asks the playlist manager to fill it from the track resource arrays in the
     * background.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.prilezo.marathi.Audio58474.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Audio58474_PlaylistManager.class);
        Playlist newPlaylist = new PlaylistExpander(this)
                .setId("Audio58474/playlist_451496_492409_58474")
                .setExpandPolicy(ExpandPolicy.AUTOMATIC)
                .setPlayOrder(getPlaylistMode())
                .setRepeatMode(getRepeatMode())
                .setActivityClassName(getClass().getName())
                .build();
        if (newPlaylist != null) {
            // The playlist is handed over through the manager's static setter; the result comes
            // back as a PLAYLIST_EXPANDED or ERROR broadcast handled by PlaylistManagerReceiver.
            Audio58474_PlaylistManager.setCurrentPlaylist(newPlaylist);
            intent.putExtra("com.prilezo.marathi.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Audio58474_track_files);
            intent.putExtra("com.prilezo.marathi.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Audio58474_track_titles);
            intent.putExtra("com.prilezo.marathi.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Audio58474_track_descriptions);
            intent.putExtra("com.prilezo.marathi.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Audio58474_track_types);
            intent.putExtra("com.prilezo.marathi.PlaylistManager.extra.FILENAME", "Audio58474_playlist.json");
            // With SAVE_AFTER_EXPANDING the expanded playlist is also written to
            // Audio58474_playlist.json, the file the LOAD action in onCreate reads.
            intent.putExtra("com.prilezo.marathi.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            // The spinner stays until hideRefreshProgress runs on the expanded or error broadcast,
            // or in onStop.
            showRefreshProgress();
        }
        else {
            // On failure the list is refreshed with whatever playlist the activity already has.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateListAdapter(getListView());
        }
    }

    /**
     * The stored preference wins and defaults to OFF when the key is absent; Enum.valueOf throws
     * IllegalArgumentException for a stored name that is not a RepeatMode constant. The fallbacks
     * below apply only when getSharedPreferences returns null.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode repeatMode = null;
        SharedPreferences sharedPreferences = getSharedPreferences("com.prilezo.marathi.AudioActivity", Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            repeatMode = RepeatMode.valueOf(sharedPreferences.getString("REPEAT_MODE", RepeatMode.OFF.name()));
        }
        if (repeatMode == null) {
            if (playlist != null) {
                repeatMode = playlist.getRepeatMode();
            }
            else if (audioService != null) {
                repeatMode = audioService.getRepeatMode();
            }
            else {
                repeatMode = RepeatMode.OFF;
            }
        }
        return repeatMode;
    }

    /**
     * Works like getRepeatMode: the stored PLAYLIST_MODE name wins, SEQUENTIAL when absent, and
     * the playlist, service or SEQUENTIAL fallbacks apply only without a preferences object.
     */
    final PlayOrder getPlaylistMode() {
        PlayOrder playOrder = null;
        SharedPreferences sharedPreferences = getSharedPreferences("com.prilezo.marathi.AudioActivity", Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            playOrder = PlayOrder.valueOf(sharedPreferences.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
        }
        if (playOrder == null) {
            if (playlist != null) {
                playOrder = playlist.getPlayOrder();
            }
            else if (audioService != null) {
                playOrder = audioService.getPlayOrder();
            }
            else {
                playOrder = PlayOrder.SEQUENTIAL;
            }
        }
        return playOrder;
    }

    /** Saves the list scroll position and the playlist state. */
    private void savePlaybackPosition() {
        // Captures the first visible row and its pixel offset; a list scrolled so row 5 is 20 px
        // above the top stores listIndex 5 and listTop -20, which setSelectionFromTop in
        // updateListAdapter restores exactly. An empty list stores a top of 0.
        int firstVisiblePosition = getListView().getFirstVisiblePosition();
        View firstChild = getListView().getChildAt(0);
        int top = firstChild == null ? 0 : firstChild.getTop();
        SharedPreferences preferences = getPreferences(0);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putInt("listIndex", firstVisiblePosition);
                editor.putInt("listTop", top);
                // The playback state name and current track index are saved alongside, keyed
                // playerState and currentTrack.
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlaybackState().name());
                    editor.putInt("currentTrack", playlist.getCurrentTrackIndex());
                }
                editor.commit();
            }
        }
    }

    /** True if the service is playing this activity's playlist. */
    final boolean isPlayingPlaylist() {
        // Most view updates check this, so a service busy with another screen's playlist leaves
        // this screen's controls alone.
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    private boolean isPhoneAvailable() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        // A missing TelephonyManager counts as available; only PHONE_TYPE_NONE, a device with no
        // telephony radio, blocks setting a ringtone.
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Text priority: the service's now-playing text when prepared (ignoring the "no track"
     * placeholder) plus the item's URI if shareable; else the label of the playlist's current
     * track; else "listening to" with the app title.
     */
    private Intent buildShareIntent() {
        String shareText = "";
        if (audioService != null && audioService.isPrepared()) {
            String title = audioService.getNowPlayingText();
            if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
                shareText = getString(R.string.listening_to, title);
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.shouldShareUri()) {
                if (shareText.length() > 0) {
                    shareText = shareText + " ";
                }
                shareText = shareText + item.getUri();
            }
        }
        else if (playlist != null && playlist.getCurrentTrackIndex() != -1) {
            shareText = buildTrackLabel(playlist.getCurrentItem());
        }
        // For example a prepared service whose text is the "no track" placeholder and whose item
        // does not share its URI gives empty shareText, so the app-title message is used.
        String text = shareText.length() == 0
                ? getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeStyle))
                : shareText;
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        return intent;
    }

    /**
     * Before onCreateOptionsMenu has captured the refresh item, the request is parked in
     * startProgressWhenReady, which the menu creation consumes.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            startProgressWhenReady = false;
        }
        else {
            startProgressWhenReady = true;
        }
    }

    /**
     * The flag is cleared too, so a menu built later does not start a spinner for work that has
     * finished.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        startProgressWhenReady = false;
    }

    /**
     * The view is looked up on every call because onStop drops the reference.
     */
    final void updateSeekBar() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            // The bar is disabled while the service plays a different playlist or is unbound, so
            // drags cannot seek someone else's track.
            if (audioService != null && isPlayingPlaylist()) {
                seekBar.setEnabled(true);
                if (audioService.isPrepared()) {
                    seekBar.setMax(audioService.getDuration());
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int position = audioService.getPosition();
                    // A position or duration of -1 from the service is shown as "0:00".
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTime(TimeFormatter.format(position));
                    }
                    else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                    int duration = audioService.getDuration();
                    if (duration != -1) {
                        setTotalTime(TimeFormatter.format(duration));
                    }
                    else {
                        setTotalTime("0:00");
                    }
                    // Removing pending callbacks first keeps at most one updater queued on the
                    // bar; a new one is posted one second out only while the service is playing.
                    seekBar.removeCallbacks(seekBarUpdater);
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(seekBarUpdater, 1000L);
                    }
                }
                else {
                    seekBar.setProgress(0);
                }
                // A fresh listener is attached each time the bar is enabled.
                seekBar.setOnSeekBarChangeListener(new SeekBarListener3(this));
                // The service's playing flag drives the buttons; updatePlayPauseButtons re-checks
                // that it is this playlist.
                updatePlayPauseButtons(audioService.isPlaying());
            }
            else {
                seekBar.setEnabled(false);
            }
        }
    }

    /**
     * Publishes the activity playlist through the manager's static setter, then asks it to write
     * Audio58474_playlist.json; the PLAYLIST_SAVED reply is ignored.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.prilezo.marathi.Audio58474.PlaylistManager.action.SAVE", null, this,
                Audio58474_PlaylistManager.class);
        intent.putExtra("com.prilezo.marathi.PlaylistManager.extra.FILENAME", "Audio58474_playlist.json");
        Audio58474_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The tracker is told before the default back handling finishes the activity.
        LifecycleTracker.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            // Play hands the activity playlist to the service and sends its current track index,
            // or 0 when there is no playlist, with PLAYER_TYPE 0.
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.reset();
                    Intent intent = new Intent(audioService.getPlayAction(), 
                                              null,
                                              this, 
                                              audioService.getClass());
                    intent.putExtra("com.prilezo.marathi.extra.TRACK_INDEX", 
                                    playlist == null ? 0 : playlist.getCurrentTrackIndex());
                    intent.putExtra("com.prilezo.marathi.extra.PLAYER_TYPE", 0);
                    startService(intent);

                    Analytics.trackEvent("Audio", "Play", "Audio58474");
                }
            }
            else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(), 
                                              null,
                                              this, 
                                              audioService.getClass());
                    startService(intent);
                }
            }
            else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), 
                                              null,
                                              this, 
                                              audioService.getClass());
                    startService(intent);
                }
            }
            else if (id == R.id.prev) {
                // When the service is on this playlist the previous action goes to it; otherwise
                // only the playlist's cursor moves and the rows are redrawn, without starting
                // playback.
                if (isPlayingPlaylist()) {
                    Intent intent = new Intent(audioService.getPrevAction(), 
                                              null,
                                              this, 
                                              audioService.getClass());
                    startService(intent);
                }
                else {
                    if (playlist != null) {
                        playlist.movePrevious();
                        BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                        if (listAdapter != null) {
                            listAdapter.notifyDataSetChanged();
                        }
                    }
                    else {
                        Toast.makeText(this,
                                       R.string.error_no_playlist, 
                                       Toast.LENGTH_LONG).show();
                    }
                }
            }
            else if (id == R.id.next) {
                if (isPlayingPlaylist()) {
                    Intent intent = new Intent(audioService.getNextAction(), 
                                              null,
                                              this, 
                                              audioService.getClass());
                    startService(intent);
                }
                else {
                    if (playlist != null) {
                        // Moving forward is tagged MANUAL, the same cursor move the service would
                        // make for a user skip.
                        playlist.moveNext(TrackAdvanceReason.MANUAL);
                        BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                        if (listAdapter != null) {
                            listAdapter.notifyDataSetChanged();
                        }
                    }
                    else {
                        Toast.makeText(this,
                                       R.string.error_no_playlist, 
                                       Toast.LENGTH_LONG).show();
                    }
                }
            }
            else if (id == R.id.indicator_shuffle_box) {
                // Any mode other than SEQUENTIAL counts as on, so a tap always ends in one of the
                // two states.
                if (getPlaylistMode() == PlayOrder.SEQUENTIAL) {
                    setPlaylistMode(PlayOrder.SHUFFLE,
                                    getString(R.string.audio_shuffle_is_on));
                }
                else {
                    setPlaylistMode(PlayOrder.SEQUENTIAL,
                                    getString(R.string.audio_shuffle_is_off));
                }
            }
            else if (id == R.id.indicator_repeat_box) {
                // Each tap cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, with a toast naming
                // the new mode.
                RepeatMode currentRepeatMode = getRepeatMode();
                switch (currentRepeatMode) {
                    case OFF:
                        setRepeatMode(RepeatMode.ONE_TRACK, 
                                     getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(RepeatMode.ALL_TRACKS,
                                      getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        setRepeatMode(RepeatMode.OFF,
                                      getString(R.string.repeat_is_off));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean processed = true;

        // The item id holds the list position given as info.position in onCreateContextMenu; an id
        // of -1 means no row, so the framework handles it.
        int position = item.getItemId();
        if (position != -1) {
            // listOffset converts the list position to the playlist index every case below uses.
            position += listOffset;

            // The group id selects the action: 1 ringtone, 2 notification, 3 alarm, 4 share, 6
            // track info, and 11 to 19 play, download, cache and playback actions on that row.
            switch(item.getGroupId()) {

                case 1: {
                    // The enable flags are checked again here, matching the checks that decided
                    // whether the entry was added.
                    if (ringtoneEnabled) {
                        setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                }
                
                case 2: {
                    if (notificationEnabled) {
                        setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                }
                
                case 3: {
                    if (alarmEnabled) {
                        setAsRingtone(position, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                }

                case 4: {
                    if (shareEnabled) {

                        // Create the share intent.
                        Intent shareIntent;

                        // Get current playlist.
                        if (playlist != null) {
                            AudioItem item2 = playlist.getItem(position);
                            if (item2 != null) {
                                // The share text describes the chosen row, not the track now
                                // playing, unlike buildShareIntent.
                                String shareText = buildTrackLabel(item2);

                                // If no label is available, use the default message.
                                if (shareText.length() == 0) {
                                    shareText = getString(R.string.listening_to, 
                                                          ActionBarHelper.getAppTitle(this, this.themeStyle));
                                }

                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, 
                                                     shareText);
                            }
                            else {
                                Toast.makeText(this,
                                               R.string.error_could_not_get_selected_item, 
                                               Toast.LENGTH_LONG).show();
                                shareIntent = null;
                            }
                        }
                        else {
                            Toast.makeText(this,
                                           R.string.error_no_playlist, 
                                           Toast.LENGTH_LONG).show();
                            shareIntent = null;
                        }

                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    break;
                }

                case 6: {
                    // Get item and then show the track info progress dialog.
                    if (playlist != null) {
                        AudioItem item2 = playlist.getItem(position);
                        if (item2 != null) {
                            // The item is stored before showDialog because onPrepareDialog for
                            // LIST_GET_TRACK_INFO_DIALOG_ID reads it from this field to start the
                            // fetch.
                            trackInfoItem = item2;
                            showDialog(LIST_GET_TRACK_INFO_DIALOG_ID);
                        }
                    }
                    break;
                }

                case 11: {
                    if (playlist != null) {
                        AudioItem item2 = playlist.getItem(position);
                        // Only downloadable, non-stream items are fetched; a bound cache service
                        // is called directly, otherwise a DOWNLOAD intent carries the URI and the
                        // auto-play flag, true for group 11 and false for group 12.
                        if (item2 != null && item2.isDownloadable() && !item2.getSourceType().isStream()) {
                            if (this.audioCacheService != null) {
                                audioCacheService.download(item2.getUri(),
                                                           false,
                                                           true);
                            }
                            else {
                                Intent intent = new Intent("com.prilezo.marathi.AudioCache.action.DOWNLOAD",
                                                           null,
                                                           getApplicationContext(),
                                                           AudioCacheService.class);
                                intent.putExtra("com.prilezo.marathi.extra.FROM_URI",
                                                item2.getUri());
                                intent.putExtra("com.prilezo.marathi.extra.AUTOPLAY",
                                                true);
                                startService(intent);
                            }
                            Analytics.trackEvent("Audio", 
                                                 "Play", 
                                                 "Audio58474");
                        }
                    }
                    break;
                }

                case 12: {
                    if (playlist != null) {
                        AudioItem item2 = playlist.getItem(position);
                        if (item2 != null && item2.isDownloadable() && !item2.getSourceType().isStream()) {
                            if (this.audioCacheService != null) {
                                audioCacheService.download(item2.getUri(),
                                                           false,
                                                           false);
                            }
                            else {
                                Intent intent = new Intent("com.prilezo.marathi.AudioCache.action.DOWNLOAD",
                                                           null,
                                                           getApplicationContext(),
                                                           AudioCacheService.class);
                                intent.putExtra("com.prilezo.marathi.extra.FROM_URI",
                                                item2.getUri());
                                intent.putExtra("com.prilezo.marathi.extra.AUTOPLAY",
                                                false);
                                startService(intent);
                            }
                        }
                    }
                    break;
                }

                case 13: {
                    // Cancelling needs a bound cache service; without one the entry does nothing.
                    if (playlist != null && audioCacheService != null) {
                        AudioItem item2 = playlist.getItem(position);
                        if (item2 != null) {
                            audioCacheService.cancelDownload(item2.getUri());
                        }
                    }
                    break;
                }

                case 14: {
                    // Groups 14 and 15 both start the chosen track and record the same play event.
                    playTrack(position);
                    Analytics.trackEvent("Audio", "Play", "Audio58474");
                    break;
                }

                case 15: {
                    playTrack(position);
                    Analytics.trackEvent("Audio", "Play", "Audio58474");
                    break;
                }

                case 16: {
                    // Only works if this item is currently playing.
                    if (audioService != null && playlist != null
                            && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentTrack(position)) {
                        audioService.reset();
                        audioService.setAutoPlay(false);
                        Intent intent = new Intent(audioService.getPauseAction(), 
                                                  null,
                                                  this, 
                                                  audioService.getClass());
                        startService(intent);
                    }
                    break;
                }

                case 17: {
                    // Only works if this item is currently playing.
                    if (audioService != null && playlist != null
                            && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentTrack(position)) {
                        audioService.reset();
                        audioService.setAutoPlay(false);
                        Intent intent = new Intent(audioService.getStopAction(), 
                                                  null,
                                                  this, 
                                                  audioService.getClass());
                        startService(intent);
                    }
                    break;
                }

                case 18: {

                    if (audioService != null && playlist != null) {

                        boolean processedEvent;

                        // If the selected track is playing, then stop
                        // playback and go back to the beginning.
                        boolean purging = playlist.isSamePlaylist(audioService.getPlaylist()) && 
                                          playlist.isCurrentTrack(position);
                        // For the current track, playback is reset and rewound to 0 before its
                        // cached progress is reset. processedEvent is true in that case even when no
                        // cache service is bound.
                        if (purging) {
                            // Reset and auto-play off come before the seek so the rewound track
                            // does not resume by itself.
                            audioService.reset();
                            audioService.setAutoPlay(false);
                            audioService.seekTo(0);
                            if (audioCacheService != null) {
                                // It takes the playlist's download id for the position, unlike
                                // the other cache actions, which take the uri.
                                audioCacheService.setItemProgress(playlist.getDownloadId(position), 0);
                            }
                            processedEvent = true;
                        }

                        // Otherwise just reset the selected track's cached progress.
                        else if (audioCacheService != null) {
                            audioCacheService.setItemProgress(playlist.getDownloadId(position), 0);
                            processedEvent = true;
                        }
                        else {
                            processedEvent = false;
                        }

                        // Refresh view.
                        if (processedEvent) {
                            BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                            if (listAdapter != null) {
                                listAdapter.notifyDataSetChanged();
                            }
                        }
                    }

                    break;
                }

                // Deleting the cached file goes through the bound service when present, otherwise
                // through a DELETE intent with the item's URI.
                case 19: {
                    if (playlist != null) {
                        AudioItem item2 = playlist.getItem(position);
                        if (item2 != null) {
                            if (this.audioCacheService != null) {
                                audioCacheService.deleteItem(item2.getUri());
                            }
                            else {
                                Intent intent = new Intent("com.prilezo.marathi.AudioCache.action.DELETE",
                                                          null,
                                                          getApplicationContext(),
                                                          AudioCacheService.class);
                                intent.putExtra("com.prilezo.marathi.extra.FROM_URI", item2.getUri());
                                startService(intent);
                            }
                        }
                    }
                    break;
                }

                default:
                    // Unknown groups and ids of -1 go to the superclass, whose result becomes the
                    // return value.
                    processed = super.onContextItemSelected(item);
                    break;
            }
        }
        else {
            processed = super.onContextItemSelected(item);
        }

        return processed;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Initialize activity.
        super.onCreate(savedInstanceState);
        // The layout must provide the list plus the music_controls stub inflated just below.
        setContentView(R.layout.audio_list);

        // Initialize the music controls.
        ViewStub viewStub = (ViewStub) findViewById(R.id.music_controls);
        if (viewStub != null) {
            viewStub.setLayoutResource(R.layout.music_controls);
            // NO_ID keeps the stub's own id off the inflated controls, so their children keep
            // their own ids for the findViewById calls that follow.
            viewStub.setInflatedId(View.NO_ID);   // no ID on ViewStub
            View inflatedView = viewStub.inflate();
            if (inflatedView == null) {
                viewStub.setVisibility(View.GONE);
            }
            else {
                // Change text color for the "Now Playing" view.
                TextView text = (TextView) inflatedView.findViewById(R.id.track_title);
                if (text != null) {
                    try {
                        // A color parse failure is swallowed and the layout's own text color
                        // stays.
                        text.setTextColor(ColorParser.parseColor("#bebebe"));
                    } 
                    catch(IllegalArgumentException e) {
                    }
                }
            }
        }

        // Initialize the music controls.
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        // The prev and next buttons both route to onClick, which tells them apart by view id.
        ImageButton stopButton = (ImageButton) findViewById(R.id.prev);
        if (stopButton != null) {
            stopButton.setOnClickListener(this);
        }
        ImageButton advanceButton = (ImageButton) findViewById(R.id.next);
        if (advanceButton != null) {
            advanceButton.setOnClickListener(this);
        }

        // Add listener for shuffle indicator.
        View shuffleBox = findViewById(R.id.indicator_shuffle_box);
        if (shuffleBox != null) {
            shuffleBox.setOnClickListener(this);
        }

        // Add listener for repeat indicator.
        View repeatBox = findViewById(R.id.indicator_repeat_box);
        if (repeatBox != null) {
            repeatBox.setOnClickListener(this);
        }        

        Analytics.init(this);

        // -1 marks the style as unresolved, so it is resolved once and reused by applyTheme,
        // onStart and the share text.
        if (themeStyle == -1) {
            themeStyle = ActionBarHelper.getThemeStyle(this);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.configure(actionBar, false, homeAsUpHelper.shouldUseHomeAsUp(this, "list"));
            ActionBarHelper.applyTheme(this, actionBar, themeStyle);
        }

        // Set up the list view.
        ListView listView = getListView();
        // Registration is what makes a long press call onCreateContextMenu for list rows.
        registerForContextMenu(listView);

        // Set background image.
        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.loadImage(backgroundImage,
                                  getResources(), 
                                  R.drawable.audio58474_background_image);
        }

        // Restore instance state.
        boolean gettingTrackInfo = false;
        // A non-null bundle means recreation, typically after rotation; track-info fields, status
        // text and refresh-action flags come back from onSaveInstanceState's keys.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");

            trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            // A saved item means a track-info fetch was in progress when the activity went away.
            gettingTrackInfo = trackInfoItem != null;

            // Restore track info on orientation change.
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            // Restore track title.
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }

            // Restore the refresh action state.
            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistIsExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // Only a fresh start may auto-play the first track; a recreated activity leaves playback
        // as it was.
        needsInitialLoad = savedInstanceState == null;

        // When the manager is idle, this activity starts a LOAD for an expandable playlist or
        // builds a fixed one itself; when it is busy, no second job starts and only the refresh
        // flags and spinner are restored.
        if (!Audio58474_PlaylistManager.isLoadingOrExpanding(this)) {

            // Expandability is decided from the track-type and track-file resource arrays.
            playlistIsExpandable = Playlist.isExpandable(this,
                                                         R.array.Audio58474_track_types,
                                                         R.array.Audio58474_track_files);
            if (playlistIsExpandable) {
                needRefreshAction = true;

                // Always reload the saved playlist while track info is shown or
                // being fetched; otherwise accept one up to a day old.
                long maxAge = showingTrackInfo || gettingTrackInfo ?
                              0L :
                              86400000L;

                // Load the playlist.
                Intent intent = new Intent("com.prilezo.marathi.Audio58474.PlaylistManager.action.LOAD", 
                                          null,
                                          this, 
                                          Audio58474_PlaylistManager.class);
                intent.putExtra("com.prilezo.marathi.PlaylistManager.extra.FILENAME", "Audio58474_playlist.json");
                intent.putExtra("com.prilezo.marathi.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
                // The result comes back as PLAYLIST_LOADED, or PLAYLIST_NOT_LOADED, which makes
                // PlaylistManagerReceiver call expandPlaylist.
                startService(intent);
            }
            else {
                // Generate the standard playlist.
                playlist = new PlaylistExpander(this)
                            .setId("Audio58474/playlist_451496_492409_58474")
                            .setTracks(this, 
                                       R.array.Audio58474_track_files, 
                                       R.array.Audio58474_track_titles,
                                       R.array.Audio58474_track_descriptions,
                                       R.array.Audio58474_track_types)
                            .setExpandPolicy(ExpandPolicy.AUTOMATIC)
                            .setPlayOrder(getPlaylistMode())
                            .setRepeatMode(getRepeatMode())
                            .setActivityClassName(this.getClass().getName())
                            .build();

                updateListAdapter(listView);
            }
        }
       
        // The playlist manager is busy; restore the refresh action.
        else {
            // On recreation the flags already came from the bundle, so they are only computed here
            // on a fresh start.
            if (savedInstanceState == null) {
                playlistIsExpandable = Playlist.isExpandable(this,
                                                             R.array.Audio58474_track_types,
                                                             R.array.Audio58474_track_files);
                needRefreshAction = playlistIsExpandable;
            }
            
            // Show the refresh progress while the playlist is expanding.
            if (Audio58474_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        // Set the volume control stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LifecycleTracker.init();

        ThemeHelper.apply(this);

        // Get initial display rotation.
        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

        super.onCreateContextMenu(menu, v, menuInfo);
        // The menu info is cast to AdapterContextMenuInfo, which holds for rows of this ListView.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

        // Get the playlist position of the view selected by the user.
        int position = info.position + listOffset;
        if (playlist != null && playlist.isValidIndex(position)) {
            // Get and display item, if possible, then show menu.
            AudioItem item = playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                // Track info is offered only when the row's item exists; the header falls back to
                // a generic title otherwise.
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            }
            else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone entry also needs telephony, matching the check in setAsRingtone.
            if (ringtoneEnabled && isPhoneAvailable()) {
                menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }
    
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch(id) {
            // With the managed-dialog API each id is created once here and reused; onPrepareDialog
            // refreshes the contents every time it is shown.
            case LIST_ABOUT_DIALOG_ID:
                dialog = AboutDialog.createAboutDialog(this);
                break;
            case LIST_TRACK_INFO_DIALOG_ID:
                // Create view and prep for population later.
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, new TrackInfoOkListener(this))
                    .setOnCancelListener(new TrackInfoCancelListener(this))
                    .create();
                break;
            case LIST_GET_TRACK_INFO_DIALOG_ID:
                // An indeterminate progress dialog covers the metadata fetch; its cancel listener
                // lets the user abandon it.
                dialog = new ProgressDialog(this);   
                ((ProgressDialog)dialog).setMessage(getString(R.string.getting_track_info));
                ((ProgressDialog)dialog).setIndeterminate(true);
                ((ProgressDialog)dialog).setOnCancelListener(new TrackInfoProgressCancelListener(this));
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getSupportMenuInflater();
        menuInflater.inflate(R.menu.audio_list_options_menu, menu);
        if (shareMenuEnabled) {
            // Get the share item.
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                // Initialize the share provider.
                ShareActionProvider shareProvider = (ShareActionProvider) item.getActionProvider();
                shareProvider.setShareHistoryFileName("share_history.xml");
                shareProvider.setShareIntent(buildShareIntent());
            }
        }
        else {
            menu.removeItem(R.id.share);
        }
        ActionBarHelper.inflateCommonMenu(menuInflater, menu);

        // Set up the refresh menu item.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady) {
                showRefreshProgress();
            }
        }
        else {
            // Non-expandable playlists get no refresh item, and clearing the reference makes later
            // spinner requests park in the flag instead.
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    protected void onDestroy() {
        LifecycleTracker.onDestroy(this);

        // Call parent to finalize activity shutdown.
        super.onDestroy();
        // This receiver lives from onStart until onDestroy rather than onStop, so load and expand
        // results still reach a stopped activity.
        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        if (trackInfoTask != null) {
            // A running metadata fetch is cancelled with interruption and its item dropped.
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        trackInfoItem = null;

        this.audioService = null;

        // Get rid of the view's background resources.
        if (backgroundImage != null) {
            // Both image and background are cleared so the drawable no longer references the
            // destroyed view.
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {

        // Add offset to get the correct position in the playlist.
        int trackIndex = position + listOffset;

        if (trackIndex >= 0) {
            playTrack(trackIndex);
            Analytics.trackEvent("Audio", "Play", "Audio58474");
        }

        super.onListItemClick(l, v, position, id);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean processed = false;

        // Handle item selection.
        switch(item.getItemId()) {
            case R.id.stop: {
                if (this.audioService != null) {
                    Intent intent = new Intent(this.audioService.getStopAction(),
                                               null, 
                                               this, 
                                               this.audioService.getClass());
                    startService(intent);
                }
                processed = true;
                break;
            }

            case R.id.share:
                startActivity(buildShareIntent());
                processed = true;
                break;

            case R.id.refresh:
                // The scroll position is saved first so the list returns to it when the expanded
                // playlist is shown.
                savePlaybackPosition();
                expandPlaylist();
                Analytics.trackEvent("Audio", "Refresh", "Audio58474");
                Analytics.logEvent("Audio", "Refresh", null);
                processed = true;
                break;

            case R.id.shuffle_mode_on: {
                setPlaylistMode(PlayOrder.SHUFFLE, 
                                null);
                break;
            }

            case R.id.shuffle_mode_off: {
                setPlaylistMode(PlayOrder.SEQUENTIAL, 
                                null);
                break;
            }

            case R.id.repeat_mode_off: {
                // Repeat-mode entries act only with a playlist; otherwise they fall through to the
                // helper and the superclass.
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, 
                                  null);
                    processed = true;
                }
                break;
            }

            case R.id.repeat_mode_single: {
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, 
                                  null);
                    processed = true;
                }
                break;
            }

            case R.id.repeat_mode_all: {
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, 
                                  null);
                    processed = true;
                }
                break;
            }

            case R.id.goto_current_track: {
                if (playlist != null) {
                    AudioService currentService = this.audioService;
                    // Jumps only when the service is active on this playlist; the service's
                    // current index minus listOffset gives the list row. Otherwise a toast says
                    // there is no current track.
                    if (currentService != null && playlist.isSamePlaylist(currentService.getPlaylist()) && !currentService.isIdle()) {
                        getListView().setSelection(currentService.getPlaylist().getCurrentTrackIndex() - listOffset);
                        processed = true;
                        break;
                    }
                }
                Toast.makeText(this,
                               R.string.no_current_track,
                               Toast.LENGTH_LONG).show();
                processed = true;
                break;
            }

            default:
                break;
        }

        if (!processed) {
            // Unhandled items go to ActionBarHelper first, then to the superclass.
            processed = ActionBarHelper.handleMenuItem(this, item);
            if (!processed) {
                // Let the superclass handle the rest.
                processed = super.onOptionsItemSelected(item);
            }
        }

        return processed;
    }

    @Override
    protected void onPause() {
        LifecycleTracker.onPause(this);

        super.onPause();

        // Save scroll location.
        savePlaybackPosition();

        // Flag that we're not currently in a configuration-transition period.
        configRetained = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        // Put metadata on the track info screen.
        if (id == LIST_TRACK_INFO_DIALOG_ID) {
            // The fields are only filled while showingTrackInfo is set; otherwise the dialog keeps
            // its previous contents.
            if (showingTrackInfo) {
                if (trackInfoView != null) {
                    // Set title.
                    TextView textView;
                    textView = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (textView != null) {
                        // An empty or missing title shows the "no title" text instead of a blank
                        // line.
                        String text = trackInfoTitle == null || trackInfoTitle.length() <= 0 ? 
                                      getString(R.string.track_has_no_title) : 
                                      trackInfoTitle;
                        textView.setText(text);
                    }
                    // Set artist.
                    View heading = trackInfoView.findViewById(R.id.artist_heading);
                    View rule = trackInfoView.findViewById(R.id.artist_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    // Each optional field follows the same rule: empty or null hides its heading,
                    // rule and text, and a value shows all three, so no empty section is left
                    // behind.
                    if (trackInfoArtist == null || trackInfoArtist.length() <= 0) {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (rule != null) {
                            rule.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }
                    else {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (rule != null) {
                            rule.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            String text = trackInfoArtist;
                            textView.setText(text);
                            textView.setVisibility(View.VISIBLE);
                        }
                    }
                    // Set album.
                    heading = trackInfoView.findViewById(R.id.album_heading);
                    rule = trackInfoView.findViewById(R.id.album_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum == null || trackInfoAlbum.length() <= 0) {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (rule != null) {
                            rule.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }
                    else {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (rule != null) {
                            rule.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            String text = trackInfoAlbum;
                            textView.setText(text);
                            textView.setVisibility(View.VISIBLE);
                        }
                    }
                    // Set year.
                    heading = trackInfoView.findViewById(R.id.year_heading);
                    rule = trackInfoView.findViewById(R.id.year_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear == null || trackInfoYear.length() <= 0) {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (rule != null) {
                            rule.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }
                    else {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (rule != null) {
                            rule.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            String text = trackInfoYear;
                            textView.setText(text);
                            textView.setVisibility(View.VISIBLE);
                        }
                    }
                    // Set shoutcast info.
                    heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    rule = trackInfoView.findViewById(R.id.shoutcast_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast == null || trackInfoShoutcast.length() <= 0) {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (rule != null) {
                            rule.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }
                    else {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (rule != null) {
                            rule.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            String text = trackInfoShoutcast;
                            textView.setText(text);
                            textView.setVisibility(View.VISIBLE);
                        }
                    }
                    // Set description.
                    heading = trackInfoView.findViewById(R.id.description_heading);
                    rule = trackInfoView.findViewById(R.id.description_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription == null || trackInfoDescription.length() <= 0) {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (rule != null) {
                            rule.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }
                    else {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (rule != null) {
                            rule.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            String text = trackInfoDescription;
                            textView.setText(text);
                            textView.setVisibility(View.VISIBLE);

                            // Posting defers the scroll restore until the text has been laid out;
                            // scrolling now could be clamped against the old height.
                            ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                scrollView.post(new TrackInfoScrollRunnable(this, scrollView));
                            }
                        }
                    }
                }
            }
        }
        else if (id == LIST_GET_TRACK_INFO_DIALOG_ID) {
            AudioItem item = trackInfoItem;
            if (item != null) {
                // Streams go to a remote-info task keyed by URI; other items read embedded
                // metadata.
                if (item.getSourceType().isStream()) {
                    trackInfoItem = item;
                    RemoteStreamInfoCallback callback = new RemoteStreamInfoCallback(this, item);
                    RemoteTrackInfoTask remoteTask = new RemoteTrackInfoTask(callback);
                    trackInfoTask = remoteTask;
                    remoteTask.execute(new String[] {item.getUri()});
                }
                else {
                    trackInfoItem = item;
                    TrackInfoCallbackLegacy callback = new TrackInfoCallbackLegacy(this, item);

                    // Read the metadata from the asset file.
                    if (item.isAsset()) {
                        MetadataTask metadataTask = new MetadataTask(callback);
                        trackInfoTask = metadataTask;

                        // Open the file here so a failure can be reported at once.
                        try {
                            String filename = item.getUri();
                            String folder = playlist != null ? playlist.getFolder() : null;
                            // Asset paths are folder/filename when the playlist has a non-empty
                            // folder: folder "audio" and URI "a.mp3" open "audio/a.mp3", while an
                            // empty folder opens "a.mp3".
                            String path = folder != null && !"".equals(folder) ? folder + "/" + filename : filename;
                            metadataTask.execute(new AssetFileDescriptor[] {getAssets().openFd(path)});
                        }
                        catch (IOException e) {
                            // On failure the task and item are cleared so a later save does not
                            // keep a dead fetch, and the error is reported through the handler
                            // rather than from inside this callback.
                            e.printStackTrace();
                            trackInfoTask = null;
                            trackInfoItem = null;
                            if (handler != null) {
                                handler.post(new AssetErrorRunnable2(this, item));
                            }
                        }
                    }

                    // Otherwise get the metadata from the stream.
                    else {
                        StreamTrackInfoTask streamTask = new StreamTrackInfoTask(callback);
                        trackInfoTask = streamTask;
                        streamTask.execute(new String[] {item.getUri()});
                    }
                }
            }
            else {
                // No item means the dialog was shown without a selection; the error runnable is
                // posted and the case is logged.
                if (handler != null) {
                    handler.post(new MissingTrackInfoRunnable(this));
                }
                Analytics.logEvent("Audio", "Show Track Info", "Error (AudioItem null)");
            }
        }
        else if (id == LIST_ABOUT_DIALOG_ID) {
            AboutDialog.updateAnalyticsNotice(dialog);
        }
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // Restore shuffle state.
        MenuItem shuffleMenu = menu.findItem(R.id.shuffle_mode);
        if (shuffleMenu != null) {
            SubMenu shuffleMenuModes = shuffleMenu.getSubMenu();
            if (shuffleMenuModes != null) {
                // The checked submenu entry mirrors the stored mode, so the menu agrees with the
                // indicators.
                int shuffleMenuItem = getPlaylistMode() == PlayOrder.SEQUENTIAL ? 
                                      R.id.shuffle_mode_off : 
                                          R.id.shuffle_mode_on;
                MenuItem menuItem = shuffleMenuModes.findItem(shuffleMenuItem);
                if (menuItem != null) {
                    menuItem.setChecked(true);
                }
            }
        }

        // Restore repeat state.
        MenuItem repeatMenu = menu.findItem(R.id.repeat_mode);
        if (repeatMenu != null) {
            SubMenu repeatMenuModes = repeatMenu.getSubMenu();
            if (repeatMenuModes != null) {
                int repeatMenuItem;
                // Any repeat mode not listed checks the "off" entry.
                switch (getRepeatMode()) {
                    case OFF:
                        repeatMenuItem = R.id.repeat_mode_off;
                        break;
                    case ONE_TRACK:
                        repeatMenuItem = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        repeatMenuItem = R.id.repeat_mode_all;
                        break;
                    default:
                        repeatMenuItem = R.id.repeat_mode_off;
                        break;
                }
                MenuItem menuItem = repeatMenuModes.findItem(repeatMenuItem);
                if (menuItem != null) {
                    menuItem.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The tracker hears about restarts only for expandable playlists.
        if (this.playlistIsExpandable) {
            LifecycleTracker.onRestart();
        }
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The list state is parked here and applied in onResume, after onStart has set up the
        // list.
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Restore list state.
        if (listState != null) {
            // Applied once and then cleared, so a later resume without a saved state keeps the
            // live scroll position.
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }

        LifecycleTracker.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Flag that we're in a configuration-transition period.
        configRetained = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        
        // Save list state.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);

        // Save the item whose track info is being fetched.
        if (trackInfoItem != null) {
            // Saved only while a fetch is pending; onCreate treats its presence as a fetch in
            // progress.
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }

        // Save track info state.
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                // The scroll offset is read only when the dialog view exists; otherwise the
                // previously stored trackInfoScrollY is not written.
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }

        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);

        // Save refresh action state.
        outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);

        outState.putBoolean("PlaylistIsExpandable", playlistIsExpandable);

        // Save status.
        outState.putString("StatusText", statusText);
    }
    
    @Override
    protected void onStart() {
        super.onStart();

        LifecycleTracker.onStart(this);

        // Initialize action bar.
        ActionBarHelper.refreshTheme(getSupportActionBar(), themeStyle);

        // Rechecked on every start so a preference change takes effect on return.
        playerType = PodcastPreferences.getPlayerType(this);

        // Bind to audioService.
        if (!bound && !bindRequested) {
            bindRequested = true;
            Intent audioServiceIntent = new Intent("com.prilezo.marathi.audio.action.START",
                                                   null, 
                                                   this, 
                                                   AudioService.class);
            audioServiceIntent.putExtra("com.prilezo.marathi.extra.PLAYER_TYPE", 0);
            bindService(audioServiceIntent,
                        audioServiceConnection, 
                        Context.BIND_AUTO_CREATE);
        }

        // Bind to audioCacheService.
        cacheBindRequested = true;
        // The cache service is bound on every start; onStop unbinds it, keeping the calls paired.
        bindService(new Intent(this, AudioCacheService.class), audioCacheServiceConnection, Context.BIND_AUTO_CREATE);

        // This receiver gets asynchronous messages from audioService.
        if (audioServiceReceiver == null) {
            IntentFilter messageFilter = new IntentFilter("com.prilezo.marathi.broadcast.STATE_CHANGED");
            messageFilter.addAction("com.prilezo.marathi.broadcast.NOW_PLAYING_TEXT_CHANGED");
            messageFilter.addAction("com.prilezo.marathi.broadcast.POSITION_CHANGED");
            messageFilter.addAction("com.prilezo.marathi.broadcast.TRACK_CHANGED");
            messageFilter.addAction("com.prilezo.marathi.broadcast.ERROR");
            messageFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                this.registerReceiver(audioServiceReceiver, messageFilter);
            }
        }

        // This receiver gets ringtone-set events from the SetRingtoneService.
        if (setRingtoneReceiver == null) {
            IntentFilter messageFilter = new IntentFilter("com.prilezo.marathi.SetRingtoneService.RINGTONE_SET");
            messageFilter.addAction("com.prilezo.marathi.SetRingtoneService.ERROR");
            messageFilter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                this.registerReceiver(setRingtoneReceiver, messageFilter);
            }
        }

        // This receiver gets playlist events from Audio58474_PlaylistManager.
        if (playlistManagerReceiver == null) {
            IntentFilter messageFilter = new IntentFilter("com.prilezo.marathi.Audio58474.PlaylistManager.broadcast.PLAYLIST_LOADED");
            messageFilter.addAction("com.prilezo.marathi.Audio58474.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            messageFilter.addAction("com.prilezo.marathi.Audio58474.PlaylistManager.broadcast.PLAYLIST_SAVED");  
            messageFilter.addAction("com.prilezo.marathi.Audio58474.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            messageFilter.addAction("com.prilezo.marathi.Audio58474.PlaylistManager.broadcast.ERROR");
            messageFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                this.registerReceiver(playlistManagerReceiver, messageFilter);     
            }
        }

        // Start the seek bar updater.
        updateSeekBar();

        Analytics.startSession(this, "Audio");
    }

    @Override
    protected void onStop() {

        super.onStop();

        // For expandable playlists, save the playlist on exit from the activity.
        if (playlistIsExpandable && !Audio58474_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        if (playlistLoadTask != null) {
            playlistLoadTask.cancel(true);
            playlistLoadTask = null;
        }

        // Unbind from our service.
        if (bound || bindRequested) {
            unbindService(audioServiceConnection);
            bound = false;
            bindRequested = false;
        }
        if (cacheServiceBound || cacheBindRequested) {
            unbindService(audioCacheServiceConnection);
            cacheServiceBound = false;
            cacheBindRequested = false;
        }

        // Unregister the receivers.
        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (setRingtoneReceiver != null) {
            unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }

        // Remove local references to widgets.
        trackTitleView = null;
        seekBar = null;        

        // Clears any spinner and its pending flag so a restarted menu does not show stale
        // progress.
        hideRefreshProgress();

        LifecycleTracker.onStop(this);
        Analytics.endSession(this);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * Receives broadcasts from {@link AudioCacheService}.
     */
    public static class AudioCacheServiceReceiver extends BroadcastReceiver {

        Audio58474 activity;

        @Override
        public void onReceive(Context context, Intent intent) {
            // Nothing to handle.
        }
    }

    /**
     * Receives broadcasts from {@link AudioService}.
     */
    public static class AudioServiceReceiver extends BroadcastReceiver {

        final Audio58474 activity;

        public AudioServiceReceiver(Audio58474 activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            // Every broadcast is ignored unless the service is playing this activity's playlist.
            if (activity.isPlayingPlaylist()) {

                // Update the UI to reflect the current state.
                if ("com.prilezo.marathi.broadcast.STATE_CHANGED".equals(action)) {
                    String state = intent.getStringExtra("com.prilezo.marathi.extra.STATE");
                    intent.getIntExtra("com.prilezo.marathi.extra.PLAYER_TYPE", 0);
                    // The STATE extra must hold the name of a PlaybackState constant for valueOf
                    // to accept it.
                    switch (PlaybackState.valueOf(state)) {
                        // Preparing shows the new title and the pause button, stops the
                        // paused-time blink with the time left visible, and resets progress to
                        // zero.
                        case Preparing:
                            if (activity.audioService != null) {
                                activity.setTrackTitle(activity.audioService.getNowPlayingText());
                            }
                            activity.updatePlayPauseButtons(true);
                            if (activity.refreshHandler != null && activity.currentTimeView != null) {
                                activity.refreshHandler.stop();
                                activity.currentTimeView.setVisibility(View.VISIBLE);
                            }
                            if (activity.seekBar != null) {
                                activity.seekBar.setProgress(0);
                            }
                            activity.setCurrentTime("0:00");
                            break;

                        // Stopped resets the bar and time, shows play, stops blinking and blanks
                        // the title unless it already shows the "no track" text.
                        case Stopped:
                            if (activity.seekBar == null) {
                                activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
                            }
                            if (activity.seekBar != null) {
                                activity.seekBar.setProgress(0);
                            }
                            activity.setCurrentTime("0:00");
                            activity.updatePlayPauseButtons(false);
                            if (activity.refreshHandler != null && activity.currentTimeView != null) {
                                activity.refreshHandler.stop();
                                activity.currentTimeView.setVisibility(View.VISIBLE);
                            }
                            if (activity.statusText != null
                                    && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                                activity.setTrackTitle("");
                            }
                            break;

                        // Playing goes through updateSeekBar, which sets the duration and restarts
                        // the one-second updater.
                        case Playing:
                            activity.updateSeekBar();
                            activity.updatePlayPauseButtons(true);
                            if (activity.refreshHandler != null && activity.currentTimeView != null) {
                                activity.refreshHandler.stop();
                                activity.currentTimeView.setVisibility(View.VISIBLE);
                            }
                            break;

                        // Paused starts the ticker that blinks the current time.
                        case Paused:
                            activity.updatePlayPauseButtons(false);
                            if (activity.refreshHandler != null) {
                                activity.refreshHandler.start();
                            }
                            break;

                        default:
                            break;
                    }

                    // Redraw the list rows.
                    BaseAdapter listAdapter = (BaseAdapter) activity.getListAdapter();
                    if (listAdapter != null) {
                        listAdapter.notifyDataSetChanged();
                    }
                }

                // Position has changed, so update seek bar and time.
                else if ("com.prilezo.marathi.broadcast.POSITION_CHANGED".equals(action)) {
                    // Position updates apply only when the seek bar reference is held; the extra
                    // is in the same units the bar's max uses.
                    if (activity.seekBar != null) {
                        int position = intent.getIntExtra("com.prilezo.marathi.extra.SEEK_POSITION", 0);
                        activity.seekBar.setProgress(position);
                        activity.setCurrentTime(TimeFormatter.format(position));
                    }
                }

                else if ("com.prilezo.marathi.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                    // An empty text becomes the "no track" text; a real text arriving while the
                    // service is stopped and the title is not already "no track" is blanked,
                    // matching the Stopped case.
                    String text = intent.getStringExtra("com.prilezo.marathi.extra.NOW_PLAYING_TEXT");
                    if (text != null && text.length() != 0) {
                        if (activity.audioService != null
                                && activity.audioService.getState() == PlaybackState.Stopped
                                && activity.statusText != null
                                && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            text = "";
                        }
                    }
                    else {
                        text = activity.getString(R.string.no_track);
                    }
                    activity.setTrackTitle(text);
                }

                else if ("com.prilezo.marathi.broadcast.TRACK_CHANGED".equals(action)) {
                    // Nothing to update.
                }

                else if ("com.prilezo.marathi.broadcast.ERROR".equals(action)) {
                    // Error messages replace the now-playing text.
                    String message = intent.getStringExtra("com.prilezo.marathi.extra.ERROR_MESSAGE");
                    if (message != null) {
                        activity.setTrackTitle(message);
                    }
                }
            }
        }
    }

    /**
     * Receiver for broadcasts sent by {@link Audio58474_PlaylistManager}.
     */
    public static class PlaylistManagerReceiver extends BroadcastReceiver { 
        final Audio58474 activity;

        public PlaylistManagerReceiver(Audio58474 activity) { 
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            if ("com.prilezo.marathi.Audio58474.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {

                // Check before replacing the playlist whether the service uses it.
                boolean playing = activity.audioService != null
                        && (activity.audioService.getPlaylist() == null
                            || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));

                // Get current settings.
                RepeatMode repeatMode = activity.getRepeatMode();
                PlayOrder playOrder = activity.getPlaylistMode();

                Playlist newPlaylist = Audio58474_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    activity.playlist = newPlaylist;

                    // Apply settings to the new playlist.
                    activity.playlist.setRepeatMode(repeatMode);
                    activity.playlist.setPlayOrder(playOrder);

                    // The service's current track and state are carried into the new playlist
                    // before the list is rebuilt.
                    activity.updateServicePlaylist(activity.playlist);

                    // Load the tracks into the list view.
                    activity.updateListAdapter(activity.getListView());

                    // Refresh indicators.
                    activity.updateShuffleIndicator(activity.getPlaylistMode());
                    activity.updateRepeatIndicator(activity.getRepeatMode());

                    // The freshly loaded playlist is written back at once.
                    activity.savePlaylist();

                    // A service that was on the old playlist is moved to the new object and reset.
                    if (playing) {
                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.reset();
                    }

                    // Refresh the seek bar.
                    activity.updateSeekBar();

                    // A paused service on this playlist restarts the blinking time, which the
                    // earlier calls do not start.
                    if (activity.audioService != null && activity.isPlayingPlaylist()
                            && activity.audioService.getState() == PlaybackState.Paused) {
                        if (activity.refreshHandler != null) {
                            activity.refreshHandler.start();
                        }
                    }
                }
            }

            else if ("com.prilezo.marathi.Audio58474.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // No saved playlist is available, so generate a new one.
                activity.expandPlaylist();
            }

            else if ("com.prilezo.marathi.Audio58474.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {

                // Check before replacing the playlist whether the service uses it.
                boolean playing = activity.audioService != null
                        && (activity.audioService.getPlaylist() == null
                            || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));

                // Get current settings.
                RepeatMode repeatMode = activity.getRepeatMode();
                PlayOrder playOrder = activity.getPlaylistMode();

                Playlist newPlaylist = Audio58474_PlaylistManager.getCurrentPlaylist();
                // Same swap as the loaded case, but the playlist is not saved here because the
                // EXPAND request already asked for saving.
                if (newPlaylist != null) {
                    activity.playlist = newPlaylist;

                    // Apply settings to the new playlist.
                    activity.playlist.setRepeatMode(repeatMode);
                    activity.playlist.setPlayOrder(playOrder);

                    activity.updateServicePlaylist(activity.playlist);

                    // Load the tracks into the list view.
                    activity.updateListAdapter(activity.getListView());

                    // Refresh indicators.
                    activity.updateShuffleIndicator(activity.getPlaylistMode());
                    activity.updateRepeatIndicator(activity.getRepeatMode());

                    if (playing) {
                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.reset();
                    }
                }
                
                // The spinner stops whether or not a playlist came back.
                activity.hideRefreshProgress();
            }

            else if ("com.prilezo.marathi.Audio58474.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
                // Nothing to do.
            }

            else if ("com.prilezo.marathi.Audio58474.PlaylistManager.broadcast.ERROR".equals(action)) {
                String status = intent.getStringExtra("com.prilezo.marathi.PlaylistManager.extra.STATUS");
                if (status != null) {
                    // STATUS must name a PlaylistStatus constant; only ERROR_EXPANDING changes the
                    // view, by stopping the spinner.
                    PlaylistStatus currentStatus = PlaylistStatus.valueOf(status);
                    switch (currentStatus) {
                        case ERROR_EXPANDING:
                            activity.hideRefreshProgress();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Receiver for broadcasts sent by {@link SetRingtoneService}.
     */
    public static class SetRingtoneReceiver extends BroadcastReceiver {
        final Audio58474 activity;

        public SetRingtoneReceiver(Audio58474 activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Neither result needs handling.
            if (!"com.prilezo.marathi.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "com.prilezo.marathi.SetRingtoneService.ERROR".equals(action);
            }
        }
    }
}
