/*
 * Shows a playlist of audio tracks in a list, drives playback through a bound AudioService and
 * keeps the on-screen controls in step with it. onCreate either asks Audio58478_PlaylistManager to
 * load a saved playlist, with the result arriving through Audio58478$PlaylistManagerReceiver, or
 * builds one at once from bundled resource arrays. onStart binds the player and cache services and
 * registers the receivers, and onStop undoes that. The view playlist in the playlist field and the
 * service's playlist are separate objects kept aligned by syncServicePlaylist, and
 * isPlaylistPlaying decides whether service broadcasts and the controls apply to this screen. Play
 * order and repeat mode are persisted in shared preferences and reapplied to every new playlist.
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
 * Package-private fields such as audioService, playlist, seekBar, statusText and positionTicker
 * are read and written directly by the receiver classes that take this activity in their
 * constructors.
 */
public class Audio58478 extends SherlockListActivity implements View.OnClickListener {

	// Dialog ids.
	private static final int ABOUT_DIALOG = 0;
	private static final int TRACK_INFO_DIALOG = 2;
	/**
	 * Shown from the track-info context item. Preparing it starts the loader that fetches the
	 * selected track's details.
	 */
	private static final int TRACK_INFO_PROGRESS_DIALOG = 3;

	// Context menu group ids.
	private static final int SET_AS_RINGTONE_ID = 1;
	/**
	 * In onContextItemSelected the group id picks the action, and the item id carries the clicked
	 * list row, to which listOffset is added.
	 */
	private static final int SET_AS_NOTIFICATION_SOUND_ID = 2;
	private static final int SET_AS_ALARM_SOUND_ID = 3;
	private static final int SHARE_ID = 4;
	private static final int TRACK_INFO_ID = 6;
	private static final int PRELOAD_AND_PLAY_ID = 11;
	private static final int PRELOAD_ID = 12;
	private static final int REMOVE_FROM_CACHE_ID = 13;
	private static final int PLAY_ID = 14;
	private static final int QUEUE_ID = 15;
	private static final int PAUSE_ID = 16;
	private static final int STOP_ID = 17;
	private static final int RESTART_ID = 18;
	private static final int DELETE_ID = 19;

	private static boolean initialized = true;
	/**
	 * Shared by every instance. onCreate asks it whether the action bar's home button should act
	 * as up for the "list" screen.
	 */
	private static HomeAsUpHelper homeAsUpHelper = new HomeAsUpHelper();

	/**
	 * -1 means not yet resolved. onCreate fills it in once from ActionBarHelper.getThemeStyle.
	 */
	int themeId = -1;

	/**
	 * Reloaded from PodcastPreferences in each onStart.
	 */
	private PlayerType playbackType = PlayerType.STREAM;
	/**
	 * Created lazily by showMessage and reused, so a new message replaces the one still on screen.
	 */
	private Toast toast = null;
	boolean serviceBound = false;
	/**
	 * bindRequested stays true from bindService until onStop, so onStart and playTrackAt do not
	 * bind the player twice. onStop unbinds when either this flag or serviceBound is set.
	 */
	private boolean bindRequested = false;
	private boolean cacheBindRequested = false;

	/**
	 * These flags control both which context items onCreateContextMenu adds and whether
	 * onContextItemSelected acts on them.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationSoundEnabled = true;
	private boolean alarmSoundEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = true;

	boolean blinkVisible = false;

	/**
	 * Used by onPrepareDialog to post track-info failure messages instead of showing them during
	 * dialog preparation.
	 */
	private final Handler handler = new Handler();

	private View trackInfoView;
	/**
	 * showingTrackInfo and the trackInfo* strings survive recreation through onSaveInstanceState
	 * and onCreate, and onPrepareDialog fills the track-info dialog from them.
	 */
	boolean showingTrackInfo;
	String trackInfoTitle;
	String trackInfoArtist;
	String trackInfoAlbum;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	int trackInfoScrollY;
	/**
	 * The item whose details are being fetched. It is saved under "GettingTrackInfo" and cleared
	 * when opening its asset fails or the activity is destroyed.
	 */
	AudioItem pendingTrackInfoItem;
	private boolean playlistExpandable;
	/**
	 * True only when onCreate had no saved state. refreshListAdapter consumes it once, and only
	 * after both a playlist and a service are available.
	 */
	boolean needsPlaybackSync;

	private boolean retainingInstance;

	/**
	 * Added to list positions to turn them into playlist indexes. Nothing in this class assigns
	 * it, so it stays 0 and list positions equal playlist indexes.
	 */
	private int listOffset;

	Playlist playlist;
	PlaylistLoadTask serviceListener;
	/**
	 * Set to the running loader in onPrepareDialog; onDestroy cancels it.
	 */
	TrackInfoTask trackInfoTask;
	private PlaylistLoadTask loadTask;
	private MenuItem refreshMenuItem;
	/**
	 * refreshInProgress records a spinner requested before the refresh menu item existed.
	 * onCreateOptionsMenu shows it once the item is found. needRefreshAction decides whether the
	 * refresh item is kept at all.
	 */
	private boolean refreshInProgress;
	private boolean needRefreshAction;

	/**
	 * The view fields are looked up lazily. onStop clears trackTitleView and seekBar so the next
	 * use finds them again.
	 */
	TextView currentTimeView;
	private TextView totalTimeView;
	private TextView trackTitleView;
	private ImageView backgroundImage;
	SeekBar seekBar;
	private ImageButton playButton;
	private ImageButton pauseButton;
	/**
	 * The last text passed to setTrackTitle, even when no title view exists. The receivers compare
	 * it with the no_track string.
	 */
	String statusText;
	/**
	 * Carries the list's scroll state from onRestoreInstanceState to onResume.
	 */
	private Parcelable listState;

	/**
	 * Every use here is guarded by a null check or by isPlaylistPlaying(), which is false while it
	 * is null. onDestroy clears it.
	 */
	AudioService audioService;
	private Audio58478$AudioServiceReceiver audioServiceReceiver;
	/**
	 * Paired with cacheBindRequested. onStop unbinds the cache connection when either is set.
	 */
	boolean serviceConnected;

	private Audio58478$SetRingtoneReceiver setRingtoneReceiver;
	private Audio58478$PlaylistManagerReceiver playlistManagerReceiver;
	
	/**
	 * When this is null, the download and delete context actions fall back to sending intents to
	 * AudioCacheService.
	 */
	AudioCacheService audioCacheService;
	
	private static final String ANALYTICS_CATEGORY = "Audio";

	/**
	 * Setup a connection to the audio service.
	 */
	private ServiceConnection playerConnection = new AltAudioServiceConnection(
			this);

	/**
	 * Bound in every onStart and unbound in onStop.
	 */
	private ServiceConnection audioCacheConnection = new AltAudioCacheServiceConnection(
			this);

	/**
	 * Ticker for the playing indicator.
	 */
	ProgressTicker positionTicker = new ProgressTicker(
			new AltPlayingIndicatorBlinkTask(this));

	/**
	 * updateSeekBar posts this on the seek bar one second ahead while the service is playing,
	 * after removing any pending copy.
	 */
	Runnable positionUpdater = new AltProgressUpdateTask(this);

	/**
	 * Stays -1 unless onCreate can read the default display's rotation.
	 */
	private int displayRotation = -1;

	/**
	 * Point the list view at the supplied list adapter and update any
	 * artifacts that depend on the list adapter (e.g. restore the persisted
	 * list position).
	 */
	void refreshListAdapter(final ListView view) {
		// Nothing happens without a list view, including the playback sync below, so
		// needsPlaybackSync stays set for a later call.
		if (view != null) {
			// The first call creates the adapter. Later calls reuse it and only swap in the new
			// playlist.
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist,
						R.layout.audio_list_row_audio58478));
			} else {
				// Inform any interested views that the data has changed.
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}

			// Restore list view state.
			SharedPreferences settings = getPreferences(MODE_PRIVATE);
			// The row index and pixel offset written by savePlaybackPosition are read back from
			// activity-private preferences. Missing keys put the list at its top. For example,
			// listIndex 12 and listTop -30 show row 12 scrolled 30 pixels above the top edge.
			if (settings != null) {
				int listpos = settings.getInt("listIndex", 0);
				int listpost = settings.getInt("listTop", 0);
				ListView list = getListView();
				list.setSelectionFromTop(listpos, listpost);
			}

			// On a fresh start, playback begins at track 0 when the service is idle, or when the
			// service auto-plays a playlist unrelated to this one. The flag is then cleared so
			// later adapter refreshes do not restart playback.
			if (needsPlaybackSync && playlist != null && audioService != null) {
				// Ensure playback state is synchronized between service and UI.
				boolean playlistsRelated = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isIdle() || (audioService.isAutoPlayEnabled() && !playlistsRelated)) {
					playTrackAt(0);
				}

				needsPlaybackSync = false;
			}
		}
	}

	/**
	 * Hand the supplied playlist to the audio service, keeping the service's
	 * current track and state when its playlist matches.
	 */
	void syncServicePlaylist(final Playlist newPlaylist) {
		// Without a service or a new playlist, nothing changes.
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();

			if (servicePlaylist != null) {
				Playlist.checkState();

				// The comparison is with the current view playlist, not newPlaylist. When the
				// service already holds an equal playlist, the track search is skipped and only
				// the playback state is copied.
				if (!servicePlaylist.isEqualTo(playlist)) {
					// Leave the service alone if its playlist is unrelated.
					if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
						// A service playing an unrelated playlist keeps it: no setPlaylist and no
						// reset.
						return;
					}

					// The service's current index is trusted only if the item at that index is the
					// item the service reports as current.
					int playingTrackIdx = servicePlaylist.getCurrentTrackIndex();

					if (playingTrackIdx == -1 ||
							!AudioItem.areEqual(servicePlaylist.getItem(playingTrackIdx),
							audioService.getCurrentItem())) {
						// Otherwise the service's current item is looked up in the new playlist,
						// first by equality and then by URI. For example, if the service reports
						// index 3 but a different item, and that item's URI sits at index 5 of
						// newPlaylist, the result is 5.
						AudioItem ai = audioService.getCurrentItem();

						if (ai != null) {
							playingTrackIdx = newPlaylist.indexOf(ai);

							if (playingTrackIdx == -1) {
								playingTrackIdx = newPlaylist.indexOfUri(ai.getUri());
							}
						} else {
							playingTrackIdx = -1;
						}
					}

					// Update view playlist if the service was on a different track.
					if (newPlaylist.isValidIndex(playingTrackIdx)) {
						newPlaylist.setCurrentTrack(playingTrackIdx);
					}
				}

				// The new playlist takes over the service's state so the rows show the right
				// indicator.
				newPlaylist.setPlaybackState(audioService.getState());
			}

			// When the service had no playlist, newPlaylist is handed over without any track
			// alignment.
			audioService.setPlaylist(newPlaylist);
			audioService.reset();
		}
	}

	/**
	 * Any order other than SHUFFLE shows the "off" icon. A layout without the indicator is skipped
	 * silently.
	 */
	void updateShuffleIcon(final PlayOrder playOrder) {
		ImageView shuffleIndicator = (ImageView) findViewById(R.id.indicator_shuffle);
		if (shuffleIndicator != null) {
			switch (playOrder) {
			case SEQUENTIAL:
				shuffleIndicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				shuffleIndicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				shuffleIndicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}

	/**
	 * Applies the order to the view playlist and to the service's copy, updates the icon, persists
	 * it under PLAYLIST_MODE and shows statusMessage when it is non-empty.
	 */
	private void setPlaylistMode(final PlayOrder mode,
			final String statusMessage) {
		if (playlist != null) {
			playlist.setPlayOrder(mode);

			// Reshuffle the list.
			if (mode == PlayOrder.SHUFFLE) {
				// Choosing SHUFFLE reshuffles even if the playlist was already shuffled.
				playlist.shuffle();
			}
		}

		Playlist p = null;
		if (audioService != null) {
			p = audioService.getPlaylist();
		}

		if (p != null) {
			p.setPlayOrder(mode);

			// The service's copy is reshuffled unless p.isSameOrder(playlist) holds. When there is no view
			// playlist, it is always reshuffled.
			if (mode == PlayOrder.SHUFFLE) {
				boolean shuffle = true;

				if (playlist != null) {
					shuffle = !p.isSameOrder(playlist);
				}

				if (shuffle) {
					p.shuffle();
				}
			}
		}

		updateShuffleIcon(mode);

		// Save playlist mode.
		SharedPreferences settings = getSharedPreferences(
				"com.prilezo.marathi.AudioActivity", MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				// The enum name is stored, and getPlaylistMode parses it with valueOf, so renaming
				// a PlayOrder constant breaks settings saved earlier.
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}

		if (statusMessage != null && statusMessage.length() > 0) {
			showMessage(statusMessage);
		}
	}

	/**
	 * Values other than the three known modes show the "off" icon.
	 */
	void updateRepeatIcon(final RepeatMode repeatMode) {
		ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
		if (repeatIndicator != null) {
			switch (repeatMode) {
			case OFF:
				repeatIndicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				repeatIndicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				repeatIndicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_all));
				break;
			default:
				repeatIndicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}

	/**
	 * Sets the mode on the service and on the view playlist separately, updates the icon, persists
	 * it under REPEAT_MODE and shows statusMessage when it is non-empty.
	 */
	private void setRepeatMode(final RepeatMode mode,
			final String statusMessage) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}

		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}

		updateRepeatIcon(mode);

		// Save repeat mode.
		SharedPreferences settings = getSharedPreferences(
				"com.prilezo.marathi.AudioActivity", MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}

		if (statusMessage != null && statusMessage.length() > 0) {
			showMessage(statusMessage);
		}
	}

	private void showMessage(final String message) {
		if (message != null && message.length() > 0) {
			// Reuse a single toast so new messages replace older ones.
			if (toast == null) {
				// The empty text is a placeholder that setText replaces before every show.
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}

			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}

	/**
	 * Depending on the state of the service and whether the playlist is current
	 * in the service, hide or show the play or pause buttons.
	 * 
	 * @param isPlaying
	 *            Whether the service is playing.
	 */
	void updatePlayPauseVisibility(final boolean isPlaying) {
		// Update play and pause controls, which are linked.
		boolean istate = isPlaying && isPlaylistPlaying();

		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}

		if (playButton != null) {
			// Pause shows only when the service is playing this screen's playlist. Otherwise play
			// shows, so exactly one of the two is visible whenever both buttons exist.
			if (istate) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}

		if (pauseButton != null) {
			if (istate) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Whether the audio cache holds a local copy of the given track.
	 */
	boolean isCached(final String uri) {
		// The short-circuit keeps getItemPath from being called without a cache service or with a
		// null or empty URI. The result is whether the returned path exists on disk.
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getItemPath(uri)).exists();
	}

	/**
	 * trackPosition serves both as the playlist index and as the adapter position; callers have
	 * already added listOffset.
	 */
	void playTrackAt(final int trackPosition) {
		if (playlist != null) {
			playlist.setCurrentTrack(trackPosition);
		}

		// The adapter's item at the same position decides whether anything is played. A null item
		// leaves only the playlist's current track changed.
		AudioItem ai = (AudioItem) getListAdapter().getItem(trackPosition);

		if (ai != null) {
			if (audioService != null) {
				// The service gets this playlist and is reset with auto-play off, then the play
				// intent tells it which index to start.
				audioService.setPlaylist(playlist);
				audioService.reset();
				audioService.setAutoPlay(false);

				// Start the service playing the selected track number.
				Intent playIntent = new Intent(audioService.getPlayAction(), null, this,
						audioService.getClass());
				playIntent.putExtra("com.prilezo.marathi.extra.TRACK_INDEX",
						trackPosition);

				startService(playIntent);

				// Clear the track title so it will be reloaded when the
				// playing
				// intent broadcast is received (assuming an ON_PLAYING intent
				// is
				// sent to the receiver).
				trackTitleView = null;

				// Bind to the player service
				// and locate the seek bar so it can be updated while playing.
				if (!serviceBound) {
					// The flag is set before binding so onStart does not bind again and onStop
					// knows to unbind.
					bindRequested = true;
					int flags = Context.BIND_AUTO_CREATE;
					bindService(playIntent, playerConnection, flags);
				} else {
					// Already bound: only the seek bar needs to follow the new track.
					updateSeekBar();
				}

			}
		}
	}

	private void setTotalTime(final String totalTime) {
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}

		if (totalTimeView != null) {
			totalTimeView.setText(totalTime);
		}
	}

	/**
	 * Maps a RingtoneManager type to its display name for messages. Any other type throws
	 * IllegalArgumentException; setAsRingtone's callers here pass only TYPE_RINGTONE,
	 * TYPE_NOTIFICATION or TYPE_ALARM.
	 */
	private String getRingtoneTypeName(final int type) {
		String s;

		switch (type) {
		case RingtoneManager.TYPE_RINGTONE:
			s = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			s = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			s = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}

		return s;
	}

	void setCurrentTime(final String currentTime) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}

		if (currentTimeView != null) {
			currentTimeView.setText(currentTime);
		}
	}

	/**
	 * Set the 'now playing' text view.
	 */
	final void setTrackTitle(final String title) {
		// statusText is updated even when no title view exists, so saved state and the receivers'
		// no_track checks see the latest text.
		statusText = title;

		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}

		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	/**
	 * Ask the playlist manager service to expand the playlist.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent(
				"com.prilezo.marathi.Audio58478.PlaylistManager.action.EXPAND",
				null, getApplicationContext(), Audio58478_PlaylistManager.class);
		// The descriptor is published through setCurrentPlaylist before startService. The EXPAND
		// intent carries only the resource array ids, the file name and the save flag.
		Playlist playlistManagerPlaylist = new PlaylistExpander(this).setId(
				"Audio58478/playlist_451496_492409_58478")
				.setExpandPolicy(ExpandPolicy.AUTOMATIC)
				.setPlayOrder(getPlaylistMode())
				.setRepeatMode(getRepeatMode())
				.setActivityClassName(getClass().getName()).build();

		if (playlistManagerPlaylist != null) {
			Audio58478_PlaylistManager.setCurrentPlaylist(playlistManagerPlaylist);

			intent.putExtra(
					"com.prilezo.marathi.PlaylistManager.extra.FILES_RES_ID",
					R.array.Audio58478_track_files);
			intent.putExtra(
					"com.prilezo.marathi.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Audio58478_track_titles);
			intent.putExtra("com.prilezo.marathi.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Audio58478_track_descriptions);
			intent.putExtra("com.prilezo.marathi.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Audio58478_track_types);
			intent.putExtra("com.prilezo.marathi.PlaylistManager.extra.FILENAME",
					"Audio58478_playlist.json");
			// Asks the manager to save the playlist after expanding it.
			intent.putExtra("com.prilezo.marathi.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

			startService(intent);
			// If the refresh menu item does not exist yet, this only records refreshInProgress for
			// onCreateOptionsMenu.
			showRefreshIndicator();
		} else {
			// When the builder yields no playlist, the user is told and the list is rebuilt from
			// the current playlist.
			Toast.makeText(this, R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG).show();

			// Rebuild the existing list to make sure selection works.
			refreshListAdapter(getListView());
		}
	}

	/**
	 * Load the current repeat mode from the activity's saved setting. Use the
	 * default if no current setting is saved in the activity.
	 */
	final RepeatMode getRepeatMode() {
		SharedPreferences settings = getSharedPreferences(
				"com.prilezo.marathi.AudioActivity", MODE_PRIVATE);
		RepeatMode retValue = null;

		if (settings != null) {
			String repeatMode = settings.getString("REPEAT_MODE",
					RepeatMode.OFF.name());
			// Because getString returns "OFF" when the key is absent, retValue is null only when
			// no preferences object is returned. A stored name that is not a RepeatMode constant
			// makes valueOf throw.
			retValue = RepeatMode.valueOf(repeatMode);
		}

		// Default to current repeat mode.
		if (retValue == null) {
			// Fallback order: the view playlist, then the service, then OFF.
			if (playlist != null) {
				retValue = playlist.getRepeatMode();
			} else if (audioService != null) {
				retValue = audioService.getRepeatMode();
			} else {
				retValue = RepeatMode.OFF;
			}
		}

		return retValue;
	}

	/**
	 * Load the current play order from the activity's saved setting. Use the
	 * default if no current setting is saved in the activity.
	 */
	final PlayOrder getPlaylistMode() {
		SharedPreferences settings = getSharedPreferences(
				"com.prilezo.marathi.AudioActivity", MODE_PRIVATE);
		PlayOrder retValue = null;

		if (settings != null) {
			String playlistMode = settings.getString("PLAYLIST_MODE",
					PlayOrder.SEQUENTIAL.name());
			// As in getRepeatMode, the SEQUENTIAL default covers a missing key, and the fallback
			// below applies only when no preferences object is returned.
			retValue = PlayOrder.valueOf(playlistMode);
		}

		// Default to current playback mode.
		if (retValue == null) {
			if (playlist != null) {
				retValue = playlist.getPlayOrder();
			} else if (audioService != null) {
				retValue = audioService.getPlayOrder();
			} else {
				retValue = PlayOrder.SEQUENTIAL;
			}
		}

		return retValue;
	}

	private void savePlaybackPosition() {
		// The first visible row and its top edge are stored. top is negative when that row is
		// partly scrolled off, and 0 when the list has no children.
		int index = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int top = (v == null) ? 0 : v.getTop();
		SharedPreferences settings = getPreferences(MODE_PRIVATE);

		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();

			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);

				if (playlist != null) {
					// The playback state and current track are stored only when a playlist exists;
					// the scroll position is stored either way.
					editor.putString("playerState", playlist.getPlaybackState().name());
					editor.putInt("currentTrack", playlist.getCurrentTrackIndex());
				}

				editor.commit();
			}
		}
	}

	/**
	 * True only when both the service and the view playlist exist and playlist.isSamePlaylist accepts the
	 * service's current playlist.
	 */
	final boolean isPlaylistPlaying() {
		boolean playing = false;

		if (audioService != null && playlist != null) {
			playing = playlist.isSamePlaylist(audioService.getPlaylist());
		}

		return playing;
	}

	/**
	 * Returns whether to display ringtone context menus and options. Currently,
	 * this returns true if the device is a phone; it returns false if it is a
	 * tablet without telephone hardware support.
	 */
	private boolean supportsRingtones() {
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// A missing TelephonyManager counts as telephony support. Only PHONE_TYPE_NONE hides the
		// ringtone options.
		return telephonyManager == null
				|| telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * Text comes from the service when audioService.isPrepared() holds. Otherwise it comes from the view
	 * playlist's current item. If neither gives any text, the share message names the title
	 * ActionBarHelper gives for the theme.
	 */
	private Intent buildShareIntent() {
		String trackTitle = "";

		// The service's text is used only once it is prepared, and the no_track placeholder is
		// never shared as a title.
		if (audioService != null && audioService.isPrepared()) {
			String currentTrack = audioService.getNowPlayingText();

			if (currentTrack != null && currentTrack.length() > 0
					&& !currentTrack.equals(getString(R.string.no_track))) {
				trackTitle = getString(R.string.listening_to, currentTrack);
			}

			AudioItem ai = audioService.getCurrentItem();

			// When the item allows it, its URI follows the text after a space, or stands alone if
			// there was no text.
			if (ai != null && ai.shouldShareUri()) {
				if (trackTitle.length() > 0) {
					trackTitle = trackTitle + " ";
				}

				trackTitle = trackTitle + ai.getUri();
			}
		} else if (playlist != null && playlist.getCurrentTrackIndex() != -1) {
			// Without a prepared service, the view playlist's current item is described instead,
			// using the same format as the share context item.
			AudioItem nowPlaying = playlist.getCurrentItem();
			trackTitle = buildNowPlayingText(nowPlaying);
		}

		// Reached when the service branch produced nothing, or when there is neither a prepared
		// service nor a current track in the view playlist.
		if (trackTitle.length() == 0) {
			trackTitle = getString(
					R.string.listening_to,
					ActionBarHelper.getAppTitle(this, themeId));
		}

		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, trackTitle);

		return shareIntent;
	}

	/**
	 * Builds "title (artist, album, year)", leaving out empty parts. For example, title "Song", no
	 * artist, album "Live" and year "2001" give "Song (Live, 2001)". When ai.shouldShareUri() holds, ai.getUri() is
	 * appended after a space. The result is always wrapped in the listening_to string.
	 */
	private String buildNowPlayingText(final AudioItem audioItem) {
		String trackTitle = "";

		if (audioItem != null) {
			String songTitle = audioItem.getTitle();

			if (songTitle != null && songTitle.length() > 0) {
				trackTitle = songTitle;
				String songArtist = audioItem.getArtist();
				String songAlbum = audioItem.getAlbum();
				String songYear = audioItem.getYear();

				boolean showSongArtist = songArtist != null
						&& songArtist.length() > 0;
				boolean showSongAlbum = songAlbum != null
						&& songAlbum.length() > 0;
				boolean showSongYear = songYear != null
						&& songYear.length() > 0;

				if (showSongArtist || showSongAlbum || showSongYear) {
					trackTitle = trackTitle + " (";

					if (showSongArtist) {
						trackTitle = trackTitle + songArtist;

						if (showSongAlbum) {
							trackTitle = trackTitle + ", " + songAlbum;
						}

						if (showSongYear) {
							trackTitle = trackTitle + ", " + songYear;
						}
					} else if (showSongAlbum) {
						trackTitle = trackTitle + songAlbum;

						if (showSongYear) {
							trackTitle = trackTitle + ", " + songYear;
						}
					} else if (showSongYear) {
						trackTitle = trackTitle + songYear;
					}

					trackTitle = trackTitle + ")";
				}

				if (audioItem.shouldShareUri()) {
					if (trackTitle.length() > 0) {
						trackTitle = trackTitle + " ";
					}

					trackTitle = trackTitle + audioItem.getUri();
				}
			} else {
				// Without a title, the item's URI alone is used, and artist, album and year are
				// not added.
				String trackTitleTemp = audioItem.getUri();

				if (trackTitleTemp != null && trackTitleTemp.length() > 0) {
					trackTitle = audioItem.getUri();
				}
			}
		}

		// An item with neither title nor URI still yields the listening_to string with empty text.
		return getString(R.string.listening_to, trackTitle);
	}

	private void showRefreshIndicator() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			// Shown directly, so there is nothing pending.
			refreshInProgress = false;
		} else {
			// No menu item yet; onCreateOptionsMenu shows the spinner when it finds the refresh
			// item.
			refreshInProgress = true;
		}
	}

	final void hideRefreshIndicator() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}

		// Clearing the flag also cancels a spinner that was only pending.
		refreshInProgress = false;
	}

	final void updateSeekBar() {
		// The view is looked up again on every call, which also restores the field after onStop
		// clears it.
		seekBar = (SeekBar) findViewById(R.id.seekbar);

		if (seekBar != null) {
			// Ensure the user can tell when playback position cannot be
			// changed.
			if (audioService != null && isPlaylistPlaying()) {
				// Seeking is allowed only while this screen's playlist is the one in the service.
				seekBar.setEnabled(true);

				if (audioService.isPrepared()) {
					// The maximum is the track duration, so progress values and the
					// POSITION_CHANGED extra share the service's units.
					seekBar.setMax(audioService.getDuration());

					// A null view means playTrackAt or onStop cleared it, so the title is reloaded
					// from the service.
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}

					int seekPosition = audioService.getPosition();
					// A position of -1 is shown as 0 and "0:00". A duration of -1 is handled the
					// same way below.
					if (seekPosition != -1) {
						seekBar.setProgress(seekPosition);
						setCurrentTime(TimeFormatter.format(seekPosition));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}

					int trackLength = audioService.getDuration();
					if (trackLength != -1) {
						setTotalTime(TimeFormatter.format(trackLength));
					} else {
						setTotalTime("0:00");
					}

					// Removing first keeps at most one pending update, however often this method
					// runs.
					seekBar.removeCallbacks(positionUpdater);
					// Schedule the next position update while playing.
					if (audioService.isPlaying()) {
						seekBar.postDelayed(positionUpdater, 1000);
					}
				} else {
					// Not prepared yet: the progress returns to 0 while the maximum keeps its old
					// value.
					seekBar.setProgress(0);
				}

				// A new seek listener is attached on every call, replacing the previous one.
				seekBar.setOnSeekBarChangeListener(new ProgressSeekListener(
						this));
				updatePlayPauseVisibility(audioService.isPlaying());
			} else {
				// Disable the input if this playlist isn't in the service.
				seekBar.setEnabled(false);
			}
		}
	}

	/**
	 * The playlist goes to the manager through Audio58478_PlaylistManager.setCurrentPlaylist. The intent carries
	 * only the file name it is saved under.
	 */
	final void savePlaylist() {
		Intent intent = new Intent(
				"com.prilezo.marathi.Audio58478.PlaylistManager.action.SAVE",
				null, this, Audio58478_PlaylistManager.class);

		intent.putExtra("com.prilezo.marathi.PlaylistManager.extra.FILENAME",
				"Audio58478_playlist.json");
		// The playlist is published before the service starts, because the SAVE intent does not
		// carry it.
		Audio58478_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		LifecycleTracker.onBackPressed(this);

		super.onBackPressed();
	}

	@Override
	public void onClick(final View view) {
		if (view != null) {
			int id = view.getId();

			if (id == R.id.play) {
				if (audioService != null) {
					// Play always hands the view playlist to the service and resets it. The start
					// index is the playlist's current track, or 0 when there is no playlist.
					audioService.setPlaylist(playlist);
					audioService.reset();

					// Start the service playing the selected track
					// number.
					Intent playIntent = new Intent(
							audioService.getPlayAction(), null,
							Audio58478.this, audioService.getClass());
					playIntent.putExtra(
							"com.prilezo.marathi.extra.TRACK_INDEX",
							playlist != null ? playlist.getCurrentTrackIndex() : 0);
					playIntent.putExtra("com.prilezo.marathi.extra.PLAYER_TYPE",
							0);
					startService(playIntent);

					Analytics.trackEvent(ANALYTICS_CATEGORY,
							"Play", "Audio58478");
				}
			} else if (id == R.id.pause) {
				// Pause and stop go to the service whichever playlist it is playing.
				if (audioService != null) {
					Intent pauseIntent = new Intent(
							audioService.getPauseAction(), null,
							Audio58478.this, audioService.getClass());
					startService(pauseIntent);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					Intent stopIntent = new Intent(
							audioService.getStopAction(), null,
							Audio58478.this, audioService.getClass());
					startService(stopIntent);
				}
			} else if (id == R.id.prev) {
				// Can only skip tracks if playing.
				if (isPlaylistPlaying()) {
					// Start the service playing the previous track.
					Intent skipIntent = new Intent(
							audioService.getPrevAction(), null,
							Audio58478.this, audioService.getClass());
					startService(skipIntent);
				} else if (playlist != null) {
					// Not playing; simply move the current track back
					// one position in the list view.
					playlist.movePrevious();

					// The rows are redrawn so the moved current-track marker shows.
					BaseAdapter adapter = (BaseAdapter) getListAdapter();

					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this,
							R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (isPlaylistPlaying()) {
					// Start the service playing the next track.
					Intent skipIntent = new Intent(
							audioService.getNextAction(), null,
							Audio58478.this, audioService.getClass());
					startService(skipIntent);
				} else if (playlist != null) {
					// Not playing; simply move the current track
					// forward one position in the list view.
					playlist.moveNext(TrackAdvanceReason.MANUAL);

					BaseAdapter adapter = (BaseAdapter) getListAdapter();

					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this,
							R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// Any order other than SEQUENTIAL counts as shuffled, so pressing the box turns
				// shuffle off.
				if (getPlaylistMode() == PlayOrder.SEQUENTIAL) {
					setPlaylistMode(PlayOrder.SHUFFLE,
							getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlayOrder.SEQUENTIAL,
							getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				RepeatMode repeatMode = getRepeatMode();

				// Each press cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, showing a
				// toast for the new mode.
				switch (repeatMode) {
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
				}
			}
		}
	}

	@Override
	public boolean onContextItemSelected(
			final android.view.MenuItem menuItem) {
		boolean retValue = true;

		// The item id carries the list row; -1 means the item has no row and goes to the
		// superclass.
		int titleIndex = menuItem.getItemId();

		if (titleIndex != -1) {
			int trackPosition = titleIndex + listOffset;
			int idx = menuItem.getGroupId();

			switch (idx) {
			case SET_AS_RINGTONE_ID:
				// The enable flag is checked again here, not only when the menu is built.
				if (ringtoneEnabled) {
					setAsRingtone(trackPosition,
							RingtoneManager.TYPE_RINGTONE);
				}

				break;
			case SET_AS_NOTIFICATION_SOUND_ID:
				if (notificationSoundEnabled) {
					setAsRingtone(trackPosition,
							RingtoneManager.TYPE_NOTIFICATION);
				}

				break;
			case SET_AS_ALARM_SOUND_ID:
				if (alarmSoundEnabled) {
					setAsRingtone(trackPosition,
							RingtoneManager.TYPE_ALARM);
				}

				break;
			case SHARE_ID:
				if (shareEnabled) {
					Intent intent = null;

					if (playlist != null) {
						AudioItem selectedAudioItem = playlist
								.getItem(trackPosition);

						if (selectedAudioItem != null) {
							// The share text describes the selected row, not the track that is
							// playing.
							String trackTitle = buildNowPlayingText(selectedAudioItem);

							if (trackTitle.length() == 0) {
								trackTitle = getString(
										R.string.listening_to,
										ActionBarHelper
												.getAppTitle(this, themeId));
							}

							intent = new Intent(
									Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(
									Intent.EXTRA_TEXT,
									trackTitle);
						} else {
							Toast.makeText(
									this,
									R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG)
									.show();
						}
					} else {
						Toast.makeText(this,
								R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}

					if (intent != null) {
						startActivity(intent);
					}
				}

				break;
			case TRACK_INFO_ID:
				if (playlist != null) {
					AudioItem ai = playlist.getItem(trackPosition);

					if (ai != null) {
						// The result of ai.getSourceType().isStream() is not used here. onPrepareDialog for the
						// progress dialog evaluates it again and starts the matching loader.
						ai.getSourceType().isStream();
						// The item is stored before showDialog, because onPrepareDialog reads
						// pendingTrackInfoItem to choose and start the loader.
						pendingTrackInfoItem = ai;
						showDialog(TRACK_INFO_PROGRESS_DIALOG);
					}
				}

				break;
			case PRELOAD_AND_PLAY_ID:
				if (playlist != null) {
					AudioItem preloadAudioItem = playlist.getItem(trackPosition);

					// Preloading happens only when preloadAudioItem.isDownloadable() holds and
					// preloadAudioItem.getSourceType().isStream() does not. The call goes straight to the bound cache
					// service, or falls back to a DOWNLOAD intent when the service is not bound.
					if ((preloadAudioItem != null)
							&& preloadAudioItem.isDownloadable()
							&& !preloadAudioItem.getSourceType().isStream()) {
						if (audioCacheService != null) {
							// The third argument matches the AUTOPLAY extra of the fallback
							// intent: true here, false for PRELOAD_ID.
							audioCacheService.download(
									preloadAudioItem.getUri(), false, true);
						} else {
							Intent intent = new Intent(
									"com.prilezo.marathi.AudioCache.action.DOWNLOAD",
									null,
									getApplicationContext(),
									AudioCacheService.class);
							intent.putExtra(
									"com.prilezo.marathi.extra.FROM_URI",
									preloadAudioItem
											.getUri());
							intent.putExtra(
									"com.prilezo.marathi.extra.AUTOPLAY",
									true);
							startService(intent);
						}
						Analytics.trackEvent(ANALYTICS_CATEGORY, "Play", "Audio58478");
					}
				}

				break;
			case PRELOAD_ID:
				if (playlist != null) {
					AudioItem preloadAudioItem = playlist.getItem(trackPosition);

					if ((preloadAudioItem != null)
							&& preloadAudioItem.isDownloadable()
							&& !preloadAudioItem.getSourceType().isStream()) {
						if (audioCacheService != null) {
							audioCacheService.download(
									preloadAudioItem.getUri(), false, false);
						} else {
							Intent intent = new Intent(
									"com.prilezo.marathi.AudioCache.action.DOWNLOAD",
									null,
									getApplicationContext(),
									AudioCacheService.class);
							intent.putExtra(
									"com.prilezo.marathi.extra.FROM_URI",
									preloadAudioItem
											.getUri());
							intent.putExtra(
									"com.prilezo.marathi.extra.AUTOPLAY",
									false);
							startService(intent);
						}
					}
				}

				break;
			case REMOVE_FROM_CACHE_ID:
				// Unlike DELETE_ID, this action has no intent fallback and does nothing without a
				// bound cache service.
				if (playlist != null && audioCacheService != null) {
					AudioItem preloadAudioItem = playlist.getItem(trackPosition);

					if (preloadAudioItem != null) {
						audioCacheService.cancelDownload(preloadAudioItem.getUri());
					}
				}

				break;
			case PLAY_ID:
				playTrackAt(trackPosition);
				Analytics.trackEvent(ANALYTICS_CATEGORY, "Play", "Audio58478");
				break;
			case QUEUE_ID:
				// Queueing behaves exactly like playing: the chosen track starts at once.
				playTrackAt(trackPosition);
				Analytics.trackEvent(ANALYTICS_CATEGORY, "Play", "Audio58478");
				break;
			case PAUSE_ID:
				if (audioService != null) {
					boolean sameItem = false;

					// The pause is sent only when this playlist is the one in the service and
					// playlist.isCurrentTrack accepts the chosen position. Otherwise the command is ignored.
					if ((playlist != null)
							&& playlist.isSamePlaylist(audioService.getPlaylist())) {
						sameItem = playlist
								.isCurrentTrack(trackPosition);
					}

					if (sameItem) {
						// The service is reset and auto-play turned off before the pause intent is
						// sent.
						audioService.reset();
						audioService.setAutoPlay(false);

						// Pause the track that is currently playing.
						Intent stopIntent = new Intent(
								audioService.getPauseAction(), null,
								Audio58478.this, audioService.getClass());
						startService(stopIntent);
					}
				}
				
				break;
			case STOP_ID:
				if (audioService != null) {
					boolean sameItem = false;

					if ((playlist != null)
							&& playlist.isSamePlaylist(audioService.getPlaylist())) {
						sameItem = playlist
								.isCurrentTrack(trackPosition);
					}

					if (sameItem) {
						audioService.reset();
						audioService.setAutoPlay(false);

						// Stop the track that is currently playing.
						Intent stopIntent = new Intent(
								audioService.getStopAction(), null,
								Audio58478.this, audioService.getClass());
						startService(stopIntent);
					}
				}

				break;
			case RESTART_ID:
				if (audioService != null && playlist != null) {
					boolean reload = false;

					// The service is rewound only when this playlist is in the service and
					// playlist.isCurrentTrack accepts the position. The cache entry is reset whenever a cache
					// service is bound. Either change refreshes the rows.
					if (playlist.isSamePlaylist(audioService.getPlaylist())
							&& playlist.isCurrentTrack(trackPosition)) {
						audioService.reset();
						audioService.setAutoPlay(false);
						audioService.seekTo(0);
						reload = true;
					}

					// The cache progress for the row's download id is set to 0 whenever a cache
					// service is bound, even if the track is not the one playing.
					if (audioCacheService != null) {
						audioCacheService.setItemProgress(playlist.getDownloadId(trackPosition),
								0);
						reload = true;
					}

					if (reload) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();

						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}

				break;
			case DELETE_ID:
				if (playlist != null) {
					AudioItem deleteAudioItem = playlist.getItem(trackPosition);

					if (deleteAudioItem != null) {
						// A bound cache service deletes directly; otherwise a DELETE intent
						// carries the URI.
						if (audioCacheService != null) {
							audioCacheService.deleteItem(deleteAudioItem.getUri());
						} else {
							Intent intent = new Intent(
									"com.prilezo.marathi.AudioCache.action.DELETE",
									null,
									getApplicationContext(),
									AudioCacheService.class);
							intent.putExtra(
									"com.prilezo.marathi.extra.FROM_URI",
									deleteAudioItem.getUri());
							startService(intent);
						}
					}
				}

				break;
			default:
				// Unknown groups go to the superclass, which decides the return value.
				retValue = super.onContextItemSelected(menuItem);
			}
		} else {
			retValue = super.onContextItemSelected(menuItem);
		}

		return retValue;
	}
	
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);

		// Locate player controls and enable their click handlers.
		ViewStub musicStub = (ViewStub) findViewById(R.id.music_controls);

		if (musicStub != null) {
			musicStub.setLayoutResource(R.layout.music_controls);
			// With NO_ID the inflated controls keep the ids from their own layout, which the
			// findViewById calls below rely on.
			musicStub.setInflatedId(View.NO_ID);
			View stubInflate = musicStub.inflate();

			// If inflation yields nothing, the stub is hidden.
			if (stubInflate == null) {
				musicStub.setVisibility(View.GONE);
			} else {
				TextView trackTitle = (TextView) stubInflate
						.findViewById(R.id.track_title);

				if (trackTitle != null) {
					// If the colour cannot be parsed, the title keeps its default colour.
					try {
						trackTitle.setTextColor(ColorParser
								.parseColor("#bebebe"));
					} catch (IllegalArgumentException iae) {
					}
				}
			}
		}

		// The play and pause views are cached so updatePlayPauseVisibility reuses them.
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
		
		ImageButton prev = (ImageButton) findViewById(R.id.prev);

		if (prev != null) {
			prev.setOnClickListener(this);
		}

		ImageButton next = (ImageButton) findViewById(R.id.next);

		if (next != null) {
			next.setOnClickListener(this);
		}

		View shuffleView = findViewById(R.id.indicator_shuffle_box);

		if (shuffleView != null) {
			shuffleView.setOnClickListener(this);
		}

		View repeatView = findViewById(R.id.indicator_repeat_box);

		if (repeatView != null) {
			repeatView.setOnClickListener(this);
		}

		Analytics.init(this);

		// The theme is resolved once per instance and reused by the action bar and share text.
		if (themeId == -1) {
			themeId = ActionBarHelper.getThemeStyle(this);
		}

		ActionBar ab = getSupportActionBar();

		if (ab != null) {
			ActionBarHelper.configure(ab, false,
					homeAsUpHelper.shouldUseHomeAsUp(this, "list"));
			ActionBarHelper.applyTheme(this, ab, themeId);
		}

		ListView list = getListView();
		// The list's long-press menu is built in onCreateContextMenu.
		registerForContextMenu(list);

		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.loadImage(backgroundImage, getResources(),
					R.drawable.audio58478_background_image);
		}

		boolean restoringTrackInfo;

		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState
					.getBoolean("ShowingTrackInfo");
			pendingTrackInfoItem = savedInstanceState
					.getParcelable("GettingTrackInfo");
			// Track info is being restored when a fetch was pending or the dialog was open at save
			// time.
			restoringTrackInfo = pendingTrackInfoItem != null ? true
					: showingTrackInfo;

			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState
					.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState
					.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

			statusText = savedInstanceState.getString("StatusText");

			// The saved now-playing text is shown again before any broadcast arrives.
			if (statusText != null) {
				setTrackTitle(statusText);
			}

			// Restoring these lets onCreateOptionsMenu show the spinner and keep the refresh item
			// after recreation.
			refreshInProgress = savedInstanceState
					.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState
					.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState
					.getBoolean("PlaylistIsExpandable");
		} else {
			restoringTrackInfo = false;
		}

		// If the user is restarting the app, then sync the playback
		// state with the service.
		needsPlaybackSync = savedInstanceState == null;

		// When the manager is neither loading nor expanding, this instance decides how to get a
		// playlist. Otherwise it only restores the refresh state and waits for the manager's
		// broadcast.
		if (!Audio58478_PlaylistManager.isLoadingOrExpanding(this)) {
			// Determine if the playlist can be expanded.
			playlistExpandable = Playlist.isExpandable(this,
					R.array.Audio58478_track_types,
					R.array.Audio58478_track_files);

			if (playlistExpandable) {
				// This process is asynchronous; status will be displayed in
				// the
				// broadcast receiver.
				needRefreshAction = true;

				// The saved playlist may be up to 24 * 60 * 60 * 1000 = 86,400,000 ms (one day)
				// old, or the limit is 0 when track info is being shown or restored.
				long maxCacheAge = (!showingTrackInfo && !restoringTrackInfo) ? 24 * 60 * 60 * 1000L
						: 0L;
				Intent intent = new Intent(
						"com.prilezo.marathi.Audio58478.PlaylistManager.action.LOAD",
						null, this, Audio58478_PlaylistManager.class);
				intent.putExtra("com.prilezo.marathi.PlaylistManager.extra.FILENAME",
						"Audio58478_playlist.json");
				intent.putExtra("com.prilezo.marathi.PlaylistManager.extra.MAX_AGE_MILLISECS",
						maxCacheAge);
				startService(intent);
			} else {
				// Build the playlist from the bundled resources.
				playlist = new PlaylistExpander(this).setId(
						"Audio58478/playlist_451496_492409_58478")
						.setTracks(this, R.array.Audio58478_track_files,
								R.array.Audio58478_track_titles,
								R.array.Audio58478_track_descriptions,
								R.array.Audio58478_track_types)
						.setExpandPolicy(ExpandPolicy.AUTOMATIC)
						.setPlayOrder(getPlaylistMode()).setRepeatMode(getRepeatMode())
						.setActivityClassName(getClass().getName()).build();
				// A playlist built from resources is complete at once, so the list is filled
				// immediately instead of through the receiver.
				refreshListAdapter(list);
			}
		} else {
			// After recreation the flags were already restored from the bundle, so they are
			// recomputed only on a fresh start.
			if (savedInstanceState == null) {
				// Determine if the playlist can be expanded.
				playlistExpandable = Playlist.isExpandable(this,
						R.array.Audio58478_track_types,
						R.array.Audio58478_track_files);
				needRefreshAction = playlistExpandable;
			}

			// An expansion started before recreation still needs its spinner.
			if (Audio58478_PlaylistManager.isExpanding(this)) {
				showRefreshIndicator();
			}
		}

		// Let the volume keys control music playback.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LifecycleTracker.init();

		ThemeHelper.apply(this);
		
		WindowManager mngr = (WindowManager) getSystemService(WINDOW_SERVICE);
		Display display = mngr.getDefaultDisplay();
		if (display != null) {
			// The rotation is recorded only when the default display is available.
			displayRotation = display.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(final ContextMenu menu, final View view,
			final ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);

		// The cast assumes the menu comes from the list registered in onCreate.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int trackPosition = info.position + listOffset;

		// No menu entries are added for positions that playlist.isValidIndex rejects.
		if (playlist != null && playlist.isValidIndex(trackPosition)) {
			AudioItem ai = playlist.getItem(trackPosition);

			if (ai != null) {
				menu.setHeaderTitle(ai.getTitle());
				// The item id is the raw list position without listOffset; onContextItemSelected
				// adds it back.
				menu.add(
						TRACK_INFO_ID,
						info.position,
						0,
						R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			// The ringtone item also needs telephony, while the notification and alarm items do
			// not.
			if (ringtoneEnabled && supportsRingtones()) {
				menu.add(
						SET_AS_RINGTONE_ID,
						info.position,
						0,
						R.string.audio_context_menu_ringtone);
			}

			if (notificationSoundEnabled) {
				menu.add(
						SET_AS_NOTIFICATION_SOUND_ID,
						info.position,
						0,
						R.string.audio_context_menu_notification_sound);
			}

			if (alarmSoundEnabled) {
				menu.add(
						SET_AS_ALARM_SOUND_ID,
						info.position,
						0,
						R.string.audio_context_menu_alarm_sound);
			}

			if (shareEnabled) {
				menu.add(
						SHARE_ID,
						info.position,
						0,
						R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(final int id) {
		Dialog retValue = null;

		switch (id) {
		case ABOUT_DIALOG:
			retValue = AboutDialog.createAboutDialog(this);
			break;
		case TRACK_INFO_DIALOG:
			// The inflated view is kept so onPrepareDialog and onSaveInstanceState can reach its
			// fields and scroll view.
			trackInfoView = LayoutInflater.from(this).inflate(
					R.layout.audio_track_info, null);

			retValue = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(
							android.R.string.ok,
							new DismissDialogClickListener(this))
					.setOnCancelListener(
							new CancelDialogListener(this))
					.create();
			break;
		case TRACK_INFO_PROGRESS_DIALOG:
			ProgressDialog dialog = new ProgressDialog(this);
			retValue = dialog;

			dialog.setMessage(getString(R.string.getting_track_info));
			dialog.setIndeterminate(true);
			dialog.setOnCancelListener(
					new CancelTaskOnDismissListener(this));
			break;
		default:
			retValue = super.onCreateDialog(id);
			break;
		}

		return retValue;
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		com.actionbarsherlock.view.MenuInflater mi = getSupportMenuInflater();
		mi.inflate(R.menu.audio_list_options_menu, menu);

		if (shareMenuEnabled) {
			MenuItem mi1 = menu.findItem(R.id.share);

			if (mi1 != null) {
				// The share intent describes the track at the time the menu is created; nothing
				// else in this class replaces it.
				ShareActionProvider sap = (ShareActionProvider) mi1
						.getActionProvider();
				sap.setShareHistoryFileName("share_history.xml");
				sap.setShareIntent(buildShareIntent());
			}
		} else {
			menu.removeItem(R.id.share);
		}

		ActionBarHelper.inflateCommonMenu(mi, menu);

		// Expand the refresh indicator if necessary.
		if (needRefreshAction) {
			// The refresh item is kept only for expandable playlists, and a spinner recorded by
			// showRefreshIndicator is shown now that the item exists.
			refreshMenuItem = menu.findItem(R.id.refresh);

			if (refreshInProgress) {
				showRefreshIndicator();
			}
		} else {
			// Clearing the item makes later show and hide calls only update the flag.
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		LifecycleTracker.onDestroy(this);
		super.onDestroy();
		// Unlike the other receivers, this one stays registered between onStop and onDestroy, so
		// playlist results that arrive while the activity is stopped still reach it.
		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}

		if (trackInfoTask != null) {
			// A running track-info loader is cancelled with interruption allowed.
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}

		pendingTrackInfoItem = null;

		audioService = null;

		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(final ListView l, final View v,
			final int position, final long id) {
		int trackPosition = position + listOffset;
		
		// Negative positions are ignored, but the superclass is still called.
		if (trackPosition >= 0) {
			playTrackAt(trackPosition);
			
			Analytics.trackEvent(ANALYTICS_CATEGORY, "Play",
					"Audio58478");
		}

		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem menuItem) {
		boolean retValue = false;

		switch (menuItem.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				Intent stopIntent = new Intent(audioService.getStopAction(),
						null, Audio58478.this, audioService
								.getClass());
				startService(stopIntent);
			}

			retValue = true;
			break;
		case R.id.refresh:
			// The scroll position is saved first so refreshListAdapter can restore it once the
			// expanded playlist arrives.
			savePlaybackPosition();

			// Refresh the playlist.
			expandPlaylist();

			// Track usage.
			Analytics.trackEvent(
					"Audio",
					"Refresh", "Audio58478");
			Analytics.logEvent("Audio",
					"Refresh", null);

			retValue = true;
			break;
		case R.id.share:
			startActivity(buildShareIntent());
			retValue = true;
			break;
		case R.id.shuffle_mode_on:
			// retValue stays false for the shuffle items, so ActionBarHelper and the superclass
			// also receive them.
			setPlaylistMode(PlayOrder.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off:
			setPlaylistMode(PlayOrder.SEQUENTIAL, null);
			break;
		case R.id.repeat_mode_off:
			// The repeat items are handled only when a playlist exists; otherwise they fall
			// through to the helper and superclass.
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				retValue = true;
			}

			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				retValue = true;
			}

			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				retValue = true;
			}

			break;
		case R.id.goto_current_track:
			if (playlist != null) {
				AudioService aservice = audioService;
				if (aservice != null && playlist.isSamePlaylist(aservice.getPlaylist()) && !aservice.isIdle()) {
					// The selection is the service's current index minus listOffset, which is the
					// row that shows that track.
					getListView().setSelection(aservice.getPlaylist().getCurrentTrackIndex() - listOffset);
					retValue = true;
					break;
				}
			}

			// Reached when there is no playlist, no service, an unrelated playlist in the service,
			// or an idle service.
			Toast.makeText(this, R.string.no_current_track,
					Toast.LENGTH_LONG).show();
			retValue = true;
			break;
		}

		// Items not handled above go first to the shared action bar handling, then to the
		// superclass.
		if (!retValue) {
			retValue = ActionBarHelper.handleMenuItem(this, menuItem);
		}

		if (!retValue) {
			retValue = super.onOptionsItemSelected(menuItem);
		}

		return retValue;
	}

	@Override
	protected void onPause() {
		LifecycleTracker.onPause(this);
		super.onPause();

		// The scroll position and playback state are saved on every pause.
		savePlaybackPosition();
		retainingInstance = false;
	}

	@Override
	protected void onPrepareDialog(final int id, final Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		if (id == TRACK_INFO_DIALOG) {
			// Filling happens only while the dialog is meant to be showing and its view has been
			// inflated.
			if (showingTrackInfo && trackInfoView != null) {
				// Set the track title.
				TextView titleView = (TextView) trackInfoView
						.findViewById(R.id.title_text);

				if (titleView != null) {
					// A missing or empty title shows the track_has_no_title text instead.
					if (trackInfoTitle == null || trackInfoTitle.length() <= 0) {
						String noTitle = getString(R.string.track_has_no_title);
						titleView.setText(noTitle);
					} else {
						titleView.setText(trackInfoTitle);
					}
				}

				// Set the track artist.
				View artistHeading = trackInfoView
						.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistView = (TextView) trackInfoView
						.findViewById(R.id.artist_text);

				// For each optional field, the heading, the divider line and the text are shown or
				// hidden together, so empty fields leave no gaps.
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}

					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}

					if (artistView != null) {
						artistView.setText(trackInfoArtist);
						artistView.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}

					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}

					if (artistView != null) {
						artistView.setVisibility(View.GONE);
					}
				}

				// Set the track album.
				View albumHeading = trackInfoView
						.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumView = (TextView) trackInfoView
						.findViewById(R.id.album_text);

				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.VISIBLE);
					}

					if (albumLine != null) {
						albumLine.setVisibility(View.VISIBLE);
					}

					if (albumView != null) {
						albumView.setText(trackInfoAlbum);
						albumView.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.GONE);
					}

					if (albumLine != null) {
						albumLine.setVisibility(View.GONE);
					}

					if (albumView != null) {
						albumView.setVisibility(View.GONE);
					}
				}

				// Set the track year.
				View yearHeading = trackInfoView
						.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView yearView = (TextView) trackInfoView
						.findViewById(R.id.year_text);

				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.VISIBLE);
					}

					if (yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);
					}

					if (yearView != null) {
						yearView.setText(trackInfoYear);
						yearView.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.GONE);
					}

					if (yearLine != null) {
						yearLine.setVisibility(View.GONE);
					}

					if (yearView != null) {
						yearView.setVisibility(View.GONE);
					}
				}

				// Set the Shoutcast info.
				View shoutcastHeading = trackInfoView
						.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView
						.findViewById(R.id.shoutcast_line);
				TextView shoutcastView = (TextView) trackInfoView
						.findViewById(R.id.shoutcast_text);

				if (trackInfoShoutcast != null
						&& trackInfoShoutcast.length() > 0) {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.VISIBLE);
					}

					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}

					if (shoutcastView != null) {
						shoutcastView.setText(trackInfoShoutcast);
						shoutcastView.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.GONE);
					}

					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.GONE);
					}

					if (shoutcastView != null) {
						shoutcastView.setVisibility(View.GONE);
					}
				}

				// Set the track description.
				View descriptionHeading = trackInfoView
						.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView
						.findViewById(R.id.description_line);
				TextView descriptionView = (TextView) trackInfoView
						.findViewById(R.id.description_text);

				if (trackInfoDescription != null
						&& trackInfoDescription.length() > 0) {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}

					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}

					if (descriptionView != null) {
						descriptionView.setText(trackInfoDescription);
						descriptionView.setVisibility(View.VISIBLE);

						final ScrollView scrollView = (ScrollView) trackInfoView
								.findViewById(R.id.scrollview);

						if (scrollView != null) {
							// The restore of the saved scroll position is posted instead of run at
							// once, so it runs on a later pass of the main thread after the new
							// text is set.
							scrollView
									.post(new ScrollToPositionRunnable(
											this, scrollView));
						}
					}
				} else {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.GONE);
					}

					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.GONE);
					}

					if (descriptionView != null) {
						descriptionView.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == TRACK_INFO_PROGRESS_DIALOG) {
			// Opening the progress dialog starts one of three loaders, chosen by audioItem.getSourceType().isStream()
			// and audioItem.isAsset(). The loader is kept in trackInfoTask so onDestroy can cancel it.
			AudioItem audioItem = pendingTrackInfoItem;

			// One of three loaders runs: RemoteTrackInfoTask for streams, MetadataTask on an asset
			// file descriptor for assets, and StreamTrackInfoTask on the URI otherwise.
			if (audioItem != null) {
				// Track info dialog data is loaded asynchronously.
				if (audioItem.getSourceType().isStream()) {
					pendingTrackInfoItem = audioItem;
					AltTrackInfoStreamListener cb = new AltTrackInfoStreamListener(
							this, audioItem);
					RemoteTrackInfoTask streamTask = new RemoteTrackInfoTask(
							cb);
					trackInfoTask = streamTask;
					streamTask.execute(audioItem.getUri());
				} else {
					pendingTrackInfoItem = audioItem;
					ShowTrackInfoCallback callback = new ShowTrackInfoCallback(
							this, audioItem);

					if (audioItem.isAsset()) {
						MetadataTask metadataTask = new MetadataTask(callback);
						trackInfoTask = metadataTask;

						try {
							String mediaPath = audioItem.getUri();
							// A non-empty folder from playlist.getFolder() is put in front of the asset
							// path. For example, folder "f" and item "t.mp3" open the asset
							// "f/t.mp3".
							String folderName = playlist != null ? playlist.getFolder() : null;

							if (folderName != null
									&& !"".equals(folderName)) {
								mediaPath = folderName + "/" + mediaPath;
							}

							metadataTask
									.execute(getAssets()
											.openFd(
													mediaPath));
						} catch (IOException e) {
							// If the asset cannot be opened, the task and pending item are cleared
							// and the error is posted through the handler.
							e.printStackTrace();

							// Report failure to the user.
							trackInfoTask = null;
							pendingTrackInfoItem = null;

							if (handler != null) {
								handler.post(new ShowTrackInfoErrorTask(
										this, audioItem));
							}
						}
					} else {
						StreamTrackInfoTask streamTask = new StreamTrackInfoTask(
								callback);
						trackInfoTask = streamTask;
						streamTask.execute(audioItem.getUri());
					}
				}
			} else {
				// Let the user know the track info could
				// not be loaded.
				if (handler != null) {
					// With no pending item, the failure toast is posted and the event is logged.
					handler.post(new ShowTrackInfoFailureToast(
							this));
				}

				Analytics.logEvent("Audio", "Show Track Info",
						"Error (AudioItem null)");
			}
		} else if (id == ABOUT_DIALOG) {
			// The about dialog's analytics notice is refreshed each time it is shown.
			AboutDialog.updateAnalyticsNotice(dialog);
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		MenuItem item = menu.findItem(R.id.shuffle_mode);

		if (item != null) {
			SubMenu subMenu = item.getSubMenu();

			if (subMenu != null) {
				// Play orders other than SEQUENTIAL check the "on" item.
				int itemId = R.id.shuffle_mode_off;
				PlayOrder playOrder = getPlaylistMode();

				if (playOrder == PlayOrder.SEQUENTIAL) {
					itemId = R.id.shuffle_mode_off;
				} else {
					itemId = R.id.shuffle_mode_on;
				}

				MenuItem subItem = subMenu.findItem(itemId);

				if (subItem != null) {
					subItem.setChecked(true);
				}
			}
		}

		item = menu.findItem(R.id.repeat_mode);

		if (item != null) {
			SubMenu subMenu = item.getSubMenu();

			if (subMenu != null) {
				// Unknown repeat modes check the "off" item.
				int itemId = R.id.repeat_mode_off;
				RepeatMode repeatMode = getRepeatMode();

				switch (repeatMode) {
				case OFF:
					itemId = R.id.repeat_mode_off;
					break;
				case ONE_TRACK:
					itemId = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					itemId = R.id.repeat_mode_all;
					break;
				default:
					itemId = R.id.repeat_mode_off;
				}

				MenuItem subItem = subMenu.findItem(itemId);

				if (subItem != null) {
					subItem.setChecked(true);
				}
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// The lifecycle tracker is told about restarts only for expandable playlists.
		if (playlistExpandable) {
			LifecycleTracker.onRestart();
		}
	}

	@Override
	protected void onRestoreInstanceState(final Bundle savedInstanceState) {
		// Cache the list scroll state; it is applied in onResume.
		super.onRestoreInstanceState(savedInstanceState);
		// The list state is applied later in onResume, once the adapter may be set.
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (listState != null) {
			// The state is applied once and then dropped, so a later resume keeps the user's
			// scroll position.
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}

		LifecycleTracker.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Set when the activity is being recreated for a configuration change; onPause clears it.
		retainingInstance = true;

		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);

		// The list state is also kept in the field, not only in the bundle.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		
		if (pendingTrackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo",
			pendingTrackInfoItem);
		}

		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView
					.findViewById(R.id.scrollview);
			if (scrollView != null) {
				// The scroll offset is read from the open dialog, so onPrepareDialog can return to
				// it after recreation.
				trackInfoScrollY = scrollView
						.getScrollY();
				outState.putInt("TrackInfoScrollY",
						trackInfoScrollY);
			}
		}

		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		// These keys are read back in onCreate and must match the names used there.
		outState.putBoolean("StartProgressWhenActionReady",
				refreshInProgress);
		outState.putBoolean("NeedRefreshAction",
				needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable",
				playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();
		LifecycleTracker.onStart(this);

		ActionBarHelper.refreshTheme(getSupportActionBar(), themeId);
		
		// Load the preferred player type.
		playbackType = PodcastPreferences.getPlayerType(this);

		// See if there is a currently-playing service.
		if (!serviceBound && !bindRequested) {
			// Binding starts the player service if needed with PLAYER_TYPE 0, and bindRequested
			// prevents a second bind before onStop.
			bindRequested = true;
			Intent serviceIntent = new Intent("com.prilezo.marathi.audio.action.START", null,
					this, AudioService.class);
			serviceIntent.putExtra("com.prilezo.marathi.extra.PLAYER_TYPE",
					0);

			bindService(serviceIntent, playerConnection,
					Context.BIND_AUTO_CREATE);
		}

		// Bind to the cache service.
		cacheBindRequested = true;
		// The cache service is bound on every start and unbound in every stop.
		bindService(new Intent(this, AudioCacheService.class), audioCacheConnection,
				Context.BIND_AUTO_CREATE);

		// Create a receiver that will handle player broadcasts.
		if (audioServiceReceiver == null) {
			// Each receiver is registered here only when its field is null. onStop unregisters it
			// and nulls the field (onDestroy for the playlist one), so there is one registration.
			IntentFilter audioFilter = new IntentFilter("com.prilezo.marathi.broadcast.STATE_CHANGED");
			audioFilter.addAction("com.prilezo.marathi.broadcast.NOW_PLAYING_TEXT_CHANGED");
			audioFilter.addAction("com.prilezo.marathi.broadcast.POSITION_CHANGED");
			audioFilter.addAction("com.prilezo.marathi.broadcast.TRACK_CHANGED");
			audioFilter.addAction("com.prilezo.marathi.broadcast.ERROR");
			audioFilter.addCategory(Intent.CATEGORY_DEFAULT);

			audioServiceReceiver = new Audio58478$AudioServiceReceiver(this);

			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, audioFilter);
			}
		}

		// Create a receiver that will handle ringtone notifications.
		if (setRingtoneReceiver == null) {
			IntentFilter audioFilter = new IntentFilter("com.prilezo.marathi.SetRingtoneService.RINGTONE_SET");
			audioFilter.addAction("com.prilezo.marathi.SetRingtoneService.ERROR");
			audioFilter.addCategory(Intent.CATEGORY_DEFAULT);

			setRingtoneReceiver = new Audio58478$SetRingtoneReceiver(this);

			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, audioFilter);
			}
		}
		
		if (playlistManagerReceiver == null) {
			IntentFilter playlistManagerFilter = 
					new IntentFilter(
							"com.prilezo.marathi.Audio58478.PlaylistManager.broadcast.PLAYLIST_LOADED");
			playlistManagerFilter.addAction(
					"com.prilezo.marathi.Audio58478.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			playlistManagerFilter.addAction(
					"com.prilezo.marathi.Audio58478.PlaylistManager.broadcast.PLAYLIST_SAVED");
			playlistManagerFilter.addAction(
					"com.prilezo.marathi.Audio58478.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			playlistManagerFilter.addAction(
					"com.prilezo.marathi.Audio58478.PlaylistManager.broadcast.ERROR");
			playlistManagerFilter.addCategory(Intent.CATEGORY_DEFAULT);

			playlistManagerReceiver = new Audio58478$PlaylistManagerReceiver(this);
			
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, playlistManagerFilter);
			}
		}

		// Right after binding, audioService may still be null, in which case the seek bar is just
		// disabled.
		updateSeekBar();
		Analytics.startSession(this, ANALYTICS_CATEGORY);
	}

	@Override
	protected void onStop() {
		super.onStop();

		// The playlist is saved on stop only when it is expandable and
		// Audio58478_PlaylistManager.isSavingOrExpanding does not hold.
		if (playlistExpandable
				&& !Audio58478_PlaylistManager.isSavingOrExpanding(this)) {
			// Expandable playlists are saved on stop unless the manager is already saving or
			// expanding.
			savePlaylist();
		}

		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}

		// Both flags are reset so the next onStart binds again.
		if (serviceBound || bindRequested) {
			unbindService(playerConnection);
			serviceBound = false;
			bindRequested = false;
		}
		if (serviceConnected || cacheBindRequested) {
			unbindService(audioCacheConnection);
			serviceConnected = false;
			cacheBindRequested = false;
		}

		// The player and ringtone receivers are unregistered here, so broadcasts are not handled
		// while the activity is stopped.
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}

		if (setRingtoneReceiver != null) {
			unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}

		// Clearing these views makes updateSeekBar and setTrackTitle look them up again after
		// restart.
		trackTitleView = null;
		seekBar = null;
		hideRefreshIndicator();
		LifecycleTracker.onStop(this);
		Analytics.endSession(this);
	}

	@Override
	protected void onUserLeaveHint() {
	}

	/**
	 * Ask the ringtone service to set the given playlist track as a ringtone,
	 * notification sound or alarm sound.
	 */
	private void setAsRingtone(final int playlistIndex, final int ringtoneType) {
		String storageState = Environment.getExternalStorageState();

		// External storage must be mounted. Otherwise the toast names the ringtone type that could
		// not be set.
		if (Environment.MEDIA_MOUNTED.equals(storageState)) {
			if (playlist != null) {
				AudioItem ai = null;
				// An index outside the playlist leaves ai null, which leads to the
				// could_not_get_selected_item message.
				boolean itemInPlaylist = playlist.isValidIndex(playlistIndex);

				if (itemInPlaylist) {
					ai = playlist.getItem(playlistIndex);
				}

				if (ai != null) {
					// Items for which ai.getSourceType().isStream() holds are refused with the live-stream message.
					if (ai.getSourceType().isStream()) {
						Toast.makeText(
								this,
								getString(
										R.string.unable_to_set_live_stream,
										getRingtoneTypeName(ringtoneType)),
								Toast.LENGTH_LONG).show();
					} else {
						// Don't allow phone ringtones to be set on devices
						// without telephony.
						if (supportsRingtones() || ringtoneType != RingtoneManager.TYPE_RINGTONE) {
							// Phone ringtones need telephony, while notification and alarm sounds
							// are allowed on any device. The intent carries the item, the playlist
							// folder and the type.
							Intent intent = new Intent(this, SetRingtoneService.class);
							intent.putExtra(
									"com.prilezo.marathi.SetRingtoneService.AUDIO_ITEM",
									ai);
							intent.putExtra(
									"com.prilezo.marathi.SetRingtoneService.AUDIO_FOLDER",
									playlist.getFolder());
							intent.putExtra(
									"com.prilezo.marathi.SetRingtoneService.RINGTONE_TYPE",
									ringtoneType);

							startService(intent);
						} else {
							Toast.makeText(
									this,
									R.string.unable_to_set_ringtone_on_wifi,
									Toast.LENGTH_LONG).show();
						}
					}
				} else {
					Toast.makeText(
							this,
							R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(
					this,
					getString(
							R.string.unable_to_set_no_external_storage,
							getRingtoneTypeName(ringtoneType)),
					Toast.LENGTH_LONG).show();
		}
	}
}
