/*
 * Shows a list of audio tracks with play, pause, skip, seek, shuffle and repeat controls, and
 * drives playback through a bound AudioService and cache state through a bound AudioCacheService.
 * The playlist is built at once from resource arrays, or, when expandable, is loaded, expanded and
 * saved by Audio58473_PlaylistManager, whose result arrives as a broadcast and replaces the shown
 * playlist (and the service's, when it holds the same one). onStart binds both services and
 * registers three receivers, and onStop saves, unbinds and unregisters them. The manager receiver
 * lives from the first onStart to onDestroy, so a load that finishes while the screen is stopped
 * still arrives. Shuffle and repeat choices live in shared preferences and are pushed to the
 * playlist, the service and the indicator icons together.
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
 * The "Natya Sangeet" playlist with playback controls. Its podcast feed makes it expandable:
 * Audio58473_PlaylistManager loads it from its file, or expands it from the track arrays, and saves
 * it. Its helpers reach it through the static members below.
 */
@SuppressWarnings("deprecation")
public class Audio58473 extends SherlockListActivity implements View.OnClickListener {

	/**
	 * Dialog ids for showDialog; onCreateDialog and onPrepareDialog switch on these values.
	 */
	static final int ABOUT_DIALOG_ID = 0;
	static final int TRACK_INFO_DIALOG_ID = 2;
	static final int GET_TRACK_INFO_DIALOG_ID = 3;

	/**
	 * Shared-preferences file that holds PLAYLIST_MODE and REPEAT_MODE as enum names.
	 */
	private static final String PREFERENCES = "com.prilezo.marathi.AudioActivity";
	/**
	 * Extra carrying the playlist index to play, sent with the service's play action.
	 */
	private static final String EXTRA_TRACK_INDEX = "com.prilezo.marathi.extra.TRACK_INDEX";
	/**
	 * Action prefix for AudioService broadcasts; register() and AudioServiceReceiver both join it
	 * to the bare name, so the two must stay the same.
	 */
	private static final String BROADCAST = "com.prilezo.marathi.broadcast.";
	private static final String CACHE_BROADCAST = "com.prilezo.marathi.AudioCache.broadcast.";
	private static final String RINGTONE = "com.prilezo.marathi.SetRingtoneService.";
	private static final String MANAGER = "com.prilezo.marathi.Audio58473.PlaylistManager.";
	private static final String MANAGER_EXTRA = "com.prilezo.marathi.PlaylistManager.extra.";
	/**
	 * The same file name goes with LOAD, EXPAND and SAVE, so all three work on one stored
	 * playlist.
	 */
	private static final String PLAYLIST_FILE = "Audio58473_playlist.json";

	/**
	 * Static and shared by every instance; read only in onCreate to set up the home-as-up button.
	 */
	private static HomeAsUpHelper homeAsUpHelper = new HomeAsUpHelper();

	/**
	 * Set by the service connection; stays set after onStop and is cleared only in onDestroy.
	 */
	AudioService audioService;
	boolean audioServiceBound;
	/**
	 * Marks a bindService call still waiting for its connection, so onStart does not bind twice
	 * and onStop also unbinds a bind that has not connected yet.
	 */
	private boolean bindRequested;
	AudioCacheService audioCacheService;
	/**
	 * Same pair of flags for the cache service connection.
	 */
	boolean cacheServiceBound;
	private boolean cacheBindRequested = false;
	/**
	 * Null until it is built in onCreate or delivered by the manager's broadcast; most callers
	 * check for null first.
	 */
	Playlist playlist;

	/** Set on a fresh start (no saved state), so the first bind may play the first track. */
	boolean playRequested;
	/**
	 * Decides whether onStop saves the playlist and whether onRestart reports; kept in the saved
	 * state.
	 */
	private boolean playlistIsExpandable;

	/** Blink phase of the current-time label while paused. */
	boolean blinkVisible;
	TextView currentTrackView;
	SeekBar progressBar;
	/**
	 * Posted on the seek bar one second after updateViews sees the service playing; onStop removes
	 * it.
	 */
	Runnable progressUpdater = new ProgressUpdater22(this);
	/**
	 * Started while playback is paused and stopped by stopBlinking, which also forces the time
	 * label back on.
	 */
	final ProgressTicker blinkTicker = new ProgressTicker(new BlinkTask2(this));

	/** The track-info dialog's content, kept across configuration changes. */
	int scrollPosition;
	/**
	 * Running fetch of track info; onDestroy cancels it and the connection helpers clear it.
	 */
	TrackInfoTask trackInfoTask;
	/**
	 * Non-null while track info is being fetched; together with trackInfoShowing, it makes
	 * onCreate ask the manager for a fresh load (max age 0).
	 */
	AudioItem trackInfoItem;
	/**
	 * True while the result dialog is up; onPrepareDialog fills the dialog only then.
	 */
	boolean trackInfoShowing;
	String trackInfoTitle;
	String trackInfoArtist;
	String trackInfoAlbum;
	/** The year section's text: the track's year (the helpers name this slot genre). */
	String trackInfoGenre;
	String trackInfoStreamDetails;
	String trackInfoDescription;

	/**
	 * At most one sync task runs: syncCache cancels the previous one before starting another.
	 */
	CacheUpdateTask cacheUpdateTask;

	/**
	 * Final, so that the same connection objects go to both bindService and unbindService.
	 */
	private final ServiceConnection audioServiceConnection = new AudioServiceConnection2(this);
	private final ServiceConnection cacheServiceConnection = new CacheServiceConnection22(this);
	private AudioServiceReceiver audioServiceReceiver;
	private AudioCacheServiceReceiver audioCacheServiceReceiver;
	private SetRingtoneReceiver setRingtoneReceiver;
	/**
	 * Registered once in onStart and unregistered only in onDestroy, unlike the other three
	 * receivers.
	 */
	private PlaylistManagerReceiver playlistManagerReceiver;

	/** The refresh item shows a spinner while the manager expands the playlist. */
	private MenuItem refreshMenuItem;
	/**
	 * A spinner asked for before the menu existed; onCreateOptionsMenu starts it. Kept in the
	 * saved state.
	 */
	private boolean startProgressWhenReady;
	/**
	 * Whether the options menu keeps its refresh item; true only for an expandable playlist.
	 */
	private boolean needRefreshAction;

	/** Posts the track-info error runnables so they run after onPrepareDialog. */
	private final Handler handler = new Handler();
	private View trackInfoView;
	private TextView totalTimeView;
	private TextView trackTitleView;
	private View playButton;
	private View pauseButton;
	private ImageView backgroundImage;
	private String statusText;
	/**
	 * Set from ActionBarHelper in onCreate; -1 until then.
	 */
	private int themeStyle = -1;
	/**
	 * Created on first use by showToast.
	 */
	private Toast toast;

	static String formatTime(int ms) {
		return TimeFormatter.format(ms);
	}

	static void setPositionText(Audio58473 activity, String text) {
		activity.currentTrackView.setText(text);
	}

	/** A leftover debug flag; always false. */
	static boolean logPositionChange() {
		return false;
	}

	/** The service's auto-play setting after a playlist hand-over: off. */
	static boolean logCacheChange() {
		return false;
	}

	/** Ends the request: drops the item whose track info was asked for. */
	static void endTrackInfoRequest(Audio58473 activity) {
		activity.trackInfoItem = null;
	}

	/** A new track-info dialog opens at the top. */
	static void resetInfoScrollY(Audio58473 activity) {
		activity.scrollPosition = 0;
	}

	static void clearTrackInfoTask(Audio58473 activity) {
		activity.trackInfoTask = null;
	}

	/** The service is paused at bind: only the paused blink starts, playback stays paused. */
	static void startBlinking(Audio58473 activity) {
		activity.blinkTicker.start();
	}

	/** The first bind (or the first playlist) of a fresh start plays the first track. */
	static void playFirstTrack(Audio58473 activity) {
		activity.playTrack(0);
	}

	static void clearPlayRequest(Audio58473 activity) {
		activity.playRequested = false;
	}

	static void updatePlaybackControls(Audio58473 activity) {
		activity.updateShuffleIndicator(activity.getPlaylistMode());
		activity.updateRepeatIndicator(activity.getRepeatMode());
	}

	/** The cache service is gone: its sync task is dropped and the rows redrawn. */
	static void clearCacheState(Audio58473 activity) {
		activity.cacheUpdateTask = null;
		((BaseAdapter) activity.getListAdapter()).notifyDataSetChanged();
	}

	/** True while the track's file is in the cache (CacheUpdateTask knows it by this name alone). */
	static boolean isCached(Audio58473 activity, String key) {
		// Needs the cache service bound and a non-empty key; the file at the service's path for
		// that key must exist. An empty key returns false without touching the service.
		return activity.audioCacheService != null && key != null && key.length() > 0
				&& new File(activity.audioCacheService.getItemPath(key)).exists();
	}

	/** True if the service holds this screen's playlist. */
	boolean isSeekable() {
		// False when the service is unbound or no playlist is shown; this disables the seek bar
		// and makes the receivers ignore broadcasts.
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/** Seek bar, time labels and play/pause buttons from the service; disabled for another playlist. */
	void updateViews() {
		// Only a service holding this screen's playlist may drive the seek bar; otherwise the bar
		// is only disabled, and its listener and buttons are left as they were.
		if (isSeekable()) {
			progressBar.setEnabled(true);
			if (audioService.isPrepared()) {
				progressBar.setMax(audioService.getDuration());
				setTrackTitle(audioService.getNowPlayingText());
				int position = audioService.getPosition();
				// The service reports -1 for no position; this shows as progress 0 and "0:00".
				progressBar.setProgress(position != -1 ? position : 0);
				setPositionText(this, position != -1 ? formatTime(position) : "0:00");
				totalTimeView.setText(formatTime(audioService.getDuration()));
				// Removed before posting, so only one updater chain is pending at a time.
				progressBar.removeCallbacks(progressUpdater);
				if (audioService.isPlaying()) {
					progressBar.postDelayed(progressUpdater, 1000);
				}
			} else {
				progressBar.setProgress(0);
			}
			// A new listener is set on every refresh; it reaches the service through the activity.
			progressBar.setOnSeekBarChangeListener(new SeekBarListener2(this));
			updatePlayPauseButtons(audioService.isPlaying());
		} else {
			progressBar.setEnabled(false);
		}
	}

	/**
	 * The current index is set first, so the playlist handed to the service already points at the
	 * chosen track.
	 */
	void playTrack(int index) {
		playlist.setCurrentTrack(index);
		AudioItem item = (AudioItem) getListAdapter().getItem(index);
		// Without a bound service, or for a row the adapter does not return, only the current
		// index changes.
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			// The service is reset and auto-play turned off before the play intent, so it starts
			// from the given index.
			audioService.reset();
			audioService.setAutoPlay(false);
			Intent intent = new Intent(audioService.getPlayAction(), null, this, AudioService.class);
			intent.putExtra(EXTRA_TRACK_INDEX, index);
			startService(intent);
			// If the connection is not marked bound, it binds with the same intent and marks the
			// bind pending; the connection then refreshes the views. Otherwise the views are
			// refreshed now.
			if (!audioServiceBound) {
				bindRequested = true;
				bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
			} else {
				updateViews();
			}
		}
	}

	void updatePlayPauseButtons(boolean playing) {
		// The pause button shows only while the service plays this screen's playlist; in every
		// other case the play button shows.
		boolean showPause = playing && isSeekable();
		playButton.setVisibility(showPause ? View.GONE : View.VISIBLE);
		pauseButton.setVisibility(showPause ? View.VISIBLE : View.GONE);
	}

	void stopBlinking() {
		blinkTicker.stop();
		currentTrackView.setVisibility(View.VISIBLE);
	}

	void setTrackTitle(String title) {
		// Kept for the saved state and for the receiver's comparisons with the "no track" text.
		statusText = title;
		trackTitleView.setText(title);
	}

	PlayOrder getPlaylistMode() {
		// Defaults to SEQUENTIAL when nothing is stored; valueOf throws IllegalArgumentException
		// on a stored name that is not a PlayOrder.
		return PlayOrder.valueOf(getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
	}

	RepeatMode getRepeatMode() {
		// Defaults to OFF when nothing is stored.
		return RepeatMode.valueOf(getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
	}

	void updateShuffleIndicator(PlayOrder playOrder) {
		((ImageView) findViewById(R.id.indicator_shuffle)).setImageResource(playOrder == PlayOrder.SHUFFLE
				? R.drawable.ic_indicator_shuffle_on : R.drawable.ic_indicator_shuffle_off);
	}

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
		if (playlist != null) {
			playlist.setPlayOrder(playOrder);
			// This playlist is reshuffled every time shuffle is chosen, even when it was already
			// on.
			if (playOrder == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}
		Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
		if (servicePlaylist != null) {
			servicePlaylist.setPlayOrder(playOrder);
			// The service's list is reshuffled only when its order differs from this one; when the
			// service holds this same list, the new shuffle is kept.
			if (playOrder == PlayOrder.SHUFFLE && !servicePlaylist.isSameOrder(playlist)) {
				servicePlaylist.shuffle();
			}
		}
		updateShuffleIndicator(playOrder);
		// commit writes synchronously, so the next getPlaylistMode call reads the new value.
		getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString("PLAYLIST_MODE", playOrder.name()).commit();
		showToast(message);
	}

	private void setRepeatMode(RepeatMode repeatMode, String message) {
		// Repeat goes to the service itself and to this playlist; either may be missing.
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		updateRepeatIndicator(repeatMode);
		getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString("REPEAT_MODE", repeatMode.name()).commit();
		showToast(message);
	}

	/** One toast is reused, so quick messages replace each other. */
	private void showToast(String message) {
		// A null message is ignored; otherwise the single toast's text is swapped and shown again.
		if (message != null) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			toast.setText(message);
			toast.show();
		}
	}

	/**
	 * Shows the playlist, and on a fresh start plays its first track when the service is idle or
	 * (auto-play on) holds another playlist.
	 */
	void showPlaylist() {
		((PlaylistAdapter) getListAdapter()).setPlaylist(playlist);
		// Auto-play happens at most once: the request is cleared whether or not it played, so
		// later playlist broadcasts never start playback. For example, a service playing another
		// screen's list with auto-play off is left alone.
		if (playRequested && playlist != null && audioService != null) {
			if (audioService.isIdle() || audioService.isAutoPlayEnabled() && !isSeekable()) {
				playFirstTrack(this);
			}
			clearPlayRequest(this);
		}
	}

	/**
	 * Gives the service a reloaded playlist of its own, with its current track found again (by
	 * index, then by item, then by uri) and its playback state; another screen's playlist is left.
	 */
	void updateServicePlaylist(Playlist newPlaylist) {
		// Without a bound service, nothing changes.
		if (audioService == null) {
			return;
		}
		Playlist servicePlaylist = audioService.getPlaylist();
		if (servicePlaylist != null) {
			// The service plays another screen's playlist, which is left untouched.
			if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
				return;
			}
			int currentTrack = servicePlaylist.getCurrentTrackIndex();
			AudioItem item = audioService.getCurrentItem();
			// When the service has no current index, or its item there is not the item it plays,
			// the track is looked up in the new list by item and then by uri. For example, an item
			// moved from index 4 to index 2 by the reload is found at 2.
			if ((currentTrack == -1 || !AudioItem.areEqual(servicePlaylist.getItem(currentTrack), item)) && item != null) {
				currentTrack = newPlaylist.indexOf(item) != -1 ? newPlaylist.indexOf(item) : newPlaylist.indexOfUri(item.getUri());
			}
			// An index that is not valid (such as -1 from a failed lookup) leaves the new list's
			// own current track.
			if (newPlaylist.isValidIndex(currentTrack)) {
				newPlaylist.setCurrentTrack(currentTrack);
			}
			// The service's playback state is copied so the new list reflects what is playing.
			newPlaylist.setPlaybackState(audioService.getState());
		}
		// Also reached when the service had no playlist; it then takes this one.
		audioService.setPlaylist(newPlaylist);
		audioService.reset();
	}

	/** Asks the manager to build the playlist again from the track arrays (fetching the feed) and save it. */
	void expandPlaylist() {
		// The playlist passed to the manager is built without tracks; the track arrays go as
		// resource ids in the intent.
		Audio58473_PlaylistManager.setCurrentPlaylist(new PlaylistExpander(this)
				.setId("Audio58473/playlist_451496_492409_58473")
				.setExpandPolicy(ExpandPolicy.AUTOMATIC)
				.setPlayOrder(getPlaylistMode())
				.setRepeatMode(getRepeatMode())
				.setActivityClassName(getClass().getName())
				.build());
		Intent intent = new Intent(MANAGER + "action.EXPAND", null, this, Audio58473_PlaylistManager.class);
		intent.putExtra(MANAGER_EXTRA + "FILES_RES_ID", R.array.Audio58473_track_files);
		intent.putExtra(MANAGER_EXTRA + "TITLES_RES_ID", R.array.Audio58473_track_titles);
		intent.putExtra(MANAGER_EXTRA + "DESCRIPTIONS_RES_ID", R.array.Audio58473_track_descriptions);
		intent.putExtra(MANAGER_EXTRA + "TRACK_TYPES_RES_ID", R.array.Audio58473_track_types);
		intent.putExtra(MANAGER_EXTRA + "FILENAME", PLAYLIST_FILE);
		// The manager saves to PLAYLIST_FILE right after expanding, and the result comes back as
		// PLAYLIST_EXPANDED.
		intent.putExtra(MANAGER_EXTRA + "SAVE_AFTER_EXPANDING", true);
		startService(intent);
		// The spinner stays until PLAYLIST_EXPANDED or an ERROR_EXPANDING broadcast hides it.
		showRefreshProgress();
	}

	void savePlaylist() {
		// The shown playlist is handed to the manager statically, then SAVE names the file.
		Audio58473_PlaylistManager.setCurrentPlaylist(playlist);
		startService(new Intent(MANAGER + "action.SAVE", null, this, Audio58473_PlaylistManager.class)
				.putExtra(MANAGER_EXTRA + "FILENAME", PLAYLIST_FILE));
	}

	/** Before the options menu exists, the request waits for onCreateOptionsMenu. */
	void showRefreshProgress() {
		// With the menu item present, the spinner replaces its icon now and no request is left
		// pending.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			startProgressWhenReady = false;
		} else {
			startProgressWhenReady = true;
		}
	}

	void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		// The pending flag is cleared as well, so a menu built later does not show the spinner.
		startProgressWhenReady = false;
	}

	/** Runs the cache-sync task again, dropping one still running. */
	void syncCache() {
		// cancel(true) may interrupt the running task before the new one starts.
		if (cacheUpdateTask != null) {
			cacheUpdateTask.cancel(true);
		}
		cacheUpdateTask = new CacheUpdateTask();
		// The task reaches the activity through this field, which is set before execute.
		cacheUpdateTask.audio = this;
		cacheUpdateTask.execute();
	}

	/** "Listening to" the title, its non-empty artist, album and year in parentheses, and the uri. */
	private String buildTrackLabel(AudioItem item) {
		// Example: title "Song", artist "", album "Album", year "1965" gives "Song (Album, 1965)",
		// plus the uri when the item allows sharing it. An empty title gives the uri alone.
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
		// Example: a prepared service whose now-playing text is the "no track" string, with an
		// item that shares its uri, yields just the uri.
		String shareText = "";
		if (audioService != null && audioService.isPrepared()) {
			String title = audioService.getNowPlayingText();
			if (title.length() > 0 && !title.equals(getString(R.string.no_track))) {
				shareText = getString(R.string.listening_to, title);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.shouldShareUri()) {
				shareText += (shareText.length() > 0 ? " " : "") + item.getUri();
			}
		} else if (playlist != null && playlist.getCurrentItem() != null) {
			shareText = buildTrackLabel(playlist.getCurrentItem());
		}
		return textIntent(shareText);
	}

	/**
	 * Empty text falls back to "listening to" plus the app title for the current theme.
	 */
	private Intent textIntent(String text) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text.length() > 0 ? text
				: getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeStyle)));
		return intent;
	}

	private boolean isPhoneAvailable() {
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// A missing telephony manager counts as a phone being present; only PHONE_TYPE_NONE counts
		// as no phone.
		return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	private String getSoundTypeName(int type) {
		// Any type other than ringtone or notification is named as an alarm sound.
		return getString(type == RingtoneManager.TYPE_RINGTONE ? R.string.ringtone
				: type == RingtoneManager.TYPE_NOTIFICATION ? R.string.notification_sound : R.string.alarm_sound);
	}

	/**
	 * Hands the item to SetRingtoneService unless storage is missing, the item is a stream, or a
	 * ringtone is asked for on a device without a phone; each refusal is a toast.
	 */
	private void setAsRingtone(int position, int type) {
		// The checks run in order, so a missing storage card is reported before a missing playlist
		// or item.
		AudioItem item = playlist != null ? playlist.getItem(position) : null;
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type)),
					Toast.LENGTH_LONG).show();
		} else if (playlist == null) {
			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		} else if (item == null) {
			Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
		} else if (item.getSourceType().isStream()) {
			Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(type)),
					Toast.LENGTH_LONG).show();
		} else if (type == RingtoneManager.TYPE_RINGTONE && !isPhoneAvailable()) {
			Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
		} else {
			Intent intent = new Intent(this, SetRingtoneService.class);
			intent.putExtra(RINGTONE + "AUDIO_ITEM", item);
			// The playlist's folder goes with the item, along with the sound type.
			intent.putExtra(RINGTONE + "AUDIO_FOLDER", playlist.getFolder());
			intent.putExtra(RINGTONE + "RINGTONE_TYPE", type);
			startService(intent);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		// The controls come from a stub; NO_ID lets the inflated layout keep its own view ids,
		// which the findViewById calls below rely on.
		ViewStub viewStub = (ViewStub) findViewById(R.id.music_controls);
		viewStub.setLayoutResource(R.layout.music_controls);
		viewStub.setInflatedId(View.NO_ID);
		viewStub.inflate();
		trackTitleView = (TextView) findViewById(R.id.track_title);
		trackTitleView.setTextColor(ColorParser.parseColor("#bebebe"));
		currentTrackView = (TextView) findViewById(R.id.time_current);
		totalTimeView = (TextView) findViewById(R.id.time_total);
		progressBar = (SeekBar) findViewById(R.id.seekbar);
		playButton = findViewById(R.id.play);
		pauseButton = findViewById(R.id.pause);
		// One listener serves all six controls; onClick dispatches on the view id.
		for (int id : new int[] {R.id.play, R.id.pause, R.id.prev, R.id.next, R.id.indicator_shuffle_box,
				R.id.indicator_repeat_box}) {
			findViewById(id).setOnClickListener(this);
		}

		Analytics.init(this);
		// The theme style is read before the action bar is set up, since configure, applyTheme and
		// later menus use it.
		themeStyle = ActionBarHelper.getThemeStyle(this);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.configure(actionBar, false, homeAsUpHelper.shouldUseHomeAsUp(this, "list"));
			ActionBarHelper.applyTheme(this, actionBar, themeStyle);
		}
		// Long-pressing a row opens the menu built in onCreateContextMenu.
		registerForContextMenu(getListView());
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio58473_background_image);

		// Restores the track-info dialog text, the status line and the refresh-menu flags after a
		// configuration change.
		if (savedInstanceState != null) {
			trackInfoShowing = savedInstanceState.getBoolean("ShowingTrackInfo");
			trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoGenre = savedInstanceState.getString("TrackInfoGenre");
			trackInfoStreamDetails = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			scrollPosition = savedInstanceState.getInt("TrackInfoScrollY", 0);
			String status = savedInstanceState.getString("StatusText");
			if (status != null) {
				setTrackTitle(status);
			}
			startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistIsExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		// Only a fresh start may auto-play; a restore never does.
		playRequested = savedInstanceState == null;
		// The adapter starts with no playlist; showPlaylist hands it one later.
		setListAdapter(new PlaylistAdapter(this, null, R.layout.audio_list_row_audio58473));

		// While the manager loads or expands, the playlist comes with its broadcast.
		if (!Audio58473_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistIsExpandable = Playlist.isExpandable(this, R.array.Audio58473_track_types,
					R.array.Audio58473_track_files);
			if (playlistIsExpandable) {
				// The saved playlist is taken when under a day old, unless track info is on screen.
				needRefreshAction = true;
				// The manager answers with PLAYLIST_LOADED, or with PLAYLIST_NOT_LOADED, which
				// makes the receiver expand instead.
				Intent intent = new Intent(MANAGER + "action.LOAD", null, this, Audio58473_PlaylistManager.class);
				intent.putExtra(MANAGER_EXTRA + "FILENAME", PLAYLIST_FILE);
				intent.putExtra(MANAGER_EXTRA + "MAX_AGE_MILLISECS",
						trackInfoShowing || trackInfoItem != null ? 0L : 86400000L);
				startService(intent);
			} else {
				// A playlist that is not expandable is built synchronously from the track arrays
				// and shown at once.
				playlist = new PlaylistExpander(this)
						.setId("Audio58473/playlist_451496_492409_58473")
						.setTracks(this, R.array.Audio58473_track_files, R.array.Audio58473_track_titles,
								R.array.Audio58473_track_descriptions, R.array.Audio58473_track_types)
						.setExpandPolicy(ExpandPolicy.AUTOMATIC)
						.setPlayOrder(getPlaylistMode())
						.setRepeatMode(getRepeatMode())
						.setActivityClassName(getClass().getName())
						.build();
				showPlaylist();
			}
		} else {
			// A busy manager will deliver the playlist by broadcast; only a fresh start recomputes
			// expandability, since a restore already read it from the bundle.
			if (savedInstanceState == null) {
				playlistIsExpandable = Playlist.isExpandable(this, R.array.Audio58473_track_types,
						R.array.Audio58473_track_files);
				needRefreshAction = playlistIsExpandable;
			}
			if (Audio58473_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}

		// Volume keys on this screen adjust the music stream.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		LifecycleTracker.init();
		ThemeHelper.apply(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		LifecycleTracker.onStart(this);
		ActionBarHelper.refreshTheme(getSupportActionBar(), themeStyle);

		// Binds only when neither bound nor pending; playTrack may already have started a bind.
		if (!audioServiceBound && !bindRequested) {
			bindRequested = true;
			Intent intent = new Intent("com.prilezo.marathi.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.prilezo.marathi.extra.PLAYER_TYPE", 0);
			bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}
		if (!cacheServiceBound) {
			// Binds whenever not yet connected, and marks the bind pending so onStop unbinds it.
			cacheBindRequested = true;
			bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
		}

		// New receivers each start; onStop unregisters these three.
		audioServiceReceiver = new AudioServiceReceiver(this);
		register(audioServiceReceiver, BROADCAST, "STATE_CHANGED", "NOW_PLAYING_TEXT_CHANGED", "POSITION_CHANGED",
				"TRACK_CHANGED", "ERROR");
		audioCacheServiceReceiver = new AudioCacheServiceReceiver(this);
		register(audioCacheServiceReceiver, CACHE_BROADCAST, "DOWNLOADING", "DOWNLOADED", "ALREADY_IN_CACHE",
				"SAVED", "LOADED", "CANCELLED", "ERROR", "STATUS_CHANGE", "DELETED");
		setRingtoneReceiver = new SetRingtoneReceiver();
		register(setRingtoneReceiver, RINGTONE, "RINGTONE_SET", "ERROR");
		// Only the first start registers it; it stays until onDestroy.
		if (playlistManagerReceiver == null) {
			playlistManagerReceiver = new PlaylistManagerReceiver(this);
			register(playlistManagerReceiver, MANAGER + "broadcast.", "PLAYLIST_LOADED", "PLAYLIST_NOT_LOADED",
					"PLAYLIST_SAVED", "PLAYLIST_EXPANDED", "ERROR");
		}

		// Before the service connects, this only disables the seek bar.
		updateViews();
		Analytics.startSession(this, "Audio");
	}

	/** Registers the receiver, not exported, for the actions prefix + name with CATEGORY_DEFAULT. */
	private void register(BroadcastReceiver receiver, String prefix, String... names) {
		// Example: prefix BROADCAST with name "ERROR" yields the action BROADCAST + "ERROR".
		IntentFilter filter = new IntentFilter();
		for (String name : names) {
			filter.addAction(prefix + name);
		}
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		// From Android 13, runtime receivers must state whether they are exported.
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
		// The cache state of every row is rechecked on each resume.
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
		// Saves only an expandable playlist, and not while the manager is saving or expanding, so
		// two writes to the file do not overlap.
		if (playlistIsExpandable && playlist != null && !Audio58473_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		if (cacheUpdateTask != null) {
			cacheUpdateTask.cancel(true);
			cacheUpdateTask = null;
		}
		// A bind that is still pending is unbound too; then both flags are cleared so onStart
		// binds again.
		if (audioServiceBound || bindRequested) {
			unbindService(audioServiceConnection);
			audioServiceBound = false;
			bindRequested = false;
		}
		if (cacheServiceBound || cacheBindRequested) {
			unbindService(cacheServiceConnection);
			cacheServiceBound = false;
			cacheBindRequested = false;
		}
		// These were registered in onStart; the manager receiver stays until onDestroy.
		unregisterReceiver(audioServiceReceiver);
		unregisterReceiver(audioCacheServiceReceiver);
		unregisterReceiver(setRingtoneReceiver);
		hideRefreshProgress();
		blinkTicker.stop();
		// Stops the one-second position updates started by updateViews.
		progressBar.removeCallbacks(progressUpdater);
		LifecycleTracker.onStop(this);
		Analytics.endSession(this);
	}

	@Override
	protected void onDestroy() {
		LifecycleTracker.onDestroy(this);
		super.onDestroy();
		// Null after the first onDestroy, so this unregisters only once.
		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		trackInfoItem = null;
		audioService = null;
		// Drops the background drawable so the image is not held after destroy.
		backgroundImage.setImageDrawable(null);
	}

	@Override
	public void onBackPressed() {
		LifecycleTracker.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistIsExpandable) {
			LifecycleTracker.onRestart();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The parcelable is written only when a fetch is in progress; on restore, a missing key
		// reads back as null.
		if (trackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		outState.putBoolean("ShowingTrackInfo", trackInfoShowing);
		// The scroll offset is read from the live dialog only while it shows; otherwise no offset
		// is saved and the restore falls back to 0.
		if (trackInfoShowing && trackInfoView != null) {
			scrollPosition = trackInfoView.findViewById(R.id.scrollview).getScrollY();
			outState.putInt("TrackInfoScrollY", scrollPosition);
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoGenre", trackInfoGenre);
		outState.putString("TrackInfoShoutcast", trackInfoStreamDetails);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putString("StatusText", statusText);
		outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistIsExpandable);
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
				// A null playlist sends index 0.
				intent.putExtra(EXTRA_TRACK_INDEX, playlist == null ? 0 : playlist.getCurrentTrackIndex());
				intent.putExtra("com.prilezo.marathi.extra.PLAYER_TYPE", 0);
				startService(intent);
				Analytics.trackEvent("Audio", "Play", "Audio58473");
			}
		} else if (id == R.id.pause) {
			if (audioService != null) {
				// Pause is sent even when the service plays another screen's playlist.
				startService(new Intent(audioService.getPauseAction(), null, this, AudioService.class));
			}
		} else if (id == R.id.prev || id == R.id.next) {
			// While the service plays another playlist, prev and next only move this list's mark.
			if (isSeekable()) {
				startService(new Intent(id == R.id.prev ? audioService.getPrevAction() : audioService.getNextAction(),
						null, this, AudioService.class));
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
			// Any mode other than SEQUENTIAL switches back to SEQUENTIAL.
			if (getPlaylistMode() == PlayOrder.SEQUENTIAL) {
				setPlaylistMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
			} else {
				setPlaylistMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
			}
		} else if (id == R.id.indicator_repeat_box) {
			// Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF; default covers ALL_TRACKS.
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
		// Tapping a row plays that track through playTrack, then logs the event.
		playTrack(position);
		Analytics.trackEvent("Audio", "Play", "Audio58473");
		super.onListItemClick(listView, view, position, id);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		// The row index is used as each item's id, so onContextItemSelected can recover the row.
		int position = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;
		AudioItem item = playlist.getItem(position);
		if (item != null) {
			menu.setHeaderTitle(item.getTitle());
			// Groups: 6 track info, 1 ringtone (only with a phone), 2 notification, 3 alarm, 4
			// share.
			menu.add(6, position, 0, R.string.audio_context_menu_track_info);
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
				AudioItem item = playlist != null ? playlist.getItem(position) : null;
				if (item != null) {
					startActivity(textIntent(buildTrackLabel(item)));
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
				return true;
			}
			case 6:
				// onPrepareDialog(3) fetches the info of this item.
				trackInfoItem = playlist != null ? playlist.getItem(position) : null;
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
		// The share provider gets an intent built now, from the current playback or the current
		// item.
		ShareActionProvider shareProvider = (ShareActionProvider) menu.findItem(R.id.share).getActionProvider();
		shareProvider.setShareHistoryFileName("share_history.xml");
		shareProvider.setShareIntent(buildShareIntent());
		ActionBarHelper.inflateCommonMenu(menuInflater, menu);
		// The refresh item is kept only for an expandable playlist; a spinner asked for earlier
		// starts now that the item exists.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (startProgressWhenReady) {
				showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The checked radio items are set from preferences each time the menu is shown.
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
				// Stop is sent to the service whatever playlist it holds.
				startService(new Intent(audioService.getStopAction(), null, this, AudioService.class));
			}
			return true;
		} else if (id == R.id.share) {
			startActivity(buildShareIntent());
			return true;
		} else if (id == R.id.refresh) {
			expandPlaylist();
			Analytics.trackEvent("Audio", "Refresh", "Audio58473");
			Analytics.logEvent("Audio", "Refresh", null);
			return true;
		} else if (id == R.id.shuffle_mode_on || id == R.id.shuffle_mode_off) {
			// Passed on as well, like the full screens do.
			setPlaylistMode(id == R.id.shuffle_mode_on ? PlayOrder.SHUFFLE : PlayOrder.SEQUENTIAL, null);
		} else if ((id == R.id.repeat_mode_off || id == R.id.repeat_mode_single || id == R.id.repeat_mode_all)
				&& playlist != null) {
			setRepeatMode(id == R.id.repeat_mode_single ? RepeatMode.ONE_TRACK
					: id == R.id.repeat_mode_all ? RepeatMode.ALL_TRACKS : RepeatMode.OFF, null);
			return true;
		} else if (id == R.id.goto_current_track) {
			// Scrolls to the service's current index, and only when it plays this playlist and is
			// not idle.
			if (isSeekable() && !audioService.isIdle()) {
				getListView().setSelection(audioService.getPlaylist().getCurrentTrackIndex());
				return true;
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			return true;
		}
		return ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
			case ABOUT_DIALOG_ID:
				return AboutDialog.createAboutDialog(this);
			case TRACK_INFO_DIALOG_ID:
				// The inflated view is kept in trackInfoView for onPrepareDialog, showSection and
				// onSaveInstanceState.
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				return new AlertDialog.Builder(this)
						.setTitle(R.string.track_info_dialog_title)
						.setView(trackInfoView)
						.setPositiveButton(android.R.string.ok, new ClickDismissListener(this))
						.setOnCancelListener(new CancelDismissListener(this))
						.create();
			case GET_TRACK_INFO_DIALOG_ID:
				// Indeterminate while the fetch runs; cancelling it goes to
				// CancelTrackInfoListener.
				ProgressDialog progressDialog = new ProgressDialog(this);
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new CancelTrackInfoListener(this));
				return progressDialog;
			default:
				return super.onCreateDialog(id);
		}
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == ABOUT_DIALOG_ID) {
			AboutDialog.updateAnalyticsNotice(dialog);
		} else if (id == TRACK_INFO_DIALOG_ID && trackInfoShowing) {
			((TextView) trackInfoView.findViewById(R.id.title_text)).setText(trackInfoTitle == null
					|| trackInfoTitle.length() == 0 ? getString(R.string.track_has_no_title) : trackInfoTitle);
			showSection(R.id.artist_heading, R.id.artist_line, R.id.artist_text, trackInfoArtist);
			showSection(R.id.album_heading, R.id.album_line, R.id.album_text, trackInfoAlbum);
			// The year section shows the text held in trackInfoGenre.
			showSection(R.id.year_heading, R.id.year_line, R.id.year_text, trackInfoGenre);
			showSection(R.id.shoutcast_heading, R.id.shoutcast_line, R.id.shoutcast_text, trackInfoStreamDetails);
			showSection(R.id.description_heading, R.id.description_line, R.id.description_text, trackInfoDescription);
			ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
			// The scroll is posted so it runs after the dialog is laid out; the saved offset is
			// restored by the posted task.
			scrollView.post(new ScrollToPositionTask2(this, scrollView));
		} else if (id == GET_TRACK_INFO_DIALOG_ID) {
			// Streams ask the station, assets are read from the assets, other uris over the network.
			AudioItem item = trackInfoItem;
			if (item == null) {
				// Posted rather than run now, so the error runs after onPrepareDialog returns.
				handler.post(new ToastTrackInfoError(this));
				Analytics.logEvent("Audio", "Show Track Info", "Error (AudioItem null)");
			} else if (item.getSourceType().isStream()) {
				RemoteTrackInfoTask task = new RemoteTrackInfoTask(new StreamInfoListener2(this, item));
				trackInfoTask = task;
				task.execute(item.getUri());
			} else if (item.isAsset()) {
				MetadataTask task = new MetadataTask(new TrackInfoCallback(this, item));
				trackInfoTask = task;
				try {
					// Assets are opened under the "Audio58473/" folder, joined to the item's uri.
					task.execute(getAssets().openFd("Audio58473/" + item.getUri()));
				} catch (IOException e) {
					trackInfoTask = null;
					trackInfoItem = null;
					handler.post(new TrackInfoErrorTask2(this, item));
				}
			} else {
				// Any other uri is read by StreamTrackInfoTask, which reports to the same callback
				// as the asset path.
				StreamTrackInfoTask task = new StreamTrackInfoTask(new TrackInfoCallback(this, item));
				trackInfoTask = task;
				task.execute(item.getUri());
			}
		}
	}
	/** A track-info section's heading, rule and text are shown only when the text is not empty. */
	private void showSection(int headingId, int lineId, int textId, String text) {
		// Example: null or "" hides the heading, rule and text; the text is still set, so old
		// content is replaced.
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
		/**
		 * Holds the activity directly for as long as it is registered.
		 */
		final Audio58473 activity;

		AudioServiceReceiver(Audio58473 activity) {
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Every broadcast is ignored while the service holds another playlist or is not bound.
			if (!activity.isSeekable()) {
				return;
			}
			if ((BROADCAST + "STATE_CHANGED").equals(action)) {
				// valueOf throws if the extra is missing or names no PlaybackState.
				switch (PlaybackState.valueOf(intent.getStringExtra("com.prilezo.marathi.extra.STATE"))) {
					case Preparing:
						// Preparing shows the pause button and resets the position to 0 before any
						// duration is known.
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
						activity.updatePlayPauseButtons(true);
						activity.stopBlinking();
						activity.progressBar.setProgress(0);
						setPositionText(activity, "0:00");
						break;
					case Stopped:
						activity.progressBar.setProgress(0);
						setPositionText(activity, "0:00");
						activity.updatePlayPauseButtons(false);
						activity.stopBlinking();
						// Stopped clears the title unless it already reads "no track".
						if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
							activity.setTrackTitle("");
						}
						break;
					case Playing:
						// Playing reloads everything, including duration and the one-second
						// updater.
						activity.updateViews();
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
				// A missing position reads as 0.
				int position = intent.getIntExtra("com.prilezo.marathi.extra.SEEK_POSITION", 0);
				activity.progressBar.setProgress(position);
				setPositionText(activity, formatTime(position));
			} else if ((BROADCAST + "NOW_PLAYING_TEXT_CHANGED").equals(action)) {
				// Empty text reads "No track"; while stopped a real title is blanked.
				String text = intent.getStringExtra("com.prilezo.marathi.extra.NOW_PLAYING_TEXT");
				String noTrack = activity.getString(R.string.no_track);
				// Example: null or "" becomes the "no track" text; a real title arriving while
				// stopped becomes "" unless the line already reads "no track".
				if (text == null || text.length() == 0) {
					text = noTrack;
				} else if (activity.audioService.getState() == PlaybackState.Stopped
						&& activity.statusText != null && !activity.statusText.equals(noTrack)) {
					text = "";
				}
				activity.setTrackTitle(text);
			} else if ((BROADCAST + "ERROR").equals(action)) {
				// An error message replaces the title; a missing one changes nothing.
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
		final Audio58473 activity;

		AudioCacheServiceReceiver(Audio58473 activity) {
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// Every registered cache action, including errors, leads to a full resync.
			activity.syncCache();
		}
	}

	/**
	 * Receives broadcasts from {@link Audio58473_PlaylistManager}: a loaded or expanded playlist
	 * takes the saved order and repeat mode and replaces the shown one (and the service's, when
	 * the service has none or this one); a loaded one is saved back.
	 */
	static class PlaylistManagerReceiver extends BroadcastReceiver {
		final Audio58473 activity;

		PlaylistManagerReceiver(Audio58473 activity) {
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// LOADED and EXPANDED share the path below; only a load is saved back and refreshes
			// the views.
			boolean loaded = (MANAGER + "broadcast.PLAYLIST_LOADED").equals(action);
			if (loaded || (MANAGER + "broadcast.PLAYLIST_EXPANDED").equals(action)) {
				Playlist newPlaylist = Audio58473_PlaylistManager.getCurrentPlaylist();
				if (newPlaylist != null) {
					// The stored preferences win over the modes saved with the playlist.
					newPlaylist.setRepeatMode(activity.getRepeatMode());
					newPlaylist.setPlayOrder(activity.getPlaylistMode());
					activity.playlist = newPlaylist;
					// The service is updated before showPlaylist, so showPlaylist's seekable check
					// sees the service holding the new list and does not restart it.
					activity.updateServicePlaylist(newPlaylist);
					activity.showPlaylist();
					updatePlaybackControls(activity);
					if (loaded) {
						activity.savePlaylist();
					}
					if (loaded) {
						activity.updateViews();
						// A loaded list rebuilds the views; if the service is paused on it, the
						// blink starts again.
						if (activity.isSeekable() && activity.audioService.isPaused()) {
							activity.blinkTicker.start();
						}
					}
				}
				// The spinner ends on PLAYLIST_EXPANDED even when the manager returned no
				// playlist.
				if (!loaded) {
					activity.hideRefreshProgress();
				}
			} else if ((MANAGER + "broadcast.PLAYLIST_NOT_LOADED").equals(action)) {
				// No saved playlist (or one too old) makes the manager fetch and expand it
				// instead.
				activity.expandPlaylist();
			} else if ((MANAGER + "broadcast.ERROR").equals(action)) {
				// Only an expanding error stops the spinner; other error statuses leave it as is.
				if (PlaylistStatus.ERROR_EXPANDING.name().equals(intent.getStringExtra(MANAGER_EXTRA + "STATUS"))) {
					activity.hideRefreshProgress();
				}
			}
			// PLAYLIST_SAVED: nothing to do.
		}
	}

	/**
	 * Receives the results of {@link SetRingtoneService}; neither needs handling.
	 */
	static class SetRingtoneReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
		}
	}
}
