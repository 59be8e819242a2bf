/*
 * Drives a list screen that plays one fixed playlist through a bound audio service and a bound
 * cache service. onCreate either asks Audio58477_PlaylistManager to load an expandable playlist or
 * builds a static one from resource arrays. The three receiver classes feed manager and service
 * broadcasts back into the shared fields playlist, audioService, seekBar and statusText. Buttons
 * and menus send intents to the services or change the shuffle and repeat modes kept in shared
 * preferences. onStart binds the services and registers the receivers, and onStop undoes this.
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

public class Audio58477 extends SherlockListActivity implements View.OnClickListener {
	private static boolean sEnabled = true;
	
	/**
	 * Shared by all instances; onCreate asks it whether the action bar shows home-as-up for the
	 * list screen.
	 */
	private static HomeAsUpHelper homeAsUpHelper = new HomeAsUpHelper();
	
	/**
	 * A broadcast receiver that listens for results from the playlist manager.
	 */
	private Audio58477$PlaylistManagerReceiver playlistManagerReceiver;
	
	/**
	 * Cancelled with interruption and cleared in onStop.
	 */
	private PlaylistLoadTask loadTask;
	
	/** The content view of the track info dialog. */
	private View trackInfoView;
	
	/** Scroll Y position of the track info dialog. */
	int infoScrollY;
	
	/**
	 * These hold the metadata of the last track-info lookup. They are saved in
	 * onSaveInstanceState, restored in onCreate and shown by onPrepareDialog for dialog 2, where a
	 * null or empty value hides that field's heading, divider and text.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	
	/** The item whose track info is being retrieved. */
	AudioItem trackInfoItem;
	/** The track info task. */
	TrackInfoTask trackInfoTask;
	
	/** True if it possible to expand the play list. */
	private boolean playlistExpandable;
	
	/** True if the playback should be synced with the service once the list is shown. */
	boolean pendingPlaybackSync;
	
	/** Retained true if the activity was retained. */
	private boolean retainedInstance;
	
	/**
	 * Preserve the selected item.
	 */
	private Parcelable listState;
	
	/** The menu item that displays the refresh progress spinner. */
	private MenuItem refreshMenuItem;
	/** True if the refresh progress should be shown once the menu item is ready. */
	private boolean refreshPending;
	/** True if the refresh action is shown in the menu. */
	private boolean needRefreshAction;
	
	/**
	 * Saved and restored across recreation. onPrepareDialog fills the info view only while this is
	 * true, and onCreate uses it to choose the playlist load age.
	 */
	boolean showingTrackInfo;
	
	/** The offset of the list positions in the playlist. */
	private int playlistOffset;
	
	/** The playlist shown by this screen. */
	Playlist playlist;
	
	/**
	 * Cleared through clearPlaylistTask.
	 */
	PlaylistLoadTask playlistTask;
	
	/**
	 * Re-queried by each updateSeekBar call and nulled in onStop, so the receivers null-check it
	 * before use.
	 */
	SeekBar seekBar;
	
	// A reference to the seek time view to avoid findViewById calls.
	TextView currentTimeView;
	
	// A reference to the total time view to avoid findViewById calls.
	private TextView totalTimeView;
	
	/**
	 * Cached by setTrackTitle. playTrackAt and onStop null it so the next title update looks the
	 * view up again, and updateSeekBar writes the service title only while it is null.
	 */
	private TextView trackTitleView;
	
	private ImageView backgroundImageView;
	
	/** The play button. */
	private ImageButton playButton;
	/** The pause button. */
	private ImageButton pauseButton;
	
	/**
	 * Kept in step with the view by setTrackTitle, compared against no_track by the service
	 * receiver, and saved as StatusText.
	 */
	String statusText; // text that shows the name of the track
	
	/** A reference to the audio service. */
	AudioService audioService;
	
	/**
	 * Registered in onStart only when null, and unregistered and nulled in onStop.
	 */
	private Audio58477$AudioServiceReceiver audioServiceReceiver;
	
	/**
	 * Together with cacheBindRequested, this decides whether onStop unbinds the cache connection.
	 */
	boolean serviceReady;
	/**
	 * Set just before the cache bind in onStart, so onStop unbinds even if the connection has not
	 * been reported yet.
	 */
	private boolean cacheBindRequested = false;
	
	/** A reference to the audio cache service. */
	AudioCacheService audioCacheService;
	
	private Audio58477$SetRingtoneReceiver ringtoneReceiver;
	
	/**
	 * -1 means not yet resolved; onCreate then reads the theme style from ActionBarHelper.
	 */
	int themeIndex = -1;
	
	/** The audio player type. */
	private PlayerType playerType = PlayerType.STREAM;
	
	/** Reference to a toast we can cancel if needed. */
	private Toast toast = null;
	
	/**
	 * serviceBound and bindPending guard against binding twice. onStart binds only when both are
	 * false, playTrackAt binds when not bound, and onStop unbinds when either is set.
	 */
	boolean serviceBound = false;
	
	private boolean bindPending = false;
	
	/** True if this activity can be used to set the ringtone. */
	private boolean ringtoneEnabled = true;
	/** True if this activity can be used to set the notification sound. */
	private boolean notificationEnabled = true;
	/** True if this activity can be used to set the alarm sound. */
	private boolean alarmEnabled = true;
	/**
	 * shareEnabled gates the share entry of the item context menu, while shareMenuEnabled gates
	 * the share action of the options menu.
	 */
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = true;
	
	boolean blinkVisible = false;
	
	/**
	 * Bound to the thread that constructs the activity; used to post the track-info error and
	 * toast tasks.
	 */
	private final Handler handler = new Handler();
	
	/** The display rotation when the activity was created. */
	private int displayRotation = -1;
	
	/** Connection to the music service. */
	private ServiceConnection playbackConnection = new AudioServiceConnection3(this);
	
	/** Connection to the download service. */
	private ServiceConnection idleConnection = new AudioCacheServiceConnection2(this);
	
	/**
	 * This repeating timer animates the playing text indicator.
	 */
	ProgressTicker repeatingTimer = new ProgressTicker(new PlayingIndicatorBlinkTask(this));
	
	/** Updates the seek bar position. */
	Runnable progressUpdateTask = new ProgressUpdateTask2(this);
	
	/**
	 * Delegates to TimeFormatter; the service receiver uses it for position broadcasts.
	 */
	static String formatTime(int time) {
		return TimeFormatter.format(time);
	}
	
	/**
	 * Builds the "listening to" text for an audio item.
	 * @param item the audio item.
	 */
	private String buildNowPlayingText(AudioItem item) {
		// Starts empty, so a null item yields the listening_to format around an empty string.
		String title = "";
		if (item != null) {
			title = item.getTitle();
			// With a title, the non-empty artist, album and year are appended in parentheses,
			// separated by commas. For example, title Song, artist A, an empty album and year 1999
			// give "Song (A, 1999)". The URI follows after a space when the item is marked to
			// share it.
			if (title != null && title.length() > 0) {
		    	String country = item.getArtist();
		    	String location = item.getAlbum();
		    	String language = item.getYear();
		    	
		    	boolean hasCountry = country != null && country.length() > 0;
		    	boolean hasLocation = location != null && location.length() > 0;
		    	boolean hasLanguage = language != null && language.length() > 0;
		    	
		    	if (hasCountry || hasLocation || hasLanguage) {
		    		title += " (";
		    		if (hasCountry) {
		    			title += country;
		    			if (hasLocation) title += ", " + location;
		    			if (hasLanguage) title += ", " + language;
		    		} else if (hasLocation) {
		    			title += location;
		    			if (hasLanguage) title += ", " + language;
		    		} else if (hasLanguage) {
		    			title += language;
		    		}
		    		title += ")";
		    	}
		    	if (item.shouldShareUri()) {
		    		if (title.length() > 0) title += " ";
		    		title += item.getUri();
		    	}
			} else {
				// Without a title the URI stands in, and a null or empty URI becomes an empty
				// string.
				title = item.getUri();
				if (title == null || title.length() <= 0) {
					title = "";
				} else {
					title = item.getUri();
				}
			}
		}
		return getString(R.string.listening_to, title);
	}
	
	/**
	 * Sets the item as the default ringtone.
	 * @param position the position.
	 * @param ringtoneType the ringtone type.
	 */
	private void setRingtone(final int position, final int ringtoneType) {
		// Checks run in this order: external storage mounted, a playlist present, a valid index, a
		// non-stream item, and a phone radio when the type is TYPE_RINGTONE. Each failing check
		// shows its own toast. Only when all pass are the item, the playlist folder and the type
		// sent to SetRingtoneService.
		boolean externalStorageMounted = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
		if (externalStorageMounted) {

			if (playlist != null) {
				AudioItem item = null;
				if (playlist.isValidIndex(position)) {
					item = playlist.getItem(position);
				}
				
				if (item != null) {
					if (item.getSourceType().isStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
					} else {
						final boolean phone = hasTelephonyService();
						// Notification and alarm sounds can be set on a device without a phone
						// radio; only ringtones need one.
						if (phone || ringtoneType != RingtoneManager.TYPE_RINGTONE) {
							Intent msgIntent = new Intent(this, SetRingtoneService.class);
						    msgIntent.putExtra("com.prilezo.marathi.SetRingtoneService.AUDIO_ITEM", item);
						    msgIntent.putExtra("com.prilezo.marathi.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						    msgIntent.putExtra("com.prilezo.marathi.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
							startService(msgIntent);
						} else {
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						}
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			// getRingtoneTypeName throws for unknown types, so callers pass only the three
			// RingtoneManager types.
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Shows the playlist in the list view and restores the saved list position.
	 * @param listView the list view.
	 */
	private void refreshList(ListView listView) {
		// The adapter is created on first use. Later calls swap the playlist into the existing
		// adapter. The list then returns to the listIndex and listTop saved by
		// savePlaybackPosition, or to 0 and 0 when nothing was saved.
		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio58477));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			SharedPreferences preferences = getPreferences(MODE_PRIVATE);
			if (preferences != null) {
				int listIndex = preferences.getInt("listIndex", 0);
				int listTop = preferences.getInt("listTop", 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}
			// This runs once, and only after a fresh start, since onCreate sets
			// pendingPlaybackSync when there is no saved state. Because && binds tighter than ||,
			// the first track starts when the service is idle, or when auto-play is on and the
			// service holds another playlist.
			if (pendingPlaybackSync && playlist != null && audioService != null) {
				boolean isServicePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isIdle() || audioService.isAutoPlayEnabled() && !isServicePlaylist) {
					playTrackAt(0);
				}
				// Cleared even when no track starts, so later refreshes in this instance do not
				// start playback.
				pendingPlaybackSync = false;
			}
		}
	}
	
	/**
	 * Static wrapper that lets the receiver classes reach the private refreshList; the other
	 * static wrappers below serve the same purpose for their private methods.
	 */
	static void refreshListOf(Audio58477 audio, ListView listView) {
		audio.refreshList(listView);
	}
	
	/**
	 * Updates the shuffle indicator.
	 * @param playOrder the play order.
	 */
	private void updateShuffleIcon(PlayOrder playOrder) {
		// Any order other than SHUFFLE shows the off icon.
		ImageView shuffleIcon = (ImageView)findViewById(R.id.indicator_shuffle);
		if (shuffleIcon != null) {
			switch (playOrder) {
			case SEQUENTIAL:
				shuffleIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				shuffleIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				shuffleIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}
	
	/**
	 * Applies and saves the play order.
	 * @param playOrder the play order.
	 * @param message the message to show, or null.
	 */
	private void setShuffleMode(PlayOrder playOrder, String message) {
		// The screen playlist is reshuffled on each switch to SHUFFLE. The service's list is
		// shuffled only when there is no screen playlist, or when isSameOrder reports that its
		// order differs from the screen playlist's.
		if (playlist != null) {
			playlist.setPlayOrder(playOrder);
			if (playOrder == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}
		Playlist servicePlaylist;
		if (audioService != null) {
			servicePlaylist = audioService.getPlaylist();
		} else {
			servicePlaylist = null;
		}
		if (servicePlaylist != null) {
			servicePlaylist.setPlayOrder(playOrder);
			if (playOrder == PlayOrder.SHUFFLE && (playlist == null || !servicePlaylist.isSameOrder(playlist))) {
				servicePlaylist.shuffle();
			}
		}
		updateShuffleIcon(playOrder);
		// Saved under PLAYLIST_MODE in the same com.prilezo.marathi.AudioActivity preferences that
		// loadShuffleMode reads, so the choice outlives the activity; commit writes synchronously.
		SharedPreferences prefs = getSharedPreferences("com.prilezo.marathi.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", playOrder.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}
	
	/**
	 * Updates the repeat indicator.
	 * @param repeatMode the repeat mode.
	 */
	private void updateRepeatIcon(RepeatMode repeatMode) {
		ImageView repeatIcon = (ImageView)findViewById(R.id.indicator_repeat);
		if (repeatIcon != null) {
			switch (repeatMode) {
			case OFF:
				repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
				break;
			default:
				repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}
	
	/**
	 * Applies and saves the repeat mode.
	 * @param repeatMode the repeat mode.
	 * @param message the message to show, or null.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String message) {
		// Unlike shuffle, repeat is set on the service itself as well as on the screen playlist,
		// then saved under REPEAT_MODE.
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		updateRepeatIcon(repeatMode);
		SharedPreferences prefs = getSharedPreferences("com.prilezo.marathi.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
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
	 * Shows a message, reusing a single toast.
	 * @param message the message.
	 */
	private void showToast(String message) {
		// A single Toast is reused, so quick successive changes replace its text instead of
		// queuing several toasts. Null or empty messages are ignored.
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
     * Updates the play/pause state of the play/pause button. 
     * @param playing if true, then the track is playing.
     */
    private void updatePlayPauseButtons(boolean playing) {
    	// The flag counts only when the service is on this screen's playlist, so playback of
    	// another playlist shows the play button.
    	if (playing && isPlayingPlaylist()) {
    		playing = true;
    	} else {
    		playing = false;
    	}
	    // Put the play button and the pause button on top of another button and toggle
	    // their visibility.
	    if (playButton == null) {
	    	// Looked up lazily and cached; a lookup that finds nothing is retried on the next
	    	// call.
	    	playButton = (ImageButton)findViewById(R.id.play);
	    }
	    if (playButton != null) {
	    	if (playing) {
	    		playButton.setVisibility(View.GONE);
	    	} else {
	    		playButton.setVisibility(View.VISIBLE);
	    	}
	    }
	    if (pauseButton == null) {
	    	pauseButton = (ImageButton)findViewById(R.id.pause);
	    }
	    if (pauseButton != null) {
	    	if (playing) {
	    		pauseButton.setVisibility(View.VISIBLE);
	    	} else {
	    		pauseButton.setVisibility(View.GONE);
	    	}
	    }
    }
	
	static boolean logStateChange() {
		return true;
	}
	
	/**
	 * True only with a bound cache service, a non-empty URI, and an existing file at the path the
	 * cache service gives for that URI.
	 */
	static boolean isCached(Audio58477 audio, String uri) {
		return audio.audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audio.audioCacheService.getItemPath(uri)).exists();
	}
	
	/**
	 * Starts playing the track at the given position.
	 * @param position the playlist position.
	 */
	private void playTrackAt(int position) {
		// The track is marked current on the screen playlist even when the service is not bound.
		// Playback starts only when the adapter has an item at that position and the service
		// exists: the playlist is handed over with auto-play off, and a play intent carries the
		// index.
		if (playlist != null) {
			playlist.setCurrentTrack(position);
		}
		// Assumes a list adapter is set; the position indexes the adapter rows.
		if ((AudioItem)getListAdapter().getItem(position) != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.reset();
			audioService.setAutoPlay(false);
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.prilezo.marathi.extra.TRACK_INDEX", position);
			startService(intent);
			// Forces setTrackTitle to look up the title view again.
			trackTitleView = null;
			// When not yet bound, a bind with the same intent is started and bindPending marks it
			// for onStop. When already bound, the seek bar is refreshed at once.
			if (!serviceBound) {
				bindPending = true;
				bindService(intent, playbackConnection, Context.BIND_AUTO_CREATE);
			} else {
				updateSeekBar();
			}
		}
	}
	
	/**
	 * Hands the playlist to the service, keeping the service's current track selected.
	 */
	static void syncServicePlaylist(Audio58477 audio, Playlist playlist) {
		// Gives the new playlist to the service while keeping the service's current item selected.
		// If the service's list neither equals nor is the same playlist as activity.playlist, the
		// method returns without touching the service. Otherwise the service list's index is
		// reused. When that index is -1 or no longer matches the item the service plays, the item
		// is searched in the new list, first by item and then by URI. An index the new list lacks
		// is not applied.
		if (audio.audioService != null && playlist != null) {
			Playlist originalList = audio.audioService.getPlaylist();
			if (originalList != null) {
				Playlist.checkState();
				if (!originalList.isEqualTo(audio.playlist)) {
					if (!originalList.isSamePlaylist(playlist)) {
						return;
					}
					int originalIndex = originalList.getCurrentTrackIndex();
					if (originalIndex == -1 || !AudioItem.areEqual(originalList.getItem(originalIndex), audio.audioService.getCurrentItem())) {
						AudioItem item = audio.audioService.getCurrentItem();
						if (item != null) {
							originalIndex = playlist.indexOf(item);
							if (originalIndex == -1) {
								originalIndex = playlist.indexOfUri(item.getUri());
							}
						} else {
							originalIndex = -1;
						}
					}
					if (playlist.isValidIndex(originalIndex)) {
						playlist.setCurrentTrack(originalIndex);
					}
				}
				// The new list takes over the service's playback state whether or not the index
				// changed.
				playlist.setPlaybackState(audio.audioService.getState());
			}
			// With no service list yet, the playlist is handed over unconditionally.
			audio.audioService.setPlaylist(playlist);
			audio.audioService.reset();
		}
	}
	
	static void updatePlayPauseButtonsOf(Audio58477 audio, boolean playing) {
		audio.updatePlayPauseButtons(playing);
	}
	
	/**
	 * Uses the same lazy lookup as setCurrentTime, and does nothing when the layout has no
	 * time_total view.
	 */
	private void setTotalTime(String time) {
		if (totalTimeView == null) {
			totalTimeView = (TextView)findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(time);
		}
	}
	
	static boolean logPositionChange() {
		return false;
	}
	
	/**
	 * Returns the display name of a ringtone type.
	 * @param ringtoneType the ringtone type.
	 */
	private String getRingtoneTypeName(int ringtoneType) {
		String name;
		// Throws IllegalArgumentException for any type other than ringtone, notification or alarm.
		switch (ringtoneType) {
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
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return name;
	}
	
	private void setCurrentTime(String time) {
		if (currentTimeView == null) {
			currentTimeView = (TextView)findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(time);
		}
	}
	
	static boolean logTitleChange() {
		return true;
	}
	
	static AudioItem clearTrackInfoItem(Audio58477 audio) {
		audio.trackInfoItem = null;
		return null;
	}
	
	/**
	 * Shows the track title.
	 * @param title the title text.
	 */
	final void setTrackTitle(String title) {
		// statusText is updated even when no title view exists, so the text is still saved and
		// seen by the receivers.
		this.statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}
	
	static boolean logCacheChange() {
		return false;
	}
	
	static int resetInfoScrollY(Audio58477 audio) {
		audio.infoScrollY = 0;
		return 0;
	}
	
	/**
	 * Asks the playlist manager to expand the playlist.
	 */
	final void expandPlaylist() {
		// Builds an expandable playlist with the screen's fixed id and the saved modes, and
		// publishes it as the manager's current playlist. It then sends the track resource array
		// ids and the save file name. The PLAYLIST_EXPANDED or ERROR broadcast later hides the
		// spinner started here. If the builder returns null, a toast is shown and the list is
		// refreshed with the existing playlist.
		Intent intent = new Intent("com.prilezo.marathi.Audio58477.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Audio58477_PlaylistManager.class);
		Playlist newPlaylist = new PlaylistExpander(this).setId("Audio58477/playlist_451496_492409_58477")
				.setExpandPolicy(ExpandPolicy.AUTOMATIC).setPlayOrder(loadShuffleMode()).setRepeatMode(loadRepeatMode())
				.setActivityClassName(getClass().getName()).build();
		if (newPlaylist != null) {
			Audio58477_PlaylistManager.setCurrentPlaylist(newPlaylist);
			intent.putExtra("com.prilezo.marathi.PlaylistManager.extra.FILES_RES_ID", R.array.Audio58477_track_files);
			intent.putExtra("com.prilezo.marathi.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio58477_track_titles);
			intent.putExtra("com.prilezo.marathi.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio58477_track_descriptions);
			intent.putExtra("com.prilezo.marathi.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio58477_track_types);
			intent.putExtra("com.prilezo.marathi.PlaylistManager.extra.FILENAME", "Audio58477_playlist.json");
			intent.putExtra("com.prilezo.marathi.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshList(getListView());
		}
	}
	
	static TrackInfoTask clearTrackInfoTask(Audio58477 audio) {
		audio.trackInfoTask = null;
		return null;
	}
	
	/**
	 * Loads the saved repeat mode.
	 */
	final RepeatMode loadRepeatMode() {
		// Reads REPEAT_MODE and defaults to OFF when the key is absent. valueOf throws
		// IllegalArgumentException if a stored name is not a RepeatMode constant.
		RepeatMode repeatMode = null;
		SharedPreferences prefs = getSharedPreferences("com.prilezo.marathi.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			repeatMode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
		}
		// Reached only when getSharedPreferences returns null, because valueOf never yields null.
		// The fallback order is screen playlist, then service, then OFF.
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
	 * Loads the saved play order.
	 */
	final PlayOrder loadShuffleMode() {
		// Reads PLAYLIST_MODE and defaults to SEQUENTIAL; an unknown stored name throws
		// IllegalArgumentException.
		PlayOrder playOrder = null;
		SharedPreferences prefs = getSharedPreferences("com.prilezo.marathi.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			playOrder = PlayOrder.valueOf(prefs.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
		}
		// As in loadRepeatMode, reached only without a preferences object. The fallback order is
		// playlist, then service, then SEQUENTIAL.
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
	 * Saves the list position and the playlist state.
	 */
	private void savePlaybackPosition() {
		// Stores the first visible row and its pixel offset, which refreshList restores with
		// setSelectionFromTop. For example, a first row scrolled 40 px above the top saves listTop
		// -40. These go to the activity's own preferences, separate from the mode preferences.
		int firstVisiblePosition = getListView().getFirstVisiblePosition();
		View firstChild = getListView().getChildAt(0);
		int top = firstChild == null ? 0 : firstChild.getTop();
		SharedPreferences preferences = getPreferences(MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putInt("listIndex", firstVisiblePosition);
				editor.putInt("listTop", top);
				if (playlist != null) {
					// The playback state and current index are stored only when a playlist exists.
					editor.putString("playerState", playlist.getPlaybackState().name());
					editor.putInt("currentTrack", playlist.getCurrentTrackIndex());
				}
				editor.commit();
			}
		}
	}
	
	static void setCurrentTimeOf(Audio58477 audio, String time) {
		audio.setCurrentTime(time);
	}
	
	/**
	 * Returns true if the service is playing this screen's playlist.
	 */
	final boolean isPlayingPlaylist() {
		// False whenever the service or the playlist is missing. The service receiver drops every
		// broadcast when this is false, and updateSeekBar disables the bar.
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}
	
	/**
	 * The ticker stops only after the time view has been looked up, and it makes that view
	 * visible.
	 */
	static void startTicker(Audio58477 audio) {
		if (audio.repeatingTimer != null && audio.currentTimeView != null) {
			audio.repeatingTimer.stop();
			audio.currentTimeView.setVisibility(View.VISIBLE);
		}
	}
	
	private boolean hasTelephonyService() {
		TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		// A missing TelephonyManager counts as having a phone. Only PHONE_TYPE_NONE reports no
		// phone, which hides and refuses the ringtone option.
		return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}
	
	/**
	 * Creates the intent used to share what is being listened to.
	 */
	private Intent createShareIntent() {
		// With a prepared service, the text comes from its now-playing text, ignoring the no_track
		// placeholder, and the item's URI is added when it is marked for sharing. Otherwise the
		// screen playlist's current item is used.
		String text = "";
		if (audioService != null && audioService.isPrepared()) {
			String nowPlaying = audioService.getNowPlayingText();
			if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(getString(R.string.no_track))) {
				text = getString(R.string.listening_to, nowPlaying);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.shouldShareUri()) {
				if (text.length() > 0) {
					text += " ";
				}
				text += item.getUri();
			}
		} else if (playlist != null && playlist.getCurrentTrackIndex() != -1) {
			text = buildNowPlayingText(playlist.getCurrentItem());
		}
		// If both sources left the text empty, it falls back to listening_to with the app title.
		String shareText = text.length() == 0 ? getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeIndex)) : text;
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
		return shareIntent;
	}
	
	private void showRefreshProgress() {
		// Before the options menu exists, the request is kept in refreshPending.
		// onCreateOptionsMenu replays it, and it is also saved across recreation.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshPending = false;
		} else {
			refreshPending = true;
		}
	}
	
	static void resetSeekBar(Audio58477 audio) {
		// Looks the bar up again if onStop cleared it, then zeroes the bar and the current-time
		// text.
		if (audio.seekBar == null) {
			audio.seekBar = (SeekBar)audio.findViewById(R.id.seekbar);
		}
		if (audio.seekBar != null) {
			audio.seekBar.setProgress(0);
		}
		audio.setCurrentTime("0:00");
	}
	
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		// Cleared even without a menu item, so a spinner requested before the menu existed is not
		// shown later.
		refreshPending = false;
	}
	
	/**
	 * Updates the seek bar and the time views from the service.
	 */
	final void updateSeekBar() {
		// Always re-queried, because onStop nulls seekBar.
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null) {
			// The bar is enabled only for this screen's playlist; in every other case it is
			// disabled and keeps its value.
			if (audioService != null && isPlayingPlaylist()) {
				seekBar.setEnabled(true);
				if (audioService.isPrepared()) {
					seekBar.setMax(audioService.getDuration());
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					int position = audioService.getPosition();
					// -1 from the service means unknown, and shows 0:00; the same rule applies to
					// the duration below.
					if (position != -1) {
						seekBar.setProgress(position);
						setCurrentTime(TimeFormatter.format(position));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
					int duration = audioService.getDuration();
					if (duration != -1) {
						setTotalTime(TimeFormatter.format(duration));
					} else {
						setTotalTime("0:00");
					}
					// Removing before posting keeps at most one update from this method pending. A
					// new one is queued 1000 ms later only while the service is playing.
					seekBar.removeCallbacks(progressUpdateTask);
					if (audioService.isPlaying()) {
						seekBar.postDelayed(progressUpdateTask, 1000L);
					}
				} else {
					// A service that is not prepared leaves the bar enabled but at zero, with the
					// times untouched.
					seekBar.setProgress(0);
				}
				// A new listener is attached on every call, replacing the previous one.
				seekBar.setOnSeekBarChangeListener(new SeekBarChangeListener(this));
				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}
	}
	
	/**
	 * Asks the playlist manager to save the playlist.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.prilezo.marathi.Audio58477.PlaylistManager.action.SAVE", null, this,
				Audio58477_PlaylistManager.class);
		intent.putExtra("com.prilezo.marathi.PlaylistManager.extra.FILENAME", "Audio58477_playlist.json");
		// The manager reads the playlist from its static current-playlist slot, so the slot is
		// filled before the service is started.
		Audio58477_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}
	
	/**
	 * Safe to call when the ticker is already started.
	 */
	static void stopTicker(Audio58477 audio) {
		if (audio.repeatingTimer != null) {
			audio.repeatingTimer.start();
		}
	}
	
	static void updateModeIcons(Audio58477 audio) {
		// The icons follow the saved preferences, not the playlist's own modes.
		audio.updateShuffleIcon(audio.loadShuffleMode());
		audio.updateRepeatIcon(audio.loadRepeatMode());
	}
	
	static void playFirstTrack(Audio58477 audio) {
		audio.playTrackAt(0);
	}
	
	static boolean clearPendingPlaybackSync(Audio58477 audio) {
		audio.pendingPlaybackSync = false;
		return false;
	}
	
	static PlaylistLoadTask clearPlaylistTask(Audio58477 audio) {
		audio.playlistTask = null;
		return null;
	}
	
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
	 * Handles a click by the user.
	 */
	@Override
	public void onClick(View view) {
		if (view != null) {
			int viewId = view.getId();
			// Play always goes through a fresh play intent for the playlist's current index, or 0
			// without a playlist, after handing the playlist to the service.
			if (viewId == R.id.play) {
				if (audioService != null) {
			    	audioService.setPlaylist(playlist);
			        audioService.reset();
			        
			        Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			        int playPosition = (playlist != null) ? playlist.getCurrentTrackIndex() : 0;
			        intent.putExtra("com.prilezo.marathi.extra.TRACK_INDEX", playPosition);
			        intent.putExtra("com.prilezo.marathi.extra.PLAYER_TYPE", 0);
			        startService(intent);
			        
			        Analytics.trackEvent("Audio", "Play", "Audio58477");
				}
			} else if (viewId == R.id.pause) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				}
			} else if (viewId == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
			} else if (viewId == R.id.prev) {
				// Previous and next go to the service only while it plays this playlist. Otherwise
				// they just move the screen playlist's current track and redraw the list, without
				// starting playback.
				if (isPlayingPlaylist()) {
	               Intent intent = new Intent(audioService.getPrevAction(), null, this, audioService.getClass());
	               startService(intent);
				} else if (playlist != null) {
					playlist.movePrevious();
		        	BaseAdapter adapter = (BaseAdapter)getListAdapter();
		        	if (adapter != null) {
		        		adapter.notifyDataSetChanged();
		        	}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (viewId == R.id.next) {
				if (isPlayingPlaylist()) {
					Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.moveNext(TrackAdvanceReason.MANUAL);
		        	BaseAdapter adapter = (BaseAdapter)getListAdapter();
		        	if (adapter != null) {
		        		adapter.notifyDataSetChanged();
		        	}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (viewId == R.id.indicator_shuffle_box) {
				// The toggle reads the saved mode, so what setShuffleMode persisted decides the
				// next state.
				PlayOrder shuffleMode = loadShuffleMode();
				if (shuffleMode == PlayOrder.SEQUENTIAL) {
					setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (viewId == R.id.indicator_repeat_box) {
				RepeatMode repeatMode = loadRepeatMode();
				// Each tap moves repeat one step: OFF to ONE_TRACK, ONE_TRACK to ALL_TRACKS, and
				// ALL_TRACKS back to OFF.
				switch (repeatMode) {
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
					break;
				default:
					break;
				}
			}
		}
	}
	
	/**
	 * Handles a context menu operation.
	 * @param item the context menu item.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		// The item id carries the list row and the group id selects the action. The row is shifted
		// by playlistOffset to give the playlist index.
		boolean result = true;
		int position = item.getItemId();
		// An id of -1 carries no row, so such items go straight to the superclass.
		if (position != -1) {
			int playPosition = playlistOffset + position;
			switch (item.getGroupId()) {
			// Groups 11 to 19 are download and playback actions, 1 to 4 are ringtone and share,
			// and 6 is track info. onCreateContextMenu adds only groups 1 to 4 and 6.
			case 11: // download and play
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(playPosition);
					if (audioItem != null && audioItem.isDownloadable() && !audioItem.getSourceType().isStream()) {
						// With a bound cache service the download is requested directly. Otherwise
						// the same request goes to AudioCacheService as an intent, with AUTOPLAY
						// true for this group and false for the plain download group.
						if (audioCacheService != null) {
							audioCacheService.download(audioItem.getUri(), false, true);
						} else {
							Intent msgIntent = new Intent("com.prilezo.marathi.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							msgIntent.putExtra("com.prilezo.marathi.extra.FROM_URI", audioItem.getUri());
							msgIntent.putExtra("com.prilezo.marathi.extra.AUTOPLAY", true);
							startService(msgIntent);
						}
						Analytics.trackEvent("Audio", "Play", "Audio58477");
					}
				}
				break;
			case 12: // download
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(playPosition);
					if (audioItem != null && audioItem.isDownloadable() && !audioItem.getSourceType().isStream()) {
						if (audioCacheService != null) {
							audioCacheService.download(audioItem.getUri(), false, false);
						} else {
							Intent msgIntent = new Intent("com.prilezo.marathi.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							msgIntent.putExtra("com.prilezo.marathi.extra.FROM_URI", audioItem.getUri());
							msgIntent.putExtra("com.prilezo.marathi.extra.AUTOPLAY", false);
							startService(msgIntent);
						}
					}
				}
				break;
			case 13: // abort download
				if (playlist != null && audioCacheService != null) {
					AudioItem audioItem = playlist.getItem(playPosition);
					if (audioItem != null) {
						audioCacheService.cancelDownload(audioItem.getUri());
					}
				}
				break;
			case 14: // play
				playTrackAt(playPosition);
				Analytics.trackEvent("Audio", "Play", "Audio58477");
				break;
			case 15: // play song
				playTrackAt(playPosition);
				Analytics.trackEvent("Audio", "Play", "Audio58477");
				break;
			case 16: // pause
				if (audioService != null && playlist != null) {
					// Pause and stop act only when the service plays this playlist and the chosen
					// row is its current track; any other row is ignored.
					boolean sameTrack = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentTrack(playPosition);
					if (sameTrack) {
						audioService.reset();
						audioService.setAutoPlay(false);
						
				        Intent intent2 = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
				        startService(intent2);
					}
				}
				break;
			case 17: // stop
				if (audioService != null && playlist != null) {
					boolean sameTrack = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentTrack(playPosition);
					if (sameTrack) {
						audioService.reset();
						audioService.setAutoPlay(false);
						
				        Intent intent2 = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				        startService(intent2);
					}
				}
				break;
			case 18: // start over
				// For the current track, start over seeks to 0 and, with a cache service, resets
				// the item's stored progress. For any other row only the stored progress is reset.
				// The list is redrawn only when something changed.
				if (audioService != null && playlist != null) {
					boolean updated = false;
					boolean sameTrack = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentTrack(playPosition);
					if (sameTrack) {
						audioService.reset();
						audioService.setAutoPlay(false);
						audioService.seekTo(0);
						if (audioCacheService != null) {
							audioCacheService.setItemProgress(playlist.getDownloadId(playPosition), 0);
						}
						updated = true;
					} else if (audioCacheService != null) {
						audioCacheService.setItemProgress(playlist.getDownloadId(playPosition), 0);
						updated = true;
					}
					if (updated) {
			        	BaseAdapter adapter = (BaseAdapter)getListAdapter();
			        	if (adapter != null) {
			        		adapter.notifyDataSetChanged();
			        	}
					}
				}
				break;
			case 19: // delete download
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(playPosition);
					if (audioItem != null) {
						if (audioCacheService != null) {
							audioCacheService.deleteItem(audioItem.getUri());
						} else {
							Intent msgIntent = new Intent("com.prilezo.marathi.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							msgIntent.putExtra("com.prilezo.marathi.extra.FROM_URI", audioItem.getUri());
							startService(msgIntent);
						}
					}
				}
				break;
			case 1: // ringtone
				if (ringtoneEnabled) {
					setRingtone(playPosition, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2: // notification sound
				if (notificationEnabled) {
					setRingtone(playPosition, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3: // alarm sound
				if (alarmEnabled) {
					setRingtone(playPosition, RingtoneManager.TYPE_ALARM);
				}
				break;
			case 4: // share
				if (shareEnabled) {
					Intent shareIntent = null;
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(playPosition);
						if (audioItem != null) {
							// The empty-text fallback to the app title matches createShareIntent.
							String listeningTo = buildNowPlayingText(audioItem);
							if (listeningTo.length() == 0) {
								listeningTo = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeIndex));
							}
							
					    	shareIntent = new Intent(android.content.Intent.ACTION_SEND);
					    	shareIntent.setType("text/plain");
					    	shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, listeningTo);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					if (shareIntent != null) {
						startActivity(shareIntent);
					}
				}
				break;
			case 6: // track info
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(playPosition);
					if (audioItem != null) {
						trackInfoItem = audioItem;
			            // Dialog 3 is the progress dialog, and onPrepareDialog starts the metadata
			            // lookup for trackInfoItem.
			            showDialog(3);
					}
				}
				break;
			default:
				result = super.onContextItemSelected(item);
				break;
			}
		} else {
			result = super.onContextItemSelected(item);
		}
		return result;
	}
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle metaData) {
		super.onCreate(metaData);
		
		// Inflate our UI from its XML layout description.
		setContentView(R.layout.audio_list);
		
		ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
		if (stub != null) {
			// setInflatedId(-1) is View.NO_ID, so the inflated controls keep the id from their own
			// layout.
			stub.setLayoutResource(R.layout.music_controls);
			stub.setInflatedId(-1);
			View inflated = stub.inflate();
			if (inflated == null) {
				stub.setVisibility(View.GONE);
			} else {
				TextView trackTitle = (TextView)inflated.findViewById(R.id.track_title);
				if (trackTitle != null) {
					try {
						trackTitle.setTextColor(ColorParser.parseColor("#bebebe"));
					} catch (IllegalArgumentException e) {
						// Keep the default text color.
					}
				}
			}
		}

		// The buttons are cached here, so updatePlayPauseButtons does not have to look them up.
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
	    }
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
	    }
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}

		ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
		if (prevButton != null) {
	        prevButton.setOnClickListener(this);
		}
			
		ImageButton nextButton = (ImageButton)findViewById(R.id.next);
		if (nextButton != null) {
			nextButton.setOnClickListener(this);
		}
		
		View shuffleModeBox = findViewById(R.id.indicator_shuffle_box);
		if (shuffleModeBox != null) {
			shuffleModeBox.setOnClickListener(this);
		}
		
		View repeatModeBox = findViewById(R.id.indicator_repeat_box);
		if (repeatModeBox != null) {
			repeatModeBox.setOnClickListener(this);
		}
		
		Analytics.init(this);

		// Set the title appropriately.
		if (themeIndex == -1) {
			themeIndex = ActionBarHelper.getThemeStyle(this);
		}
		
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.configure(actionBar, false, homeAsUpHelper.shouldUseHomeAsUp(this, "list"));
			ActionBarHelper.applyTheme(this, actionBar, themeIndex);
		}
		
		ListView listView = getListView();
        registerForContextMenu(listView);
        
        backgroundImageView = (ImageView)findViewById(R.id.background_image);
        if (backgroundImageView != null) {
        	ImageLoader.loadImage(backgroundImageView, getResources(), R.drawable.audio58477_background_image);
        }
		
	    // True when the saved state holds a pending lookup item or an open info dialog; below,
	    // this drops the playlist load age to 0.
	    boolean restoreInfoState;
		if (metaData != null) {
			boolean showing = showingTrackInfo = metaData.getBoolean("ShowingTrackInfo");
			trackInfoItem = (AudioItem)metaData.getParcelable("GettingTrackInfo");
			restoreInfoState = trackInfoItem != null ? true : showing;
			trackInfoTitle = metaData.getString("TrackInfoTitle");
			trackInfoAlbum = metaData.getString("TrackInfoAlbum");
			trackInfoArtist = metaData.getString("TrackInfoArtist");
			trackInfoYear = metaData.getString("TrackInfoYear");
			trackInfoShoutcast = metaData.getString("TrackInfoShoutcast");
			trackInfoDescription = metaData.getString("TrackInfoDescription");
			infoScrollY = metaData.getInt("TrackInfoScrollY", 0);

			// Retrieve the title text.
			statusText = metaData.getString("StatusText");
			if (statusText != null) {
	            // Set the title to the current title.
	            setTrackTitle(statusText);
			}
		
			refreshPending = metaData.getBoolean("StartProgressWhenActionReady");

	    	needRefreshAction = metaData.getBoolean("NeedRefreshAction");

	    	playlistExpandable = metaData.getBoolean("PlaylistIsExpandable");
		} else {
			restoreInfoState = false;
		}
	
		// Load the play list.
		pendingPlaybackSync = metaData == null;
		// When the manager is not already loading, an expandable playlist is requested from the
		// manager. A non-expandable one is built synchronously from the resource arrays and shown
		// at once.
		if (!Audio58477_PlaylistManager.isLoading(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio58477_track_types, R.array.Audio58477_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// 86400000 ms is 24 hours. It becomes 0 while a track-info dialog is showing or
				// being restored.
				long maxAgeMillis = !showingTrackInfo && !restoreInfoState ? 86400000L : 0L;
	        	Intent intent = new Intent("com.prilezo.marathi.Audio58477.PlaylistManager.action.LOAD", null, this, Audio58477_PlaylistManager.class);
	        	intent.putExtra("com.prilezo.marathi.PlaylistManager.extra.FILENAME", "Audio58477_playlist.json");
	        	intent.putExtra("com.prilezo.marathi.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
	        	startService(intent);
			} else {
				// Static playlist. (no expand after load)
				playlist = new PlaylistExpander(this).setId("Audio58477/playlist_451496_492409_58477")
						.setTracks(this, R.array.Audio58477_track_files, R.array.Audio58477_track_titles,
							  R.array.Audio58477_track_descriptions, R.array.Audio58477_track_types)
						.setExpandPolicy(ExpandPolicy.AUTOMATIC).setPlayOrder(loadShuffleMode()).setRepeatMode(loadRepeatMode())
						.setActivityClassName(getClass().getName()).build();
				refreshList(listView);
			}
		} else {
			// While a load is already running, a recreated instance keeps its restored flags and a
			// new instance recomputes them. The spinner is shown again only while the manager is
			// expanding.
			if (metaData == null) {
				needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Audio58477_track_types, R.array.Audio58477_track_files);
			}
			if (Audio58477_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}
		
		setVolumeControlStream(android.media.AudioManager.STREAM_MUSIC);
		LifecycleTracker.init();
		ThemeHelper.apply(this);
		
		Display defaultDisplay = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (defaultDisplay != null) {
			displayRotation = defaultDisplay.getRotation();
		}
	}
	
	/**
	 * Builds the context menu for a list item.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		// Entries carry info.position, not the playlist index, as their id, so
		// onContextItemSelected adds playlistOffset back.
		int playPosition = info.position + playlistOffset;
		if (playlist != null && playlist.isValidIndex(playPosition)) {
			AudioItem item = playlist.getItem(playPosition);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				// Track info is offered only when the row has an item; the ringtone, notification,
				// alarm and share entries appear for any valid index.
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			// The ringtone entry appears only on devices with a phone radio, matching the check in
			// setRingtone.
			if (ringtoneEnabled && hasTelephonyService()) {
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

	/**
	 * Handles dialog creation.
	 * @param id the dialog id.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		
		// Dialog 0 is About, 2 is the track-info view, and 3 is the indeterminate progress shown
		// during a lookup. trackInfoView is kept so onPrepareDialog and onSaveInstanceState can
		// read it.
		switch (id) {
		case 0:
			dialog = AboutDialog.createAboutDialog(this);
			break;
		case 2: // track info
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
	    	AlertDialog trackInfoDialog = new AlertDialog.Builder(this)
				.setTitle(R.string.track_info_dialog_title)
				.setView(trackInfoView)
				.setPositiveButton(android.R.string.ok, new DialogOkFlagListener(this))
				.setOnCancelListener(new DialogCancelFlagListener(this))
				.create();
	    	dialog = trackInfoDialog;
			break;
		case 3:
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new DialogCancelTaskListener(this));
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}
	
	/**
	 * Displays the options menu.
	 * @param menu the menu.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getSupportMenuInflater();
		menuInflater.inflate(R.menu.audio_list_options_menu, menu);

		if (shareMenuEnabled) {
			// Attach the share action provider.
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				// The provider gets the share intent as it stands when the menu is created.
				ShareActionProvider shareActionProvider = (ShareActionProvider)item.getActionProvider();
				shareActionProvider.setShareHistoryFileName("share_history.xml");
				shareActionProvider.setShareIntent(createShareIntent());
			}
		} else {
			menu.removeItem(R.id.share);
		}

		ActionBarHelper.inflateCommonMenu(menuInflater, menu);

		// The refresh item exists only for expandable playlists. A spinner requested before the
		// menu existed starts now.
		if (needRefreshAction) {
	    	refreshMenuItem = menu.findItem(R.id.refresh);
	        if (refreshPending) {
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
		// Unlike the other two receivers, this one stays registered through onStop, so playlist
		// results that arrive while stopped still reach the activity.
		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		
		AudioService audioService = this.audioService;
		
		// Cancel any running task.
		if (trackInfoTask != null) {
			// Cancelling with true lets the task's thread be interrupted; the item is dropped
			// along with it.
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		trackInfoItem = null;
		
		this.audioService = null;
		
		// Remove references to the view objects.
		if (backgroundImageView != null) {
			// Clearing both drawables releases the background image together with the activity.
			backgroundImageView.setImageDrawable(null);
			backgroundImageView.setBackgroundDrawable(null);
			backgroundImageView = null;
		}		
	}
	
	/**
	 * Handles a list item click event.
	 * @param list the list view.
	 * @param view the view.
	 * @param position the position of the selected item.
	 * @param id the item id.
	 */
	@Override
	protected void onListItemClick(ListView list, View view, int position, long id) {
		// A negative index is not played, but the click still reaches the superclass.
		int playPosition = playlistOffset + position;
		if (playPosition >= 0) {
			playTrackAt(playPosition);
			Analytics.trackEvent("Audio", "Play", "Audio58477");
		}
		super.onListItemClick(list, view, position, id);
	}
	
	/**
	 * Handles the selection of a menu item and delegates the corresponding operation.
	 * @param item the menu item.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		int itemId = item.getItemId();
		switch (itemId) {
		case R.id.stop:
			if (audioService != null) {
				Intent intent2 = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(intent2);
			}
			result = true;
			break;
		case R.id.refresh:
			// The list position is saved before expanding, so refreshList restores it when the
			// expanded list arrives.
			savePlaybackPosition();
			expandPlaylist();
			Analytics.trackEvent("Audio", "Refresh", "Audio58477");
			Analytics.logEvent("Audio", "Refresh", null);
			result = true;
			break;
		case R.id.share:
			Intent intent = createShareIntent();
			startActivity(intent);
			result = true;
			break;
		// The shuffle items leave result false, so they also reach ActionBarHelper and the
		// superclass.
		case R.id.shuffle_mode_on:
			setShuffleMode(PlayOrder.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off:
			setShuffleMode(PlayOrder.SEQUENTIAL, null);
			break;
		case R.id.repeat_mode_off:
			// The repeat items apply only with a playlist; without one they fall through to the
			// helpers.
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				result = true;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				result = true;
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				result = true;
			}
			break;
		case R.id.goto_current_track:
			if (playlist != null) {
				AudioService audioService = this.audioService;
				if (audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()) && !audioService.isIdle()) {
					// The service's current index is turned back into a list row by subtracting
					// playlistOffset.
					getListView().setSelection(audioService.getPlaylist().getCurrentTrackIndex() - playlistOffset);
					result = true;
					break;
				}
			}
			// Reached without a playlist, without a service, with another playlist in the service,
			// or with an idle service.
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			result = true;
			break;
		default:
			break;
		}
		// ActionBarHelper sees the item only when the switch did not handle it, and the superclass
		// only when neither did.
		return result || ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		LifecycleTracker.onPause(this);
		super.onPause();
		// Saving on every pause keeps the list position current for the next refreshList.
		savePlaybackPosition();
		retainedInstance = false;
	}
	
	/**
	 * Handles dialog pre-launch.
	 * @param id the dialog id.
	 * @param dialog the dialog.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		// Each metadata field shows its heading, divider and text only when non-empty. A missing
		// title shows track_has_no_title instead.
		if (id == 2) { // track info
			if (showingTrackInfo && trackInfoView != null) {
				TextView trackInfoTitleText = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (trackInfoTitleText != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						trackInfoTitleText.setText(trackInfoTitle);
					} else {
						trackInfoTitleText.setText(getString(R.string.track_has_no_title));
					}
				}
				View trackInfoArtistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View trackInfoArtistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView trackInfoArtistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (trackInfoArtistHeading != null) {
						trackInfoArtistHeading.setVisibility(View.VISIBLE);
					}
					if (trackInfoArtistLine != null) {
						trackInfoArtistLine.setVisibility(View.VISIBLE);
					}
					if (trackInfoArtistText != null) {
						trackInfoArtistText.setText(trackInfoArtist);
						trackInfoArtistText.setVisibility(View.VISIBLE);
					}
				} else {
					if (trackInfoArtistHeading != null) {
						trackInfoArtistHeading.setVisibility(View.GONE);
					}
					if (trackInfoArtistLine != null) {
						trackInfoArtistLine.setVisibility(View.GONE);
					}
					if (trackInfoArtistText != null) {
						trackInfoArtistText.setVisibility(View.GONE);
					}
				}
				View trackInfoAlbumHeading = trackInfoView.findViewById(R.id.album_heading);
				View trackInfoAlbumLine = trackInfoView.findViewById(R.id.album_line);
				TextView trackInfoAlbumText = (TextView)trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (trackInfoAlbumHeading != null) {
						trackInfoAlbumHeading.setVisibility(View.VISIBLE);
					}
					if (trackInfoAlbumLine != null) {
						trackInfoAlbumLine.setVisibility(View.VISIBLE);
					}
					if (trackInfoAlbumText != null) {
						trackInfoAlbumText.setText(trackInfoAlbum);
						trackInfoAlbumText.setVisibility(View.VISIBLE);
					}
				} else {
					if (trackInfoAlbumHeading != null) {
						trackInfoAlbumHeading.setVisibility(View.GONE);
					}
					if (trackInfoAlbumLine != null) {
						trackInfoAlbumLine.setVisibility(View.GONE);
					}
					if (trackInfoAlbumText != null) {
						trackInfoAlbumText.setVisibility(View.GONE);
					}
				}
				View trackInfoYearHeading = trackInfoView.findViewById(R.id.year_heading);
				View trackInfoYearLine = trackInfoView.findViewById(R.id.year_line);
				TextView trackInfoYearText = (TextView)trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (trackInfoYearHeading != null) {
						trackInfoYearHeading.setVisibility(View.VISIBLE);
					}
					if (trackInfoYearLine != null) {
						trackInfoYearLine.setVisibility(View.VISIBLE);
					}
					if (trackInfoYearText != null) {
						trackInfoYearText.setText(trackInfoYear);
						trackInfoYearText.setVisibility(View.VISIBLE);
					}
				} else {
					if (trackInfoYearHeading != null) {
						trackInfoYearHeading.setVisibility(View.GONE);
					}
					if (trackInfoYearLine != null) {
						trackInfoYearLine.setVisibility(View.GONE);
					}
					if (trackInfoYearText != null) {
						trackInfoYearText.setVisibility(View.GONE);
					}
				}
				View trackInfoShoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View trackInfoShoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView trackInfoShoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (trackInfoShoutcastHeading != null) {
						trackInfoShoutcastHeading.setVisibility(View.VISIBLE);
					}
					if (trackInfoShoutcastLine != null) {
						trackInfoShoutcastLine.setVisibility(View.VISIBLE);
					}
					if (trackInfoShoutcastText != null) {
						trackInfoShoutcastText.setText(trackInfoShoutcast);
						trackInfoShoutcastText.setVisibility(View.VISIBLE);
					}
				} else {
					if (trackInfoShoutcastHeading != null) {
						trackInfoShoutcastHeading.setVisibility(View.GONE);
					}
					if (trackInfoShoutcastLine != null) {
						trackInfoShoutcastLine.setVisibility(View.GONE);
					}
					if (trackInfoShoutcastText != null) {
						trackInfoShoutcastText.setVisibility(View.GONE);
					}
				}
				View trackInfoDescriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View trackInfoDescriptionLine = trackInfoView.findViewById(R.id.description_line);
				TextView trackInfoDescriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (trackInfoDescriptionHeading != null) {
						trackInfoDescriptionHeading.setVisibility(View.VISIBLE);
					}
					if (trackInfoDescriptionLine != null) {
						trackInfoDescriptionLine.setVisibility(View.VISIBLE);
					}
					if (trackInfoDescriptionText != null) {
						trackInfoDescriptionText.setText(trackInfoDescription);
						trackInfoDescriptionText.setVisibility(View.VISIBLE);
						ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// Posted to the scroll view's queue, so it runs after the layout work
							// already pending for the new text.
							scrollView.post(new ScrollToPositionTask3(this, scrollView));
						}
					}
				} else {
					if (trackInfoDescriptionHeading != null) {
						trackInfoDescriptionHeading.setVisibility(View.GONE);
					}
					if (trackInfoDescriptionLine != null) {
						trackInfoDescriptionLine.setVisibility(View.GONE);
					}
					if (trackInfoDescriptionText != null) {
						trackInfoDescriptionText.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == 3) {
			// Dialog 3 chooses the lookup by source: streams use RemoteTrackInfoTask, asset items
			// a MetadataTask on the asset file, and other items StreamTrackInfoTask. Each task is
			// stored in trackInfoTask so onDestroy can cancel it.
			AudioItem audioItem = trackInfoItem;
			if (audioItem != null) {
				if (audioItem.getSourceType().isStream()) {
					trackInfoItem = audioItem;
					TrackInfoStreamListener callback = new TrackInfoStreamListener(this, audioItem);
					RemoteTrackInfoTask remoteTask = new RemoteTrackInfoTask(callback);
					this.trackInfoTask = remoteTask;
					remoteTask.execute(new String[]{audioItem.getUri()});
				} else {
					trackInfoItem = audioItem;
					TrackMetadataCallback callback = new TrackMetadataCallback(this, audioItem);
					if (audioItem.isAsset()) { // is local file
						MetadataTask metadataTask = new MetadataTask(callback);
						trackInfoTask = metadataTask;
						try {
							String fileName = audioItem.getUri();
							String folder = playlist != null ? playlist.getFolder() : null;
							// Assets in a playlist folder are opened as folder/name. For example,
							// folder audio and name a.mp3 give audio/a.mp3.
							if (folder != null && !"".equals(folder)) fileName = folder + "/" + fileName;
							metadataTask.execute(new AssetFileDescriptor[]{this.getAssets().openFd(fileName)});
						} catch (IOException e) {
							e.printStackTrace();
							trackInfoTask = null;
							trackInfoItem = null;
							if (handler != null) {
								handler.post(new TrackInfoErrorTask3(this, audioItem));
							}
						}
					} else { // remote stream
						StreamTrackInfoTask streamTask = new StreamTrackInfoTask(callback);
						trackInfoTask = streamTask;
						streamTask.execute(new String[]{audioItem.getUri()});
					}
				}
			} else {
				// With no item to look up, a toast task is posted and the failure is logged.
				if (handler != null) {
					handler.post(new TrackInfoToastTask(this));
				}
				Analytics.logEvent("Audio", "Show Track Info", "Error (AudioItem null)");
			}
		} else if (id == 0) {
			AboutDialog.updateAnalyticsNotice(dialog);
		}
	}	
	
	/**
	 * Updates the state of menu items.
	 * @param menu the menu.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The checked entries are recomputed from the saved modes each time the menu is shown. Any
		// shuffle mode other than SEQUENTIAL checks the on entry.
		MenuItem item = menu.findItem(R.id.shuffle_mode);
		if (item != null) {
			SubMenu subMenu = item.getSubMenu();
			if (subMenu != null) {
				int itemId;
				PlayOrder shuffleMode = loadShuffleMode();
				if (shuffleMode == PlayOrder.SEQUENTIAL) {
					itemId = R.id.shuffle_mode_off;
				} else {
					itemId = R.id.shuffle_mode_on;
				}
				item = subMenu.findItem(itemId);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}
		item = menu.findItem(R.id.repeat_mode);
		if (item != null) {
			SubMenu subMenu = item.getSubMenu();
			if (subMenu != null) {
				int itemId;
				RepeatMode repeatMode = loadRepeatMode();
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
					break;
				}
				item = subMenu.findItem(itemId);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// LifecycleTracker hears of a restart only for expandable playlists.
		if (playlistExpandable) {
			LifecycleTracker.onRestart();
		}
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle state) {
		// Held until onResume, which applies it to the list view and clears it.
		super.onRestoreInstanceState(state);
		// Save the list view state for later.
		listState = state.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (listState != null) {
			ListView listView = getListView();
			listView.onRestoreInstanceState(listState);
			listState = null;
		}
		LifecycleTracker.onResume(this);
	}
	
	@Override
	public Object onRetainNonConfigurationInstance() {
		retainedInstance = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// Save the list view state.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState); 

		if (trackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			View trackInfoScrollView = trackInfoView.findViewById(R.id.scrollview);
			if (trackInfoScrollView != null) {
				// The dialog's scroll offset is captured only while the dialog shows; otherwise no
				// offset is saved, and onCreate reads 0.
				infoScrollY = trackInfoScrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", infoScrollY);
			}
		}
		
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		
		outState.putBoolean("StartProgressWhenActionReady", refreshPending);

		outState.putBoolean("NeedRefreshAction", needRefreshAction);

		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		
		// Save the text in the status text view.
		outState.putString("StatusText", statusText);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		LifecycleTracker.onStart(this);
		
		ActionBarHelper.refreshTheme(getSupportActionBar(), themeIndex);

		playerType = PodcastPreferences.getPlayerType(this);

		// Bind to the music service.
		if (!serviceBound && !bindPending) {
			// Set before binding, so neither a second onStart nor playTrackAt binds again before
			// the connection reports.
			bindPending = true;
	        Intent intent = new Intent("com.prilezo.marathi.audio.action.START",
	                                  null, this, AudioService.class);
			intent.putExtra("com.prilezo.marathi.extra.PLAYER_TYPE", 0);
	        bindService(intent, playbackConnection, Context.BIND_AUTO_CREATE);
	    }		
	
		// Bind to the cache service.
		cacheBindRequested = true;
		bindService(new Intent(this, AudioCacheService.class), idleConnection, Context.BIND_AUTO_CREATE);
	
		// Watch for service state changes.	
		if (audioServiceReceiver == null) {
			// Each receiver is registered only if the field is null, so onStart does not register
			// twice. onStop unregisters them and nulls the fields, onDestroy the playlist one.
			IntentFilter filter = new IntentFilter("com.prilezo.marathi.broadcast.STATE_CHANGED");
			filter.addAction("com.prilezo.marathi.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.prilezo.marathi.broadcast.POSITION_CHANGED");
			filter.addAction("com.prilezo.marathi.broadcast.TRACK_CHANGED");
			filter.addAction("com.prilezo.marathi.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
	        audioServiceReceiver = new Audio58477$AudioServiceReceiver(this);
	        if (audioServiceReceiver != null) {
		        registerReceiver(audioServiceReceiver, filter);
	        }
		}
		
		// Watch for set ringtone results.	
		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.prilezo.marathi.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.prilezo.marathi.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
	        ringtoneReceiver = new Audio58477$SetRingtoneReceiver(this);
	        if (ringtoneReceiver != null) {
		        registerReceiver(ringtoneReceiver, filter);
	        }
		}

		// Listen for the results of the playlist manager.
		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter("com.prilezo.marathi.Audio58477.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.prilezo.marathi.Audio58477.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.prilezo.marathi.Audio58477.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.prilezo.marathi.Audio58477.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.prilezo.marathi.Audio58477.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio58477$PlaylistManagerReceiver(this);
	        if (playlistManagerReceiver != null) {
		        registerReceiver(playlistManagerReceiver, filter);
	        }
		}

		// This refreshes the bar in case the service is already bound. Without a service the bar
		// is disabled until a later update.
		updateSeekBar();
		Analytics.startSession(this, "Audio");		
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// An expandable playlist is saved on each stop unless the manager is already saving.
		if (playlistExpandable && !Audio58477_PlaylistManager.isSaving(this)) {
			savePlaylist();
		}
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
		// Pending binds are unbound too, which releases a bind that has not reported a connection
		// yet.
		if (serviceBound || bindPending) {
			unbindService(playbackConnection);
			serviceBound = false;
			bindPending = false;
		}
		if (serviceReady || cacheBindRequested) {
			unbindService(idleConnection);
			serviceReady = false;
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
		// Both views are looked up again by the next setTrackTitle, updateSeekBar or resetSeekBar
		// call.
		trackTitleView = null;
		seekBar = null;
		hideRefreshProgress();
		LifecycleTracker.onStop(this);
		Analytics.endSession(this);
	}
	
	@Override
	protected void onUserLeaveHint() {
	}
}
