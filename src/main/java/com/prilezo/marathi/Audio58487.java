/*
 * Shows one fixed playlist of audio tracks as a list with play, pause, previous, next, shuffle and
 * repeat controls. Playback goes through a bound AudioService, and downloads through a bound
 * AudioCacheService. The playlist is either built directly from resource arrays or, when it needs
 * expansion, loaded or expanded by Audio58487_PlaylistManager. The manager hands the result back
 * through its static current playlist and a broadcast to the playlist receiver. Services are bound
 * and the service and ringtone receivers registered in onStart and released in onStop; the
 * playlist receiver lasts until onDestroy. Shuffle and repeat modes live in shared preferences,
 * and those stored values take precedence over the playlist's own.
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

public class Audio58487 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * File name the playlist manager loads from and saves to; the same value goes into the load,
	 * save and expand intents.
	 */
	private static final String PLAYLIST_FILENAME = "Audio58487_playlist.json";
	/**
	 * Prefix for the manager's action and broadcast names, for example PLAYLIST_MANAGER_CLASS plus
	 * ".action.LOAD". The string literals in the playlist receiver must keep matching the filters
	 * built from it in onStart.
	 */
	private static final String PLAYLIST_MANAGER_CLASS = "com.prilezo.marathi.Audio58487.PlaylistManager";
	/**
	 * Id given to every playlist this activity builds, whether directly or for expansion.
	 */
	private static final String PLAYLIST_NAME = "Audio58487/playlist_451496_492409_58487";
	/**
	 * Preferences file holding REPEAT_MODE and PLAYLIST_MODE; the list scroll position goes to the
	 * activity's own getPreferences file instead.
	 */
	private static final String SHARED_PREFERENCES_NAME = "com.prilezo.marathi.AudioActivity";

	/**
	 * Ids passed to showDialog and switched on in onCreateDialog and onPrepareDialog.
	 */
	private static final int ABOUT_DIALOG_ID = 0;
	private static final int TRACK_INFO_DIALOG_ID = 2;
	private static final int TRACK_INFO_PROGRESS_DIALOG_ID = 3;

	/**
	 * Context menu group ids. onContextItemSelected dispatches on the group and takes the adapter
	 * position from the item id.
	 */
	private static final int RINGTONE_CONTEXT_MENU_GROUP_ID = 1;
	private static final int NOTIFICATION_SOUND_CONTEXT_MENU_GROUP_ID = 2;
	private static final int ALARM_SOUND_CONTEXT_MENU_GROUP_ID = 3;
	private static final int SHARE_CONTEXT_MENU_GROUP_ID = 4;
	private static final int TRACK_INFO_CONTEXT_MENU_GROUP_ID = 6;
	private static final int DOWNLOAD_AND_PLAY_CONTEXT_MENU_GROUP_ID = 11;
	private static final int DOWNLOAD_ONLY_CONTEXT_MENU_GROUP_ID = 12;
	private static final int STOP_DOWNLOAD_CONTEXT_MENU_GROUP_ID = 13;
	private static final int PLAY_STREAM_CONTEXT_MENU_GROUP_ID = 14;
	private static final int PLAY_DOWNLOADED_CONTEXT_MENU_GROUP_ID = 15;
	private static final int PAUSE_CONTEXT_MENU_GROUP_ID = 16;
	private static final int STOP_CONTEXT_MENU_GROUP_ID = 17;
	private static final int PLAY_FROM_START_CONTEXT_MENU_GROUP_ID = 18;
	private static final int DELETE_NO_CONFIRM_CONTEXT_MENU_GROUP_ID = 19;

	private static boolean enabledByDefault = true;

	/**
	 * Shared across instances; onCreate asks it whether the action bar shows home-as-up for the
	 * list screen.
	 */
	private static HomeAsUpHelper homeAsUpHelper = new HomeAsUpHelper();

	/**
	 * -1 means not yet resolved. onCreate fills it once from ActionBarHelper, and it is then
	 * passed to the theme calls and to the share fallback title.
	 */
	int themeId = -1;
	/**
	 * Re-read from preferences on every onStart.
	 */
	private PlayerType streamType = PlayerType.STREAM;
	/**
	 * Cancelled and cleared in onStop.
	 */
	private PlaylistLoadTask loadTask;
	/**
	 * One reused Toast, so a new message replaces the shown one instead of queueing behind it.
	 */
	private Toast toast = null;
	/**
	 * True only for a launch with no saved state; refreshList clears it once it has run its
	 * auto-play check with a bound service.
	 */
	boolean initialLoad;

	/**
	 * audioServiceBound, together with cacheBindRequested, decides whether onStop unbinds the
	 * cache connection. showingTrackInfo is saved and restored across recreation.
	 */
	boolean audioServiceBound,
			showingTrackInfo;
	private boolean cacheBindRequested = false;
	/**
	 * onStop unbinds the player connection when either flag is set, so a bind that is still
	 * pending is released too. onStart binds only when both flags are clear; playTrack binds
	 * whenever isBound is false.
	 */
	boolean isBound = false;
	private boolean bindRequested = false;
	/**
	 * Switches for the context menu entries and the share action. onCreateContextMenu adds an
	 * entry only when its switch is on, and onContextItemSelected checks the ringtone,
	 * notification, alarm and share switches again.
	 */
	private boolean ringtoneEnabled = true,
			notificationEnabled = true,
			alarmEnabled = true,
			shareEnabled = true,
			shareMenuEnabled = true;
	/**
	 * Whether the track resources need expansion by the playlist manager. It picks loading over
	 * direct building in onCreate, enables saving in onStop and gates the restart hook.
	 */
	private boolean playlistExpandable;
	/**
	 * Set in onRetainNonConfigurationInstance and cleared in onPause.
	 */
	private boolean retainingConfig;
	/**
	 * needRefreshAction keeps the refresh menu item. showRefreshProgress remembers a spinner
	 * requested before that item existed, so that onCreateOptionsMenu can show it.
	 */
	private boolean needRefreshAction,
			showRefreshProgress;
	/**
	 * Added to list positions to get playlist indexes, and subtracted when scrolling to the
	 * current track.
	 */
	private int listOffset;
	/**
	 * Screen rotation read in onCreate.
	 */
	private int displayRotation = -1;
	boolean expandOnStart = false;

	/**
	 * The activity's own playlist. The service may hold a different one, and isPlaybackActive
	 * compares the two.
	 */
	Playlist playlist;
	/**
	 * Most uses are guarded by a null check or by isPlaybackActive, which is false while this is
	 * null; onDestroy sets it back to null.
	 */
	AudioService audioService;
	AudioCacheService audioCacheService;

	/**
	 * List scroll state taken in onRestoreInstanceState, then applied and dropped in onResume once
	 * the list exists.
	 */
	private Parcelable listState;
	/**
	 * Refresh item from the last onCreateOptionsMenu, or null when that item was removed or the
	 * menu is not built yet.
	 */
	private MenuItem refreshMenuItem;

	PlaylistLoadTask pendingTask;

	/**
	 * Posts the track-info error runnables back to the thread that created the activity.
	 */
	private final Handler uiHandler = new Handler();

	/**
	 * playerConnection is for AudioService and cacheConnection for AudioCacheService; both are
	 * unbound in onStop.
	 */
	private ServiceConnection playerConnection = new PlaylistServiceConnection(this);
	private ServiceConnection cacheConnection = new CacheServiceConnection8(this);

	/**
	 * Builds the share text for one item. It takes the title, adds whichever of album, artist and
	 * year are present, comma-separated in parentheses, then the uri when the item shares it, and
	 * wraps the result in the listening_to string. For title "T", album "A", year "Y" and no
	 * artist, the label is "T (A, Y)". An empty title falls back to the bare uri, or to an empty
	 * label, with neither parentheses nor an appended uri.
	 */
	private String buildTrackLabel(AudioItem item) {
		String label;
		if (item != null) {
			label = item.getTitle();
			if (label == null || label.length() <= 0) {
				String filename = item.getUri();
				if (filename != null && filename.length() > 0) {
					label = item.getUri();
				} else {
					label = "";
				}
			} else {
				boolean hasAlbum = false, hasArtist = false, hasYear = false;
				String album = item.getAlbum();
				String artist = item.getArtist();
				String year = item.getYear();
				if (album != null && album.length() > 0) {
					hasAlbum = true;
				}
				if (artist != null && artist.length() > 0) {
					hasArtist = true;
				}
				if (year != null && year.length() > 0) {
					hasYear = true;
				}
				if (hasAlbum || hasArtist || hasYear) {
					label = label + " (";
					if (hasAlbum) {
						label = label + album;
						if (hasArtist) {
							label = label + ", " + artist;
						}
						if (hasYear) {
							label = label + ", " + year;
						}
					} else if (hasArtist) {
						label = label + artist;
						if (hasYear) {
							label = label + ", " + year;
						}
					} else if (hasYear) {
						label = label + year;
					}
					label = label + ")";
				}
				// The uri is preceded by one space, and only when something is already in front of
				// it.
				if (item.shouldShareUri()) {
					if (label.length() > 0) {
						label = label + " ";
					}
					label = label + item.getUri();
				}
			}
		} else {
			label = "";
		}
		return getString(R.string.listening_to, label);
	}

	/**
	 * Checks, in this order, that external storage is mounted, a playlist exists, the position is
	 * valid, the item is not a live stream and, for a ringtone, that the device has a phone. Each
	 * failed check shows a long toast. Otherwise SetRingtoneService receives the item, the
	 * playlist folder and the type, and answers by broadcast to SetRingtoneReceiver.
	 */
	private void setRingtone(int position, int ringtoneType) {
		String extStorageState = Environment.getExternalStorageState();
		if (!Environment.MEDIA_MOUNTED.equals(extStorageState)) {
			// getRingtoneTypeName throws for anything but ringtone, notification and alarm, which
			// are the only three types the context menu passes.
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
					getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
		} else if (playlist != null) {
			AudioItem selected = null;
			if (playlist.isValidIndex(position)) {
				selected = playlist.getItem(position);
			}
			if (selected != null) {
				if (selected.getSourceType().isStream()) {
					Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
							getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
				} else if (!hasPhoneHardware() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
					Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
							Toast.LENGTH_LONG).show();
				} else {
					Intent setRingtoneIntent = new Intent(this, SetRingtoneService.class);
					setRingtoneIntent.putExtra("com.prilezo.marathi.SetRingtoneService.AUDIO_ITEM", selected);
					setRingtoneIntent.putExtra("com.prilezo.marathi.SetRingtoneService.AUDIO_FOLDER",
							playlist.getFolder());
					setRingtoneIntent.putExtra("com.prilezo.marathi.SetRingtoneService.RINGTONE_TYPE",
							ringtoneType);
					startService(setRingtoneIntent);
				}
			} else {
				Toast.makeText(this, R.string.error_could_not_get_selected_item,
						Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, R.string.error_no_playlist,
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Attaches the playlist to the list. It creates the adapter on the first call and otherwise
	 * hands the existing adapter the current playlist, then restores the scroll position saved by
	 * savePlaybackPosition. A null list view makes it a no-op.
	 */
	void refreshList(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio58487));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}

			int firstVisible = 0;
			int top = 0;

			// Reads listIndex and listTop from the activity-private preferences; both default to
			// 0, which is the top of the list.
			SharedPreferences prefs = this.getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				firstVisible = prefs.getInt("listIndex", 0);
				top = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(firstVisible, top);
			}

			// Auto-plays the first track once per fresh launch, and only if the service is idle or
			// auto-plays and holds a different playlist. The flag stays set while audioService is null,
			// so a later call may still auto-play.
			if (initialLoad && playlist != null && audioService != null) {
				// Here isPlaying only means the service already holds this same playlist, not that
				// audio is running.
				boolean isPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isIdle()
						|| (audioService.isAutoPlayEnabled() && !isPlaying)) {
					playTrack(0);
				}
				initialLoad = false;
			}
		}
	}

	/**
	 * Any order other than SHUFFLE shows the shuffle-off icon.
	 */
	private void updateShuffleIndicator(PlayOrder playlistMode) {
		ImageView indicator = (ImageView) findViewById(R.id.indicator_shuffle);
		if (indicator != null) {
			switch (playlistMode) {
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
	 * Applies the order to the activity playlist and to the service's playlist, shuffling when
	 * switching to SHUFFLE. It then redraws the indicator, stores the name under PLAYLIST_MODE and
	 * shows the toast if one is given.
	 */
	private void setPlaylistMode(PlayOrder playlistMode, String toastMessage) {
		if (this.playlist != null) {
			this.playlist.setPlayOrder(playlistMode);
			if (playlistMode == PlayOrder.SHUFFLE) {
				this.playlist.shuffle();
			}
		}

		Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
		if (servicePlaylist != null) {
			servicePlaylist.setPlayOrder(playlistMode);
			// The service playlist is reshuffled only when there is no activity playlist, or when
			// isSameOrder does not report it matching the activity playlist.
			if (playlistMode == PlayOrder.SHUFFLE
					&& (this.playlist == null || !servicePlaylist.isSameOrder(this.playlist))) {
				servicePlaylist.shuffle();
			}
		}

		updateShuffleIndicator(playlistMode);

		SharedPreferences prefs =
				getSharedPreferences(SHARED_PREFERENCES_NAME, MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				// getPlaylistMode reads this name back; commit writes synchronously before
				// returning.
				editor.putString("PLAYLIST_MODE", playlistMode.name());
				editor.commit();
			}
		}
		// Menu callers pass null, so only taps on the indicator show a toast.
		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}

	/**
	 * ONE_TRACK and ALL_TRACKS have their own icons; anything else shows repeat off.
	 */
	private void updateRepeatIndicator(RepeatMode repeatMode) {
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
	 * Repeat mode is set on the service itself rather than on its playlist, unlike the shuffle
	 * order, and on the activity playlist. It is stored under REPEAT_MODE for getRepeatMode.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String toastMessage) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (this.playlist != null) {
			this.playlist.setRepeatMode(repeatMode);
		}

		updateRepeatIndicator(repeatMode);

		SharedPreferences prefs =
				getSharedPreferences(SHARED_PREFERENCES_NAME, MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}
		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}

	/**
	 * Null or empty messages show nothing; otherwise the cached toast gets the new text and is
	 * shown again.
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

	/**
	 * Pause is shown and play hidden only when isConnected is true and isPlaybackActive holds;
	 * otherwise play is shown and pause hidden. Each button is looked up once and then cached.
	 */
	void updatePlayPauseButtons(boolean isConnected) {
		boolean isPlaying = isConnected && isPlaybackActive();

		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (isPlaying) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (isPlaying) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Starts playback of one playlist index. It marks the index current, hands the playlist to the
	 * service with auto-play off, and starts the service with the play action and TRACK_INDEX.
	 * While audioService is null, only the playlist's current track changes.
	 */
	private void playTrack(int position) {
		if (playlist != null) {
			playlist.setCurrentTrack(position);
		}
		// Needs the adapter set by refreshList, since a null adapter throws here; the same index
		// addresses both the playlist and the adapter.
		AudioItem audioItem = (AudioItem) getListAdapter().getItem(position);
		if (audioItem != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.reset();
				audioService.setAutoPlay(false);

				Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				intent.putExtra("com.prilezo.marathi.extra.TRACK_INDEX", position);
				// Starting the service as well as binding keeps it running after onStop unbinds.
				startService(intent);
				// Clearing the cached title view makes the next updateSeekBar refresh the title
				// from the service.
				trackTitleView = null;
				// When not yet bound, the bind is requested with this same play intent; otherwise
				// the seek bar is refreshed right away.
				if (!isBound) {
					bindRequested = true;
					bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
				} else {
					updateSeekBar();
				}
			}
		}
	}

	void playFirstTrack() {
		playTrack(0);
	}

	/**
	 * The view is looked up once and cached; a layout without it makes this a no-op.
	 */
	private void setTotalTimeText(String text) {
		if (timeTotalView == null) {
			timeTotalView = (TextView) findViewById(R.id.time_total);
		}
		if (timeTotalView != null) {
			timeTotalView.setText(text);
		}
	}

	/**
	 * Maps a RingtoneManager type to its display name for toasts; any other type throws
	 * IllegalArgumentException.
	 */
	private String getRingtoneTypeName(int ringtoneType) {
		String ringtoneName;
		switch (ringtoneType) {
			case RingtoneManager.TYPE_ALARM:
				ringtoneName = getString(R.string.alarm_sound);
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				ringtoneName = getString(R.string.notification_sound);
				break;
			case RingtoneManager.TYPE_RINGTONE:
				ringtoneName = getString(R.string.ringtone);
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return ringtoneName;
	}

	void setCurrentTimeText(String text) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(text);
		}
	}

	/**
	 * statusText keeps the raw title, so it survives recreation and the receivers can compare it
	 * with the no_track text.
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

	/**
	 * Builds an empty playlist with this activity's id, modes and class name and publishes it as
	 * the manager's current playlist. It then asks the manager to expand it from the four track
	 * resource arrays and to save the result. The answer comes back as a PLAYLIST_EXPANDED or
	 * ERROR broadcast, and the refresh spinner shows until then.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent(
				PLAYLIST_MANAGER_CLASS + ".action.EXPAND",
				null, getApplicationContext(),
				Audio58487_PlaylistManager.class);

		Playlist newPlaylist = new PlaylistExpander(this)
				.setId(PLAYLIST_NAME)
				.setExpandPolicy(ExpandPolicy.AUTOMATIC)
				.setPlayOrder(getPlaylistMode())
				.setRepeatMode(getRepeatMode())
				.setActivityClassName(getClass().getName())
				.build();

		if (newPlaylist != null) {
			Audio58487_PlaylistManager.setCurrentPlaylist(newPlaylist);

			intent.putExtra("com.prilezo.marathi.PlaylistManager.extra.FILES_RES_ID",
					R.array.Audio58487_track_files);
			intent.putExtra("com.prilezo.marathi.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Audio58487_track_titles);
			intent.putExtra("com.prilezo.marathi.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Audio58487_track_descriptions);
			intent.putExtra("com.prilezo.marathi.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Audio58487_track_types);
			intent.putExtra("com.prilezo.marathi.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
			intent.putExtra("com.prilezo.marathi.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

			startService(intent);
			showRefreshAction();
		} else {
			// When the builder yields nothing, the list is redrawn from the playlist already held.
			Toast.makeText(this, R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG).show();
			refreshList(getListView());
		}
	}

	/**
	 * Returns the stored REPEAT_MODE, or OFF when nothing is stored. valueOf throws
	 * IllegalArgumentException if the stored name is no longer a constant. The playlist and
	 * service fallbacks run only if getSharedPreferences returns null.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;
		SharedPreferences prefs = getSharedPreferences(SHARED_PREFERENCES_NAME,
				MODE_PRIVATE);
		if (prefs != null) {
			repeatMode = RepeatMode.valueOf(
					prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
		}
		if (repeatMode == null) {
			if (this.playlist != null) {
				repeatMode = this.playlist.getRepeatMode();
			} else if (this.audioService != null) {
				repeatMode = this.audioService.getRepeatMode();
			} else {
				repeatMode = RepeatMode.OFF;
			}
		}
		return repeatMode;
	}

	/**
	 * Same lookup as getRepeatMode, for PLAYLIST_MODE, defaulting to SEQUENTIAL.
	 */
	final PlayOrder getPlaylistMode() {
		PlayOrder playlistMode = null;
		SharedPreferences prefs = getSharedPreferences(SHARED_PREFERENCES_NAME,
				MODE_PRIVATE);
		if (prefs != null) {
			playlistMode = PlayOrder.valueOf(
					prefs.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
		}
		if (playlistMode == null) {
			if (this.playlist != null) {
				playlistMode = this.playlist.getPlayOrder();
			} else if (this.audioService != null) {
				playlistMode = this.audioService.getPlayOrder();
			} else {
				playlistMode = PlayOrder.SEQUENTIAL;
			}
		}
		return playlistMode;
	}

	/**
	 * Stores the first visible row and its top pixel offset (0 when no row is laid out) for
	 * refreshList to restore. When there is a playlist, it also stores the playlist's state name
	 * and current index. Called from onPause and before a manual refresh rebuilds the list.
	 */
	private void savePlaybackPosition() {
		int firstVisible = this.getListView().getFirstVisiblePosition();
		View topView = this.getListView().getChildAt(0);
		int top = (topView == null ? 0 : topView.getTop());

		SharedPreferences prefs = this.getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", firstVisible);
				editor.putInt("listTop", top);
				if (this.playlist != null) {
					editor.putString("playerState", playlist.getPlaybackState().name());
					editor.putInt("currentTrack", playlist.getCurrentTrackIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * The broadcast receivers and the transport buttons act on the service only when this holds; a
	 * bound service that holds another playlist makes it false.
	 */
	final boolean isPlaybackActive() {
		return audioService != null
				&& playlist != null
				&& playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/**
	 * Assumes a phone when no TelephonyManager is available; only PHONE_TYPE_NONE counts as no
	 * phone, which hides and refuses the ringtone option.
	 */
	private boolean hasPhoneHardware() {
		TelephonyManager telManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		boolean hasPhone = true;
		if (telManager != null) {
			int phoneType = telManager.getPhoneType();
			if (phoneType == TelephonyManager.PHONE_TYPE_NONE) {
				hasPhone = false;
			}
		}
		return hasPhone;
	}

	/**
	 * Builds a plain-text ACTION_SEND intent. With a prepared service, the text is its now-playing
	 * text in listening_to form (empty if that is the no_track text) plus the item uri when
	 * shared. Otherwise it is the label of the playlist's current track, or else empty, and an
	 * empty text becomes listening_to with the app title.
	 */
	private Intent createShareIntent() {
		String shareSubject;
		if (audioService != null
				&& audioService.isPrepared()) {
			shareSubject = audioService.getNowPlayingText();
			if (shareSubject == null || shareSubject.length() <= 0
					|| shareSubject.equals(getString(R.string.no_track))) {
				shareSubject = "";
			} else {
				shareSubject = getString(R.string.listening_to, shareSubject);
			}
			AudioItem trackItem = audioService.getCurrentItem();
			if (trackItem != null) {
				if (trackItem.shouldShareUri()) {
					if (shareSubject.length() > 0) {
						shareSubject = shareSubject + " ";
					}
					shareSubject = shareSubject + trackItem.getUri();
				}
			}
		} else if (playlist != null && playlist.getCurrentTrackIndex() != -1) {
			AudioItem trackItem = playlist.getCurrentItem();
			shareSubject = buildTrackLabel(trackItem);
		} else {
			shareSubject = "";
		}
		if (shareSubject.length() == 0) {
			shareSubject = getString(R.string.listening_to,
					ActionBarHelper.getAppTitle(this, themeId));
		}
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, shareSubject);
		return shareIntent;
	}

	/**
	 * When the menu item does not exist yet, the request is kept in showRefreshProgress and
	 * applied by onCreateOptionsMenu.
	 */
	private void showRefreshAction() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			showRefreshProgress = false;
		} else {
			showRefreshProgress = true;
		}
	}

	/**
	 * Clears both the spinner and any pending request for one.
	 */
	final void hideRefreshAction() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		showRefreshProgress = false;
	}

	/**
	 * Re-reads duration, position and title from the service and redraws the seek bar, time texts
	 * and buttons. The bar is disabled when the service is not on this playlist. A position or
	 * duration of -1 shows 0:00.
	 */
	final void updateSeekBar() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService != null && isPlaybackActive()) {
				seekBar.setEnabled(true);
				if (audioService.isPrepared()) {
					seekBar.setMax(audioService.getDuration());
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					int position = audioService.getPosition();
					if (position != -1) {
						seekBar.setProgress(position);
						setCurrentTimeText(TimeFormatter.format(position));
					} else {
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}
					int duration = audioService.getDuration();
					if (duration != -1) {
						setTotalTimeText(TimeFormatter.format(duration));
					} else {
						setTotalTimeText("0:00");
					}
					// Any queued tick is removed before posting, so ticks do not double up; the
					// next tick is posted one second ahead, and only while playing.
					seekBar.removeCallbacks(seekBarUpdater);
					if (audioService.isPlaying()) {
						seekBar.postDelayed(seekBarUpdater, 1000L);
					}
				} else {
					seekBar.setProgress(0);
				}
				// A new listener replaces the previous one on each call.
				seekBar.setOnSeekBarChangeListener(new PlayerSeekBarListener2(this));
				// isPlaying is passed as isConnected, so pause shows only while the service is
				// actually playing.
				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}
	}

	/**
	 * Hands the activity playlist to the manager through its static slot, then starts a SAVE into
	 * PLAYLIST_FILENAME; the receiver ignores the PLAYLIST_SAVED answer.
	 */
	final void savePlaylist() {
		Intent intent = new Intent(PLAYLIST_MANAGER_CLASS + ".action.SAVE", null, this,
				Audio58487_PlaylistManager.class);
		intent.putExtra("com.prilezo.marathi.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		Audio58487_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	/**
	 * True only with a bound cache service, a non-empty uri and an existing file at the cache path
	 * for that uri.
	 */
	boolean isCached(String uri) {
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getItemPath(uri)).exists();
	}

	// Hands the given playlist to the audio service, keeping the service's current track selected.
	void syncServicePlaylist(Playlist newPlaylist) {
		// A null service or playlist does nothing. When the service's playlist is the same list as
		// newPlaylist but not equal to the activity's, the service's current item is located in
		// newPlaylist so the playing position carries over. A service playlist of another list
		// makes the method return without touching the service.
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				// checkState runs before the comparisons below.
				Playlist.checkState();
				// The shown callers assign newPlaylist to the playlist field first, so this
				// compares the service playlist with newPlaylist itself.
				if (!servicePlaylist.isEqualTo(playlist)) {
					if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					// The service's index is trusted when the item there equals the service's
					// current item; otherwise that item is searched in newPlaylist, first by
					// equality and then by uri. If it sits at index 5 of newPlaylist, index 5
					// becomes current. A result of -1 leaves newPlaylist's current track as it
					// was.
					int playlistIndex = servicePlaylist.getCurrentTrackIndex();
					if (playlistIndex == -1
							|| !AudioItem.areEqual(servicePlaylist.getItem(playlistIndex),
									audioService.getCurrentItem())) {
						AudioItem servicePlaylistItem = audioService.getCurrentItem();
						if (servicePlaylistItem != null) {
							playlistIndex = newPlaylist.indexOf(servicePlaylistItem);
							if (playlistIndex == -1) {
								playlistIndex = newPlaylist.indexOfUri(servicePlaylistItem.getUri());
							}
						} else {
							playlistIndex = -1;
						}
					}
					if (newPlaylist.isValidIndex(playlistIndex)) {
						newPlaylist.setCurrentTrack(playlistIndex);
					}
				}
				// Whenever the service had a playlist, its playback state is copied onto
				// newPlaylist.
				newPlaylist.setPlaybackState(audioService.getState());
			}
			// Reached unless the early return fired: the service then holds newPlaylist and is
			// reset.
			audioService.setPlaylist(newPlaylist);
			audioService.reset();
		}
	}

	/**
	 * Both modes are read from preferences, so the indicators show the stored values even if the
	 * playlist differs.
	 */
	void updateModeIndicators() {
		updateShuffleIndicator(getPlaylistMode());
		updateRepeatIndicator(getRepeatMode());
	}

	/**
	 * Called by the service receiver for Preparing, Stopped and Playing; it acts only once
	 * timeCurrentView has been looked up.
	 */
	void resumeProgress() {
		if (progressIndicator != null && timeCurrentView != null) {
			progressIndicator.stop();
			timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Called by the receivers when the service is paused.
	 */
	void pauseProgress() {
		if (progressIndicator != null) {
			progressIndicator.start();
		}
	}

	/**
	 * Resets the bar and the current time to 0:00, looking the bar up if that has not happened
	 * yet.
	 */
	void resetSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTimeText("0:00");
	}

	/**
	 * View references cached on first lookup. onStop drops trackTitleView and seekBar, and
	 * playTrack also drops the title view, so the next use looks them up again.
	 */
	TextView timeCurrentView;
	private TextView trackTitleView, timeTotalView;
	private ImageView backgroundImage;
	private ImageButton playButton, pauseButton;
	SeekBar seekBar;
	/**
	 * Last title passed to setTrackTitle, saved as StatusText.
	 */
	String statusText;

	/**
	 * Fetch task started from onPrepareDialog and cancelled in onDestroy.
	 */
	TrackInfoTask trackInfoTask;
	private View trackInfoView;
	/**
	 * Track details shown by the info dialog; all of them are saved and restored across
	 * recreation.
	 */
	String trackInfoTitle,
			trackInfoAlbum,
			trackInfoArtist,
			trackInfoYear,
			trackInfoShoutcast,
			trackInfoDescription;
	/**
	 * Item whose info is being fetched. It is saved as GettingTrackInfo, and onCreate treats a
	 * restored value like an open info dialog.
	 */
	AudioItem trackInfoItem;
	/**
	 * Scroll offset of the info dialog, saved only while the dialog is shown.
	 */
	int trackInfoScrollY;

	/**
	 * Started through pauseProgress for a paused service and stopped through resumeProgress.
	 */
	ProgressTicker progressIndicator = new ProgressTicker(new ProgressListener(this));

	/**
	 * Posted by updateSeekBar and removed in onStop.
	 */
	Runnable seekBarUpdater = new SeekBarUpdater(this);

	/**
	 * Builds the screen and restores saved dialog and status state, then obtains the playlist. A
	 * playlist that needs no expansion is built directly from the track resource arrays. Otherwise
	 * a LOAD request goes to the playlist manager, unless a load or expansion is already running.
	 * Binding and receiver registration happen in onStart.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		boolean showingTaskInfo = false;
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);

		ViewStub musicControlsStub = (ViewStub) findViewById(R.id.music_controls);
		if (musicControlsStub != null) {
			// -1 is View.NO_ID, so the inflated root keeps the id from its own layout.
			musicControlsStub.setLayoutResource(R.layout.music_controls);
			musicControlsStub.setInflatedId(-1);
			View inflatedLayout = musicControlsStub.inflate();
			if (inflatedLayout == null) {
				musicControlsStub.setVisibility(View.GONE);
			} else {
				TextView titleView = (TextView) inflatedLayout.findViewById(R.id.track_title);
				if (titleView != null) {
					// A color the parser rejects leaves the default text color.
					try {
						titleView.setTextColor(ColorParser.parseColor("#bebebe"));
					} catch (IllegalArgumentException iae) {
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
		ImageButton ib = (ImageButton) findViewById(R.id.prev);
		if (ib != null) {
			ib.setOnClickListener(this);
		}
		ib = (ImageButton) findViewById(R.id.next);
		if (ib != null) {
			ib.setOnClickListener(this);
		}

        View v = findViewById(R.id.indicator_shuffle_box);
        if (v != null) {
        	v.setOnClickListener(this);
        }
        v = findViewById(R.id.indicator_repeat_box);
        if (v != null) {
        	v.setOnClickListener(this);
        }

		Analytics.init(this);

		if (themeId == -1) {
			themeId = ActionBarHelper.getThemeStyle(this);
		}

		ActionBar supportActionBar = getSupportActionBar();
		if (supportActionBar != null) {
			ActionBarHelper.configure(supportActionBar, false,
					homeAsUpHelper.shouldUseHomeAsUp(this, "list"));
			ActionBarHelper.applyTheme(this, supportActionBar, themeId);
		}

		final ListView listView = getListView();
		registerForContextMenu(listView);

		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.loadImage(backgroundImage, getResources(),
					R.drawable.audio58487_background_image);
		}

		// showingTaskInfo becomes true if the info dialog was showing or a fetch was in progress;
		// it later sets the load's max age to 0.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			showingTaskInfo = showingTrackInfo;

			trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
			if (trackInfoItem != null) {
				showingTaskInfo = true;
			}

			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}

			// Restores a spinner that was requested before the menu existed.
			showRefreshProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");

			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		// Only a fresh launch may auto-play the first track in refreshList.
		initialLoad = (savedInstanceState == null);

		// While a load or expansion is running, no new request is sent; the spinner is shown only
		// for an expansion.
		if (Audio58487_PlaylistManager.isLoadingOrExpanding(this)) {
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this,
						R.array.Audio58487_track_types,
						R.array.Audio58487_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Audio58487_PlaylistManager.isExpanding(this)) {
				showRefreshAction();
			}
		} else {
			playlistExpandable = Playlist.isExpandable(this,
					R.array.Audio58487_track_types,
					R.array.Audio58487_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// 86,400,000 ms is one day; it becomes 0 when track info was showing or being
				// fetched.
				long maxAgeMillis = 86400000L;
				if (showingTrackInfo || showingTaskInfo) {
					maxAgeMillis = 0;
				}
				Intent intent = new Intent(
						PLAYLIST_MANAGER_CLASS + ".action.LOAD",
						null, this, Audio58487_PlaylistManager.class);
				intent.putExtra("com.prilezo.marathi.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
				intent.putExtra("com.prilezo.marathi.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
				startService(intent);
			} else {
				// A playlist that needs no expansion is built synchronously and shown at once.
				playlist = new PlaylistExpander(this)
						.setId(PLAYLIST_NAME)
						.setTracks(this,
								R.array.Audio58487_track_files,
								R.array.Audio58487_track_titles,
								R.array.Audio58487_track_descriptions,
								R.array.Audio58487_track_types)
						.setExpandPolicy(ExpandPolicy.AUTOMATIC)
						.setPlayOrder(getPlaylistMode())
						.setRepeatMode(getRepeatMode())
						.setActivityClassName(getClass().getName())
						.build();
				refreshList(listView);
			}
		}

		// Let the volume keys adjust the music stream while this activity is showing.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		LifecycleTracker.init();
		ThemeHelper.apply(this);

		// The rotation is read once, here.
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}

	/**
	 * Every entry carries the adapter position as its item id, and onContextItemSelected adds
	 * listOffset back to reach the playlist index. An invalid position, or no playlist, gives a
	 * menu with no entries.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int clickedIndex = info.position + listOffset;

		if (playlist != null) {
			if (playlist.isValidIndex(clickedIndex)) {
				AudioItem item = playlist.getItem(clickedIndex);
				if (item != null) {
					// Track info is offered only for an existing item; a null item gets the
					// generic title.
					menu.setHeaderTitle(item.getTitle());
					menu.add(TRACK_INFO_CONTEXT_MENU_GROUP_ID, info.position, 0,  // Group, ID, Order
							R.string.audio_context_menu_track_info);
				} else {
					menu.setHeaderTitle(R.string.audio_context_menu_title);
				}
				// Ringtone needs both the switch and phone hardware; setRingtone checks the
				// hardware again.
				if (ringtoneEnabled && hasPhoneHardware()) {
					menu.add(RINGTONE_CONTEXT_MENU_GROUP_ID, info.position, 0,  // Group, ID, Order
							R.string.audio_context_menu_ringtone);
				}
				if (notificationEnabled) {
					menu.add(NOTIFICATION_SOUND_CONTEXT_MENU_GROUP_ID, info.position, 0,  // Group, ID, Order
							R.string.audio_context_menu_notification_sound);
				}
				if (alarmEnabled) {
					menu.add(ALARM_SOUND_CONTEXT_MENU_GROUP_ID, info.position, 0,  // Group, ID, Order
							R.string.audio_context_menu_alarm_sound);
				}
				if (shareEnabled) {
					menu.add(SHARE_CONTEXT_MENU_GROUP_ID, info.position, 0,  // Group, ID, Order
							R.string.audio_context_menu_share);
				}
			}
		}
	}

	/**
	 * Managed dialogs are created once per id; the content for each showing is filled in
	 * onPrepareDialog.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;

		switch (id) {
			case ABOUT_DIALOG_ID:
				dialog = AboutDialog.createAboutDialog(this);
				break;
			case TRACK_INFO_DIALOG_ID:
				// trackInfoView is kept so onPrepareDialog and onSaveInstanceState can reach its
				// fields and scroll view.
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(this)
						.setTitle(R.string.track_info_dialog_title)
						.setView(trackInfoView)
						.setPositiveButton(android.R.string.ok, new DialogClickListener5(this))
						.setOnCancelListener(new DialogCancelListener3(this))
						.create();
				break;
			case TRACK_INFO_PROGRESS_DIALOG_ID: {
					ProgressDialog progressDialog = new ProgressDialog(this);
					dialog = progressDialog;
					progressDialog.setMessage(this.getString(R.string.getting_track_info));
					progressDialog.setIndeterminate(true);
					progressDialog.setOnCancelListener(new CancelTaskOnCancelListener2(this));
					break;
				}
			default:
				dialog = super.onCreateDialog(id);
				break;
		}

		return dialog;
	}

	/**
	 * The share provider gets an intent built now, so its text reflects the track at the time the
	 * menu is created. The refresh item is kept only when needRefreshAction is set, and a spinner
	 * requested earlier is shown on it.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		if (shareMenuEnabled) {
			MenuItem shareMenuItem = menu.findItem(R.id.share);
			if (shareMenuItem != null) {
				// The cast requires the share item's action provider to be a ShareActionProvider.
				ShareActionProvider shareActionProvider =
						(ShareActionProvider) shareMenuItem.getActionProvider();
				shareActionProvider.setShareHistoryFileName("share_history.xml");
				shareActionProvider.setShareIntent(createShareIntent());
			}
		} else {
			menu.removeItem(R.id.share);
		}
		ActionBarHelper.inflateCommonMenu(inflater, menu);
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (showRefreshProgress) {
				showRefreshAction();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * The playlist receiver is unregistered here rather than in onStop, so manager broadcasts that
	 * arrive while the activity is stopped still update the playlist.
	 */
	@Override
	protected void onDestroy() {
		LifecycleTracker.onDestroy(this);
		super.onDestroy();
		if (playlistReceiver != null) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		trackInfoItem = null;
		audioService = null;
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
	        backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	/**
	 * Adds listOffset to get the playlist index and plays that track; negative results are
	 * ignored.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int clickedIndex = position + listOffset;
		if (clickedIndex >= 0) {
			playTrack(clickedIndex);
			Analytics.trackEvent("Audio", "Play", "Audio58487");
		}
		super.onListItemClick(l, v, position, id);
	}

	/**
	 * Handles the activity's own items, then offers anything left unhandled to ActionBarHelper and
	 * finally to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean success = false;
		switch (item.getItemId()) {
			case R.id.stop: {
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
				success = true;
				break;
			}

			case R.id.refresh: {
				savePlaybackPosition();
				expandPlaylist();
				Analytics.trackEvent("Audio", "Refresh", "Audio58487");
				Analytics.logEvent("Audio", "Refresh", null);
				success = true;
				break;
			}

			case R.id.share: {
				startActivity(createShareIntent());
				success = true;
				break;
			}

			// The shuffle items leave success false, so after the order is set the item is still
			// passed on to ActionBarHelper and the superclass.
			case R.id.shuffle_mode_on: {
				setPlaylistMode(PlayOrder.SHUFFLE, null);
				success = false;
				break;
			}

			case R.id.shuffle_mode_off: {
				setPlaylistMode(PlayOrder.SEQUENTIAL, null);
				success = false;
				break;
			}

			// With no playlist, the repeat items change nothing and fall through to the helpers.
			case R.id.repeat_mode_off: {
				if (playlist != null) {
					setRepeatMode(RepeatMode.OFF, null);
					success = true;
				}
				break;
			}

			case R.id.repeat_mode_single: {
				if (playlist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					success = true;
				}
				break;
			}

			case R.id.repeat_mode_all: {
				if (playlist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					success = true;
				}
				break;
			}

			// Scrolls to the service's current index minus listOffset; with no active, non-idle
			// playback a toast says there is no current track.
			case R.id.goto_current_track: {
				if (isPlaybackActive() && !audioService.isIdle()) {
					getListView().setSelection(audioService.getPlaylist().getCurrentTrackIndex() - listOffset);
					success = true;
					break;
				}
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				success = true;
				break;
			}

			default: {
				break;
			}
		}
		if (!success) {
			if (ActionBarHelper.handleMenuItem(this, item)) {
				success = true;
			} else {
				if (super.onOptionsItemSelected(item)) {
					success = true;
				}
			}
		}
		return success;
	}

	/**
	 * Saves the list scroll position every time the activity leaves the foreground.
	 */
	@Override
	protected void onPause() {
		LifecycleTracker.onPause(this);
		super.onPause();
		savePlaybackPosition();
		retainingConfig = false;
	}

	/**
	 * For the info dialog, fills in the title and shows each of artist, album, year, shoutcast and
	 * description, with its heading and line, only when it is non-empty. For the progress dialog,
	 * starts the fetch that supplies those fields.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		if (id == TRACK_INFO_DIALOG_ID) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (titleText != null) {
					// An empty title shows track_has_no_title instead.
					if (trackInfoTitle == null || trackInfoTitle.length() <= 0) {
						titleText.setText(getString(R.string.track_has_no_title));
					} else {
						titleText.setText(trackInfoTitle);
					}
				}

				// Artist
				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
				boolean showArtist = (trackInfoArtist != null && trackInfoArtist.length() > 0);
				if (showArtist) {
					if (artistHeading != null) artistHeading.setVisibility(View.VISIBLE);
					if (artistLine != null) artistLine.setVisibility(View.VISIBLE);
					if (artistText != null) {
						artistText.setText(trackInfoArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeading != null) artistHeading.setVisibility(View.GONE);
					if (artistLine != null) artistLine.setVisibility(View.GONE);
					if (artistText != null) artistText.setVisibility(View.GONE);
				}

				// Album
				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
				boolean showAlbum = (trackInfoAlbum != null && trackInfoAlbum.length() > 0);
				if (showAlbum) {
					if (albumHeading != null) albumHeading.setVisibility(View.VISIBLE);
					if (albumLine != null) albumLine.setVisibility(View.VISIBLE);
					if (albumText != null) {
						albumText.setText(trackInfoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeading != null) albumHeading.setVisibility(View.GONE);
					if (albumLine != null) albumLine.setVisibility(View.GONE);
					if (albumText != null) albumText.setVisibility(View.GONE);
				}

				// Year
				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
				boolean showYear = (trackInfoYear != null && trackInfoYear.length() > 0);
				if (showYear) {
					if (yearHeading != null) yearHeading.setVisibility(View.VISIBLE);
					if (yearLine != null) yearLine.setVisibility(View.VISIBLE);
					if (yearText != null) {
						yearText.setText(trackInfoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeading != null) yearHeading.setVisibility(View.GONE);
					if (yearLine != null) yearLine.setVisibility(View.GONE);
					if (yearText != null) yearText.setVisibility(View.GONE);
				}

				// Shoutcast
				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				boolean showShoutcast = (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0);
				if (showShoutcast) {
					if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.VISIBLE);
					if (shoutcastLine != null) shoutcastLine.setVisibility(View.VISIBLE);
					if (shoutcastText != null) {
						shoutcastText.setText(trackInfoShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.GONE);
					if (shoutcastLine != null) shoutcastLine.setVisibility(View.GONE);
					if (shoutcastText != null) shoutcastText.setVisibility(View.GONE);
				}

				// Description
				View descHeading = trackInfoView.findViewById(R.id.description_heading);
				View descLine = trackInfoView.findViewById(R.id.description_line);
				TextView descText = (TextView) trackInfoView.findViewById(R.id.description_text);

				boolean hasDescription = (trackInfoDescription != null && trackInfoDescription.length() > 0);
				if (hasDescription) {
					if (descHeading != null) descHeading.setVisibility(View.VISIBLE);
					if (descLine != null) descLine.setVisibility(View.VISIBLE);
					if (descText != null) {
						descText.setText(trackInfoDescription);
						descText.setVisibility(View.VISIBLE);

						ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// The scroll runnable is posted so it runs after the description has
							// been laid out.
							scrollView.post(new ScrollToEndRunnable(this, scrollView));
						}
					}
				} else {
					if (descHeading != null) descHeading.setVisibility(View.GONE);
					if (descLine != null) descLine.setVisibility(View.GONE);
					if (descText != null) descText.setVisibility(View.GONE);
				}
			}
		} else if (id == TRACK_INFO_PROGRESS_DIALOG_ID) {
			// Streams are fetched remotely by uri, assets through an asset file descriptor, and
			// other items by StreamTrackInfoTask from the uri. The task is kept in trackInfoTask
			// so onDestroy can cancel it.
			final AudioItem item = trackInfoItem;
			if (item != null) {
				if (item.getSourceType().isStream()) {
					trackInfoItem = item;
					PlaylistTrackInfoCallback callback = new PlaylistTrackInfoCallback(this,
							item);
					RemoteTrackInfoTask remoteTask = new RemoteTrackInfoTask(callback);
					trackInfoTask = remoteTask;
					remoteTask.execute(item.getUri());
				} else {
					trackInfoItem = item;
					AudioMetadataCallback2 callback = new AudioMetadataCallback2(this, item);
					if (item.isAsset()) {
						MetadataTask task = new MetadataTask(callback);
						trackInfoTask = task;
						try {
							String filename = item.getUri();
							// Assets live under the playlist folder when one is set: folder "f"
							// and uri "a.mp3" open "f/a.mp3".
							String folder = playlist != null ? playlist.getFolder() : null;
							if (folder != null && !"".equals(folder)) {
								filename = folder + "/" + filename;
							}
							task.execute(getAssets().openFd(filename));
						} catch (IOException e) {
							// An asset that cannot be opened clears the task and item, and the
							// error is reported through a runnable posted to uiHandler.
							e.printStackTrace();
							trackInfoTask = null;
							trackInfoItem = null;
							if (uiHandler != null) {
								uiHandler.post(new TrackInfoErrorRunnable3(this, item));
							}
						}
					} else {
						StreamTrackInfoTask task = new StreamTrackInfoTask(callback);
						trackInfoTask = task;
						task.execute(item.getUri());
					}
				}
			} else {
				// With no item to query, the failure is reported through a posted runnable and
				// logged.
				if (uiHandler != null) {
					uiHandler.post(new UnableToGetInfoRunnable3(this));
				}
				Analytics.logEvent("Audio", "Show Track Info", "Error (AudioItem null)");
			}
		} else if (id == ABOUT_DIALOG_ID) {
			AboutDialog.updateAnalyticsNotice(dialog);
		}
	}

	/**
	 * Each time the menu opens, checks the submenu entries matching the stored order and repeat
	 * mode; any order other than SEQUENTIAL checks shuffle on.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem item = menu.findItem(R.id.shuffle_mode);
		if (item != null) {
			SubMenu subMenu = item.getSubMenu();
			if (subMenu != null) {
				int menuItemId = R.id.shuffle_mode_on;
				if (getPlaylistMode() == PlayOrder.SEQUENTIAL) {
					menuItemId = R.id.shuffle_mode_off;
				}
				MenuItem subItem = subMenu.findItem(menuItemId);
				if (subItem != null) {
					subItem.setChecked(true);
				}
			}
		}
		item = menu.findItem(R.id.repeat_mode);
		if (item != null) {
			SubMenu subMenu = item.getSubMenu();
			if (subMenu != null) {
				int menuItemId;
				switch (getRepeatMode()) {
					case OFF:
						menuItemId = R.id.repeat_mode_off;
						break;
					case ONE_TRACK:
						menuItemId = R.id.repeat_mode_single;
						break;
					case ALL_TRACKS:
						menuItemId = R.id.repeat_mode_all;
						break;
					default:
						menuItemId = R.id.repeat_mode_off;
						break;
				}
				MenuItem subItem = subMenu.findItem(menuItemId);
				if (subItem != null) {
					subItem.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * The tracker hears about restarts only when the playlist is expandable.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			LifecycleTracker.onRestart();
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Held until onResume, when the list can take it.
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
		// Marks that a configuration change is recreating the activity; onPause clears the mark.
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * The keys written here are the ones onCreate reads back; scroll Y is captured only while the
	 * info dialog is showing.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		if (trackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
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

		outState.putBoolean("StartProgressWhenActionReady", showRefreshProgress);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);

		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

		outState.putString("StatusText", statusText);
	}

	/**
	 * Binds the player unless it is already bound or a bind is pending, and binds the cache
	 * service. It registers the service and ringtone receivers, and the playlist receiver if
	 * absent, then redraws the seek bar.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		LifecycleTracker.onStart(this);

		ActionBarHelper.refreshTheme(getSupportActionBar(), themeId);

		streamType = PodcastPreferences.getPlayerType(this);

		if (!isBound && !bindRequested) {
			bindRequested = true;
			Intent startIntent = new Intent(
					"com.prilezo.marathi.audio.action.START",
					null, this, AudioService.class);
			startIntent.putExtra("com.prilezo.marathi.extra.PLAYER_TYPE", 0);
			bindService(startIntent, playerConnection, Context.BIND_AUTO_CREATE);
		}
		// The cache bind is requested on every start and released in onStop.
		cacheBindRequested = true;
		bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);

		IntentFilter filter;

		// Each receiver is registered once per start and unregistered in onStop, the playlist one
		// in onDestroy. The null checks keep a second registration from happening.
		if (audioServiceReceiver == null) {
			filter = new IntentFilter("com.prilezo.marathi.broadcast.STATE_CHANGED");
			filter.addAction("com.prilezo.marathi.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.prilezo.marathi.broadcast.POSITION_CHANGED");
			filter.addAction("com.prilezo.marathi.broadcast.TRACK_CHANGED");
			filter.addAction("com.prilezo.marathi.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio58487$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}

		if (ringtoneReceiver == null) {
			filter = new IntentFilter("com.prilezo.marathi.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.prilezo.marathi.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Audio58487$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, filter);
			}
		}

		if (playlistReceiver == null) {
			filter = new IntentFilter(PLAYLIST_MANAGER_CLASS + ".broadcast.PLAYLIST_LOADED");
			filter.addAction(PLAYLIST_MANAGER_CLASS + ".broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction(PLAYLIST_MANAGER_CLASS + ".broadcast.PLAYLIST_SAVED");
			filter.addAction(PLAYLIST_MANAGER_CLASS + ".broadcast.PLAYLIST_EXPANDED");
			filter.addAction(PLAYLIST_MANAGER_CLASS + ".broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Audio58487$PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, filter);
			}
		}

		// Redraws the seek bar from whatever service state is already known.
		updateSeekBar();

		Analytics.startSession(this, "Audio");
	}

	/**
	 * Saves an expandable playlist unless the manager is already saving or expanding. It then
	 * cancels loading, unbinds both services, unregisters the service and ringtone receivers and
	 * drops the cached views.
	 */
	@Override
	protected void onStop() {
		super.onStop();

		if (playlistExpandable) {
			if (!Audio58487_PlaylistManager.isSavingOrExpanding(this)) {
				savePlaylist();
			}
		}
		
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
		if (isBound || bindRequested) {
			unbindService(playerConnection);
			isBound = false;
			bindRequested = false;
		}
		if (audioServiceBound || cacheBindRequested) {
			unbindService(cacheConnection);
			audioServiceBound = false;
			cacheBindRequested = false;
		}
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}

		trackTitleView = null;
		if (seekBar != null) {
			// The updater is removed before the bar reference is dropped, so no queued tick
			// remains on it.
			seekBar.removeCallbacks(seekBarUpdater);
		}
		seekBar = null;

		hideRefreshAction();

		LifecycleTracker.onStop(this);
		Analytics.endSession(this);
	}

	@Override
	protected void onUserLeaveHint() {
	}

	private Audio58487$PlaylistManagerReceiver playlistReceiver;
	private Audio58487$AudioServiceReceiver audioServiceReceiver;
	private Audio58487$SetRingtoneReceiver ringtoneReceiver;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		LifecycleTracker.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Sends the transport buttons to service actions and the two indicator boxes to mode changes.
	 */
	@SuppressWarnings("incomplete-switch")
	@Override
	public void onClick(View v) {
		Intent intent;

		if (v != null) {
			switch (v.getId()) {
				case R.id.play:
					if (audioService != null) {
						// Play hands the service this playlist and starts at its current index, or
						// at 0 without a playlist.
						audioService.setPlaylist(playlist);
						audioService.reset();

						intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
						intent.putExtra("com.prilezo.marathi.extra.TRACK_INDEX",
								playlist != null ? playlist.getCurrentTrackIndex() : 0);
						intent.putExtra("com.prilezo.marathi.extra.PLAYER_TYPE", 0);
						startService(intent);
						Analytics.trackEvent("Audio", "Play", "Audio58487");
					}
					break;
				case R.id.pause:
					if (audioService != null) {
						startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
					}
					break;
				case R.id.stop:
					if (audioService != null) {
						startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
					}
					break;
				case R.id.prev:
					// With the service on another playlist, previous and next only move this
					// playlist's cursor and redraw the list.
					if (isPlaybackActive()) {
						startService(new Intent(audioService.getPrevAction(), null, this,
								audioService.getClass()));
					} else if (playlist != null) {
						playlist.movePrevious();
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					break;
				case R.id.next:
					if (isPlaybackActive()) {
						startService(new Intent(audioService.getNextAction(), null, this,
								audioService.getClass()));
					} else if (playlist != null) {
						playlist.moveNext(TrackAdvanceReason.MANUAL);
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					break;
				// Taps toggle shuffle and cycle repeat through OFF, ONE_TRACK, ALL_TRACKS and back
				// to OFF, each with a toast.
				case R.id.indicator_shuffle_box:
					if (getPlaylistMode() == PlayOrder.SEQUENTIAL) {
						setPlaylistMode(PlayOrder.SHUFFLE,
								getString(R.string.audio_shuffle_is_on));
					} else {
						setPlaylistMode(PlayOrder.SEQUENTIAL,
								getString(R.string.audio_shuffle_is_off));
					}
					break;
				case R.id.indicator_repeat_box:
					switch (getRepeatMode()) {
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
					break;
			}
		}
	}

	/**
	 * Item id -1 goes to the superclass. Otherwise the id plus listOffset is the playlist index,
	 * and the group picks the action. Known groups return true; unknown groups go to the
	 * superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		int position;

		if ((position = item.getItemId()) != -1) {
			position += listOffset;

			boolean isPlaying;
			AudioItem audioItem;

			switch (item.getGroupId()) {
				case RINGTONE_CONTEXT_MENU_GROUP_ID:
					if (ringtoneEnabled) {
						setRingtone(position, RingtoneManager.TYPE_RINGTONE);
					}
					break;
				case NOTIFICATION_SOUND_CONTEXT_MENU_GROUP_ID:
					if (notificationEnabled) {
						setRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;
				case ALARM_SOUND_CONTEXT_MENU_GROUP_ID:
					if (alarmEnabled) {
						setRingtone(position, RingtoneManager.TYPE_ALARM);
					}
					break;
				case SHARE_CONTEXT_MENU_GROUP_ID: {
					if (shareEnabled) {
						Intent shareIntent = null;
						if (playlist != null) {
							audioItem = playlist.getItem(position);
							if (audioItem != null) {
								String shareSubject = buildTrackLabel(audioItem);
								if (shareSubject.length() == 0) {
									shareSubject = getString(R.string.listening_to,
											ActionBarHelper.getAppTitle(this, themeId));
								}
								shareIntent = new Intent(Intent.ACTION_SEND);
								shareIntent.setType("text/plain");
								shareIntent.putExtra(Intent.EXTRA_TEXT, shareSubject);
							} else {
								Toast.makeText(this,
										R.string.error_could_not_get_selected_item,
										Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(this,
									R.string.error_no_playlist,
									Toast.LENGTH_LONG).show();
						}

						if (shareIntent != null) {
							startActivity(shareIntent);
						}
					}
					break;
				}
				case TRACK_INFO_CONTEXT_MENU_GROUP_ID:
					if (playlist != null) {
						audioItem = playlist.getItem(position);
						if (audioItem != null) {
							trackInfoItem = audioItem;
							showDialog(TRACK_INFO_PROGRESS_DIALOG_ID);
						}
					}
					break;
				// Downloads only downloadable, non-stream items, through the bound cache service
				// or, when it is not bound, a DOWNLOAD intent; the third download argument matches
				// the AUTOPLAY extra of the fallback intent.
				case DOWNLOAD_AND_PLAY_CONTEXT_MENU_GROUP_ID:
					if (playlist != null) {
						audioItem = playlist.getItem(position);
						if (audioItem != null && audioItem.isDownloadable()
								&& !audioItem.getSourceType().isStream()) {
							if (audioCacheService != null) {
								audioCacheService.download(audioItem.getUri(), false, true);
							} else {
								Intent cacheIntent = new Intent(
										"com.prilezo.marathi.AudioCache.action.DOWNLOAD",
										null, getApplicationContext(), AudioCacheService.class);
								cacheIntent.putExtra("com.prilezo.marathi.extra.FROM_URI",
										audioItem.getUri());
								cacheIntent.putExtra("com.prilezo.marathi.extra.AUTOPLAY",
										true);
								startService(cacheIntent);
							}
							Analytics.trackEvent("Audio", "Play", "Audio58487");
						}
					}
					break;
				case DOWNLOAD_ONLY_CONTEXT_MENU_GROUP_ID:
					if (playlist != null) {
						audioItem = playlist.getItem(position);
						if (audioItem != null && audioItem.isDownloadable()
								&& !audioItem.getSourceType().isStream()) {
							if (audioCacheService != null) {
								audioCacheService.download(audioItem.getUri(), false, false);
							} else {
								Intent cacheIntent = new Intent(
										"com.prilezo.marathi.AudioCache.action.DOWNLOAD",
										null, getApplicationContext(), AudioCacheService.class);
								cacheIntent.putExtra("com.prilezo.marathi.extra.FROM_URI",
										audioItem.getUri());
								cacheIntent.putExtra("com.prilezo.marathi.extra.AUTOPLAY",
										false);
								startService(cacheIntent);
							}
						}
					}
					break;
				case STOP_DOWNLOAD_CONTEXT_MENU_GROUP_ID:
					if (playlist != null && audioCacheService != null) {
						audioItem = playlist.getItem(position);
						if (audioItem != null) {
							audioCacheService.cancelDownload(audioItem.getUri());
						}
					}
					break;
				case PLAY_STREAM_CONTEXT_MENU_GROUP_ID:
					playTrack(position);
					Analytics.trackEvent("Audio", "Play", "Audio58487");
					break;
				case PLAY_DOWNLOADED_CONTEXT_MENU_GROUP_ID:
					playTrack(position);
					Analytics.trackEvent("Audio", "Play", "Audio58487");
					break;
				// Pause and stop act only when the position is the current track of the playlist
				// the service holds.
				case PAUSE_CONTEXT_MENU_GROUP_ID:
					if (audioService != null && playlist != null) {
						isPlaying = (playlist.isSamePlaylist(audioService.getPlaylist())
								&& playlist.isCurrentTrack(position));
						if (isPlaying) {
							audioService.reset();
							audioService.setAutoPlay(false);
							startService(new Intent(audioService.getPauseAction(), null, this,
									audioService.getClass()));
						}
					}
					break;
				case STOP_CONTEXT_MENU_GROUP_ID:
					if (audioService != null && playlist != null) {
						isPlaying = (playlist.isSamePlaylist(audioService.getPlaylist())
								&& playlist.isCurrentTrack(position));
						if (isPlaying) {
							audioService.reset();
							audioService.setAutoPlay(false);
							startService(new Intent(audioService.getStopAction(), null, this,
									audioService.getClass()));
						}
					}
					break;
				// For the current track, play-from-start seeks to 0 and clears its cached
				// progress. For another track it only clears the progress, which needs the cache
				// service.
				case PLAY_FROM_START_CONTEXT_MENU_GROUP_ID:
					if (audioService != null && playlist != null) {
						boolean success;
						isPlaying = (playlist.isSamePlaylist(audioService.getPlaylist())
								&& playlist.isCurrentTrack(position));
						if (isPlaying) {
							audioService.reset();
							audioService.setAutoPlay(false);
							audioService.seekTo(0);
							if (audioCacheService != null) {
								audioCacheService.setItemProgress(playlist.getDownloadId(position), 0);
							}
							success = true;
						} else if (audioCacheService != null) {
							audioCacheService.setItemProgress(playlist.getDownloadId(position), 0);
							success = true;
						} else {
							success = false;
						}
						if (success) {
							BaseAdapter adapter = (BaseAdapter) getListAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
					break;
				// Deletes without confirmation, through the bound cache service or, when it is not
				// bound, a DELETE intent.
				case DELETE_NO_CONFIRM_CONTEXT_MENU_GROUP_ID:
					if (playlist != null) {
						audioItem = playlist.getItem(position);
						if (audioItem != null) {
							if (audioCacheService != null) {
								audioCacheService.deleteItem(audioItem.getUri());
							} else {
								Intent deleteIntent = new Intent(
										"com.prilezo.marathi.AudioCache.action.DELETE",
										null, getApplicationContext(), AudioCacheService.class);
								deleteIntent.putExtra("com.prilezo.marathi.extra.FROM_URI",
										audioItem.getUri());
								startService(deleteIntent);
							}
						}
					}
					break;
				default:
					return super.onContextItemSelected(item);
			}
			return true;
		}

		return super.onContextItemSelected(item);
	}
}
