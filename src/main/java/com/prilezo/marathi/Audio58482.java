/*
 * Shows one playlist as a list with music controls below it, and drives a bound AudioService from
 * that list. onCreate inflates the controls and either builds the playlist straight from the track
 * arrays or asks Audio58482_PlaylistManager to load it; a loaded or expanded result comes back as
 * a broadcast to PlaylistManagerReceiver, which calls applyLoadedPlaylist. onStart binds
 * AudioService and AudioCacheService and registers the receivers. onStop saves an expandable
 * playlist, unbinds both services and unregisters every receiver except the playlist one, which
 * stays until onDestroy. Playback changes reach the screen through AudioServiceReceiver and
 * updateProgress, while the shuffle and repeat modes live in shared preferences and are copied
 * into both the screen's playlist and the service's.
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
 * List screen for one playlist, with the music controls below it. Its helpers (the service
 * connections, blink and progress runnables, seek listener, track-info callbacks and dialog
 * listeners, and the cache-sync task) are separate classes that reach the members below.
 */
@SuppressWarnings("deprecation")
public class Audio58482 extends SherlockListActivity implements View.OnClickListener {

	// Dialog ids.
	private static final int ABOUT_DIALOG = 0;
	/**
	 * Shows the fetched tags; onPrepareDialog fills it from the trackInfo fields, and only while
	 * showingTrackInfo is true.
	 */
	private static final int TRACK_INFO_DIALOG = 2;
	/**
	 * Shown first when track info is asked for from the context menu; preparing it starts the
	 * fetch, and the loader is picked by the item's source type.
	 */
	private static final int TRACK_INFO_PROGRESS_DIALOG = 3;

	/**
	 * Static, so one instance serves every Audio58482; onCreate asks it, with the key "list",
	 * whether the action bar's home button acts as up.
	 */
	private static HomeAsUpHelper homeAsUpHelper = new HomeAsUpHelper();

	/** Bound AudioService, or null; kept after a disconnect. */
	AudioService audioService;
	/** True while AudioService is bound. */
	boolean serviceConnected;
	/** Stops onStart from binding again while a bind is pending. */
	private boolean bindRequested;
	/**
	 * Used by isCached to map a uri to a file path; isCached answers false while this is null.
	 */
	AudioCacheService audioCacheService;
	/** True while AudioCacheService is bound. */
	boolean serviceBound;
	/**
	 * Set as soon as onStart asks for the bind, so onStop unbinds even when the connection has not
	 * reported back yet.
	 */
	private boolean cacheBindRequested = false;

	/**
	 * The playlist on screen: null until onCreate builds it or the manager delivers it, and
	 * replaced whole by applyLoadedPlaylist. Most methods check it for null before use.
	 */
	Playlist playlist;
	/** Set on a fresh start, so the first bind may play track 0; cleared by clearInitialLoad. */
	boolean initialLoad;
	/**
	 * Set once in onCreate from the track arrays. It decides whether the playlist goes through the
	 * manager (load, expand, save on stop) and whether the menu keeps its refresh item.
	 */
	private boolean playlistIsExpandable;

	/** Blink phase of the current time while paused: true shows it, false hides it. */
	boolean blinkVisible;
	/**
	 * Also set directly in onCreate so the blink code can reach it early; stopBlinking forces it
	 * visible again.
	 */
	TextView timeCurrentView;
	private TextView timeTotalView;
	private TextView trackTitleView;
	/**
	 * The last title set; saved with the instance state and compared with the no_track text to
	 * decide whether a stop or a new now-playing text clears the title.
	 */
	String statusText;
	/**
	 * Looked up again on every updateProgress and cleared in onStop, so the receivers check it for
	 * null before touching it.
	 */
	SeekBar seekBar;
	/**
	 * Play and pause share one slot: after updatePlayPauseButtons exactly one of the two is
	 * visible, when both exist in the layout.
	 */
	private ImageButton playButton;
	private ImageButton pauseButton;
	/**
	 * Holds the large background drawable; onDestroy clears the image and the field.
	 */
	private ImageView backgroundImage;

	/**
	 * The inflated track-info layout, created in onCreateDialog and read by onPrepareDialog and
	 * onSaveInstanceState; null until the dialog is first built.
	 */
	private View trackInfoView;
	/** The item whose track info is being fetched. */
	AudioItem trackInfoItem;
	/**
	 * The running track-info fetch, kept so onDestroy can cancel it; resetTrackInfoLoader forgets
	 * it without cancelling.
	 */
	TrackInfoTask trackInfoLoader;
	/**
	 * True while the track-info dialog should show its fields; it gates filling the dialog and
	 * saving its scroll offset.
	 */
	boolean showingTrackInfo;
	/**
	 * Fetched tags for the track-info dialog. Each one is saved and restored across a
	 * configuration change, and a null or empty one hides its section; the path is shown in the
	 * description section.
	 */
	String trackInfoTitle;
	String trackInfoArtist;
	String trackInfoAlbum;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoPath;
	/**
	 * Scroll offset of the track-info dialog: taken from the live view on save, restored in
	 * onCreate, and applied by a runnable posted in onPrepareDialog.
	 */
	int trackInfoScrollY;

	/**
	 * -1 until onCreate reads it from ActionBarHelper; passed back when theming the action bar and
	 * when building the fallback share text.
	 */
	int themeStyle = -1;
	/**
	 * Null before the menu is built and whenever the playlist is not expandable, since the refresh
	 * item is then removed.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * Remembers a spinner request made before onCreateOptionsMenu had a refresh item to put it on.
	 */
	private boolean startProgressWhenReady;
	/**
	 * Created lazily by showToast and then reused.
	 */
	private Toast toast;
	/** Posts the track-info error runnables so they run after onPrepareDialog. */
	private final Handler handler = new Handler();

	/**
	 * Each receiver field doubles as a registered flag: onStart registers a receiver only while
	 * its field is null, and unregistering sets it back to null.
	 */
	private AudioServiceReceiver audioServiceReceiver;
	private AudioCacheServiceReceiver audioCacheServiceReceiver;
	private PlaylistManagerReceiver playlistManagerReceiver;
	private SetRingtoneReceiver setRingtoneReceiver;
	/**
	 * The running cache-sync pass; cancelled before a new one starts, in onStop, and when
	 * clearCacheState runs.
	 */
	private CacheRefreshTask3 cacheRefreshTask;

	/**
	 * Kept for the activity's whole life, so the same instance goes to bindService and to
	 * unbindService.
	 */
	private ServiceConnection audioServiceConnection = new PlaybackServiceConnection2(this);
	private ServiceConnection cacheServiceConnection = new CacheServiceConnection5(this);
	/** Blinks the current time while playback is paused. */
	ProgressTicker blinkTicker = new ProgressTicker(new BlinkRunnable4(this));
	/** Re-posts itself every second while playing. */
	Runnable progressUpdater = new PlayerProgressUpdaterAlt(this);

	/**
	 * Formats a position in milliseconds for the two time labels.
	 */
	static String formatTime(int milliseconds) {
		return TimeFormatter.format(milliseconds);
	}

	/** A leftover debug flag; nothing depends on it. */
	static boolean logPositionChange() {
		return false;
	}

	/** The auto-play setting handed to the service after a bind. */
	static boolean logCacheChange() {
		return false;
	}

	/** Drops the pending item. */
	static AudioItem clearTrackInfo(Audio58482 activity) {
		activity.trackInfoItem = null;
		return null;
	}

	/** A new track-info dialog opens at the top. */
	static int resetInfoScrollY(Audio58482 activity) {
		activity.trackInfoScrollY = 0;
		return 0;
	}

	/**
	 * Forgets the track-info task without cancelling it and returns the field's new value, null.
	 */
	static TrackInfoTask resetTrackInfoLoader(Audio58482 activity) {
		activity.trackInfoLoader = null;
		return null;
	}

	/** The service is paused at bind time: only the paused blink starts; playback does not resume. */
	static void startBlinking(Audio58482 activity) {
		activity.blinkTicker.start();
	}

	/** Plays the first track on a fresh start. */
	static void playFirstTrack(Audio58482 activity) {
		// Goes through playTrack, so nothing plays unless the list adapter is set and a service is
		// held.
		activity.playTrack(0);
	}

	/** Clears the fresh-start flag. */
	static boolean clearInitialLoad(Audio58482 activity) {
		activity.initialLoad = false;
		return false;
	}

	/** The indicators follow the saved modes. */
	static void refreshControls(Audio58482 activity) {
		// Both modes are read from the preferences, not from the playlist or the service.
		activity.updateShuffleIndicator(activity.getPlaylistMode());
		activity.updateRepeatIndicator(activity.getRepeatMode());
	}

	/** The cache service is gone, so a running cache-sync pass is cancelled. */
	static void clearCacheState(Audio58482 activity) {
		// Cancels and forgets the task, so the next refreshCache creates a fresh one.
		if (activity.cacheRefreshTask != null) {
			activity.cacheRefreshTask.cancel(true);
			activity.cacheRefreshTask = null;
		}
	}

	/** True when the uri has a file in the audio cache. */
	static boolean isCached(Audio58482 activity, String uri) {
		// False without a cache service, or for a null or empty uri; otherwise the path the
		// service gives for the uri is checked on disk. The null checks come first, so getItemPath
		// is never reached with a null uri or a null service.
		return activity.audioCacheService != null && uri != null && uri.length() > 0
				&& new File(activity.audioCacheService.getItemPath(uri)).exists();
	}

	/** True if the service holds this screen's playlist. */
	final boolean isPlaylistPlaying() {
		// Uses isSamePlaylist, so a different Playlist object for the same list still counts;
		// false while no service is held or before the playlist exists.
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/**
	 * Looks the view up once and caches it; in a layout without the view the call does nothing.
	 */
	void setCurrentTime(String text) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(text);
		}
	}

	private void setTotalTime(String text) {
		if (timeTotalView == null) {
			timeTotalView = (TextView) findViewById(R.id.time_total);
		}
		if (timeTotalView != null) {
			timeTotalView.setText(text);
		}
	}

	/**
	 * statusText is set even when there is no title view, so the saved state still carries the
	 * text.
	 */
	final void setTrackTitle(String title) {
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	/** Refreshes the seek bar, the time labels and the play/pause buttons from the service. */
	final void updateProgress() {
		// Looked up on every call because onStop clears the field.
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			// Disabled while the service plays another playlist.
			if (audioService != null && isPlaylistPlaying()) {
				seekBar.setEnabled(true);
				// An unprepared player has no duration yet, so only the progress is reset to 0.
				if (audioService.isPrepared()) {
					seekBar.setMax(audioService.getDuration());
					// The title is refreshed from the service only when the view has not been
					// looked up yet, that is on first use or after playTrack or onStop cleared it.
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					// -1 means no position is known; it shows as 0:00.
					int position = audioService.getPosition();
					seekBar.setProgress(position != -1 ? position : 0);
					setCurrentTime(position != -1 ? formatTime(position) : "0:00");
					// A duration of -1 likewise shows 0:00; the bar's maximum was already set from
					// getDuration above.
					int duration = audioService.getDuration();
					setTotalTime(duration != -1 ? formatTime(duration) : "0:00");
					if (audioService.isPlaying()) {
						// Removing first keeps at most one tick queued on the seek bar, so
						// repeated calls do not multiply the one-second updates.
						seekBar.removeCallbacks(progressUpdater);
						seekBar.postDelayed(progressUpdater, 1000L);
					}
				}
				else {
					seekBar.setProgress(0);
				}
				// A new listener is attached on each refresh while the service holds this
				// playlist.
				seekBar.setOnSeekBarChangeListener(new SeekChangeListener(this));
				updatePlayPauseButtons(audioService.isPlaying());
			}
			else {
				// The labels and buttons are left as they were; only seeking is blocked while
				// another playlist plays.
				seekBar.setEnabled(false);
			}
		}
	}

	/** Shows pause while this playlist is playing, else play. */
	final void updatePlayPauseButtons(boolean playing) {
		// Playing counts only when the service holds this playlist, so another playlist's playback
		// shows the play button here.
		boolean showPause = playing && isPlaylistPlaying();
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setVisibility(showPause ? View.GONE : View.VISIBLE);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setVisibility(showPause ? View.VISIBLE : View.GONE);
		}
	}

	/** Stops the paused blink and leaves the current time visible. */
	final void stopBlinking() {
		// The time view may be in its hidden blink phase when the ticker stops, so it is forced
		// visible.
		blinkTicker.stop();
		if (timeCurrentView != null) {
			timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	final void updateShuffleIndicator(PlayOrder playOrder) {
		ImageView indicator = (ImageView) findViewById(R.id.indicator_shuffle);
		if (indicator != null) {
			// Any order other than SHUFFLE shows the off icon.
			indicator.setImageDrawable(getResources().getDrawable(playOrder == PlayOrder.SHUFFLE
					? R.drawable.ic_indicator_shuffle_on : R.drawable.ic_indicator_shuffle_off));
		}
	}

	final void updateRepeatIndicator(RepeatMode repeatMode) {
		ImageView indicator = (ImageView) findViewById(R.id.indicator_repeat);
		if (indicator != null) {
			// OFF and any mode other than the two named ones fall to the off icon.
			int drawable = repeatMode == RepeatMode.ONE_TRACK ? R.drawable.ic_indicator_repeat_one
					: repeatMode == RepeatMode.ALL_TRACKS ? R.drawable.ic_indicator_repeat_all
					: R.drawable.ic_indicator_repeat_off;
			indicator.setImageDrawable(getResources().getDrawable(drawable));
		}
	}

	/** The saved order wins; stored as the enum name under PLAYLIST_MODE. */
	final PlayOrder getPlaylistMode() {
		// SEQUENTIAL applies only when the key is missing; valueOf throws if the stored text is
		// not a PlayOrder name.
		SharedPreferences preferences = getSharedPreferences("com.prilezo.marathi.AudioActivity", Context.MODE_PRIVATE);
		return PlayOrder.valueOf(preferences.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
	}

	final RepeatMode getRepeatMode() {
		SharedPreferences preferences = getSharedPreferences("com.prilezo.marathi.AudioActivity", Context.MODE_PRIVATE);
		// Same store and rules as getPlaylistMode, with OFF as the default.
		return RepeatMode.valueOf(preferences.getString("REPEAT_MODE", RepeatMode.OFF.name()));
	}

	/**
	 * Applies the order to this playlist and the service's, reshuffling the service's only when its
	 * order differs, and saves it. A null message skips the toast.
	 */
	private void setPlaylistMode(PlayOrder playOrder, String message) {
		// The screen's playlist is reshuffled on every switch to SHUFFLE, even when it was already
		// shuffled.
		if (playlist != null) {
			playlist.setPlayOrder(playOrder);
			if (playOrder == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}
		Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
		if (servicePlaylist != null) {
			servicePlaylist.setPlayOrder(playOrder);
			// The service's playlist is shuffled only when there is no screen playlist or
			// isSameOrder reports a different order from the screen's freshly set one.
			if (playOrder == PlayOrder.SHUFFLE && (playlist == null || !servicePlaylist.isSameOrder(playlist))) {
				servicePlaylist.shuffle();
			}
		}
		updateShuffleIndicator(playOrder);
		// commit writes before returning, so the next getPlaylistMode, in the same click or the
		// menu, already reads the new value.
		getSharedPreferences("com.prilezo.marathi.AudioActivity", Context.MODE_PRIVATE).edit()
				.putString("PLAYLIST_MODE", playOrder.name()).commit();
		// The menu paths pass null, so only the indicator clicks show a toast.
		showToast(message);
	}

	private void setRepeatMode(RepeatMode repeatMode, String message) {
		// Unlike the play order, the repeat mode is set on the service itself rather than on its
		// playlist.
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		updateRepeatIndicator(repeatMode);
		getSharedPreferences("com.prilezo.marathi.AudioActivity", Context.MODE_PRIVATE).edit()
				.putString("REPEAT_MODE", repeatMode.name()).commit();
		showToast(message);
	}

	/** One toast is reused, so quick messages replace each other. */
	private void showToast(String message) {
		// A null or empty message shows nothing.
		if (message != null && message.length() > 0) {
			if (toast == null) {
				// Created once with empty text; setText then replaces the message of a toast
				// already on screen.
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			toast.setText(message);
			toast.show();
		}
	}

	/** Hands this playlist to the service and plays the track at the index. */
	final void playTrack(int index) {
		if (playlist != null) {
			// The index is applied to the screen's playlist first, so the playlist handed to the
			// service below already has this current track.
			playlist.setCurrentTrack(index);
		}
		// Needs the list adapter to be set; the row comes from the adapter, not from the playlist.
		AudioItem item = (AudioItem) getListAdapter().getItem(index);
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.reset();
			// Auto-play is turned off before the play intent, which carries the index in
			// TRACK_INDEX.
			audioService.setAutoPlay(false);
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.prilezo.marathi.extra.TRACK_INDEX", index);
			// Started and not only bound, so playback can go on after this screen unbinds in
			// onStop.
			startService(intent);
			// The next refresh re-reads the now-playing text.
			trackTitleView = null;
			// If no connection yet, the play intent itself is used to bind; once connected, the
			// controls are refreshed at once.
			if (!serviceConnected) {
				bindRequested = true;
				bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
			}
			else {
				updateProgress();
			}
		}
	}

	/** Sets the adapter's playlist; the first playlist after a fresh start may start playback. */
	final void updateListAdapter() {
		if (getListAdapter() == null) {
			// The adapter is created once; later playlists are swapped in with setPlaylist, so the
			// list view keeps its adapter.
			setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio58482));
		}
		else {
			((PlaylistAdapter) getListAdapter()).setPlaylist(playlist);
		}
		// Track 0 plays when the service is idle, or when auto-play is on and it holds another playlist.
		if (initialLoad && playlist != null && audioService != null) {
			if (audioService.isIdle() || audioService.isAutoPlayEnabled() && !playlist.isSamePlaylist(audioService.getPlaylist())) {
				playFirstTrack(this);
			}
			// Cleared whether or not playback started, so only the first playlist after a fresh
			// start gets this chance; later reloads never start playback.
			clearInitialLoad(this);
		}
	}

	/**
	 * Gives the service a reloaded playlist when it holds this one, carrying over its current track
	 * (by index, then by item, then by uri) and its playback state.
	 */
	final void updateServicePlaylist(Playlist newPlaylist) {
		// Nothing happens without a service or a new playlist.
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				// When the service already holds this screen's playlist, the track is not looked
				// up again; only the state is copied and the new playlist swapped in.
				if (!servicePlaylist.isEqualTo(playlist)) {
					// A service holding some other playlist is left untouched, without a reset.
					if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					int currentTrack = servicePlaylist.getCurrentTrackIndex();
					AudioItem currentItem = audioService.getCurrentItem();
					// The stored index is kept only when the item at it is still the one playing;
					// otherwise the item is searched in the new list. Example: no stored index
					// (-1) but a current item; indexOf finds it at 5, or if that fails indexOfUri
					// looks for its uri.
					if (currentTrack == -1 || !AudioItem.areEqual(servicePlaylist.getItem(currentTrack), currentItem)) {
						currentTrack = currentItem == null ? -1 : newPlaylist.indexOf(currentItem);
						if (currentTrack == -1 && currentItem != null) {
							currentTrack = newPlaylist.indexOfUri(currentItem.getUri());
						}
					}
					// An index of -1 or one out of range leaves the new playlist's current track
					// as it was built.
					if (newPlaylist.isValidIndex(currentTrack)) {
						newPlaylist.setCurrentTrack(currentTrack);
					}
				}
				// Copied whenever the service had a playlist, whether it equalled this one or was
				// only the same list.
				newPlaylist.setPlaybackState(audioService.getState());
			}
			// A service with no playlist at all gets the new one without a copied state.
			audioService.setPlaylist(newPlaylist);
			audioService.reset();
		}
	}

	/** Asks the manager to build the playlist afresh from the track arrays (feeds fetched) and save it. */
	final void expandPlaylist() {
		// Unlike onCreate's plain branch, setTracks is not called here; the track array ids travel
		// in the intent below.
		Playlist newPlaylist = new PlaylistExpander(this)
				.setId("Audio58482/playlist_451496_492409_58482")
				.setExpandPolicy(ExpandPolicy.AUTOMATIC)
				.setPlayOrder(getPlaylistMode())
				.setRepeatMode(getRepeatMode())
				.setActivityClassName(getClass().getName())
				.build();
		// The playlist reaches the manager through a static field, not the intent, so it must be
		// set before startService.
		Audio58482_PlaylistManager.setPlaylist(newPlaylist);
		Intent intent = new Intent("com.prilezo.marathi.Audio58482.PlaylistManager.action.EXPAND", null,
				this, Audio58482_PlaylistManager.class);
		intent.putExtra("com.prilezo.marathi.PlaylistManager.extra.FILES_RES_ID", R.array.Audio58482_track_files);
		intent.putExtra("com.prilezo.marathi.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio58482_track_titles);
		intent.putExtra("com.prilezo.marathi.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio58482_track_descriptions);
		intent.putExtra("com.prilezo.marathi.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio58482_track_types);
		intent.putExtra("com.prilezo.marathi.PlaylistManager.extra.FILENAME", "Audio58482_playlist.json");
		// Saves the expanded playlist to the same file name that the load and save requests use.
		intent.putExtra("com.prilezo.marathi.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		startService(intent);
		// The spinner ends on PLAYLIST_EXPANDED, or on an ERROR broadcast whose status is
		// ERROR_EXPANDING.
		showRefreshProgress();
	}

	final void savePlaylist() {
		// Same static hand-off as expandPlaylist; no spinner is shown for a save.
		Audio58482_PlaylistManager.setPlaylist(playlist);
		Intent intent = new Intent("com.prilezo.marathi.Audio58482.PlaylistManager.action.SAVE", null,
				this, Audio58482_PlaylistManager.class);
		intent.putExtra("com.prilezo.marathi.PlaylistManager.extra.FILENAME", "Audio58482_playlist.json");
		startService(intent);
	}

	/** Takes the manager's playlist with the saved modes, and shows it. */
	final void applyLoadedPlaylist() {
		// Reads the static field the manager fills; null leaves the screen unchanged.
		Playlist newPlaylist = Audio58482_PlaylistManager.getPlaylist();
		if (newPlaylist != null) {
			// The saved modes override whatever modes the loaded file carried.
			newPlaylist.setRepeatMode(getRepeatMode());
			newPlaylist.setPlayOrder(getPlaylistMode());
			playlist = newPlaylist;
			// The service is updated before the adapter, so the initialLoad check in
			// updateListAdapter compares against the service's new playlist.
			updateServicePlaylist(playlist);
			updateListAdapter();
			refreshControls(this);
			updateProgress();
		}
	}

	/** The spinner replaces the refresh item; before the menu exists the request waits for it. */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			// Swaps the item's icon for an indeterminate progress layout.
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			startProgressWhenReady = false;
		}
		else {
			// onCreateOptionsMenu picks this up once the refresh item exists.
			startProgressWhenReady = true;
		}
	}

	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		// Also drops a pending request, so a later menu build shows the plain refresh icon.
		startProgressWhenReady = false;
	}

	/** Runs the cache-sync pass again, cancelling one still running. */
	final void refreshCache() {
		if (cacheRefreshTask != null) {
			// The old task is cancelled but replaced either way; the new task gets the activity
			// through its field before it runs.
			cacheRefreshTask.cancel(true);
		}
		cacheRefreshTask = new CacheRefreshTask3();
		cacheRefreshTask.activity = this;
		cacheRefreshTask.execute();
	}

	/** "Listening to" text: title (artist, album, year), then the uri where it may be shared. */
	private String buildTrackLabel(AudioItem item) {
		// Example: title "Song", artist "A", empty album, year "1999" gives "Song (A, 1999)", then
		// the uri if the item may share it. An untitled item is labelled by its uri alone; a null
		// item gives an empty label. The result is wrapped in the listening_to string.
		String label = "";
		if (item != null) {
			label = item.getTitle();
			if (label.length() > 0) {
				String parts = "";
				// Empty parts are skipped and commas go only between kept parts.
				for (String part : new String[] {item.getArtist(), item.getAlbum(), item.getYear()}) {
					if (part.length() > 0) {
						parts += parts.length() > 0 ? ", " + part : part;
					}
				}
				if (parts.length() > 0) {
					label += " (" + parts + ")";
				}
				if (item.shouldShareUri()) {
					label += " " + item.getUri();
				}
			}
			else {
				label = item.getUri();
			}
		}
		return getString(R.string.listening_to, label);
	}

	/** Shares the now-playing text, else the current item's label, else the app title. */
	private Intent buildShareIntent() {
		String shareText = "";
		// Only a prepared service is asked; its now-playing text is left out when empty or equal
		// to the no_track text.
		if (audioService != null && audioService.isPrepared()) {
			String title = audioService.getNowPlayingText();
			if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
				shareText = getString(R.string.listening_to, title);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.shouldShareUri()) {
				// The uri follows a space, or stands alone when no title was taken.
				shareText += (shareText.length() > 0 ? " " : "") + item.getUri();
			}
		}
		else if (playlist != null && playlist.getCurrentTrackIndex() != -1) {
			// Without a prepared service, the screen's current track is described instead, if it
			// has one.
			shareText = buildTrackLabel(playlist.getCurrentItem());
		}
		return buildTextIntent(shareText);
	}

	private Intent buildTextIntent(String text) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		// Empty text falls back to the listening_to string with the app title.
		intent.putExtra(Intent.EXTRA_TEXT, text.length() > 0 ? text
				: getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeStyle)));
		return intent;
	}

	/** A missing TelephonyManager counts as a phone; only PHONE_TYPE_NONE means none. */
	private boolean isPhoneAvailable() {
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * Names the sound type for messages; every type other than ringtone and notification is called
	 * an alarm sound.
	 */
	private String getSoundTypeName(int type) {
		switch (type) {
			case RingtoneManager.TYPE_RINGTONE:
				return getString(R.string.ringtone);
			case RingtoneManager.TYPE_NOTIFICATION:
				return getString(R.string.notification_sound);
			default:
				return getString(R.string.alarm_sound);
		}
	}

	/**
	 * Hands the item to SetRingtoneService as ringtone, notification or alarm sound. Checked in
	 * order: storage mounted, playlist, item, not a stream, a phone for a ringtone.
	 */
	private void setAsRingtone(int position, int type) {
		// The item is fetched before the checks, but the storage check comes first, so its message
		// wins over the missing-playlist one.
		AudioItem item = playlist != null ? playlist.getItem(position) : null;
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			showLongToast(getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type)));
		}
		else if (playlist == null) {
			showLongToast(getString(R.string.error_no_playlist));
		}
		else if (item == null) {
			showLongToast(getString(R.string.error_could_not_get_selected_item));
		}
		else if (item.getSourceType().isStream()) {
			showLongToast(getString(R.string.unable_to_set_live_stream, getSoundTypeName(type)));
		}
		else if (type == RingtoneManager.TYPE_RINGTONE && !isPhoneAvailable()) {
			showLongToast(getString(R.string.unable_to_set_ringtone_on_wifi));
		}
		else {
			Intent intent = new Intent(this, SetRingtoneService.class);
			intent.putExtra("com.prilezo.marathi.SetRingtoneService.AUDIO_ITEM", item);
			intent.putExtra("com.prilezo.marathi.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
			intent.putExtra("com.prilezo.marathi.SetRingtoneService.RINGTONE_TYPE", type);
			startService(intent);
		}
	}

	/**
	 * A new toast each time, unlike showToast's reused one, shown for the long duration.
	 */
	private void showLongToast(String message) {
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	}

	/** Shows one section of the track-info dialog, or hides its heading, line and text when empty. */
	private void showTrackInfoSection(int headingId, int lineId, int textId, String text) {
		// Null and empty both hide the section; the text view still receives the value.
		int visibility = text == null || text.length() == 0 ? View.GONE : View.VISIBLE;
		trackInfoView.findViewById(headingId).setVisibility(visibility);
		trackInfoView.findViewById(lineId).setVisibility(visibility);
		TextView textView = (TextView) trackInfoView.findViewById(textId);
		textView.setText(text);
		textView.setVisibility(visibility);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);

		// The controls come from a ViewStub; it is absent when the layout was inflated already or
		// has none.
		ViewStub viewStub = (ViewStub) findViewById(R.id.music_controls);
		if (viewStub != null) {
			viewStub.setLayoutResource(R.layout.music_controls);
			// With NO_ID the inflated controls keep the ids from music_controls, which the lookups
			// below rely on.
			viewStub.setInflatedId(View.NO_ID);
			View controls = viewStub.inflate();
			((TextView) controls.findViewById(R.id.track_title)).setTextColor(ColorParser.parseColor("#bebebe"));
		}
		// One listener for every control; onClick tells them apart by view id.
		for (int id : new int[] {R.id.play, R.id.pause, R.id.prev, R.id.next, R.id.indicator_shuffle_box,
				R.id.indicator_repeat_box}) {
			// Missing views are skipped, so a layout without some controls still works.
			View view = findViewById(id);
			if (view != null) {
				view.setOnClickListener(this);
			}
		}
		timeCurrentView = (TextView) findViewById(R.id.time_current);

		Analytics.init(this);
		themeStyle = ActionBarHelper.getThemeStyle(this);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.configure(actionBar, false, homeAsUpHelper.shouldUseHomeAsUp(this, "list"));
			ActionBarHelper.applyTheme(this, actionBar, themeStyle);
		}

		// A long press on a row opens the menu built in onCreateContextMenu.
		registerForContextMenu(getListView());
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio58482_background_image);
		}

		// Restore the track-info dialog and the title after a configuration change.
		if (savedInstanceState != null) {
			// The pending item and the fetched fields come back, so a track-info fetch in progress
			// or a dialog on screen can be rebuilt.
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoPath = savedInstanceState.getString("TrackInfoPath");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}
		}
		// Only a fresh start may auto-play; a recreated activity does not.
		initialLoad = savedInstanceState == null;

		// Decided from the track types and files arrays.
		playlistIsExpandable = Playlist.isExpandable(this, R.array.Audio58482_track_types, R.array.Audio58482_track_files);
		// While the manager is busy the playlist arrives later through PlaylistManagerReceiver.
		if (Audio58482_PlaylistManager.isLoading(this)) {
			if (Audio58482_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}
		else if (playlistIsExpandable) {
			// The saved playlist is taken when under a day old (always reloaded while track info is
			// shown or fetched); otherwise PLAYLIST_NOT_LOADED leads to an expansion.
			Intent intent = new Intent("com.prilezo.marathi.Audio58482.PlaylistManager.action.LOAD", null,
					this, Audio58482_PlaylistManager.class);
			intent.putExtra("com.prilezo.marathi.PlaylistManager.extra.FILENAME", "Audio58482_playlist.json");
			intent.putExtra("com.prilezo.marathi.PlaylistManager.extra.MAX_AGE_MILLISECS",
					showingTrackInfo || trackInfoItem != null ? 0L : 86400000L);
			startService(intent);
		}
		else {
			// A playlist that is not expandable is built straight from the arrays and never goes
			// through the manager.
			playlist = new PlaylistExpander(this)
					.setId("Audio58482/playlist_451496_492409_58482")
					.setTracks(this, R.array.Audio58482_track_files, R.array.Audio58482_track_titles,
							R.array.Audio58482_track_descriptions, R.array.Audio58482_track_types)
					.setExpandPolicy(ExpandPolicy.AUTOMATIC)
					.setPlayOrder(getPlaylistMode())
					.setRepeatMode(getRepeatMode())
					.setActivityClassName(getClass().getName())
					.build();
			updateListAdapter();
		}

		// The hardware volume keys adjust the music stream while this screen shows.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		LifecycleTracker.init();
		ThemeHelper.apply(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		LifecycleTracker.onStart(this);
		ActionBarHelper.refreshTheme(getSupportActionBar(), themeStyle);

		// bindRequested blocks a second bind while one is pending; playTrack sets it too when it
		// binds.
		if (!serviceConnected && !bindRequested) {
			bindRequested = true;
			Intent intent = new Intent("com.prilezo.marathi.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.prilezo.marathi.extra.PLAYER_TYPE", 0);
			bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}
		// Bound on every start; onStop unbinds it using the flag set here.
		cacheBindRequested = true;
		bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);

		// Receivers are registered while their field is null and dropped in onStop.
		if (audioServiceReceiver == null) {
			audioServiceReceiver = new AudioServiceReceiver(this);
			// Each filter takes the prefix joined to every listed action, plus the default
			// category.
			registerReceiver(audioServiceReceiver, newFilter("com.prilezo.marathi.broadcast.",
					"STATE_CHANGED", "NOW_PLAYING_TEXT_CHANGED", "POSITION_CHANGED", "TRACK_CHANGED", "ERROR"));
		}
		if (audioCacheServiceReceiver == null) {
			audioCacheServiceReceiver = new AudioCacheServiceReceiver(this);
			registerReceiver(audioCacheServiceReceiver, newFilter("com.prilezo.marathi.AudioCache.broadcast.",
					"DOWNLOADING", "DOWNLOADED", "ALREADY_IN_CACHE", "SAVED", "LOADED", "CANCELLED", "ERROR",
					"STATUS_CHANGE", "DELETED"));
		}
		if (setRingtoneReceiver == null) {
			setRingtoneReceiver = new SetRingtoneReceiver();
			registerReceiver(setRingtoneReceiver, newFilter("com.prilezo.marathi.SetRingtoneService.",
					"RINGTONE_SET", "ERROR"));
		}
		if (playlistManagerReceiver == null) {
			playlistManagerReceiver = new PlaylistManagerReceiver(this);
			registerReceiver(playlistManagerReceiver, newFilter("com.prilezo.marathi.Audio58482.PlaylistManager.broadcast.",
					"PLAYLIST_LOADED", "PLAYLIST_NOT_LOADED", "PLAYLIST_SAVED", "PLAYLIST_EXPANDED", "ERROR"));
		}

		// Brings the controls up to date with whatever service reference is held at this point.
		updateProgress();
		Analytics.startSession(this, "Audio");
	}

	private static IntentFilter newFilter(String prefix, String... actions) {
		IntentFilter filter = new IntentFilter();
		for (String action : actions) {
			filter.addAction(prefix + action);
		}
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		return filter;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs the cache-sync pass on every resume, cancelling one still running.
		refreshCache();
		LifecycleTracker.onResume(this);
	}

	@Override
	protected void onPause() {
		LifecycleTracker.onPause(this);
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();

		// An expandable playlist is saved on leaving, unless the manager is saving or expanding.
		if (playlistIsExpandable && playlist != null && !Audio58482_PlaylistManager.isSaving(this)) {
			savePlaylist();
		}
		// Stops the cache-sync pass; onResume starts a new one.
		if (cacheRefreshTask != null) {
			cacheRefreshTask.cancel(true);
			cacheRefreshTask = null;
		}

		// Unbinds when connected or when a bind is still pending, then clears both flags so the
		// next onStart binds again.
		if (serviceConnected || bindRequested) {
			unbindService(audioServiceConnection);
			serviceConnected = false;
			bindRequested = false;
		}
		if (serviceBound || cacheBindRequested) {
			unbindService(cacheServiceConnection);
			serviceBound = false;
			cacheBindRequested = false;
		}

		// These three are registered in every onStart and so dropped here; the playlist manager
		// receiver stays registered until onDestroy, so load and expand results still arrive while
		// stopped.
		unregisterReceiver(audioServiceReceiver);
		audioServiceReceiver = null;
		unregisterReceiver(audioCacheServiceReceiver);
		audioCacheServiceReceiver = null;
		unregisterReceiver(setRingtoneReceiver);
		setRingtoneReceiver = null;

		// Removes a queued one-second tick before the field is cleared.
		if (seekBar != null) {
			seekBar.removeCallbacks(progressUpdater);
		}
		blinkTicker.stop();
		// Looked up again after a restart.
		seekBar = null;
		trackTitleView = null;
		// Also drops a pending spinner request; the next menu build shows the refresh icon.
		hideRefreshProgress();

		LifecycleTracker.onStop(this);
		Analytics.endSession(this);
	}

	@Override
	protected void onDestroy() {
		LifecycleTracker.onDestroy(this);
		super.onDestroy();
		// Registered in onStart but only dropped here.
		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		// Cancels a track-info fetch still running.
		if (trackInfoLoader != null) {
			trackInfoLoader.cancel(true);
			trackInfoLoader = null;
		}
		trackInfoItem = null;
		// Kept through onStop and only cleared here.
		audioService = null;
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		LifecycleTracker.onRestart();
	}

	@Override
	public void onBackPressed() {
		LifecycleTracker.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved only when set, so onCreate reads back null otherwise.
		if (trackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The offset is read from the live view only while the dialog shows.
		if (showingTrackInfo && trackInfoView != null) {
			// Taken from the live view, so a dialog that is not showing keeps the offset restored
			// earlier unsaved.
			trackInfoScrollY = trackInfoView.findViewById(R.id.scrollview).getScrollY();
			outState.putInt("TrackInfoScrollY", trackInfoScrollY);
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoPath", trackInfoPath);
		outState.putString("StatusText", statusText);
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.play) {
			// Plays this playlist from its current track (0 without a playlist).
			if (audioService != null) {
				// Hands over the screen's playlist even when the service holds another one, then
				// starts at this playlist's current track.
				audioService.setPlaylist(playlist);
				audioService.reset();
				Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				// Without a playlist the index is 0.
				intent.putExtra("com.prilezo.marathi.extra.TRACK_INDEX", playlist == null ? 0 : playlist.getCurrentTrackIndex());
				intent.putExtra("com.prilezo.marathi.extra.PLAYER_TYPE", 0);
				startService(intent);
				Analytics.trackEvent("Audio", "Play", "Audio58482");
			}
		}
		else if (id == R.id.pause) {
			if (audioService != null) {
				// Pause is sent whatever the service is playing.
				startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
			}
		}
		else if (id == R.id.prev || id == R.id.next) {
			// They drive the service only while it plays this playlist; otherwise they move the
			// current track without playing.
			if (isPlaylistPlaying()) {
				String action = id == R.id.prev ? audioService.getPrevAction() : audioService.getNextAction();
				startService(new Intent(action, null, this, audioService.getClass()));
			}
			else if (playlist != null) {
				if (id == R.id.prev) {
					playlist.movePrevious();
				}
				else {
					playlist.moveNext(TrackAdvanceReason.MANUAL);
				}
				((BaseAdapter) getListAdapter()).notifyDataSetChanged();
			}
			else {
				showLongToast(getString(R.string.error_no_playlist));
			}
		}
		else if (id == R.id.indicator_shuffle_box) {
			// Reads the saved mode, so any mode other than SEQUENTIAL toggles to SEQUENTIAL.
			if (getPlaylistMode() == PlayOrder.SEQUENTIAL) {
				setPlaylistMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
			}
			else {
				setPlaylistMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
			}
		}
		else if (id == R.id.indicator_repeat_box) {
			// Cycles OFF, ONE_TRACK, ALL_TRACKS.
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
		// Starts the tapped row, then logs the event and runs the default handling.
		playTrack(position);
		Analytics.trackEvent("Audio", "Play", "Audio58482");
		super.onListItemClick(listView, view, position, id);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		// The menu is registered on the list, so menuInfo carries the row position.
		int position = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;
		if (playlist != null && playlist.isValidIndex(position)) {
			menu.setHeaderTitle(playlist.getItem(position).getTitle());
			// The group id picks the action and the item id carries the row position, read back in
			// onContextItemSelected; group 5 is unused.
			menu.add(6, position, 0, R.string.audio_context_menu_track_info);
			if (isPhoneAvailable()) {
				// The ringtone entry is left out on devices without a phone.
				menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
			}
			menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
			menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
			menu.add(4, position, 0, R.string.audio_context_menu_share);
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		// The item id is the row position set in onCreateContextMenu.
		int position = item.getItemId();
		switch (item.getGroupId()) {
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
				// Shares a label for the chosen row, not the now-playing text.
				AudioItem shareItem = playlist != null ? playlist.getItem(position) : null;
				if (shareItem != null) {
					startActivity(buildTextIntent(buildTrackLabel(shareItem)));
				}
				else {
					showLongToast(getString(R.string.error_could_not_get_selected_item));
				}
				return true;
			}
			case 6:
				// onPrepareDialog starts the fetch for trackInfoItem.
				if (playlist != null && playlist.getItem(position) != null) {
					trackInfoItem = playlist.getItem(position);
					showDialog(TRACK_INFO_PROGRESS_DIALOG);
				}
				return true;
			default:
				return super.onContextItemSelected(item);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getSupportMenuInflater();
		menuInflater.inflate(R.menu.audio_list_options_menu, menu);
		// The share intent is built once, when the menu is created, so it reflects the state at
		// that moment.
		ShareActionProvider shareProvider = (ShareActionProvider) menu.findItem(R.id.share).getActionProvider();
		shareProvider.setShareHistoryFileName("share_history.xml");
		shareProvider.setShareIntent(buildShareIntent());
		ActionBarHelper.inflateCommonMenu(menuInflater, menu);
		// Refresh is offered for an expandable playlist only; a spinner asked for earlier shows now.
		if (playlistIsExpandable) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (startProgressWhenReady) {
				showRefreshProgress();
			}
		}
		else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The checked modes come from the saved preferences.
		SubMenu shuffleModes = menu.findItem(R.id.shuffle_mode).getSubMenu();
		// One item per submenu is checked, taken from the saved preferences rather than the
		// service.
		shuffleModes.findItem(getPlaylistMode() == PlayOrder.SHUFFLE ? R.id.shuffle_mode_on : R.id.shuffle_mode_off)
				.setChecked(true);
		RepeatMode repeatMode = getRepeatMode();
		SubMenu repeatModes = menu.findItem(R.id.repeat_mode).getSubMenu();
		repeatModes.findItem(repeatMode == RepeatMode.ONE_TRACK ? R.id.repeat_mode_single
				: repeatMode == RepeatMode.ALL_TRACKS ? R.id.repeat_mode_all : R.id.repeat_mode_off).setChecked(true);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean processed = true;
		switch (item.getItemId()) {
			case R.id.stop:
				if (audioService != null) {
					// Stop goes to the service as an intent, like play and pause.
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
				break;
			case R.id.share:
				startActivity(buildShareIntent());
				break;
			case R.id.refresh:
				expandPlaylist();
				Analytics.trackEvent("Audio", "Refresh", "Audio58482");
				Analytics.logEvent("Audio", "Refresh", null);
				break;
			// The mode items are passed on as well.
			case R.id.shuffle_mode_on:
				setPlaylistMode(PlayOrder.SHUFFLE, null);
				processed = false;
				break;
			case R.id.shuffle_mode_off:
				setPlaylistMode(PlayOrder.SEQUENTIAL, null);
				processed = false;
				break;
			case R.id.repeat_mode_off:
				setRepeatMode(RepeatMode.OFF, null);
				break;
			case R.id.repeat_mode_single:
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				break;
			case R.id.repeat_mode_all:
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				break;
			case R.id.goto_current_track:
				// Scrolls to the service's current track only when it plays this playlist and is
				// not idle; otherwise a toast says there is none.
				if (isPlaylistPlaying() && !audioService.isIdle()) {
					getListView().setSelection(audioService.getPlaylist().getCurrentTrackIndex());
					break;
				}
				showLongToast(getString(R.string.no_current_track));
				break;
			default:
				processed = false;
				break;
		}
		// Unhandled items go to ActionBarHelper first, then to the superclass.
		return processed || ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
			case ABOUT_DIALOG:
				return AboutDialog.createAboutDialog(this);
			case TRACK_INFO_DIALOG:
				// Inflated at each dialog creation and kept in trackInfoView for onPrepareDialog
				// and onSaveInstanceState.
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				return new AlertDialog.Builder(this)
						.setTitle(R.string.track_info_dialog_title)
						.setView(trackInfoView)
						.setPositiveButton(android.R.string.ok, new DialogClickListenerAlt(this))
						.setOnCancelListener(new ResetDialogCancelListenerAlt(this))
						.create();
			case TRACK_INFO_PROGRESS_DIALOG: {
				// Shows progress only; the fetch starts in onPrepareDialog.
				ProgressDialog dialog = new ProgressDialog(this);
				dialog.setMessage(getString(R.string.getting_track_info));
				dialog.setIndeterminate(true);
				// Cancelling the progress dialog goes to a listener that holds this activity.
				dialog.setOnCancelListener(new CancelTaskOnDismissListenerAlt(this));
				return dialog;
			}
			default:
				return super.onCreateDialog(id);
		}
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == TRACK_INFO_DIALOG) {
			// Fields are filled only while showingTrackInfo is set; otherwise the dialog keeps
			// whatever it showed before.
			if (showingTrackInfo && trackInfoView != null) {
				((TextView) trackInfoView.findViewById(R.id.title_text)).setText(
						trackInfoTitle == null || trackInfoTitle.length() == 0 ? getString(R.string.track_has_no_title) : trackInfoTitle);
				showTrackInfoSection(R.id.artist_heading, R.id.artist_line, R.id.artist_text, trackInfoArtist);
				showTrackInfoSection(R.id.album_heading, R.id.album_line, R.id.album_text, trackInfoAlbum);
				showTrackInfoSection(R.id.year_heading, R.id.year_line, R.id.year_text, trackInfoYear);
				showTrackInfoSection(R.id.shoutcast_heading, R.id.shoutcast_line, R.id.shoutcast_text, trackInfoShoutcast);
				showTrackInfoSection(R.id.description_heading, R.id.description_line, R.id.description_text, trackInfoPath);
				ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
				// Posted to the scroll view's queue, so the stored offset is applied after this
				// method returns.
				scrollView.post(new ScrollToPositionRunnableAlt(this, scrollView));
			}
		}
		else if (id == TRACK_INFO_PROGRESS_DIALOG) {
			// Streams get the station's status, assets their tags from the file, other uris theirs
			// through the retriever.
			AudioItem item = trackInfoItem;
			if (item == null) {
				handler.post(new TrackInfoFailedToastAlt(this));
				// Logged as an error event with the reason in its label; no loader is set.
				Analytics.logEvent("Audio", "Show Track Info", "Error (AudioItem null)");
			}
			else if (item.getSourceType().isStream()) {
				// Stored in trackInfoLoader before it runs, so onDestroy can cancel it.
				RemoteTrackInfoTask remoteTask = new RemoteTrackInfoTask(new OnlineTrackInfoCallback(this, item));
				trackInfoLoader = remoteTask;
				remoteTask.execute(item.getUri());
			}
			else if (item.isAsset()) {
				MetadataTask metadataTask = new MetadataTask(new TrackInfoCallbackAlt(this, item));
				trackInfoLoader = metadataTask;
				// Assets open under the playlist's folder when it has one: folder "audio" and uri
				// "a.mp3" open "audio/a.mp3".
				String folder = playlist != null ? playlist.getFolder() : "";
				try {
					metadataTask.execute(getAssets().openFd(folder.length() > 0 ? folder + "/" + item.getUri() : item.getUri()));
				}
				catch (IOException e) {
					// The task and the item are dropped; the error dialog is posted to run after this.
					trackInfoLoader = null;
					trackInfoItem = null;
					handler.post(new TrackInfoErrorTaskAlt(this, item));
				}
			}
			else {
				// Any non-stream, non-asset uri is read by this task, with the same callback type
				// as assets.
				StreamTrackInfoTask streamTask = new StreamTrackInfoTask(new TrackInfoCallbackAlt(this, item));
				trackInfoLoader = streamTask;
				streamTask.execute(item.getUri());
			}
		}
		else if (id == ABOUT_DIALOG) {
			// The about dialog refreshes its analytics notice each time it is shown.
			AboutDialog.updateAnalyticsNotice(dialog);
		}
	}

	/**
	 * Receives AudioService broadcasts; those about another playlist are ignored.
	 */
	public static class AudioServiceReceiver extends BroadcastReceiver {
		/**
		 * A strong reference to the activity; the receiver is registered from onStart to onStop.
		 */
		final Audio58482 activity;

		public AudioServiceReceiver(Audio58482 activity) {
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Every action is dropped while the service holds another playlist or none, so the
			// screen mirrors only its own playlist.
			if (!activity.isPlaylistPlaying()) {
				return;
			}
			if ("com.prilezo.marathi.broadcast.STATE_CHANGED".equals(action)) {
				// Only Paused starts the blink; every other state stops it.
				switch (PlaybackState.valueOf(intent.getStringExtra("com.prilezo.marathi.extra.STATE"))) {
					// Preparing shows pause at once and resets the time to 0:00 before the track
					// has a position.
					case Preparing:
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
						activity.updatePlayPauseButtons(true);
						activity.stopBlinking();
						if (activity.seekBar != null) {
							activity.seekBar.setProgress(0);
						}
						activity.setCurrentTime("0:00");
						break;
					case Stopped:
						if (activity.seekBar != null) {
							activity.seekBar.setProgress(0);
						}
						activity.setCurrentTime("0:00");
						activity.updatePlayPauseButtons(false);
						activity.stopBlinking();
						// The title is cleared unless it shows the no_track text.
						if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
							activity.setTrackTitle("");
						}
						break;
					case Playing:
						// updateProgress also queues the one-second tick.
						activity.updateProgress();
						activity.updatePlayPauseButtons(true);
						activity.stopBlinking();
						break;
					case Paused:
						activity.updatePlayPauseButtons(false);
						// Paused shows play and starts blinking the current time.
						activity.blinkTicker.start();
						break;
					default:
						break;
				}
				((BaseAdapter) activity.getListAdapter()).notifyDataSetChanged();
				// After any state change the rows are redrawn and the cache-sync pass runs again.
				activity.refreshCache();
			}
			else if ("com.prilezo.marathi.broadcast.POSITION_CHANGED".equals(action)) {
				if (activity.seekBar != null) {
					// A missing extra counts as position 0.
					int position = intent.getIntExtra("com.prilezo.marathi.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(position);
					activity.setCurrentTime(formatTime(position));
				}
			}
			else if ("com.prilezo.marathi.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				// Empty text becomes no_track; the title stays blank while stopped.
				String text = intent.getStringExtra("com.prilezo.marathi.extra.NOW_PLAYING_TEXT");
				if (text == null || text.length() == 0) {
					text = activity.getString(R.string.no_track);
				}
				else if (activity.audioService.getState() == PlaybackState.Stopped && activity.statusText != null
						&& !activity.statusText.equals(activity.getString(R.string.no_track))) {
					// Example: while stopped with statusText "" the new text becomes "" too; a
					// null statusText lets the text through.
					text = "";
				}
				activity.setTrackTitle(text);
			}
			else if ("com.prilezo.marathi.broadcast.TRACK_CHANGED".equals(action)) {
				// Nothing to update.
			}
			else if ("com.prilezo.marathi.broadcast.ERROR".equals(action)) {
				// An error message replaces the title; a null one leaves it.
				String message = intent.getStringExtra("com.prilezo.marathi.extra.ERROR_MESSAGE");
				if (message != null) {
					activity.setTrackTitle(message);
				}
			}
		}
	}

	/**
	 * Receives AudioCacheService broadcasts: any change of the cache runs the cache-sync pass.
	 */
	public static class AudioCacheServiceReceiver extends BroadcastReceiver {
		final Audio58482 activity;

		public AudioCacheServiceReceiver(Audio58482 activity) {
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// Every listed action, errors and deletions included, triggers the same full pass.
			activity.refreshCache();
		}
	}

	/**
	 * Receives the broadcasts of Audio58482_PlaylistManager.
	 */
	public static class PlaylistManagerReceiver extends BroadcastReceiver {
		final Audio58482 activity;

		public PlaylistManagerReceiver(Audio58482 activity) {
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.prilezo.marathi.Audio58482.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				activity.applyLoadedPlaylist();
				// A paused track of this playlist blinks again.
				if (activity.isPlaylistPlaying() && activity.audioService.getState() == PlaybackState.Paused) {
					// The blink restarts because applyLoadedPlaylist does not touch the ticker.
					activity.blinkTicker.start();
				}
			}
			else if ("com.prilezo.marathi.Audio58482.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				// No saved playlist, so a new one is built.
				activity.expandPlaylist();
			}
			else if ("com.prilezo.marathi.Audio58482.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				// An expansion both applies the result and ends the spinner.
				activity.applyLoadedPlaylist();
				activity.hideRefreshProgress();
			}
			else if ("com.prilezo.marathi.Audio58482.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
				// Nothing to do.
			}
			else if ("com.prilezo.marathi.Audio58482.PlaylistManager.broadcast.ERROR".equals(action)) {
				// Only a failed expansion ends the spinner.
				String status = intent.getStringExtra("com.prilezo.marathi.PlaylistManager.extra.STATUS");
				// Errors while loading or saving leave the spinner alone; valueOf throws on an
				// unknown status name.
				if (status != null && PlaylistStatus.valueOf(status) == PlaylistStatus.ERROR_EXPANDING) {
					activity.hideRefreshProgress();
				}
			}
		}
	}

	/**
	 * Receives the results of SetRingtoneService; neither needs handling.
	 */
	public static class SetRingtoneReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (!"com.prilezo.marathi.SetRingtoneService.RINGTONE_SET".equals(action)) {
				"com.prilezo.marathi.SetRingtoneService.ERROR".equals(action);
			}
		}
	}
}
