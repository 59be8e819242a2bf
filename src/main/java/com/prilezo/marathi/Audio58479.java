/*
 * Shows one bundled playlist as a list with play, pause, previous, next, shuffle and repeat
 * controls, and drives an AudioService and an AudioCacheService that are bound in onStart and
 * unbound in onStop. When the track types allow expansion, the playlist comes from
 * Audio58479_PlaylistManager: LOAD, EXPAND and SAVE intents go out, and PlaylistManagerReceiver
 * hands the result to adoptManagerPlaylist through the manager's static current-playlist holder.
 * Otherwise onCreate builds the playlist directly from four resource arrays. Playback commands go
 * to the audio service as intents, and its state broadcasts update the seek bar, buttons and
 * title. Shuffle and repeat modes live in one shared-preferences file. The track info flow runs in
 * order: the context menu sets trackInfoItem, the progress dialog starts a task, and the results
 * fill the info dialog.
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
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;

import java.io.File;
import java.io.IOException;

/**
 * List screen for one bundled playlist, written after Audio58478. It binds the audio service and
 * the cache service from onStart to onStop, mirrors the playback state in the seek bar, the
 * play/pause buttons and the rows, and keeps the cache entries in line through CacheSyncTask2.
 */
public class Audio58479 extends SherlockListActivity implements View.OnClickListener {

	// Dialog ids.
	private static final int ABOUT_DIALOG = 0;
	/**
	 * Dialog ids passed to showDialog; onCreateDialog builds each dialog and onPrepareDialog fills
	 * it or starts its work.
	 */
	private static final int TRACK_INFO_DIALOG = 2;
	private static final int TRACK_INFO_PROGRESS_DIALOG = 3;

	// Context menu group ids.
	private static final int SET_AS_RINGTONE_ID = 1;
	/**
	 * Context menu group ids: onCreateContextMenu adds each entry with one of these as its group
	 * and the row position as its item id, and onContextItemSelected switches on the group.
	 */
	private static final int SET_AS_NOTIFICATION_SOUND_ID = 2;
	private static final int SET_AS_ALARM_SOUND_ID = 3;
	private static final int SHARE_ID = 4;
	private static final int TRACK_INFO_ID = 6;

	private static final String ANALYTICS_CATEGORY = "Audio";
	/**
	 * MANAGER is the prefix of the manager's action names (".action.LOAD", ".action.EXPAND",
	 * ".action.SAVE") and broadcast names; EXTRA is the prefix of every extra key sent to or read
	 * from the manager, and the two prefixes differ.
	 */
	private static final String MANAGER = "com.prilezo.marathi.Audio58479.PlaylistManager";
	private static final String EXTRA = "com.prilezo.marathi.PlaylistManager.extra.";

	/**
	 * Shared by every instance of the activity; onCreate asks it whether the action bar shows
	 * home-as-up.
	 */
	private static HomeAsUpHelper homeAsUpHelper = new HomeAsUpHelper();

	/**
	 * Stays -1 until onCreate reads the theme style; later used for the share fallback title and
	 * for refreshing the action bar theme in onStart.
	 */
	private int themeId = -1;
	/**
	 * Created with the activity on its thread; onPrepareDialog posts the track info failure toasts
	 * through it.
	 */
	private final Handler handler = new Handler();

	AudioService audioService;
	boolean serviceBound;
	/**
	 * Set just before bindService so that a second onStart before the connection arrives binds no
	 * second time; onStop unbinds only when it is set and then clears it and serviceBound.
	 */
	private boolean bindRequested;
	AudioCacheService audioCacheService;
	/** Here the cache service's flag. */
	boolean serviceConnected;
	/**
	 * Same guard as bindRequested, for the cache service binding.
	 */
	private boolean cacheBindRequested;

	/**
	 * Null until onCreate builds it or the manager's playlist is adopted; most methods check it
	 * for null first.
	 */
	Playlist playlist;
	/** True only on a start without saved state: the first bind may then play the first track. */
	boolean needsPlaybackSync;
	/**
	 * Computed once in onCreate from the type and file arrays; it picks loading through the
	 * manager over a direct build, and it gates saving in onStop and the LifecycleTracker restart
	 * call.
	 */
	private boolean playlistExpandable;
	/**
	 * Whether the options menu keeps its refresh item; equal to playlistExpandable.
	 */
	private boolean needRefreshAction;
	/**
	 * A spinner request still waiting for the menu: showRefreshIndicator sets it when
	 * refreshMenuItem is null, and onCreateOptionsMenu honours it; saved as
	 * StartProgressWhenActionReady.
	 */
	private boolean refreshInProgress;
	private MenuItem refreshMenuItem;

	/**
	 * Looked up lazily by setCurrentTime; the state receiver makes it visible again after a blink.
	 */
	TextView currentTimeView;
	private TextView trackTitleView;
	/**
	 * The last title given to setTrackTitle, even when the view was missing; saved across
	 * recreation and compared against the no_track text.
	 */
	private String statusText;
	SeekBar seekBar;
	/** Blink phase of the current time while paused. */
	boolean blinkVisible;

	/**
	 * Inflated each time onCreateDialog builds the info dialog; null before that, so
	 * onPrepareDialog and onSaveInstanceState check it.
	 */
	private View trackInfoView;
	/**
	 * The item whose info is requested, set from the context menu; saved as GettingTrackInfo, and
	 * a non-null value on recreation makes onCreate ask for a fresh playlist load.
	 */
	AudioItem trackInfoItem;
	TrackInfoTask trackInfoTask;
	/**
	 * Whether the info dialog's fields should be filled; saved and restored with the instance
	 * state.
	 */
	boolean showingTrackInfo;
	/**
	 * Captured from the dialog's scroll view only while the dialog is open, and restored from the
	 * saved state in onCreate.
	 */
	int trackInfoScrollY;
	/**
	 * The info texts shown by onPrepareDialog and saved across recreation; an empty or null value
	 * hides its section, and the genre fills the description section.
	 */
	String trackInfoTitle;
	String trackInfoArtist;
	String trackInfoAlbum;
	String trackInfoGenre;
	String trackInfoYear;
	String trackInfoShoutcast;

	/**
	 * At most one sync task is referenced: syncCache, clearCacheState and onStop cancel the old
	 * one before dropping it.
	 */
	private CacheSyncTask2 cacheSyncTask;
	/**
	 * Each receiver field is null exactly while its receiver is not registered by this activity.
	 */
	private AudioServiceReceiver audioServiceReceiver;
	private AudioCacheServiceReceiver audioCacheServiceReceiver;
	private PlaylistManagerReceiver playlistManagerReceiver;
	private SetRingtoneReceiver setRingtoneReceiver;

	/**
	 * One connection object each, because unbindService must get the same object that bindService
	 * got.
	 */
	private final ServiceConnection playbackConnection = new PlaybackServiceConnection(this);
	private final ServiceConnection cacheConnection = new CacheServiceConnection3(this);
	/**
	 * Started when playback pauses and stopped on any other state and in onStop.
	 */
	final ProgressTicker blinkTicker = new ProgressTicker(new BlinkRunnable2(this));
	/** Reposted every second from updateSeekBar while the service plays this playlist. */
	Runnable positionUpdater = new ProgressUpdateRunnable(this);

	static String formatTime(final int milliseconds) {
		return TimeFormatter.format(milliseconds);
	}

	/**
	 * Static and given the activity so that code outside the instance can set the time; the view
	 * is looked up on first use, and nothing happens if the layout lacks it.
	 */
	static void setCurrentTime(final Audio58479 audio, final String currentTime) {
		if (audio.currentTimeView == null) {
			audio.currentTimeView = (TextView) audio.findViewById(R.id.time_current);
		}
		if (audio.currentTimeView != null) {
			audio.currentTimeView.setText(currentTime);
		}
	}

	/** A leftover debug flag: the helpers ignore the result. */
	static boolean logPositionChange() {
		return false;
	}

	/** The value the playback connection hands to AudioService.setAutoPlay. */
	static boolean logCacheChange() {
		return false;
	}

	/**
	 * Clears the requested item and returns the new value, null.
	 */
	static AudioItem resetTrackInfo(final Audio58479 audio) {
		audio.trackInfoItem = null;
		return null;
	}

	/** The next info dialog opens at the top. */
	static int resetInfoScrollY(final Audio58479 audio) {
		audio.trackInfoScrollY = 0;
		return 0;
	}

	/**
	 * Drops the reference to the info task without cancelling it.
	 */
	static TrackInfoTask clearTrackInfoTask(final Audio58479 audio) {
		audio.trackInfoTask = null;
		return null;
	}

	/** Called when the service is found paused: only starts the blink, playback stays paused. */
	static void startBlinking(final Audio58479 audio) {
		audio.blinkTicker.start();
	}

	static void playFirstTrack(final Audio58479 audio) {
		audio.playTrack(0);
	}

	/**
	 * Clears the flag and returns its new value, false.
	 */
	static boolean clearNeedsPlaybackSync(final Audio58479 audio) {
		audio.needsPlaybackSync = false;
		return false;
	}

	/**
	 * Both modes are read back from preferences, so the icons show what was last saved rather than
	 * the playlist's own modes.
	 */
	static void refreshPlaybackControls(final Audio58479 audio) {
		audio.updateShuffleIndicator(audio.getPlayOrder());
		audio.updateRepeatIndicator(audio.getRepeatMode());
	}

	/** The cache service is gone: a running sync against it stops. */
	static void clearCacheState(final Audio58479 audio) {
		if (audio.cacheSyncTask != null) {
			audio.cacheSyncTask.cancel(true);
			audio.cacheSyncTask = null;
		}
	}

	/** Whether the audio cache holds a local copy of the track with this key. */
	static boolean isCached(final Audio58479 audio, final String key) {
		// False without a cache service or with a null or empty key; otherwise the cache service
		// maps the key to a path, and the file system decides.
		return audio.audioCacheService != null && key != null && key.length() > 0
				&& new File(audio.audioCacheService.getItemPath(key)).exists();
	}

	/** True while the service holds this screen's playlist. */
	final boolean isPlayingPlaylist() {
		// False while the service is unbound or no playlist exists; the comparison is made by
		// Playlist.isSamePlaylist against the service's current playlist.
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/** Starts a new pass of the cache-sync task, cancelling the one still running. */
	final void syncCache() {
		// cancel(true) is asked of the running task before it is replaced, so only the newest pass
		// keeps working.
		if (cacheSyncTask != null) {
			cacheSyncTask.cancel(true);
		}
		// The task gets this activity before execute, so it has its target when it starts.
		cacheSyncTask = new CacheSyncTask2();
		cacheSyncTask.audio = this;
		cacheSyncTask.execute();
	}

	final void refreshListAdapter() {
		// The adapter is created on the first call and reused afterwards, with only its playlist
		// swapped.
		if (getListAdapter() == null) {
			setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio58479));
		} else {
			((PlaylistAdapter) getListAdapter()).setPlaylist(playlist);
		}
	}

	/**
	 * Takes the playlist the manager loaded or expanded, with the saved order and repeat mode. A
	 * service that holds no playlist or this one gets the new object.
	 */
	final void adoptManagerPlaylist() {
		// The manager shares the playlist through a static holder; null leaves this screen
		// untouched.
		Playlist newPlaylist = Audio58479_PlaylistManager.getCurrentPlaylist();
		if (newPlaylist != null) {
			// Decided before the playlist field is replaced: the service takes the new object when
			// it holds no playlist or one that Playlist.isSamePlaylist matches to the new one.
			boolean servicePlaylist = audioService != null
					&& (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(newPlaylist));
			playlist = newPlaylist;
			// The saved preferences override whatever modes the loaded playlist carried.
			playlist.setRepeatMode(getRepeatMode());
			playlist.setPlayOrder(getPlayOrder());
			refreshListAdapter();
			refreshPlaybackControls(this);
			if (servicePlaylist) {
				// The service's current track stays current, so reset() goes on playing it.
				AudioItem current = audioService.getCurrentItem();
				// For example, if the service plays uri X and the new list holds X at index 6,
				// track 6 becomes current; with no current item or an unknown uri the index is -1
				// and the playlist keeps its own current track.
				int index = current == null ? -1 : playlist.indexOfUri(current.getUri());
				if (playlist.isValidIndex(index)) {
					playlist.setCurrentTrack(index);
				}
				audioService.setPlaylist(playlist);
				audioService.reset();
			}
			if (needsPlaybackSync && audioService != null) {
				// Track 0 plays when the service is idle, or when auto-play is on and the service
				// holds a different playlist.
				if (audioService.isIdle() || audioService.isAutoPlayEnabled() && !isPlayingPlaylist()) {
					playFirstTrack(this);
				}
				// Cleared whether or not a track was started, so only the first adoption after a
				// start without saved state can start playback.
				clearNeedsPlaybackSync(this);
			}
			// Run even without a service, in which case the seek bar is just disabled.
			updateSeekBar();
		}
	}

	final void updateShuffleIndicator(final PlayOrder playOrder) {
		ImageView shuffleIndicator = (ImageView) findViewById(R.id.indicator_shuffle);
		if (shuffleIndicator != null) {
			// Only SHUFFLE shows the on icon; any other order shows the off icon.
			shuffleIndicator.setImageResource(playOrder == PlayOrder.SHUFFLE ? R.drawable.ic_indicator_shuffle_on
					: R.drawable.ic_indicator_shuffle_off);
		}
	}

	final void updateRepeatIndicator(final RepeatMode repeatMode) {
		ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
		if (repeatIndicator != null) {
			switch (repeatMode) {
			case ONE_TRACK:
				repeatIndicator.setImageResource(R.drawable.ic_indicator_repeat_one);
				break;
			case ALL_TRACKS:
				repeatIndicator.setImageResource(R.drawable.ic_indicator_repeat_all);
				break;
			// OFF and any other mode show the off icon.
			default:
				repeatIndicator.setImageResource(R.drawable.ic_indicator_repeat_off);
				break;
			}
		}
	}

	/**
	 * Applies the order to the view playlist and the service's, updates the icon and saves the
	 * mode under PLAYLIST_MODE. The service's copy is reshuffled only when its order differs.
	 */
	private void setPlayOrder(final PlayOrder mode, final String statusMessage) {
		if (playlist != null) {
			playlist.setPlayOrder(mode);
			if (mode == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}
		Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
		if (servicePlaylist != null) {
			servicePlaylist.setPlayOrder(mode);
			if (mode == PlayOrder.SHUFFLE && (playlist == null || !servicePlaylist.isSameOrder(playlist))) {
				servicePlaylist.shuffle();
			}
		}
		updateShuffleIndicator(mode);
		// Both mode setters and getters use this one preferences file; commit writes synchronously
		// before returning.
		getSharedPreferences("com.prilezo.marathi.AudioActivity", MODE_PRIVATE).edit()
				.putString("PLAYLIST_MODE", mode.name()).commit();
		if (statusMessage != null) {
			toast(statusMessage);
		}
	}

	/**
	 * Sets the mode on the service and on the view playlist separately, then redraws the icon and
	 * saves the mode under REPEAT_MODE.
	 */
	private void setRepeatMode(final RepeatMode mode, final String statusMessage) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		updateRepeatIndicator(mode);
		getSharedPreferences("com.prilezo.marathi.AudioActivity", MODE_PRIVATE).edit()
				.putString("REPEAT_MODE", mode.name()).commit();
		if (statusMessage != null) {
			toast(statusMessage);
		}
	}

	final RepeatMode getRepeatMode() {
		// OFF when nothing is saved; a stored name must match a RepeatMode constant, since valueOf
		// throws IllegalArgumentException otherwise.
		return RepeatMode.valueOf(getSharedPreferences("com.prilezo.marathi.AudioActivity", MODE_PRIVATE)
				.getString("REPEAT_MODE", RepeatMode.OFF.name()));
	}

	final PlayOrder getPlayOrder() {
		// SEQUENTIAL when nothing is saved; as with the repeat mode, the stored name must match a
		// constant.
		return PlayOrder.valueOf(getSharedPreferences("com.prilezo.marathi.AudioActivity", MODE_PRIVATE)
				.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
	}

	/** Pause is shown only while the service plays this playlist, play otherwise. */
	final void updatePlayPauseButtons(final boolean isPlaying) {
		// For example, when the service plays another playlist, isPlaying is true but play stays
		// visible and pause hidden.
		boolean playing = isPlaying && isPlayingPlaylist();
		findViewById(R.id.play).setVisibility(playing ? View.GONE : View.VISIBLE);
		findViewById(R.id.pause).setVisibility(playing ? View.VISIBLE : View.GONE);
	}

	/** Hands the playlist to the service and starts it playing the track at this index. */
	final void playTrack(final int trackPosition) {
		if (playlist != null) {
			// The playlist's current track is set before the index is validated for playback.
			playlist.setCurrentTrack(trackPosition);
		}
		// An index outside the playlist gives no item, and then nothing is sent to the service.
		AudioItem item = playlist != null && playlist.isValidIndex(trackPosition) ? playlist.getItem(trackPosition) : null;
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.reset();
			// Auto-play is turned off before the play intent, so only the explicit index plays.
			audioService.setAutoPlay(false);
			// The action name and class both come from the service, and the track index travels as
			// an extra.
			Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			playIntent.putExtra("com.prilezo.marathi.extra.TRACK_INDEX", trackPosition);
			startService(playIntent);
			// Reloaded when the service reports the track it prepares.
			trackTitleView = null;
			updateSeekBar();
		}
	}

	final void setTrackTitle(final String title) {
		// Kept even when the view is missing, so onSaveInstanceState still saves the latest title.
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	/**
	 * Looks the seek bar up again (onStop clears it). It is enabled only while the service plays
	 * this playlist; the position updater is posted while it plays.
	 */
	final void updateSeekBar() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (isPlayingPlaylist()) {
				seekBar.setEnabled(true);
				// Before the service is prepared only the progress is zeroed; the time texts keep
				// their old values.
				if (audioService.isPrepared()) {
					int trackLength = audioService.getDuration();
					int seekPosition = audioService.getPosition();
					seekBar.setMax(trackLength);
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					// A position of -1 shows as progress 0 and the text "0:00"; a duration of -1
					// likewise shows "0:00" as the total.
					seekBar.setProgress(Math.max(seekPosition, 0));
					setCurrentTime(this, seekPosition != -1 ? formatTime(seekPosition) : "0:00");
					((TextView) findViewById(R.id.time_total)).setText(trackLength != -1 ? formatTime(trackLength) : "0:00");
					// Removed before reposting, so at most one position update is pending.
					seekBar.removeCallbacks(positionUpdater);
					if (audioService.isPlaying()) {
						seekBar.postDelayed(positionUpdater, 1000);
					}
				} else {
					seekBar.setProgress(0);
				}
				// A fresh listener is set on each call while this playlist plays.
				seekBar.setOnSeekBarChangeListener(new AudioSeekBarListener(this));
				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}
	}

	/** Asks the manager to rebuild the playlist from the arrays, fetching its feeds. */
	final void expandPlaylist() {
		// The holder gets a playlist with id, policy, modes and activity name but no tracks, set
		// before the service is started; the intent carries only the resource ids of the four
		// arrays, not their contents.
		Audio58479_PlaylistManager.setCurrentPlaylist(new PlaylistExpander(this)
				.setId("Audio58479/playlist_451496_492409_58479").setExpandPolicy(ExpandPolicy.AUTOMATIC)
				.setPlayOrder(getPlayOrder()).setRepeatMode(getRepeatMode())
				.setActivityClassName(getClass().getName()).build());
		Intent intent = new Intent(MANAGER + ".action.EXPAND", null, this, Audio58479_PlaylistManager.class);
		intent.putExtra(EXTRA + "FILES_RES_ID", R.array.Audio58479_track_files);
		intent.putExtra(EXTRA + "TITLES_RES_ID", R.array.Audio58479_track_titles);
		intent.putExtra(EXTRA + "DESCRIPTIONS_RES_ID", R.array.Audio58479_track_descriptions);
		intent.putExtra(EXTRA + "TRACK_TYPES_RES_ID", R.array.Audio58479_track_types);
		intent.putExtra(EXTRA + "FILENAME", "Audio58479_playlist.json");
		// The manager is asked to save the expanded playlist to the same file that LOAD and SAVE
		// use.
		intent.putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true);
		startService(intent);
		// Shown here and hidden when PlaylistManagerReceiver gets PLAYLIST_EXPANDED or an
		// expansion ERROR.
		showRefreshIndicator();
	}

	final void savePlaylist() {
		// The playlist itself goes through the holder, and the intent names only the file.
		Intent intent = new Intent(MANAGER + ".action.SAVE", null, this, Audio58479_PlaylistManager.class);
		intent.putExtra(EXTRA + "FILENAME", "Audio58479_playlist.json");
		Audio58479_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	/** Without a menu yet, the spinner waits for onCreateOptionsMenu. */
	private void showRefreshIndicator() {
		// With a menu item the spinner shows at once and the pending flag is cleared; without one
		// the flag stays set for onCreateOptionsMenu.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshInProgress = false;
		} else {
			refreshInProgress = true;
		}
	}

	final void hideRefreshIndicator() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		refreshInProgress = false;
	}

	/** Whether the device has phone hardware, so that ringtones make sense. */
	private boolean supportsRingtones() {
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// A null telephony manager counts as ringtone support; only PHONE_TYPE_NONE denies it.
		return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * The service's now-playing text when it has a track, else the label of the playlist's
	 * current item, else the app title.
	 */
	private Intent buildShareIntent() {
		// An empty result falls back in newShareIntent to the app title.
		String trackTitle = "";
		if (audioService != null && audioService.isPrepared()) {
			String currentTrack = audioService.getNowPlayingText();
			// The now-playing text counts only when non-empty and different from the no_track
			// string.
			if (currentTrack != null && currentTrack.length() > 0 && !currentTrack.equals(getString(R.string.no_track))) {
				trackTitle = getString(R.string.listening_to, currentTrack);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.shouldShareUri()) {
				// The uri is appended with a space, or stands alone when no title text was built.
				trackTitle = (trackTitle.length() > 0 ? trackTitle + " " : "") + item.getUri();
			}
		} else if (playlist != null && playlist.getCurrentTrackIndex() != -1) {
			trackTitle = buildNowPlayingText(playlist.getCurrentItem());
		}
		return newShareIntent(trackTitle);
	}

	private Intent newShareIntent(final String text) {
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT,
				text.length() > 0 ? text : getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeId)));
		return shareIntent;
	}

	/** "title (artist, album, year)" leaving out empty parts, plus the uri where it is shared. */
	private String buildNowPlayingText(final AudioItem item) {
		String trackTitle = item.getTitle();
		String parts = "";
		// For example, title "Song", artist "A", album "" and year "1999" give "Song (A, 1999)".
		for (String part : new String[] {item.getArtist(), item.getAlbum(), item.getYear()}) {
			if (part.length() > 0) {
				parts = parts.length() > 0 ? parts + ", " + part : part;
			}
		}
		if (parts.length() > 0) {
			trackTitle = trackTitle + " (" + parts + ")";
		}
		if (item.shouldShareUri()) {
			trackTitle = trackTitle + " " + item.getUri();
		}
		return getString(R.string.listening_to, trackTitle);
	}

	private String getRingtoneTypeName(final int type) {
		switch (type) {
		case RingtoneManager.TYPE_RINGTONE:
			return getString(R.string.ringtone);
		case RingtoneManager.TYPE_NOTIFICATION:
			return getString(R.string.notification_sound);
		default:
			// TYPE_ALARM and any other value get the alarm label.
			return getString(R.string.alarm_sound);
		}
	}

	/** Asks the ringtone service to set the track as ringtone, notification or alarm sound. */
	private void setAsRingtone(final int playlistIndex, final int ringtoneType) {
		// The checks run in order and only the first failing one shows a toast: storage, playlist,
		// index, stream, phone.
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			toast(getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)));
		} else if (playlist == null) {
			toast(getString(R.string.error_no_playlist));
		} else if (!playlist.isValidIndex(playlistIndex) || playlist.getItem(playlistIndex) == null) {
			toast(getString(R.string.error_could_not_get_selected_item));
		} else if (playlist.getItem(playlistIndex).getSourceType().isStream()) {
			toast(getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)));
		} else if (!supportsRingtones() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
			toast(getString(R.string.unable_to_set_ringtone_on_wifi));
		} else {
			Intent intent = new Intent(this, SetRingtoneService.class);
			// The item travels as a parcelable extra together with the playlist folder and the
			// ringtone type.
			intent.putExtra("com.prilezo.marathi.SetRingtoneService.AUDIO_ITEM", playlist.getItem(playlistIndex));
			intent.putExtra("com.prilezo.marathi.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
			intent.putExtra("com.prilezo.marathi.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
			startService(intent);
		}
	}

	private void toast(final String message) {
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	}

	@Override
	public void onBackPressed() {
		LifecycleTracker.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(final View view) {
		int id = view.getId();
		if (id == R.id.play) {
			// Without a bound service the play button does nothing.
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.reset();
				Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				playIntent.putExtra("com.prilezo.marathi.extra.TRACK_INDEX",
						playlist != null ? playlist.getCurrentTrackIndex() : 0);
				playIntent.putExtra("com.prilezo.marathi.extra.PLAYER_TYPE", 0);
				startService(playIntent);
				Analytics.trackEvent(ANALYTICS_CATEGORY, "Play", "Audio58479");
			}
		} else if (id == R.id.pause) {
			if (audioService != null) {
				startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
			}
		} else if (id == R.id.prev || id == R.id.next) {
			// Previous and next go to the service only while it holds this playlist.
			if (isPlayingPlaylist()) {
				startService(new Intent(id == R.id.prev ? audioService.getPrevAction() : audioService.getNextAction(),
						null, this, audioService.getClass()));
			} else if (playlist != null) {
				// Not playing: only the current row moves.
				if (id == R.id.prev) {
					playlist.movePrevious();
				} else {
					playlist.moveNext(TrackAdvanceReason.MANUAL);
				}
				((BaseAdapter) getListAdapter()).notifyDataSetChanged();
			} else {
				toast(getString(R.string.error_no_playlist));
			}
		} else if (id == R.id.indicator_shuffle_box) {
			// The toggle reads the saved order rather than the playlist's.
			if (getPlayOrder() == PlayOrder.SEQUENTIAL) {
				setPlayOrder(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
			} else {
				setPlayOrder(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
			}
		} else if (id == R.id.indicator_repeat_box) {
			// OFF, then ONE_TRACK, then ALL_TRACKS, then OFF again.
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

	/** The item id is the row position, the group id the job. */
	@Override
	public boolean onContextItemSelected(final android.view.MenuItem menuItem) {
		int trackPosition = menuItem.getItemId();
		switch (menuItem.getGroupId()) {
		case SET_AS_RINGTONE_ID:
			setAsRingtone(trackPosition, RingtoneManager.TYPE_RINGTONE);
			return true;
		case SET_AS_NOTIFICATION_SOUND_ID:
			setAsRingtone(trackPosition, RingtoneManager.TYPE_NOTIFICATION);
			return true;
		case SET_AS_ALARM_SOUND_ID:
			setAsRingtone(trackPosition, RingtoneManager.TYPE_ALARM);
			return true;
		case SHARE_ID:
			if (playlist == null) {
				toast(getString(R.string.error_no_playlist));
			} else if (!playlist.isValidIndex(trackPosition) || playlist.getItem(trackPosition) == null) {
				toast(getString(R.string.error_could_not_get_selected_item));
			} else {
				// The share text is built from the long-pressed row, not from the playing track.
				startActivity(newShareIntent(buildNowPlayingText(playlist.getItem(trackPosition))));
			}
			return true;
		case TRACK_INFO_ID:
			if (playlist != null && playlist.isValidIndex(trackPosition)) {
				trackInfoItem = playlist.getItem(trackPosition);
				// Shows the progress dialog; onPrepareDialog then starts the info task for this
				// item.
				showDialog(TRACK_INFO_PROGRESS_DIALOG);
			}
			return true;
		default:
			return super.onContextItemSelected(menuItem);
		}
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		// The music controls are inflated from a stub into the list layout.
		ViewStub musicStub = (ViewStub) findViewById(R.id.music_controls);
		musicStub.setLayoutResource(R.layout.music_controls);
		// NO_ID keeps the ids inside music_controls.
		musicStub.setInflatedId(View.NO_ID);
		((TextView) musicStub.inflate().findViewById(R.id.track_title)).setTextColor(ColorParser.parseColor("#bebebe"));
		for (int id : new int[] {R.id.play, R.id.pause, R.id.prev, R.id.next, R.id.indicator_shuffle_box,
				R.id.indicator_repeat_box}) {
			// All six ids must exist in the inflated layout, since findViewById's result is used
			// unchecked.
			findViewById(id).setOnClickListener(this);
		}
		Analytics.init(this);
		themeId = ActionBarHelper.getThemeStyle(this);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.configure(actionBar, false, homeAsUpHelper.shouldUseHomeAsUp(this, "list"));
			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}
		registerForContextMenu(getListView());
		ImageLoader.loadImage((ImageView) findViewById(R.id.background_image), getResources(),
				R.drawable.audio58479_background_image);
		if (savedInstanceState != null) {
			// The restored fields let the info dialog and the title come back after recreation.
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoGenre = savedInstanceState.getString("TrackInfoGenre");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}
		}
		// A start without saved state is the only case in which adoptManagerPlaylist may start
		// track 0.
		needsPlaybackSync = savedInstanceState == null;
		playlistExpandable = Playlist.isExpandable(this, R.array.Audio58479_track_types,
				R.array.Audio58479_track_files);
		needRefreshAction = playlistExpandable;
		if (Audio58479_PlaylistManager.isLoadingOrExpanding(this)) {
			// The manager is still working on this playlist; its broadcast brings the list.
			if (Audio58479_PlaylistManager.isExpanding(this)) {
				// A running load shows no spinner; only an expansion does.
				showRefreshIndicator();
			}
		} else if (playlistExpandable) {
			// A saved file up to a day old is taken; none while track info is shown or fetched.
			Intent intent = new Intent(MANAGER + ".action.LOAD", null, this, Audio58479_PlaylistManager.class);
			intent.putExtra(EXTRA + "FILENAME", "Audio58479_playlist.json");
			// A day is 24 * 60 * 60 * 1000 = 86,400,000 ms; a max age of 0 asks for no saved file
			// to be taken.
			intent.putExtra(EXTRA + "MAX_AGE_MILLISECS",
					showingTrackInfo || trackInfoItem != null ? 0L : 24 * 60 * 60 * 1000L);
			startService(intent);
		} else {
			// Not expandable: the playlist is built synchronously from the four arrays, and the
			// manager is not involved.
			playlist = new PlaylistExpander(this).setId("Audio58479/playlist_451496_492409_58479")
					.setTracks(this, R.array.Audio58479_track_files, R.array.Audio58479_track_titles,
							R.array.Audio58479_track_descriptions, R.array.Audio58479_track_types)
					.setExpandPolicy(ExpandPolicy.AUTOMATIC).setPlayOrder(getPlayOrder())
					.setRepeatMode(getRepeatMode()).setActivityClassName(getClass().getName()).build();
			refreshListAdapter();
		}
		// The volume keys change the music stream on this screen.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		LifecycleTracker.init();
		ThemeHelper.apply(this);
	}

	@Override
	public void onCreateContextMenu(final ContextMenu menu, final View view,
			final ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		// The menu info is taken to be the list view's adapter context info, whose position is the
		// row.
		int trackPosition = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;
		if (playlist != null && playlist.isValidIndex(trackPosition)) {
			menu.setHeaderTitle(playlist.getItem(trackPosition).getTitle());
			menu.add(TRACK_INFO_ID, trackPosition, 0, R.string.audio_context_menu_track_info);
			// Notification and alarm sounds need no phone hardware.
			if (supportsRingtones()) {
				menu.add(SET_AS_RINGTONE_ID, trackPosition, 0, R.string.audio_context_menu_ringtone);
			}
			menu.add(SET_AS_NOTIFICATION_SOUND_ID, trackPosition, 0, R.string.audio_context_menu_notification_sound);
			menu.add(SET_AS_ALARM_SOUND_ID, trackPosition, 0, R.string.audio_context_menu_alarm_sound);
			menu.add(SHARE_ID, trackPosition, 0, R.string.audio_context_menu_share);
		}
	}

	@Override
	protected Dialog onCreateDialog(final int id) {
		switch (id) {
		case ABOUT_DIALOG:
			return AboutDialog.createAboutDialog(this);
		case TRACK_INFO_DIALOG:
			// Inflated and kept in a field so onPrepareDialog can fill it each time the dialog is
			// shown.
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			return new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new ClearFlagOnClickListener(this))
					.setOnCancelListener(new CancelDialogListener2(this)).create();
		case TRACK_INFO_PROGRESS_DIALOG:
			ProgressDialog dialog = new ProgressDialog(this);
			dialog.setMessage(getString(R.string.getting_track_info));
			dialog.setIndeterminate(true);
			// Cancelling the progress dialog goes to this listener, which receives the activity.
			dialog.setOnCancelListener(new CancelTaskOnDismissListener2(this));
			return dialog;
		default:
			return super.onCreateDialog(id);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		getSupportMenuInflater().inflate(R.menu.audio_list_options_menu, menu);
		// The share intent is set once when the menu is created, from the playback state at that
		// moment.
		ShareActionProvider shareProvider = (ShareActionProvider) menu.findItem(R.id.share).getActionProvider();
		shareProvider.setShareHistoryFileName("share_history.xml");
		shareProvider.setShareIntent(buildShareIntent());
		ActionBarHelper.inflateCommonMenu(getSupportMenuInflater(), menu);
		if (needRefreshAction) {
			// The refresh item is kept, and a spinner request made before the menu existed is
			// carried out now.
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (refreshInProgress) {
				showRefreshIndicator();
			}
		} else {
			refreshMenuItem = null;
			// Without a refresh action the item is removed and no spinner can show.
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		LifecycleTracker.onDestroy(this);
		super.onDestroy();
		// The manager's receiver outlives onStop, so a result arriving while stopped still reaches
		// the activity; since its field stays set, onStart registers it no second time.
		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		if (trackInfoTask != null) {
			// A running info task is cancelled and dropped, and the requested item is cleared.
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		trackInfoItem = null;
	}

	@Override
	protected void onListItemClick(final ListView listView, final View view, final int position, final long id) {
		// The row position is used as the playlist index.
		playTrack(position);
		Analytics.trackEvent(ANALYTICS_CATEGORY, "Play", "Audio58479");
		super.onListItemClick(listView, view, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem menuItem) {
		switch (menuItem.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
			}
			return true;
		case R.id.refresh:
			expandPlaylist();
			Analytics.trackEvent(ANALYTICS_CATEGORY, "Refresh", "Audio58479");
			Analytics.logEvent(ANALYTICS_CATEGORY, "Refresh", null);
			return true;
		case R.id.share:
			startActivity(buildShareIntent());
			return true;
		case R.id.shuffle_mode_on:
			// The shuffle cases break instead of returning, so the item is also offered to
			// ActionBarHelper.handleMenuItem and the superclass.
			setPlayOrder(PlayOrder.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off:
			setPlayOrder(PlayOrder.SEQUENTIAL, null);
			break;
		case R.id.repeat_mode_off:
			setRepeatMode(RepeatMode.OFF, null);
			return true;
		case R.id.repeat_mode_single:
			setRepeatMode(RepeatMode.ONE_TRACK, null);
			return true;
		case R.id.repeat_mode_all:
			setRepeatMode(RepeatMode.ALL_TRACKS, null);
			return true;
		case R.id.goto_current_track:
			// An idle service has no current track, so the toast shows instead.
			if (isPlayingPlaylist() && !audioService.isIdle()) {
				getListView().setSelection(audioService.getPlaylist().getCurrentTrackIndex());
				return true;
			}
			toast(getString(R.string.no_current_track));
			return true;
		}
		return ActionBarHelper.handleMenuItem(this, menuItem) || super.onOptionsItemSelected(menuItem);
	}

	@Override
	protected void onPause() {
		LifecycleTracker.onPause(this);
		super.onPause();
	}

	/** Shows a section's heading, line and text for a non-empty value, hides them otherwise. */
	private void showTrackInfoSection(final int headingId, final int lineId, final int textId, final String value) {
		// Null or empty hides the heading, the line and the text; the text is set in either case.
		int visibility = value != null && value.length() > 0 ? View.VISIBLE : View.GONE;
		trackInfoView.findViewById(headingId).setVisibility(visibility);
		trackInfoView.findViewById(lineId).setVisibility(visibility);
		TextView textView = (TextView) trackInfoView.findViewById(textId);
		textView.setText(value);
		textView.setVisibility(visibility);
	}

	@Override
	protected void onPrepareDialog(final int id, final Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == TRACK_INFO_DIALOG) {
			// The dialog is filled only while the info flag is set and the view exists.
			if (showingTrackInfo && trackInfoView != null) {
				((TextView) trackInfoView.findViewById(R.id.title_text))
						.setText(trackInfoTitle == null || trackInfoTitle.length() == 0
								? getString(R.string.track_has_no_title) : trackInfoTitle);
				showTrackInfoSection(R.id.artist_heading, R.id.artist_line, R.id.artist_text, trackInfoArtist);
				showTrackInfoSection(R.id.album_heading, R.id.album_line, R.id.album_text, trackInfoAlbum);
				showTrackInfoSection(R.id.year_heading, R.id.year_line, R.id.year_text, trackInfoYear);
				showTrackInfoSection(R.id.shoutcast_heading, R.id.shoutcast_line, R.id.shoutcast_text,
						trackInfoShoutcast);
				// The layout has no genre section: the genre shows as the description.
				showTrackInfoSection(R.id.description_heading, R.id.description_line, R.id.description_text,
						trackInfoGenre);
				ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
				// Restored once the new text has been laid out.
				scrollView.post(new ScrollToPositionRunnable2(this, scrollView));
			}
		} else if (id == TRACK_INFO_PROGRESS_DIALOG) {
			// The source decides the task: streams query the remote status by uri, assets read
			// metadata from an asset file descriptor, and other items read metadata by uri.
			AudioItem item = trackInfoItem;
			if (item == null) {
				// The failure toast is posted to the handler, so it runs on a later turn of the
				// message loop.
				handler.post(new ShowTrackInfoFailureToast2(this));
				Analytics.logEvent(ANALYTICS_CATEGORY, "Show Track Info", "Error (AudioItem null)");
			} else if (item.getSourceType().isStream()) {
				RemoteTrackInfoTask streamTask = new RemoteTrackInfoTask(new StreamStatusTrackInfoCallback(this, item));
				trackInfoTask = streamTask;
				streamTask.execute(item.getUri());
			} else if (item.isAsset()) {
				MetadataTask metadataTask = new MetadataTask(new MetadataTrackInfoCallback(this, item));
				trackInfoTask = metadataTask;
				try {
					String folder = playlist != null ? playlist.getFolder() : null;
					// The asset path is the folder joined to the uri, for example folder "a" and
					// uri "b.mp3" give "a/b.mp3"; without a folder the uri is used as is.
					metadataTask.execute(getAssets().openFd(
							folder != null && folder.length() > 0 ? folder + "/" + item.getUri() : item.getUri()));
				} catch (IOException e) {
					// openFd throws IOException when the asset can't be opened; the task and the
					// item are then dropped and an error is posted.
					trackInfoTask = null;
					trackInfoItem = null;
					handler.post(new ShowTrackInfoErrorTask2(this, item));
				}
			} else {
				StreamTrackInfoTask fileTask = new StreamTrackInfoTask(new MetadataTrackInfoCallback(this, item));
				trackInfoTask = fileTask;
				fileTask.execute(item.getUri());
			}
		} else if (id == ABOUT_DIALOG) {
			AboutDialog.updateAnalyticsNotice(dialog);
		}
	}

	/** Checks the sub-menu item that shows the saved mode. */
	private static void checkSubMenuItem(final Menu menu, final int menuId, final int itemId) {
		// Nothing is checked when the menu lacks the item, the item lacks a sub-menu or the
		// sub-menu lacks the entry.
		MenuItem item = menu.findItem(menuId);
		SubMenu subMenu = item != null ? item.getSubMenu() : null;
		if (subMenu != null && subMenu.findItem(itemId) != null) {
			subMenu.findItem(itemId).setChecked(true);
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		// The radio entries show the saved modes each time the menu is prepared.
		checkSubMenuItem(menu, R.id.shuffle_mode,
				getPlayOrder() == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
		RepeatMode repeatMode = getRepeatMode();
		checkSubMenuItem(menu, R.id.repeat_mode, repeatMode == RepeatMode.ONE_TRACK ? R.id.repeat_mode_single
				: repeatMode == RepeatMode.ALL_TRACKS ? R.id.repeat_mode_all : R.id.repeat_mode_off);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			LifecycleTracker.onRestart();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		LifecycleTracker.onResume(this);
		// Every resume starts a cache sync, cancelling one still running.
		syncCache();
	}

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only a non-null item is stored; on restore getParcelable then gives null.
		if (trackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The info dialog's scroll offset is kept only while it is open.
		if (showingTrackInfo && trackInfoView != null) {
			// Read from the live scroll view so the saved offset matches what is on screen.
			trackInfoScrollY = trackInfoView.findViewById(R.id.scrollview).getScrollY();
			outState.putInt("TrackInfoScrollY", trackInfoScrollY);
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoGenre", trackInfoGenre);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();
		LifecycleTracker.onStart(this);
		ActionBarHelper.refreshTheme(getSupportActionBar(), themeId);
		if (!serviceBound && !bindRequested) {
			bindRequested = true;
			// BIND_AUTO_CREATE creates the service if needed; the START action and the player type
			// extra ride on the bind intent.
			Intent serviceIntent = new Intent("com.prilezo.marathi.audio.action.START", null, this, AudioService.class);
			serviceIntent.putExtra("com.prilezo.marathi.extra.PLAYER_TYPE", 0);
			bindService(serviceIntent, playbackConnection, Context.BIND_AUTO_CREATE);
		}
		if (!serviceConnected && !cacheBindRequested) {
			cacheBindRequested = true;
			bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
		}
		// Each receiver is registered while its field is null; onStop unregisters it and nulls it,
		// except the playlist manager's, which onDestroy does.
		if (audioServiceReceiver == null) {
			audioServiceReceiver = new AudioServiceReceiver(this);
			registerReceiver(audioServiceReceiver, newFilter("com.prilezo.marathi.broadcast.", "STATE_CHANGED",
					"NOW_PLAYING_TEXT_CHANGED", "POSITION_CHANGED", "TRACK_CHANGED", "ERROR"));
		}
		if (audioCacheServiceReceiver == null) {
			audioCacheServiceReceiver = new AudioCacheServiceReceiver(this);
			registerReceiver(audioCacheServiceReceiver, newFilter("com.prilezo.marathi.AudioCache.broadcast.",
					"DOWNLOADING", "DOWNLOADED", "ALREADY_IN_CACHE", "LOADED", "ERROR", "STATUS_CHANGE", "DELETED"));
		}
		if (setRingtoneReceiver == null) {
			setRingtoneReceiver = new SetRingtoneReceiver();
			registerReceiver(setRingtoneReceiver, newFilter("com.prilezo.marathi.SetRingtoneService.", "RINGTONE_SET",
					"ERROR"));
		}
		if (playlistManagerReceiver == null) {
			playlistManagerReceiver = new PlaylistManagerReceiver(this);
			registerReceiver(playlistManagerReceiver, newFilter(MANAGER + ".broadcast.", "PLAYLIST_LOADED",
					"PLAYLIST_NOT_LOADED", "PLAYLIST_SAVED", "PLAYLIST_EXPANDED", "ERROR"));
		}
		// Reads the service state, which may already be bound from an earlier start.
		updateSeekBar();
		Analytics.startSession(this, ANALYTICS_CATEGORY);
	}

	/**
	 * Each action is the prefix plus a name, for example "com.prilezo.marathi.broadcast." plus
	 * "ERROR"; the default category is added too.
	 */
	private static IntentFilter newFilter(final String prefix, final String... names) {
		IntentFilter filter = new IntentFilter();
		for (String name : names) {
			filter.addAction(prefix + name);
		}
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		return filter;
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Saved only for an expandable playlist, and not while the manager is already saving or
		// expanding.
		if (playlistExpandable && playlist != null && !Audio58479_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		if (cacheSyncTask != null) {
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}
		// unbindService throws IllegalArgumentException for a connection that was never bound,
		// hence the request flags.
		if (bindRequested) {
			unbindService(playbackConnection);
			serviceBound = false;
			bindRequested = false;
		}
		if (cacheBindRequested) {
			unbindService(cacheConnection);
			serviceConnected = false;
			cacheBindRequested = false;
		}
		// These three receivers were registered in onStart, which always precedes onStop.
		unregisterReceiver(audioServiceReceiver);
		unregisterReceiver(audioCacheServiceReceiver);
		unregisterReceiver(setRingtoneReceiver);
		audioServiceReceiver = null;
		audioCacheServiceReceiver = null;
		setRingtoneReceiver = null;
		// Stops the blink and the pending position update so nothing touches the views while
		// stopped.
		blinkTicker.stop();
		if (seekBar != null) {
			seekBar.removeCallbacks(positionUpdater);
		}
		// Looked up again after a restart; a cleared title view also makes updateSeekBar reload it.
		trackTitleView = null;
		seekBar = null;
		hideRefreshIndicator();
		LifecycleTracker.onStop(this);
		Analytics.endSession(this);
	}

	/**
	 * Receives the AudioService broadcasts. Broadcasts about another playlist are ignored.
	 */
	public static class AudioServiceReceiver extends BroadcastReceiver {
		final Audio58479 activity;

		public AudioServiceReceiver(final Audio58479 activity) {
			this.activity = activity;
		}

		@Override
		public void onReceive(final Context context, final Intent intent) {
			String action = intent.getAction();
			// Every broadcast, errors included, is ignored while the service holds another
			// playlist or no service is bound.
			if (!activity.isPlayingPlaylist()) {
				return;
			}
			if ("com.prilezo.marathi.broadcast.STATE_CHANGED".equals(action)) {
				// Only Paused starts the blink; every other state stops it and shows the time.
				PlaybackState state = PlaybackState.valueOf(intent.getStringExtra("com.prilezo.marathi.extra.STATE"));
				if (state == PlaybackState.Paused) {
					activity.updatePlayPauseButtons(false);
					activity.blinkTicker.start();
				} else {
					activity.blinkTicker.stop();
					if (activity.currentTimeView != null) {
						activity.currentTimeView.setVisibility(View.VISIBLE);
					}
					if (state == PlaybackState.Playing) {
						// updateSeekBar reposts the position updater while the service plays.
						activity.updateSeekBar();
						activity.updatePlayPauseButtons(true);
					} else {
						if (state == PlaybackState.Preparing) {
							activity.setTrackTitle(activity.audioService.getNowPlayingText());
						} else if (activity.statusText != null
								&& !activity.statusText.equals(activity.getString(R.string.no_track))) {
							// On stop the title is cleared unless it shows the no_track text.
							activity.setTrackTitle("");
						}
						// Preparing shows pause; any other non-playing, non-paused state shows
						// play.
						activity.updatePlayPauseButtons(state == PlaybackState.Preparing);
						if (activity.seekBar != null) {
							activity.seekBar.setProgress(0);
						}
						setCurrentTime(activity, "0:00");
					}
				}
				((BaseAdapter) activity.getListAdapter()).notifyDataSetChanged();
				// Every state change also triggers a cache sync.
				activity.syncCache();
			} else if ("com.prilezo.marathi.broadcast.POSITION_CHANGED".equals(action)) {
				if (activity.seekBar != null) {
					// A missing position extra counts as 0.
					int position = intent.getIntExtra("com.prilezo.marathi.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(position);
					setCurrentTime(activity, formatTime(position));
				}
			} else if ("com.prilezo.marathi.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String text = intent.getStringExtra("com.prilezo.marathi.extra.NOW_PLAYING_TEXT");
				// Empty text shows no_track; while stopped a real title is blanked.
				if (text == null || text.length() == 0) {
					text = activity.getString(R.string.no_track);
				} else if (activity.audioService.getState() == PlaybackState.Stopped && activity.statusText != null
						&& !activity.statusText.equals(activity.getString(R.string.no_track))) {
					text = "";
				}
				activity.setTrackTitle(text);
			} else if ("com.prilezo.marathi.broadcast.ERROR".equals(action)) {
				String message = intent.getStringExtra("com.prilezo.marathi.extra.ERROR_MESSAGE");
				// A null error message leaves the title as it was.
				if (message != null) {
					activity.setTrackTitle(message);
				}
			}
			// TRACK_CHANGED needs nothing.
		}
	}

	/**
	 * Receives the AudioCacheService broadcasts: each change of the cache runs the cache sync.
	 */
	public static class AudioCacheServiceReceiver extends BroadcastReceiver {
		final Audio58479 activity;

		public AudioCacheServiceReceiver(final Audio58479 activity) {
			this.activity = activity;
		}

		@Override
		public void onReceive(final Context context, final Intent intent) {
			// Every cache broadcast, whatever its action, starts a new sync.
			activity.syncCache();
		}
	}

	/**
	 * Receives the Audio58479_PlaylistManager broadcasts.
	 */
	public static class PlaylistManagerReceiver extends BroadcastReceiver {
		final Audio58479 activity;

		public PlaylistManagerReceiver(final Audio58479 activity) {
			this.activity = activity;
		}

		@Override
		public void onReceive(final Context context, final Intent intent) {
			String action = intent.getAction();
			// A loaded and an expanded playlist take the same adoption path.
			if ((MANAGER + ".broadcast.PLAYLIST_LOADED").equals(action)) {
				activity.adoptManagerPlaylist();
			} else if ((MANAGER + ".broadcast.PLAYLIST_NOT_LOADED").equals(action)) {
				// No saved playlist: a fresh one is expanded.
				activity.expandPlaylist();
			} else if ((MANAGER + ".broadcast.PLAYLIST_EXPANDED").equals(action)) {
				activity.adoptManagerPlaylist();
				// Hidden even when no playlist came back.
				activity.hideRefreshIndicator();
			} else if ((MANAGER + ".broadcast.ERROR").equals(action)) {
				String status = intent.getStringExtra(EXTRA + "STATUS");
				// Only an expansion error changes the screen.
				if (status != null && PlaylistStatus.valueOf(status) == PlaylistStatus.ERROR_EXPANDING) {
					activity.hideRefreshIndicator();
				}
			}
			// PLAYLIST_SAVED needs nothing.
		}
	}

	/**
	 * Receives the SetRingtoneService broadcasts; neither result needs handling.
	 */
	public static class SetRingtoneReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(final Context context, final Intent intent) {
		}
	}
}
