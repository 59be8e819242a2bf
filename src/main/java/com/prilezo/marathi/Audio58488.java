/*
 * Runs a list screen for one fixed audio playlist and steers a background AudioService through
 * intents. onCreate either builds the playlist from resource arrays or asks
 * Audio58488_PlaylistManager to load or expand it. The answer returns as broadcasts to
 * Audio58488$PlaylistManagerReceiver. onStart binds AudioService and AudioCacheService and
 * registers the receivers, and onStop undoes most of that, so the code checks audioService and
 * audioCacheService for null before most uses. Repeat mode and play order live in the preferences
 * file com.prilezo.marathi.AudioActivity, and the list scroll position lives in the activity's own
 * preferences.
 */
package com.prilezo.marathi;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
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

public class Audio58488 extends SherlockListActivity implements View.OnClickListener {
    private static boolean enabled = true;
    /**
     * One instance is shared by every Audio58488. onCreate asks it whether the action bar shows
     * home-as-up for "list".
     */
    private static HomeAsUpHelper homeAsUpHelper = new HomeAsUpHelper();

    /**
     * Registered on the first onStart and unregistered only in onDestroy, so playlist manager
     * broadcasts still arrive while the activity is stopped.
     */
    private Audio58488$PlaylistManagerReceiver playlistManagerReceiver;
	/**
	 * Cancelled and cleared in onStop.
	 */
	private PlaylistLoadTask backgroundTask;
    /**
     * Content view of dialog 2. onCreateDialog inflates it, onPrepareDialog fills it, and
     * onSaveInstanceState reads its scroll offset.
     */
    private View trackInfoView;
    /**
     * Vertical scroll of the track info dialog. It is saved only while showingTrackInfo holds and
     * is read back in onCreate, with a default of 0.
     */
    int trackInfoScrollY;
    /**
     * The texts shown by dialog 2, each carried across recreation by onSaveInstanceState and
     * onCreate. A null or empty value hides that section in onPrepareDialog, except the title,
     * which falls back to track_has_no_title.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * The item whose details are being fetched for dialog 3. It is saved as GettingTrackInfo, and
     * a non-null value on recreation counts as restoring in onCreate.
     */
    AudioItem trackInfoItem;
    /**
     * The running track info task, cancelled with interruption in onDestroy.
     */
    TrackInfoTask trackInfoTask;
    /**
     * Whether Playlist.isExpandable holds for the resource arrays. It picks the LOAD path in
     * onCreate, gates the save in onStop and gates LifecycleTracker.onRestart.
     */
    private boolean playlistExpandable;
    /**
     * True only on a fresh launch. refreshList uses it once to decide on auto-starting track 0 and
     * then clears it.
     */
    boolean scrollToCurrent;
	/**
	 * Set in onRetainNonConfigurationInstance and cleared in onPause.
	 */
	private boolean retainingInstance;
	/**
	 * List view state from onRestoreInstanceState or onSaveInstanceState. onResume applies it once
	 * and then drops it.
	 */
	private Parcelable listState;
	/**
	 * The refresh action from the options menu. It is null before the menu exists and when
	 * needRefreshAction is false.
	 */
	private MenuItem refreshItem;
	/**
	 * Set when showProgressIndicator runs before refreshItem exists. onCreateOptionsMenu then
	 * shows the spinner, and the flag survives recreation.
	 */
	private boolean progressPending;
	/**
	 * Keeps the refresh item in the options menu. It is true for expandable playlists.
	 */
	private boolean needRefreshAction;
	boolean showingTrackInfo;
	/**
	 * Added to list positions to get playlist indexes. It is private and not assigned in this
	 * class, so it stays 0 and a position equals an index.
	 */
	private int listOffset;
	/**
	 * The playlist shown in the list. The playlist manager receiver replaces it with each loaded
	 * or expanded playlist, and isCurrentPlaylistActive compares it with the service's playlist.
	 */
	Playlist playlist;
    PlaylistLoadTask playlistLoadTask;
    /**
     * Looked up by updateSeekBar and resetSeekBar and set to null in onStop. The receivers check
     * it for null before use.
     */
    SeekBar seekBar;
    /**
     * The elapsed time label, looked up lazily by setCurrentTime. The receivers make it visible
     * again whenever they stop the ticker.
     */
    TextView timeCurrent;
	private TextView timeTotal;
    /**
     * -1 means unset until onCreate reads ActionBarHelper.getThemeStyle. It is also used for the
     * fallback share text.
     */
    int themeId = -1;
    /**
     * The cached title view. onStop and playTrack set it to null, and updateSeekBar then takes the
     * title from the service's getNowPlayingText().
     */
    private TextView trackTitle;
    private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * The last text passed to setTrackTitle, kept even when no view exists. The receivers compare
     * it with no_track, and it is saved as StatusText.
     */
    String statusText;
    /**
     * Read from PodcastPreferences on each onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;

    /**
     * A single Toast reused by showToast and created on the first message.
     */
    private Toast toast = null;

    /**
     * Checked for null before most uses. onDestroy sets it to null.
     */
    AudioService audioService;

    private Audio58488$AudioServiceReceiver audioServiceReceiver;

    /**
     * When this is null, the download and delete context actions fall back to intents addressed to
     * AudioCacheService.
     */
    AudioCacheService audioCacheService;

    private Audio58488$SetRingtoneReceiver setRingtoneReceiver;

	/**
	 * Together with cacheBindRequested, this makes onStop unbind cacheServiceConnection. onStop
	 * clears both.
	 */
	boolean serviceBound;
	private boolean cacheBindRequested = false;
    /**
     * serviceConnected and serviceBinding keep onStart from binding AudioService twice. onStop
     * unbinds when either is set and then clears both.
     */
    boolean serviceConnected = false;
    private boolean serviceBinding = false;

	/**
	 * Feature switches for the context menu and the share action. All start true, and nothing in
	 * this class changes them.
	 */
	private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareActionEnabled = true;
    boolean blinkVisible = false;
    
	/**
	 * Created with the activity, so it posts to the thread that created it. onPrepareDialog uses
	 * it for the track info error runnables.
	 */
	private final Handler handler = new Handler();
	/**
	 * The display rotation read at the end of onCreate. It stays -1 when there is no display.
	 */
	private int rotation = -1;

    /**
     * Delegates to TimeFormatter.format. The receivers use it to label POSITION_CHANGED positions.
     */
    static String formatTime(int time) {
        return TimeFormatter.format(time);
    }

    /**
     * Builds the argument for R.string.listening_to. If getTitle() is empty, only getUri() is used. Otherwise
     * the non-empty artist, album and year follow in parentheses, comma separated. When shouldShareUri() holds,
     * getUri() is appended after one space. Example: getTitle() "Song", artist "A", no album, year "1999"
     * gives "Song (A, 1999)". A null item still yields listening_to with an empty argument.
     */
    private String getNowPlayingText(AudioItem item) {
        String status = "";

        if (item != null) {
            status = item.getTitle();
            // An empty getTitle() skips the details and the shouldShareUri() text entirely.
            if (status == null || status.length() <= 0) {
                // With no title, the text is just getUri(), or "" when that is null or empty, and
                // nothing else is appended.
                status = item.getUri();
                if (status != null && status.length() > 0)
                    status = item.getUri();
                else
                    status = "";
            } else {
                // Each detail counts only when it is non-null and non-empty.
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();
                final boolean hasArtist = artist != null && artist.length() > 0;
                final boolean hasAlbum = album != null && album.length() > 0;
                final boolean hasYear = year != null && year.length() > 0;

                // Add details in parentheses, if available
                if (hasArtist || hasAlbum || hasYear) {
                    // Example: getTitle() "Song" with only album "B" gives "Song (B)", and with
                    // only year "2001" gives "Song (2001)".
                    status += " (";
                    if (hasArtist) {
                        status += artist;
                        if (hasAlbum)
                            status += ", " + album;
                        if (hasYear)
                            status += ", " + year;
                    } else if (hasAlbum) {
                        status += album;
                        if (hasYear)
                            status += ", " + year;
                    } else if (hasYear) {
                        status += year;
                    }

                    status += ")";
                }

                // The getUri() text comes after the details and is joined by a space only when text
                // already precedes it.
                if (item.shouldShareUri()) {
                    String description = item.getUri();
                    // In this branch the title is non-empty, so the space is always added.
                    // Example: "Song (A)" with getUri() "u" gives "Song (A) u".
                    if (status.length() > 0)
                        status += " ";
                    status += description;
                }
            }
        }

        // Every path, including a null item, is formatted through R.string.listening_to with the
        // built text as its argument.
        status = getString(R.string.listening_to, status);
        return status;
    }

    /**
     * Hands the item to SetRingtoneService. The result returns as a broadcast to
     * SetRingtoneReceiver. The checks run in order: external storage mounted, playlist present,
     * index accepted by isValidIndex(), item not a stream, and ringtone only on a phone. Each refusal shows a
     * long toast and sends nothing.
     */
    private void setSound(int position, int type) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (playlist != null) {
                AudioItem item = null;
                // isValidIndex guards getItem. A rejected index leaves item null and leads to the
                // error_could_not_get_selected_item toast.
                if (playlist.isValidIndex(position)) {
                    item = playlist.getItem(position);
                }

                if (item != null) {
                    // Stream items are refused with unable_to_set_live_stream for
                    // every sound type.
                    if (item.getSourceType().isStream()) {
                        Toast.makeText(
                        		this,
                                getString(R.string.unable_to_set_live_stream,
                                        getSoundTypeName(type)),
                                Toast.LENGTH_LONG).show();
                    } else if (!isPhone() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        // The item, the playlist folder from getFolder() and the RingtoneManager type all
                        // travel in the intent, so the service needs no reference to this
                        // activity.
                        intent.putExtra("com.prilezo.marathi.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.prilezo.marathi.SetRingtoneService.AUDIO_FOLDER",
                                playlist.getFolder());
                        intent.putExtra("com.prilezo.marathi.SetRingtoneService.RINGTONE_TYPE", type);
                        // The call returns at once, and no wait or result handling happens here.
                        startService(intent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
                        .show();
            }
        } else {
            // getSoundTypeName fills the message, so type must be one of the three RingtoneManager
            // types or this branch throws.
            Toast.makeText(
                    this,
                    getString(R.string.unable_to_set_no_external_storage,
                            getSoundTypeName(type)),
                    Toast.LENGTH_LONG).show();
        }
    }

    private void refreshList(ListView listView) {
        if (listView != null) {
            // The adapter is created once. Later calls give it the current playlist, so the rows
            // follow a reloaded playlist.
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio58488));
            } else {
                PlaylistAdapter playlistAdapter = (PlaylistAdapter) getListAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(playlist);
                }
            }

            // Restores the scroll that saveListPosition wrote under listIndex and listTop. Both
            // default to 0, which is the top row with no offset.
            final SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                final int listIndex = prefs.getInt("listIndex", 0);
                final int listTop = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(listIndex, listTop);
            }

            // Auto-start on a fresh launch. Track 0 plays when the service reports isIdle(), or when it
            // reports isAutoPlayEnabled() while holding another playlist.
            if (scrollToCurrent && playlist != null && audioService != null) {
                // True when the service already holds this playlist. That blocks the auto-play
                // branch unless the service is idle.
                final boolean audioServiceActive = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isIdle() || (audioService.isAutoPlayEnabled() && !audioServiceActive)) {
                    playTrack(0);
                }

                // Only checked once, on a fresh launch
                scrollToCurrent = false;
            }
        }
    }

    /**
     * Static entry points like this one let the receivers and helper classes reach private members
     * of the activity.
     */
    static void refreshListView(Audio58488 audio, ListView listView) {
        audio.refreshList(listView);
    }

    /**
     * Only SHUFFLE shows the on icon. SEQUENTIAL and any other order show the off icon, and a
     * missing view is skipped.
     */
    private void updateShuffleIndicator(PlayOrder order) {
        final ImageView indicatorShuffle = (ImageView) findViewById(R.id.indicator_shuffle);
        if (indicatorShuffle != null) {
            switch (order) {
                case SEQUENTIAL:
                    indicatorShuffle.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_shuffle_off));
                    break;
                case SHUFFLE:
                    indicatorShuffle.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_shuffle_on));
                    break;
                default:
                    indicatorShuffle.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_shuffle_off));
                    break;
            }
        }
    }

    /**
     * Applies the order to the local playlist and to the service's playlist, stores it under
     * PLAYLIST_MODE, and optionally shows a toast. The local playlist is reshuffled whenever
     * SHUFFLE is chosen. The service's playlist is reshuffled only when there is no local playlist
     * or isSameOrder(playlist) is false.
     */
    private void setPlayOrder(PlayOrder order, String message) {
        if (playlist != null) {
            playlist.setPlayOrder(order);
            if (order == PlayOrder.SHUFFLE) {
                playlist.shuffle();
            }
        }

        Playlist servicePlaylist = null;
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        }

        if (servicePlaylist != null) {
            servicePlaylist.setPlayOrder(order);
            if (order == PlayOrder.SHUFFLE) {
                // isSameOrder is consulted only for SHUFFLE. With no local playlist, the service's
                // playlist always reshuffles.
                if (playlist == null
                        || !servicePlaylist.isSameOrder(playlist)) {
                    servicePlaylist.shuffle();
                }
            }
        }

        updateShuffleIndicator(order);

        SharedPreferences mPrefs = getSharedPreferences("com.prilezo.marathi.AudioActivity", MODE_PRIVATE);
        if (mPrefs != null) {
            SharedPreferences.Editor ed = mPrefs.edit();
            if (ed != null) {
                // The order is stored as the enum name, and getPlayOrder reads it back with
                // PlayOrder.valueOf, so renaming a constant breaks stored values. commit writes
                // synchronously.
                ed.putString("PLAYLIST_MODE", order.name());
                ed.commit();
            }
        }

        // A null or empty message, which the options menu passes, skips the toast.
        if (message != null && message.length() > 0)
            showToast(message);
    }

    /**
     * OFF, ONE_TRACK and ALL_TRACKS each have their own icon, and any other mode falls back to the
     * off icon.
     */
    private void updateRepeatIndicator(RepeatMode mode) {
        final ImageView indicatorRepeat = (ImageView) findViewById(R.id.indicator_repeat);
        if (indicatorRepeat != null) {
            switch (mode) {
                case OFF:
                    indicatorRepeat.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_repeat_off));
                    break;
                case ONE_TRACK:
                    indicatorRepeat.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_repeat_one));
                    break;
                case ALL_TRACKS:
                    indicatorRepeat.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_repeat_all));
                    break;
                default:
                    indicatorRepeat.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_repeat_off));
                    break;
            }
        }
    }

    /**
     * Unlike setPlayOrder, the mode goes to the service itself rather than to its playlist, as
     * well as to the local playlist. The indicator and the REPEAT_MODE preference are updated
     * next.
     */
    private void setRepeatMode(RepeatMode mode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }

        updateRepeatIndicator(mode);

        SharedPreferences mPrefs = getSharedPreferences("com.prilezo.marathi.AudioActivity", MODE_PRIVATE);
        if (mPrefs != null) {
            SharedPreferences.Editor ed = mPrefs.edit();
            if (ed != null) {
                ed.putString("REPEAT_MODE", mode.name());
                ed.commit();
            }
        }

        if (message != null && message.length() > 0)
            showToast(message);
    }

    /**
     * One Toast object is reused, and each call sets its text and shows it again.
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

    private void updatePlayPauseButtons(boolean playing) {
    	// Playing is forced false unless isCurrentPlaylistActive(), so playback of another
    	// playlist still shows the play button on this screen.
    	playing = playing && isCurrentPlaylistActive();

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            // When both views exist, exactly one of play and pause is visible.
            if (playing) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (playing) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    // Constant flags read by the receivers
    static boolean playingFlag() {
        return true;
    }

    /**
     * True only when the cache service is bound, uri is non-empty, and a file exists at
     * getItemPath(uri). The check touches the file system on the calling thread.
     */
    static boolean isCached(Audio58488 audio, String uri) {
        return audio.audioCacheService != null && uri != null && uri.length() > 0
                && new File(audio.audioCacheService.getItemPath(uri)).exists();
    }

    /**
     * Marks position as current in the local playlist, then restarts the service on this playlist
     * from that index. The item is read from the list adapter only to check that it exists, and a
     * null item sends nothing.
     */
    private void playTrack(int position) {
        if (playlist != null) {
            playlist.setCurrentTrack(position);
        }
        AudioItem item = null;
        item = (AudioItem) getListAdapter().getItem(position);

        if (item != null) {
            if (audioService != null) {
                // The order is: hand over the playlist, reset, turn off auto-play, then send the
                // play action with TRACK_INDEX set to position.
                audioService.setPlaylist(playlist);
                audioService.reset();
                audioService.setAutoPlay(false);
                Intent intent = new Intent(audioService.getPlayAction(), null, this,
                        audioService.getClass());
                intent.putExtra("com.prilezo.marathi.extra.TRACK_INDEX", position);
                startService(intent);

                // Cleared so updateSeekBar looks the view up again and takes the title from the
                // service's getNowPlayingText().
                trackTitle = null;

                // Without a live connection, the same play intent is used to bind, and
                // serviceBinding stops onStart from binding again. With a live connection the seek
                // bar updates now.
                if (!serviceConnected) {
                    serviceBinding = true;
                    bindService(intent, serviceConnection, BIND_AUTO_CREATE);
                } else {
                    updateSeekBar();
                }
            }
        }
    }

    // Brings the loaded playlist in line with the playlist the service is playing
    static void syncServicePlaylist(Audio58488 audio, Playlist loadedPlaylist) {
        // Nothing happens when the service or the loaded playlist is null. If the service has no
        // playlist, the index and state steps are skipped, but the hand-over at the end still
        // runs.
        if (audio.audioService != null && loadedPlaylist != null) {
            final Playlist audioServicePlaylist = audio.audioService.getPlaylist();
            if (audioServicePlaylist != null) {
                Playlist.checkState();
                // If isEqualTo(audio.playlist) holds, the index is left as it is. Otherwise the position
                // is carried over only when isSamePlaylist(loadedPlaylist) holds, and the method returns early
                // before the service is touched when it does not.
                if (!audioServicePlaylist.isEqualTo(audio.playlist)) {
                    if (!audioServicePlaylist.isSamePlaylist(loadedPlaylist)) {
                        return;
                    }
                    // Keeps the service's index when it still points at the getCurrentItem() item. Otherwise
                    // the index is looked up in the loaded playlist, first by item and then by getUri()
                    // value. It is -1 when neither matches or getCurrentItem() is null.
                    int index = audioServicePlaylist.getCurrentTrackIndex();
                    if (index == -1 || !AudioItem.areEqual(audioServicePlaylist.getItem(index), audio.audioService.getCurrentItem())) {
                        final AudioItem activityItem = audio.audioService.getCurrentItem();
                        if (activityItem != null) {
                            index = loadedPlaylist.indexOf(activityItem);
                            if (index == -1) {
                                // Try filename if not found
                                index = loadedPlaylist.indexOfUri(activityItem.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // An index that isValidIndex() rejects, such as -1, leaves the loaded playlist's position
                    // unchanged.
                    if (loadedPlaylist.isValidIndex(index)) {
                        loadedPlaylist.setCurrentTrack(index);
                    }
                }
                // Copies the service's PlaybackState getState() onto the loaded playlist.
                loadedPlaylist.setPlaybackState(audio.audioService.getState());
            }
            // The service ends up with the loaded playlist and a reset. The only exception is the
            // early return above.
            audio.audioService.setPlaylist(loadedPlaylist);
            audio.audioService.reset();
        }
    }

    static void showPlayingState(Audio58488 audio, boolean playing) {
        audio.updatePlayPauseButtons(playing);
    }

    /**
     * The view is looked up on first use and then cached, the same pattern as setCurrentTime and
     * setTrackTitle.
     */
    private void setTimeTotal(String time) {
        if (timeTotal == null) {
            timeTotal = (TextView) findViewById(R.id.time_total);
        }
        if (timeTotal != null) {
            timeTotal.setText(time);
        }
    }

    static boolean positionFlag() {
        return false;
    }

    /**
     * Maps the three RingtoneManager types to display names for messages. Any other type throws
     * IllegalArgumentException to the caller.
     */
    private String getSoundTypeName(int type) {
        String result;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                result = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                result = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                result = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }

        return result;
    }

    private void setCurrentTime(String time) {
        if (timeCurrent == null) {
            timeCurrent = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrent != null) {
            timeCurrent.setText(time);
        }
    }

    static boolean nowPlayingFlag() {
        return true;
    }

    /**
     * Helpers like this one clear a field and return the cleared value, so a caller can clear and
     * assign in one expression.
     */
    static AudioItem clearTrackInfoItem(Audio58488 audio) {
        audio.trackInfoItem = null;
        return null;
    }

    /**
     * statusText is updated before the view lookup, so the text is kept even when the title view
     * is missing.
     */
    final void setTrackTitle(String title) {
        statusText = title;
        if (trackTitle == null) {
            trackTitle = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitle != null) {
            trackTitle.setText(title);
        }
    }

    static boolean cacheFlag() {
        return false;
    }

    static int resetTrackInfoScrollY(Audio58488 audio) {
        audio.trackInfoScrollY = 0;
        return 0;
    }

    final void expandPlaylist() {
        Intent intent = new Intent(
                "com.prilezo.marathi.Audio58488.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Audio58488_PlaylistManager.class);
	    // Unlike the plain path in onCreate, no tracks are set here. The resource array ids go to
	    // the manager in the intent instead.
	    final Playlist loadedPlaylist = new PlaylistExpander(this)
	        .setId("Audio58488/playlist_451496_492409_58488")
	        .setExpandPolicy(ExpandPolicy.AUTOMATIC)
	        .setPlayOrder(getPlayOrder())
	        .setRepeatMode(getRepeatMode())
	        .setActivityClassName(getClass().getName())
	        .build();
		if (loadedPlaylist != null) {
			// The built playlist is registered as the manager's current playlist before the
			// service starts. The receiver later reads it back through getCurrentPlaylist().
			Audio58488_PlaylistManager.setCurrentPlaylist(loadedPlaylist);
	        intent.putExtra("com.prilezo.marathi.PlaylistManager.extra.FILES_RES_ID",
	                R.array.Audio58488_track_files);
	        intent.putExtra("com.prilezo.marathi.PlaylistManager.extra.TITLES_RES_ID",
	                R.array.Audio58488_track_titles);
	        intent.putExtra("com.prilezo.marathi.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
	                R.array.Audio58488_track_descriptions);
	        intent.putExtra("com.prilezo.marathi.PlaylistManager.extra.TRACK_TYPES_RES_ID",
	                R.array.Audio58488_track_types);
	        intent.putExtra("com.prilezo.marathi.PlaylistManager.extra.FILENAME",
	                "Audio58488_playlist.json");
	        intent.putExtra("com.prilezo.marathi.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
	        startService(intent);
	
	        // The spinner stays until PLAYLIST_EXPANDED, or an ERROR with ERROR_EXPANDING, reaches
	        // the playlist manager receiver.
	        showProgressIndicator();
		} else {
			// When build() returns null, the list is refreshed with the playlist the activity
			// already holds.
			Toast.makeText(this, R.string.unable_to_expand_playlist,
                    Toast.LENGTH_LONG).show();
			final ListView listView = getListView();
			refreshList(listView);
		}
    }

    static TrackInfoTask clearTrackInfoTask(Audio58488 audio) {
        audio.trackInfoTask = null;
        return null;
    }

    /**
     * REPEAT_MODE is read with OFF as the default, so while preferences exist the result is never
     * null. The fallbacks apply only if getSharedPreferences returns null. A stored name that is
     * no RepeatMode constant makes valueOf throw IllegalArgumentException.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode repeatMode = null;

        SharedPreferences prefs = getSharedPreferences(
                "com.prilezo.marathi.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            repeatMode = RepeatMode.valueOf(prefs.getString(
                    "REPEAT_MODE",
                    RepeatMode.OFF.name()));
        }

        if (repeatMode == null) {
            if (playlist != null) {
                repeatMode = playlist.getRepeatMode();
            } else if (audioService != null) {
                repeatMode = audioService.getRepeatMode();
            } else {
                repeatMode = RepeatMode.OFF;
            }
        }

        return repeatMode;
    }

    /**
     * Same scheme as getRepeatMode, with key PLAYLIST_MODE and default SEQUENTIAL.
     */
    final PlayOrder getPlayOrder() {
        PlayOrder playOrder = null;
        SharedPreferences prefs = getSharedPreferences(
                "com.prilezo.marathi.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            playOrder = PlayOrder.valueOf(prefs.getString(
                    "PLAYLIST_MODE",
                    PlayOrder.SEQUENTIAL.name()));
        }
        
        if (playOrder == null) {
            if (playlist != null) {
                playOrder = playlist.getPlayOrder();
            } else if (audioService != null) {
                playOrder = audioService.getPlayOrder();
            } else {
                playOrder = PlayOrder.SEQUENTIAL;
            }
        }

        return playOrder;
    }

    /**
     * Stores the first visible row and its pixel offset, for example index 12 and top -30 when
     * that row is partly scrolled off. refreshList passes both back to setSelectionFromTop, and
     * listTop is 0 for an empty list.
     */
    private void saveListPosition() {
        int listIndex = getListView().getFirstVisiblePosition();
        final View firstChild = getListView().getChildAt(0);
        final int listTop = firstChild == null ? 0 : firstChild.getTop();

        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", listIndex);
                editor.putInt("listTop", listTop);

                // Playback state and current track are written only when a playlist exists.
                if (playlist != null) {
                    editor.putString("playerState", playlist
                            .getPlaybackState().name());
                    editor.putInt("currentTrack",
                            playlist.getCurrentTrackIndex());
                }

                editor.commit();
            }
        }
    }

    static void showCurrentTime(Audio58488 audio, String time) {
        audio.setCurrentTime(time);
    }

    /**
     * The gate for the receivers, the seek bar and prev/next. It is true only with a service and a
     * local playlist that isSamePlaylist as the service's.
     */
    final boolean isCurrentPlaylistActive() {
        return audioService != null
                && playlist != null
                && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Stops the ticker and shows timeCurrent, the same steps the receivers run for Preparing,
     * Stopped and Playing.
     */
    static void startProgressTicker(Audio58488 audio) {
        if (audio.progressTicker != null && audio.timeCurrent != null) {
            audio.progressTicker.stop();
            audio.timeCurrent.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A missing TelephonyManager counts as a phone, and only PHONE_TYPE_NONE counts as no phone.
     * That hides the ringtone menu entry and refuses ringtones in setSound.
     */
    private boolean isPhone() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * The share text comes from the first source that applies. With isPrepared() holding, it is the
     * service's getNowPlayingText() unless that is no_track, plus getUri() when getCurrentItem().shouldShareUri() holds. Otherwise it is the
     * playlist's current item. If the text is still empty, listening_to is filled from
     * ActionBarHelper with themeId.
     */
    private Intent createShareIntent() {
        String status = "";

        if (audioService != null && audioService.isPrepared()) {
            String description = audioService.getNowPlayingText();
            if (description != null
                    && description.length() > 0
                    && !description.equals(getString(R.string.no_track))) {
                status = getString(R.string.listening_to, description);
            }

            AudioItem currentItem = audioService.getCurrentItem();
            if (currentItem != null && currentItem.shouldShareUri()) {
                if (status.length() > 0) {
                    status += " ";
                }
                status += currentItem.getUri();
            }
        } else if (playlist != null && playlist.getCurrentTrackIndex() != -1) {
            AudioItem item = playlist.getCurrentItem();
            status = getNowPlayingText(item);
        }

        if (status.length() == 0) {
            status = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeId));
        }

        Intent sharingIntent;

        // The result is a plain text ACTION_SEND with the status as EXTRA_TEXT, the same form the
        // context menu share builds.
        sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, status);
        return sharingIntent;
    }

    /**
     * With the refresh item present, its action view becomes the indeterminate progress layout.
     * Before onCreateOptionsMenu has run, progressPending records the request instead.
     */
    private void showProgressIndicator() {
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        } else {
            progressPending = true;
        }
    }

    /**
     * Looks the bar up again if onStop cleared it, sets progress to 0 and sets the label to 0:00.
     */
    static void resetSeekBar(Audio58488 audio) {
        if (audio.seekBar == null) {
            audio.seekBar = (SeekBar) audio.findViewById(R.id.seekbar);
        }
        if (audio.seekBar != null) {
            audio.seekBar.setProgress(0);
        }
        audio.setCurrentTime("0:00");
    }

    /**
     * Also clears progressPending, so a menu created later does not show a stale spinner.
     */
    final void hideProgressIndicator() {
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }
        progressPending = false;
    }

    /**
     * The same connection objects must be passed to bindService and unbindService. onStart,
     * playTrack and onStop all use these fields.
     */
    private ServiceConnection serviceConnection = new AudioServiceConnectionAlt(this);

    private ServiceConnection cacheServiceConnection = new AudioCacheServiceConnectionAlt(this);
	
	/**
	 * The receivers stop this ticker for Preparing, Stopped and Playing and start it for Paused,
	 * and the playlist manager receiver restarts it after a load while paused.
	 */
	ProgressTicker progressTicker = new ProgressTicker(new PlayingIndicatorBlinkTaskAlt(this));
	
	/**
	 * Looks the seek bar up on every call because onStop clears the field. The bar is enabled only
	 * while this playlist is the service's. When isPrepared() holds, the max, progress and labels come from
	 * getDuration() and getPosition(). A value of -1 from either shows 0:00.
	 */
	final void updateSeekBar() {
        seekBar = ((SeekBar) findViewById(R.id.seekbar));
        if (seekBar != null) {
            if (audioService != null && isCurrentPlaylistActive()) {
                seekBar.setEnabled(true);
                if (audioService.isPrepared()) {
                    // The max is the service duration, so the progress and the POSITION_CHANGED
                    // values share the service's unit.
                    seekBar.setMax(audioService.getDuration());
                    if (trackTitle == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }

                    final int audioServiceProgress = audioService
                            .getPosition();
                    if (audioServiceProgress != -1) {
                        seekBar.setProgress(audioServiceProgress);
                        setCurrentTime(TimeFormatter.format(audioServiceProgress));
                    } else { // Uninitialized
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }

                    final int audioServiceMax = audioService
                            .getDuration();
                    if (audioServiceMax != -1) {
                        setTimeTotal(TimeFormatter.format(audioServiceMax));
                    } else { // Uninitialized
                        setTimeTotal("0:00");
                    }
                    
                    // Removing any pending progressUpdater before posting keeps at most one update
                    // scheduled.
                    seekBar.removeCallbacks(progressUpdater);
                    // Schedules progressUpdater one second out only when isPlaying() is true. isPlaying() is the
                    // same flag passed below as playing.
                    if (audioService.isPlaying()) {
                    	seekBar.postDelayed(progressUpdater, 1000);
                    }
                } else {
                    seekBar.setProgress(0);
                }

                // A new listener is attached on each call while the bar is enabled.
                seekBar.setOnSeekBarChangeListener(new SeekBarChangeListenerAlt(this));

                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                // A disabled bar keeps whatever progress it last had.
                seekBar.setEnabled(false);
            }
        }
	}
	
	/**
	 * updateSeekBar posts this on the seek bar, one second ahead, while the service is playing.
	 */
	Runnable progressUpdater = new ProgressUpdateTaskAlt(this);

	/**
	 * Registers the activity's playlist with the manager before the SAVE intent starts, the same
	 * order expandPlaylist uses. onStop and the PLAYLIST_LOADED receiver call it.
	 */
	final void requestSave() {
        final Intent intent = new Intent("com.prilezo.marathi.Audio58488.PlaylistManager.action.SAVE", null,
                this, Audio58488_PlaylistManager.class);
        intent.putExtra("com.prilezo.marathi.PlaylistManager.extra.FILENAME",
                "Audio58488_playlist.json");
        Audio58488_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
	}

    /**
     * Starts the ticker, as the Paused receiver branch does.
     */
    static void pauseProgressTicker(Audio58488 audio) {
        if (audio.progressTicker != null) {
            audio.progressTicker.start();
        }
    }

    /**
     * Redraws both indicators from the stored preferences, not from the playlist.
     */
    static void updateIndicators(Audio58488 audio) {
        audio.updateShuffleIndicator(audio.getPlayOrder());
        audio.updateRepeatIndicator(audio.getRepeatMode());
    }

    static void playFirstTrack(Audio58488 audio) {
        audio.playTrack(0);
    }

    static boolean clearScrollToCurrent(Audio58488 audio) {
        audio.scrollToCurrent = false;
        return false;
    }

    static PlaylistLoadTask clearPlaylistLoadTask(Audio58488 audio) {
        audio.playlistLoadTask = null;
        return null;
    }
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent resultIntent) {
        super.onActivityResult(requestCode, resultCode, resultIntent);
    }

    @Override
    public void onBackPressed() {
        LifecycleTracker.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        if (view != null) {
            switch (view.getId()) {
                case R.id.play:
                    // Play always hands this playlist to the service and resets it first. Pressing
                    // play switches playback to this list at its current index, or at 0 when there
                    // is no playlist.
                    if (audioService != null) {
                        audioService.setPlaylist(playlist);
                        audioService.reset();
                        Intent intent = new Intent(audioService.getPlayAction(), null,
                                this, audioService.getClass());
                        intent.putExtra("com.prilezo.marathi.extra.TRACK_INDEX",
                                (playlist != null) ? playlist.getCurrentTrackIndex() : 0);
                        intent.putExtra("com.prilezo.marathi.extra.PLAYER_TYPE", 0);
                        startService(intent);
                        Analytics.trackEvent("Audio", "Play", "Audio58488");
                    }
                    break;
                case R.id.pause:
                    // Pause and stop go to whatever the service is playing, even another playlist.
                    if (audioService != null) {
                        startService(new Intent(audioService.getPauseAction(), null,
                                this, audioService.getClass()));
                    }
                    break;
                case R.id.stop:
                    if (audioService != null) {
                        startService(new Intent(audioService.getStopAction(), null,
                                this, audioService.getClass()));
                    }
                    break;
                case R.id.prev:
                    // When this playlist is not the active one, prev and next only move the local
                    // position and redraw the list. Nothing plays.
                    if (isCurrentPlaylistActive()) {
                        startService(new Intent(audioService.getPrevAction(), null,
                                this, audioService.getClass()));
                    } else if (playlist != null) {
                        playlist.movePrevious();
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();
                    }

                    break;
                case R.id.next:
                    if (isCurrentPlaylistActive()) {
                        startService(new Intent(audioService.getNextAction(), null,
                                this, audioService.getClass()));
                    } else if (playlist != null) {
                        playlist.moveNext(TrackAdvanceReason.MANUAL);
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();
                    }

                    break;
                case R.id.indicator_shuffle_box:
                    // Toggles: SEQUENTIAL becomes SHUFFLE, and any other stored order becomes
                    // SEQUENTIAL.
                    PlayOrder currentOrder = getPlayOrder();
                    if (currentOrder == PlayOrder.SEQUENTIAL) {
                        setPlayOrder(PlayOrder.SHUFFLE,
                                getString(R.string.audio_shuffle_is_on));
                    } else {
                        setPlayOrder(PlayOrder.SEQUENTIAL,
                                getString(R.string.audio_shuffle_is_off));
                    }

                    break;
                case R.id.indicator_repeat_box:
                    // Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, with a toast for each
                    // step.
                    RepeatMode currentMode = getRepeatMode();
                    switch (currentMode) {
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
					break;
            }
        }
    }

    @Override
    public boolean onContextItemSelected(final android.view.MenuItem item) {
        // The item id carries the list position given in onCreateContextMenu, and the group id
        // picks the action. Id -1 and unmatched groups go to super.
        final int position = item.getItemId();
        if (position != -1) { // Invalid position --- let super class deal
            // with it
            final int index = listOffset + position;
            switch (item.getGroupId()) {
                // Group 6 stores the item and opens progress dialog 3. onPrepareDialog then starts
                // the track info task for trackInfoItem.
                case 6: {
                    if (playlist != null) {
                        final AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            audioItem.getSourceType().isStream();
                            trackInfoItem = audioItem;
                            showDialog(3);
                        }
                    }
                    return true;
                }

                // Groups 1 to 3 set a ringtone, notification or alarm sound when that switch is
                // on. setSound runs its own checks.
                case 1: {
                    if (ringtoneEnabled) {
                        setSound(index, RingtoneManager.TYPE_RINGTONE);
                    }
                    return true;
                }

                case 2: {
                    if (notificationEnabled) {
                        setSound(index, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    return true;
                }

                case 3: {
                    if (alarmEnabled) {
                        setSound(index, RingtoneManager.TYPE_ALARM);
                    }
                    return true;
                }

                // Group 4 shares the item's now playing text. When that text is empty, the app
                // title goes into listening_to instead.
                case 4: {
                    if (shareEnabled) {
                        Intent sharingIntent = null;
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(index);
                            if (audioItem != null) {
                                String status = getNowPlayingText(audioItem);
                                if (status.length() == 0) {
                                    status = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this,
                                            themeId));
                                }

                                sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                                sharingIntent.setType("text/plain");
                                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, status);
                            } else {
                                Toast.makeText(this,
                                        R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist,
                                    Toast.LENGTH_LONG).show();
                        }

                        if (sharingIntent != null) {
                            startActivity(sharingIntent);
                        }
                    }

                    return true;
                }

                // Groups 14 and 15 both start playback at the index.
                case 14:
                case 15: {
                    playTrack(index);
                    Analytics.trackEvent("Audio", "Play", "Audio58488");
                    return true;
                }

                // Group 18 rewinds. When the item is the service's current track, the service
                // resets, turns off auto-play and seeks to 0. The download progress is set to 0
                // whenever the cache service is bound.
                case 18: {
                    if (audioService != null && playlist != null) {
                    	final boolean audioServiceActive = playlist
                                .isSamePlaylist(audioService.getPlaylist());
                    	final boolean audioItemStarted = audioServiceActive
                                && playlist.isCurrentTrack(index);
                        boolean changed = false;
                        if (audioItemStarted) {
                            audioService.reset();
                            audioService.setAutoPlay(false);
                            audioService.seekTo(0);

                            if (audioCacheService != null) {
                                audioCacheService.setItemProgress(playlist.getDownloadId(index),
                                        0);
                            }
                            changed = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.setItemProgress(playlist.getDownloadId(index),
                                    0);
                            changed = true;
                        }

                        if (changed) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    return true;
                }

                // Groups 16 and 17 pause or stop the service, but only when the item is the
                // current track of this active playlist.
                case 16: {
                    if (audioService != null && playlist != null) {
                    	final boolean audioServiceActive = playlist
                                .isSamePlaylist(audioService.getPlaylist());
                    	final boolean audioItemStarted = audioServiceActive
                                && playlist.isCurrentTrack(index);
                        if (audioItemStarted) {
                            audioService.reset();
                            audioService.setAutoPlay(false);
                            startService(new Intent(audioService.getPauseAction(),
                                    null, this, audioService.getClass()));
                        }
                    }
                    return true;
                }

                case 17: {
                    if (audioService != null && playlist != null) {
                    	final boolean audioServiceActive = playlist
                                .isSamePlaylist(audioService.getPlaylist());
                    	final boolean audioItemStarted = audioServiceActive
                                && playlist.isCurrentTrack(index);
                        if (audioItemStarted) {
                            audioService.reset();
                            audioService.setAutoPlay(false);
                            startService(new Intent(audioService.getStopAction(),
                                    null, this, audioService.getClass()));
                        }
                    }
                    return true;
                }

                // Groups 11 and 12 download non-stream items that allow it, with AUTOPLAY true for
                // 11 and false for 12. Without a bound cache service the request goes as an intent
                // to AudioCacheService.
                case 11: {
                    if (playlist != null) {
                    	final AudioItem audioItem = playlist.getItem(index);
                        // Downloads only when isDownloadable() holds and the item is no stream. The same stream
                        // check blocks sound types in setSound.
                        if (audioItem != null && audioItem.isDownloadable()
                                && !audioItem.getSourceType().isStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(
                                        audioItem.getUri(), false, true);
                            } else {
                                final Intent intent = new Intent(
                                        "com.prilezo.marathi.AudioCache.action.DOWNLOAD", null,
                                        getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.prilezo.marathi.extra.FROM_URI",
                                        audioItem.getUri());
                                intent.putExtra(
                                        "com.prilezo.marathi.extra.AUTOPLAY", true);
                                startService(intent);
                            }
                            Analytics.trackEvent("Audio", "Play", "Audio58488");
                        }
                    }
                    return true;
                }

                case 12: {
                    if (playlist != null) {
                    	final AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null && audioItem.isDownloadable()
                                && !audioItem.getSourceType().isStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(
                                        audioItem.getUri(), false, false);
                            } else {
                                final Intent intent = new Intent(
                                        "com.prilezo.marathi.AudioCache.action.DOWNLOAD", null,
                                        getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.prilezo.marathi.extra.FROM_URI",
                                        audioItem.getUri());
                                intent.putExtra(
                                        "com.prilezo.marathi.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                    return true;
                }

                // Group 13 cancels a download only through a bound cache service. There is no
                // intent fallback.
                case 13: {
                    if (playlist != null) {
                        if (audioCacheService != null) {
                        	final AudioItem audioItem = playlist
                                    .getItem(index);
                            if (audioItem != null) {
                                audioCacheService.cancelDownload(audioItem
                                        .getUri());
                            }
                        }
                    }
                    return true;
                }

                // Group 19 deletes the cached item, through the bound service or a DELETE intent.
                case 19: {
                    if (playlist != null) {
                    	final AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            if (audioCacheService != null) {
                                audioCacheService.deleteItem(audioItem.getUri());
                            } else {
                                final Intent intent = new Intent(
                                        "com.prilezo.marathi.AudioCache.action.DELETE", null,
                                        getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.prilezo.marathi.extra.FROM_URI",
                                        audioItem.getUri());
                                startService(intent);
                            }
                        }
                    }
                    return true;
                }
            }
        }

        return super.onContextItemSelected(item);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);

        // The controls layout is inflated into the stub before any lookup of play, pause, the seek
        // bar or the labels. setInflatedId(-1) leaves the inflated root with its own id.
        final ViewStub viewStub = (ViewStub) findViewById(R.id.music_controls);
        if (viewStub != null) {
            viewStub.setLayoutResource(R.layout.music_controls);
            viewStub.setInflatedId(-1);
            final View view = viewStub.inflate();
            if (view == null) {
                viewStub.setVisibility(View.GONE);
            } else {
                TextView prefsTrackTitle = (TextView) view
                        .findViewById(R.id.track_title);
                if (prefsTrackTitle != null) {
                    // The title color is parsed from a fixed string. An IllegalArgumentException
                    // leaves the default color in place.
                    try {
                        prefsTrackTitle.setTextColor(ColorParser
                                .parseColor("#bebebe"));
                    } catch (IllegalArgumentException e) {
                    }
                }
            }
        }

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

        final ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
        if (prevButton != null) {
        	prevButton.setOnClickListener(this);
        }

        final ImageButton nextButton = (ImageButton) findViewById(R.id.next);
        if (nextButton != null) {
        	nextButton.setOnClickListener(this);
        }

        final View indicatorShuffleBox = findViewById(R.id.indicator_shuffle_box);
        if (indicatorShuffleBox != null) {
        	indicatorShuffleBox.setOnClickListener(this);
        }

        final View indicatorRepeatBox = findViewById(R.id.indicator_repeat_box);
        if (indicatorRepeatBox != null) {
        	indicatorRepeatBox.setOnClickListener(this);
        }

        Analytics.init(this);

        if (themeId == -1) {
            themeId = ActionBarHelper.getThemeStyle(this);
        }
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.configure(actionBar, false, homeAsUpHelper.shouldUseHomeAsUp(this, "list"));
            ActionBarHelper.applyTheme(this, actionBar, themeId);
        }

        final ListView listView = getListView();
        // Registering the list for context menus makes long presses reach onCreateContextMenu.
        registerForContextMenu(listView);

        backgroundImage =
        		(ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.loadImage(backgroundImage,
                    getResources(),
                    R.drawable.audio58488_background_image);
        }

        boolean restoring = false;

        // Restores the dialog texts, the status text and the menu flags that onSaveInstanceState
        // wrote under the same keys.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState
                    .getBoolean("ShowingTrackInfo");
            trackInfoItem = savedInstanceState
                    .getParcelable("GettingTrackInfo");
            // restoring is true when a track info fetch or dialog was in progress, which sets the
            // playlist max age to 0 below.
            restoring = trackInfoItem != null || showingTrackInfo;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState
                    .getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState
                    .getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            progressPending = savedInstanceState
                    .getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState
                    .getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState
                    .getBoolean("PlaylistIsExpandable");
        }

        // Set only on a fresh launch, not when the activity is recreated
        scrollToCurrent = savedInstanceState == null;

        // When the manager is idle, an expandable playlist is requested with LOAD and arrives as
        // PLAYLIST_LOADED or PLAYLIST_NOT_LOADED. A plain playlist is built here from the four
        // resource arrays and shown at once.
        if (!Audio58488_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Audio58488_track_types,
                    R.array.Audio58488_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;

                // Load the playlist. Previously expanded playlist can be reused
                // for up to a day
                long expandPolicyTime;
                if (!showingTrackInfo && !restoring) {
                    // 24 * 60 * 60 * 1000 = 86,400,000 ms, sent as MAX_AGE_MILLISECS.
                    expandPolicyTime = 24 * 60 * 60 * 1000; // 24 hours
                } else {
                    expandPolicyTime = 0;
                }

                Intent intent = new Intent(
                        "com.prilezo.marathi.Audio58488.PlaylistManager.action.LOAD", null,
                        this, Audio58488_PlaylistManager.class);
                intent.putExtra("com.prilezo.marathi.PlaylistManager.extra.FILENAME",
                        "Audio58488_playlist.json");
                intent.putExtra("com.prilezo.marathi.PlaylistManager.extra.MAX_AGE_MILLISECS",
                		expandPolicyTime);
                startService(intent);
            } else {
				playlist = new PlaylistExpander(this)
                    .setId("Audio58488/playlist_451496_492409_58488")
                    .setTracks(this, R.array.Audio58488_track_files, R.array.Audio58488_track_titles,
						    R.array.Audio58488_track_descriptions, R.array.Audio58488_track_types)
					.setExpandPolicy(ExpandPolicy.AUTOMATIC)
					.setPlayOrder(getPlayOrder())
					.setRepeatMode(getRepeatMode())
					.setActivityClassName(getClass().getName())
					.build();
                refreshList(listView);
            }
        } else {
        	// While the manager is busy, no new request is sent. A fresh launch only recomputes
        	// playlistExpandable, and a running expansion shows the spinner.
        	if (savedInstanceState == null) {
		        playlistExpandable = Playlist.isExpandable(this,
			        R.array.Audio58488_track_types,
			        R.array.Audio58488_track_files);
				needRefreshAction = playlistExpandable;
			}
        	if (Audio58488_PlaylistManager.isExpanding(this)) {
        		showProgressIndicator();
        	}
        }

        // Hardware volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        LifecycleTracker.init();
        ThemeHelper.apply(this);
        final Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            rotation = display.getRotation();
        }
    }

    /**
     * The item id is the list position, and onContextItemSelected adds listOffset back. Nothing is
     * added when isValidIndex() rejects the index.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view,
            ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        AdapterView.AdapterContextMenuInfo adapterMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int index = listOffset + adapterMenuInfo.position;
        if (playlist != null && playlist.isValidIndex(index)) {
        	AudioItem item = playlist.getItem(index);

            if (item != null) {
                // The header is the item title, or a generic title when the slot holds no item.
                menu.setHeaderTitle(item.getTitle());
                menu.add(6,
                        adapterMenuInfo.position, 0,
                        R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // The ringtone entry is offered only on phones, matching the refusal in setSound.
            if (ringtoneEnabled && isPhone()) {
                menu.add(1, adapterMenuInfo.position,
                        0, R.string.audio_context_menu_ringtone);
            }

            if (notificationEnabled) {
                menu.add(2,
                        adapterMenuInfo.position, 0,
                        R.string.audio_context_menu_notification_sound);
            }

            if (alarmEnabled) {
                menu.add(3,
                        adapterMenuInfo.position, 0,
                        R.string.audio_context_menu_alarm_sound);
            }

            if (shareEnabled) {
                menu.add(4, adapterMenuInfo.position, 0,
                        R.string.audio_context_menu_share);
            }
        }
    }
    
    @Override
    protected Dialog onCreateDialog(int id) {
    	Dialog dialog;

        // Dialog ids are 0 for about, 2 for track info, and 3 for progress while the info is
        // fetched. onPrepareDialog fills in the content.
        switch (id) {
            case 0: {
                dialog = AboutDialog.createAboutDialog(this);
            }
            break;

            case 2: {
                LayoutInflater inflater = LayoutInflater.from(this);
                // The view is kept in trackInfoView so onPrepareDialog and onSaveInstanceState can
                // reach its children.
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                dialog = builder
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok,
                                new DialogOkFlagListenerAlt(this))
                        .setOnCancelListener(new DialogCancelFlagListenerAlt(this))
                        .create();
            }
            break;

            case 3: {
                final ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
	            progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new DialogCancelTaskListenerAlt(this));
			}
            break;

            default: {
                dialog = super.onCreateDialog(id);
            }
            break;
        }

        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        final MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        if (shareActionEnabled) {
            final MenuItem shareMenuItem = menu.findItem(R.id.share);
            if (shareMenuItem != null) {
                // The share intent is built from the current playback state when the menu is
                // created. The provider keeps its history in share_history.xml.
                final ShareActionProvider actionProvider =
                        (ShareActionProvider) shareMenuItem.getActionProvider();

                actionProvider.setShareHistoryFileName("share_history.xml");
                actionProvider.setShareIntent(createShareIntent());
            }
        } else {
            menu.removeItem(R.id.share);
        }

        ActionBarHelper.inflateCommonMenu(inflater, menu);

        // The refresh item stays only when needRefreshAction is set. A spinner requested before
        // the menu existed is shown now.
        if (needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);
            if (progressPending) {
                showProgressIndicator();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    protected void onDestroy() {
    	LifecycleTracker.onDestroy(this);
    	super.onDestroy();
    	// The playlist manager receiver is removed here rather than in onStop. onStart registers
    	// it only while the field is null, so it stays registered across stop and start.
    	if (playlistManagerReceiver != null) {
    	    unregisterReceiver(playlistManagerReceiver);
    	    playlistManagerReceiver = null;
    	}
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        // Clears the references to the item, the service and the background image drawables along
        // with the activity.
        trackInfoItem = null;
		audioService = null;
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        int index = listOffset + position;
        // A negative index is ignored. Otherwise the tapped row plays at once.
        if (index >= 0) {
            playTrack(index);
            Analytics.trackEvent("Audio", "Play", "Audio58488");
        }

        super.onListItemClick(l, v, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        switch (item.getItemId()) {
            case R.id.goto_current_track:
                if (playlist != null) {
                    AudioService service = audioService;
                    // Jumps only when the service holds this playlist and is not idle. The list
                    // row is the service's current index minus listOffset; otherwise a
                    // no_current_track toast shows.
                    if (service != null && playlist.isSamePlaylist(service.getPlaylist()) && !service.isIdle()) {
                        getListView().setSelection(service.getPlaylist().getCurrentTrackIndex() - listOffset);
                        handled = true;
                        break;
                    }
                }
                Toast.makeText(this, R.string.no_current_track,
                        Toast.LENGTH_LONG).show();
                handled = true;
                break;

            case R.id.repeat_mode_off:
                // Repeat items need a playlist, and without one they are left unhandled.
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                }
                break;

            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;

            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;

            case R.id.shuffle_mode_on:
                setPlayOrder(PlayOrder.SHUFFLE, null);
                break;

            case R.id.shuffle_mode_off:
                setPlayOrder(PlayOrder.SEQUENTIAL, null);
                break;

            case R.id.refresh:
                // The list position is saved before expanding, so refreshList can restore it from
                // listIndex and listTop afterwards.
                saveListPosition();
                expandPlaylist();

                Analytics.trackEvent("Audio", "Refresh", "Audio58488");
                Analytics.logEvent("Audio", "Refresh", null);
                handled = true;

                break;

            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null,
                            this, audioService.getClass()));
                }
                handled = true;
                break;

            case R.id.share:
                startActivity(createShareIntent());
                handled = true;
                break;
        }

        // Try ActionBarHelper's options items next
        if (!handled && !ActionBarHelper.handleMenuItem(this, item)) {
            // Leave other options items to the superclass
            return super.onOptionsItemSelected(item);
        } else {
            return true;
        }
    }

    @Override
    protected void onPause() {
    	LifecycleTracker.onPause(this);
    	super.onPause();
        // Each pause stores the scroll position that refreshList restores.
        saveListPosition();
        retainingInstance = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        switch (id) {
            case 2: {
                // Each optional section shows its heading, line and text only for a non-empty
                // value and hides all three otherwise. Missing views are skipped.
                if (showingTrackInfo && trackInfoView != null) {
                    TextView titleText = (TextView) trackInfoView
                            .findViewById(R.id.title_text);
                    if (titleText != null) {
                        if (trackInfoTitle != null
                                && trackInfoTitle.length() > 0) {
                            titleText.setText(trackInfoTitle);
                        } else {
                            titleText
                                    .setText(getString(R.string.track_has_no_title));
                        }
                    }

                    View artistHeadingText = trackInfoView
                            .findViewById(R.id.artist_heading);
                    View artistLineBreak = trackInfoView
                            .findViewById(R.id.artist_line);
                    TextView artistText = (TextView) trackInfoView
                            .findViewById(R.id.artist_text);
                    if (trackInfoArtist != null
                            && trackInfoArtist.length() > 0) {
                        if (artistHeadingText != null) {
                            artistHeadingText.setVisibility(View.VISIBLE);
                        }
						if (artistLineBreak != null) {
                            artistLineBreak.setVisibility(View.VISIBLE);
                        }

                        if (artistText != null) {
                            artistText.setText(trackInfoArtist);
                            artistText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (artistHeadingText != null) {
                            artistHeadingText.setVisibility(View.GONE);
                        }
                        if (artistLineBreak != null) {
                            artistLineBreak.setVisibility(View.GONE);
                        }
                        if (artistText != null) {
                            artistText.setVisibility(View.GONE);
                        }
                    }

                    View albumHeadingText = trackInfoView
                            .findViewById(R.id.album_heading);
                    View albumLineBreak = trackInfoView
                            .findViewById(R.id.album_line);
                    TextView albumText = (TextView) trackInfoView
                            .findViewById(R.id.album_text);
                    if (trackInfoAlbum != null
                            && trackInfoAlbum.length() > 0) {
                        if (albumHeadingText != null) {
                            albumHeadingText.setVisibility(View.VISIBLE);
                        }
                        if (albumLineBreak != null) {
                            albumLineBreak.setVisibility(View.VISIBLE);
                        }
						if (albumText != null) {
                            albumText.setText(trackInfoAlbum);
                            albumText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (albumHeadingText != null) {
                            albumHeadingText.setVisibility(View.GONE);
                        }
                        if (albumLineBreak != null) {
                            albumLineBreak.setVisibility(View.GONE);
                        }
                        if (albumText != null) {
                            albumText.setVisibility(View.GONE);
                        }
                    }

                    View yearHeadingText = trackInfoView
                            .findViewById(R.id.year_heading);
                    View yearLineBreak = trackInfoView
                            .findViewById(R.id.year_line);
                    TextView yearText = (TextView) trackInfoView
                            .findViewById(R.id.year_text);
                    if (trackInfoYear != null
                            && trackInfoYear.length() > 0) {
                        if (yearHeadingText != null) {
                            yearHeadingText.setVisibility(View.VISIBLE);
                        }
                        if (yearLineBreak != null) {
                            yearLineBreak.setVisibility(View.VISIBLE);
                        }
						if (yearText != null) {
                            yearText.setText(trackInfoYear);
                            yearText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (yearHeadingText != null) {
                            yearHeadingText.setVisibility(View.GONE);
                        }
                        if (yearLineBreak != null) {
                            yearLineBreak.setVisibility(View.GONE);
                        }
                        if (yearText != null) {
                            yearText.setVisibility(View.GONE);
                        }
                    }

                    View shoutcastHeadingText = trackInfoView
                            .findViewById(R.id.shoutcast_heading);
                    View shoutcastLineBreak = trackInfoView
                            .findViewById(R.id.shoutcast_line);
                    TextView shoutcastText = (TextView) trackInfoView
                            .findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null
                            && trackInfoShoutcast.length() > 0) {
                        if (shoutcastHeadingText != null) {
                            shoutcastHeadingText.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastLineBreak != null) {
                            shoutcastLineBreak.setVisibility(View.VISIBLE);
                        }
						if (shoutcastText != null) {
                            shoutcastText.setText(trackInfoShoutcast);
                            shoutcastText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (shoutcastHeadingText != null) {
                            shoutcastHeadingText.setVisibility(View.GONE);
                        }
                        if (shoutcastLineBreak != null) {
                            shoutcastLineBreak.setVisibility(View.GONE);
                        }
                        if (shoutcastText != null) {
                            shoutcastText.setVisibility(View.GONE);
                        }
                    }

                    View descriptionHeadingText = trackInfoView
                            .findViewById(R.id.description_heading);
                    View descriptionLineBreak = trackInfoView
                            .findViewById(R.id.description_line);
                    TextView descriptionText = (TextView) trackInfoView
                            .findViewById(R.id.description_text);
                    if (trackInfoDescription != null
                            && trackInfoDescription.length() > 0) {
                        if (descriptionHeadingText != null) {
                            descriptionHeadingText
                                    .setVisibility(View.VISIBLE);
                        }
                        if (descriptionLineBreak != null) {
                            descriptionLineBreak.setVisibility(View.VISIBLE);
                        }
						if (descriptionText != null) {
                            descriptionText.setText(trackInfoDescription);
                            descriptionText.setVisibility(View.VISIBLE);

                            final ScrollView scrollView = (ScrollView) trackInfoView
                                    .findViewById(R.id.scrollview);

                            if (scrollView != null) {
                                // The scroll is posted, so it runs after the current pass has set
                                // the new text.
                                scrollView.post(new ScrollToBottom(this, scrollView));
                            }
                        }
                    } else {
                        if (descriptionHeadingText != null) {
                            descriptionHeadingText.setVisibility(View.GONE);
                        }

                        if (descriptionLineBreak != null) {
                            descriptionLineBreak.setVisibility(View.GONE);
                        }

                        if (descriptionText != null) {
                            descriptionText.setVisibility(View.GONE);
                        }
                    }
                }
            }
            break;

            case 3: {
				AudioItem audioItem = trackInfoItem;
                if (audioItem != null) {
                    // Stream items go to RemoteTrackInfoTask with getUri(). isAsset() items read metadata
                    // from the bundled asset. All others use StreamTrackInfoTask.
                    if (audioItem.getSourceType().isStream()) {
                        trackInfoItem = audioItem;
                        RemoteInfoCallback remoteInfoCallback = new RemoteInfoCallback(this, audioItem);
                        RemoteTrackInfoTask remoteTrackInfoTask = new RemoteTrackInfoTask(remoteInfoCallback);
                        trackInfoTask = remoteTrackInfoTask;
                        remoteTrackInfoTask.execute(audioItem.getUri());
                    } else {
                        trackInfoItem = audioItem;
                        TrackMetadataCallbackAlt trackInfoCallback = new TrackMetadataCallbackAlt(this, audioItem);
                        if (audioItem.isAsset()) {
                        	MetadataTask metadataTask = new MetadataTask(trackInfoCallback);
                            trackInfoTask = metadataTask;
                            try {
                                String path = audioItem.getUri();
                                // The asset path is folder/getUri() when the playlist has a folder, and
                                // getUri() alone otherwise. Example: folder "Audio" and getUri() "x.mp3"
                                // open "Audio/x.mp3".
                                String folder = playlist != null ? playlist
                                        .getFolder() : null;
                                if (folder != null && !"".equals(folder)) {
                                    path = folder + "/" + path;
                                }
                                AssetFileDescriptor located = getAssets()
                                        .openFd(path);
                                metadataTask.execute(located);
                            } catch (IOException e) {
                                // When openFd throws IOException, the task and the item are
                                // cleared and an error runnable is posted, so no task stays
                                // recorded.
                                e.printStackTrace();
                                trackInfoTask = null;
                                trackInfoItem = null;
                                if (handler != null) {
                                    handler.post(new ErrorPostRunnable(this, audioItem));
                                }
                            }
                        } else {
                        	StreamTrackInfoTask streamTrackInfoTask = new StreamTrackInfoTask(trackInfoCallback);
                            trackInfoTask = streamTrackInfoTask;
                            streamTrackInfoTask.execute(audioItem.getUri());
                        }
                    }
                } else {
                    // A null trackInfoItem posts a toast runnable and logs an analytics event
                    // instead of starting a task.
                    if (handler != null) {
                        handler.post(new TrackInfoToastTaskAlt(this));
                    }
                    
                    Analytics.logEvent("Audio", "Show Track Info", "Error (AudioItem null)");
                }
            }
            break;

            case 0: {
                // The about dialog refreshes its analytics notice each time it is shown.
                AboutDialog.updateAnalyticsNotice(dialog);
            }
            break;
        }
    }

	@Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Checks the submenu entry that matches the stored order and mode each time the menu is
        // prepared. Any order other than SEQUENTIAL checks shuffle on.
        MenuItem menuItem = menu.findItem(R.id.shuffle_mode);
        if (menuItem != null) {
            SubMenu submenu = menuItem.getSubMenu();
            if (submenu != null) {
                PlayOrder playOrder = getPlayOrder();
                int id;
                if (playOrder == PlayOrder.SEQUENTIAL) {
                    id = R.id.shuffle_mode_off;
                } else {
                    id = R.id.shuffle_mode_on;
                }

                menuItem = submenu.findItem(id);
                if (menuItem != null) {
                    menuItem.setChecked(true);
                }
            }
        }

        menuItem = menu.findItem(R.id.repeat_mode);
        if (menuItem != null) {
            final SubMenu submenu = menuItem.getSubMenu();
            if (submenu != null) {
                int id;
                RepeatMode repeatMode = getRepeatMode();
                switch (repeatMode) {
                    case OFF:
                        id = R.id.repeat_mode_off;
                        break;
                    case ONE_TRACK:
                        id = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        id = R.id.repeat_mode_all;
                        break;
                    default:
                        id = R.id.repeat_mode_off;
                        break;
                }

                menuItem = submenu.findItem(id);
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

        // LifecycleTracker.onRestart is called only for expandable playlists.
        if (playlistExpandable) {
            LifecycleTracker.onRestart();
        }
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // onResume applies the saved list state after the list is back, then sets it to null so it
        // runs once.
        listState = savedInstanceState.getParcelable("listState");
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }

        LifecycleTracker.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        final ListView listView = getListView();
        // The list state is kept in the listState field as well as in the bundle.
        listState = listView.onSaveInstanceState();
        outState.putParcelable("listState", listState);

        if (trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is captured only while the track info dialog shows. Otherwise
        // TrackInfoScrollY is not written.
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView
                    .findViewById(R.id.scrollview);
            if (scrollView != null) {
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
        outState.putBoolean("StartProgressWhenActionReady", progressPending);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Binds the services and registers three receivers. onStop undoes each step, and the null
     * checks stop a repeated onStart from registering twice.
     */
    @Override
    protected void onStart() {
        super.onStart();
        LifecycleTracker.onStart(this);
        ActionBar actionBar = getSupportActionBar();
        ActionBarHelper.refreshTheme(actionBar, themeId);
        playerType = PodcastPreferences.getPlayerType(this);
		// AudioService is bound with the START action. serviceBinding marks the pending bind, so
		// onStop unbinds even if no connection arrived.
		if (!serviceConnected && !serviceBinding) {
			serviceBinding = true;
			Intent playIntent = new Intent("com.prilezo.marathi.audio.action.START", null, this,
					AudioService.class);
			playIntent.putExtra("com.prilezo.marathi.extra.PLAYER_TYPE", 0);
			bindService(playIntent, serviceConnection, Context.BIND_AUTO_CREATE);
		}
		// The cache service is bound on every start. cacheBindRequested lets onStop unbind it even
		// before serviceBound is set.
		cacheBindRequested = true;
		bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);

        // onStop unregisters the audio and ringtone receivers and sets their fields to null, so
        // each start registers them again.
        if (audioServiceReceiver == null) {
            IntentFilter audioServiceFilter = new IntentFilter(
                    "com.prilezo.marathi.broadcast.STATE_CHANGED");
            audioServiceFilter.addAction("com.prilezo.marathi.broadcast.NOW_PLAYING_TEXT_CHANGED");
            audioServiceFilter.addAction("com.prilezo.marathi.broadcast.POSITION_CHANGED");
            audioServiceFilter.addAction("com.prilezo.marathi.broadcast.TRACK_CHANGED");
            audioServiceFilter.addAction("com.prilezo.marathi.broadcast.ERROR");
            audioServiceFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Audio58488$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, audioServiceFilter);
            }
        }

        if (setRingtoneReceiver == null) {
            final IntentFilter setRingtoneFilter = new IntentFilter(
                    "com.prilezo.marathi.SetRingtoneService.RINGTONE_SET");
            setRingtoneFilter.addAction("com.prilezo.marathi.SetRingtoneService.ERROR");
            setRingtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Audio58488$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, setRingtoneFilter);
            }
        }

        if (playlistManagerReceiver == null) {
            final IntentFilter playlistManagerFilter = new IntentFilter(
                    "com.prilezo.marathi.Audio58488.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistManagerFilter
                    .addAction("com.prilezo.marathi.Audio58488.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistManagerFilter
                    .addAction("com.prilezo.marathi.Audio58488.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistManagerFilter
                    .addAction("com.prilezo.marathi.Audio58488.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistManagerFilter
                    .addAction("com.prilezo.marathi.Audio58488.PlaylistManager.broadcast.ERROR");
            playlistManagerFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Audio58488$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, playlistManagerFilter);
            }
        }

        // This runs after the binding and registration. With no service yet, updateSeekBar
        // disables the bar.
        updateSeekBar();
        Analytics.startSession(this, "Audio");
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Save the playlist unless the playlist manager is already busy with it
        if (playlistExpandable) {
            if (!Audio58488_PlaylistManager.isSavingOrExpanding(this)) {
                requestSave();
            }
        }

        if (backgroundTask != null) {
            backgroundTask.cancel(true);
            backgroundTask = null;
        }
        // Each unbind runs when a connection exists or a bind was requested. The flags are cleared
        // so a second onStop does not unbind again.
        if (serviceConnected || serviceBinding) {
            unbindService(serviceConnection);
            serviceConnected = false;
            serviceBinding = false;
        }
        if (serviceBound || cacheBindRequested) {
            unbindService(cacheServiceConnection);
            serviceBound = false;
            cacheBindRequested = false;
        }
        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (setRingtoneReceiver != null) {
            unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }
        // The cached views are dropped, and updateSeekBar and setTrackTitle look them up again.
        trackTitle = null;
        seekBar = null;
        // Hiding the spinner here also clears progressPending.
        hideProgressIndicator();
        LifecycleTracker.onStop(this);
        Analytics.endSession(this);
    }

    @Override
    protected void onUserLeaveHint() {
    }
}
