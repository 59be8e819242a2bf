/*
 * Runs the playlist screen. It builds the track list or asks the playlist manager for it, binds
 * the audio and cache services in onStart and unbinds them in onStop, and sends play, pause, stop
 * and navigation commands to the service as intents. Receivers registered in onStart read and
 * write its package-visible fields such as seekBar, statusText and playlist, which keeps the
 * controls in step with the service and the manager. Shuffle and repeat choices are stored in
 * shared preferences and applied both to the shown playlist and to the service's playlist. Track
 * info is fetched by background tasks, and its dialog state is carried across recreation in the
 * saved instance bundle.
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

/** Shows the audio playlist together with the playback controls. */
@SuppressWarnings("deprecation")
public class Audio58486 extends SherlockListActivity implements View.OnClickListener {
	
	private static boolean firstLaunch = true;
	
	/** List state saved in onSaveInstanceState or onRestoreInstanceState and
	 * restored in onResume.
	 */
	private Parcelable listState;

	/** Offset added to list positions to get playlist indexes. */
	private int listOffset;
	/** The playlist shown in the list. */
	Playlist playlist;
	/** The SeekBar widget. */
	SeekBar seekBar;
	/** The ImageView that shows the playlist's background image. */
	private ImageView backgroundImage;
	/** The TextView that shows the name of the currently playing track. */
	private TextView trackTitleView;
	/** The TextView that shows the current playing time. */
	TextView currentTimeView;
	/** The TextView that shows the total time of the currently playing track. */
	private TextView totalTimeView;
	
	/**
	 * Only one of these two buttons is visible at a time; updatePlayPauseButtons swaps them and
	 * looks them up again while they are null.
	 */
	private ImageButton playButton;
	private ImageButton pauseButton;
	
	/** The last text that was shown in the {@link #trackTitleView}. */
	String statusText;
	
	/** The AudioService when it's bound to this activity. */
	AudioService audioService;
	/** Receives state, position, text and error broadcasts from the audio service. */
	private Audio58486$AudioServiceReceiver audioServiceReceiver;
	/**
	 * onStop unbinds the cache connection when this flag or cacheBindRequested is set, then clears
	 * both.
	 */
	boolean serviceBound;
	private boolean cacheBindRequested = false;
	
	/** The {@link AudioCacheService} when it's bound to this activity. */
	AudioCacheService audioCacheService;
	
	private Audio58486$SetRingtoneReceiver setRingtoneReceiver;
	private Audio58486$PlaylistManagerReceiver playlistManagerReceiver;
	
	/** The player type read from the podcast preferences. */
	private PlayerType playbackSource = PlayerType.STREAM;
	/** A single Toast whose text is replaced for each new message. */
	private Toast toast = null;
	/** A runnable that periodically updates the progress bar. */
	Runnable seekUpdateRunnable = new ProgressUpdateRunnable3(this);
	/**
	 * Created with the looper of the thread that constructs the activity; onPrepareDialog posts
	 * its track-info error runnables to it.
	 */
	private final Handler handler = new Handler();
	
	/** True if the audioService is bound to this activity. */
	boolean serviceIsBound = false;
	/** True once bindService has been requested and until the service is unbound. */
	private boolean bindRequested = false;

	/** Set to true in order to show the "set ringtone" option in the
	 * context menu.
	 */
	private boolean allowRingtone = true;
	/** Set to true in order to show the "set notification sound" option in the
	 * context menu.
	 */
	private boolean allowNotificationSound = true;
	/** Set to true in order to show the "set alarm clock sound" option in the
	 * context menu.
	 */
	private boolean allowAlarmSound = true;
	
	/** Set to true in order to show the "share" option in the context menu. */
	private boolean allowShare = true;
	/** Set to true in order to show the "share" action (if available),
	 * false to remove the item
	 */
	private boolean showShareAction = true;
	
	/** Style id passed to {@link ActionBarHelper}; -1 until it has been looked up. */
	int themeStyle = -1;
	boolean blinkVisible = false;
	
	/** When a playlist is first shown, start playback if the service is idle. */
	boolean firstPlaylistSync;
	
	/** The menu item that shows progress while refreshing the playlist. */
	private MenuItem refreshMenuItem;
	/** Start showing a progress indicator as soon as the refresh item exists. */
	private boolean refreshInProgress;
	/** True if the refresh menu item should be visible. */
	private boolean needRefreshAction;
	/** Set in onRetainNonConfigurationInstance, cleared in onPause. */
	private boolean retainingConfig;
	
	/** The item for which we are loading metadata, or null if no
	 * metadata is currently loading.
	 */
	AudioItem pendingTrackItem;
	/** The task that's loading track info metadata. */
	TrackInfoTask trackInfoTask;
	/** The layout that contains the views to show the metadata. */
	private View trackInfoView;
	/** True if the track info dialog is showing, false if it's not. */
	boolean showingTrackInfo;
	/** The title metadata to put in the view. */
	String trackInfoTitle;
	/** The album metadata to put in the view. */
	String trackInfoAlbum;
	/** The artist metadata to put in the view. */
	String trackInfoArtist;
	/** The year metadata to put in the view. */
	String trackInfoYear;
	/** The shoutcast metadata to put in the view. */
	String trackInfoShoutcast;
	/** The description metadata to put in the view. */
	String trackInfoDescription;
	/** The scroll position of the scrollview on the track info dialog. */
	int trackInfoScrollY;
	
	/** True if the playlist is loaded from and saved to the JSON cache. */
	private boolean playlistExpandable;
	/**
	 * Cancelled with interruption allowed and cleared in onStop.
	 */
	private PlaylistCacheSyncTask expandTask;
	PlaylistLoadTask expandTaskRef;

	/**
	 * Static, so a single helper is shared by every instance; onCreate asks it whether home-as-up
	 * applies to the list screen.
	 */
	private static HomeAsUpHelper actions = new HomeAsUpHelper();
	
	/**
	 * unbindService in onStop is given these same connection objects that bindService received in
	 * onStart and playTrack.
	 */
	private ServiceConnection playerConnection = new PlaybackServiceConnection3(this);
	private ServiceConnection cacheConnection = new CacheServiceConnection7(this);
	/** Blinks the current time while playback is paused. */
	ProgressTicker progressTicker = new ProgressTicker(new VisibilityBlinkRunnable(this));
	
	/** If the playlist is available when the Activity is created, set the list adapter;
	 * otherwise ask the playlist manager to load it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		
		// Inflate the music controls
		ViewStub musicControlStub = (ViewStub) findViewById(R.id.music_controls);
		// The controls stub may be missing from the layout; the button lookups below then return
		// null, and the null checks skip their listeners.
		if (musicControlStub != null) {
			musicControlStub.setLayoutResource(R.layout.music_controls);
			// NO_ID makes the inflated view keep the id from its own layout instead of taking a
			// new one.
			musicControlStub.setInflatedId(ViewStub.NO_ID);
			View pv = musicControlStub.inflate();
			
			TextView tv;
			if (pv == null) {
				musicControlStub.setVisibility(View.GONE);
			}
			else {
				tv = (TextView) pv.findViewById(R.id.track_title);
				if (tv != null) {
					try {
						// A parse failure is swallowed and the title keeps its layout colour.
						tv.setTextColor(ColorParser.parseColor("#bebebe"));
					} catch (IllegalArgumentException e) { }
				}
			}
		}
		
		// Put our onClick listener on the play, pause, prev, and next buttons.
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
		// The shuffle and repeat indicators also toggle their modes.
		View v = findViewById(R.id.indicator_shuffle_box);
		if (v != null) {
			v.setOnClickListener(this);
		}
		v = findViewById(R.id.indicator_repeat_box);
		if (v != null) {
			v.setOnClickListener(this);
		}
		
		Analytics.init(this);
		
		// -1 marks the style as not yet looked up, so it is fetched only once per instance.
		if (themeStyle == -1) {
			themeStyle = ActionBarHelper.getThemeStyle(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.configure(actionBar, false, actions.shouldUseHomeAsUp(this, "list"));
			ActionBarHelper.applyTheme(this, actionBar, themeStyle);
		}
		
		ListView listView = getListView();
		// Long presses on rows open the menu built in onCreateContextMenu.
		registerForContextMenu(listView);
		
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio58486_background_image);
		}
		
		// Restores the track-info dialog fields, the title text and the refresh flags that
		// onSaveInstanceState stored under the same keys.
		boolean gettingTrackInfo = false;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			pendingTrackItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			// Either a pending metadata load or an open track-info dialog counts as busy, which
			// makes the playlist load below use a maximum age of zero.
			gettingTrackInfo = pendingTrackItem != null || showingTrackInfo;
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
			refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		
		// Only a fresh launch may start playback on its own; refreshList clears this flag after
		// the first sync with a bound service.
		firstPlaylistSync = (savedInstanceState == null);
		
		// While the manager is already loading or expanding, no new request is made here; only the
		// flags and the spinner are set.
		if (!Audio58486_PlaylistManager.isLoadingOrExpanding(this)) {
			// Decided from the track type and file resources: a non-expandable playlist is built
			// right here, an expandable one is loaded through the JSON cache file.
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio58486_track_types, R.array.Audio58486_track_files);
			if (!playlistExpandable) {
				// Build the playlist from the bundled resources.
				playlist = new PlaylistExpander(this)
					.setId("Audio58486/playlist_451496_492409_58486")
					.setTracks(this,
						R.array.Audio58486_track_files,
						R.array.Audio58486_track_titles,
						R.array.Audio58486_track_descriptions,
						R.array.Audio58486_track_types)
					.setExpandPolicy(ExpandPolicy.AUTOMATIC)
					.setPlayOrder(getPlaylistMode())
					.setRepeatMode(getRepeatMode())
					.setActivityClassName(this.getClass().getName())
					.build();
				// The adapter is set at once because this playlist is complete; an expandable
				// playlist gets its adapter when a LOADED or EXPANDED broadcast reaches the
				// receiver.
				refreshList(listView);
			}
			else {
				// Expandable playlists get the refresh action in the options menu.
				needRefreshAction = true;
				// 24 * 60 * 60 * 1000 is 86,400,000 ms; a maximum age of zero is sent instead
				// while track info is pending or showing.
				long maxAge = 24 * 60 * 60 * 1000; // 24 hours
				if (showingTrackInfo || gettingTrackInfo) {
					maxAge = 0;
				}
				Intent serviceIntent = new Intent("com.prilezo.marathi.Audio58486.PlaylistManager.action.LOAD", null, this, Audio58486_PlaylistManager.class);
				serviceIntent.putExtra("com.prilezo.marathi.PlaylistManager.extra.FILENAME", "Audio58486_playlist.json");
				serviceIntent.putExtra("com.prilezo.marathi.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
				startService(serviceIntent);
			}
		}
		else { // Audio58486_PlaylistManager is loading or expanding
			// After recreation these flags come from the saved bundle, so they are recomputed only
			// on a fresh start.
			if (savedInstanceState == null) {
				playlistExpandable = needRefreshAction = Playlist.isExpandable(this, R.array.Audio58486_track_types, R.array.Audio58486_track_files);
			}
			// Only an expand, not a plain load, shows the spinner; if the menu does not exist yet,
			// showRefreshProgress defers it through refreshInProgress.
			if (Audio58486_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}
		
		// While this screen is in front, the hardware volume keys adjust the music stream.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		LifecycleTracker.init();
		
		ThemeHelper.apply(this);
		
		// Stores the rotation at creation in lastDisplayRotation.
		Display disp = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (disp != null) {
			lastDisplayRotation = disp.getRotation();
		}
	}
	
	/** Offer track info, sound and share options for the long-pressed track. */
	@Override
	public void onCreateContextMenu(
		ContextMenu menu,
		View v,
		ContextMenu.ContextMenuInfo menuInfo
	) {
		super.onCreateContextMenu(menu, v, menuInfo);
		
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// Menu item ids carry the raw list position; listOffset is added here only to check the
		// index, and onContextItemSelected adds it again to the item id.
		int position = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(position)) {
			AudioItem ai = playlist.getItem(position);
			if (ai != null) {
				menu.setHeaderTitle(ai.getTitle());
				// Group ids select the action in onContextItemSelected: 6 track info, 1 ringtone,
				// 2 notification sound, 3 alarm sound, 4 share.
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			}
			else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			
			// isTelephonyIdle is true when there is no TelephonyManager or when its phone type is
			// anything other than PHONE_TYPE_NONE.
			if (allowRingtone && isTelephonyIdle()) {
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (allowNotificationSound) {
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (allowAlarmSound) {
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (allowShare) {
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		if (showShareAction) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				// The share intent is built once here, from the playback state at the moment the
				// menu is created.
				ShareActionProvider sap = (ShareActionProvider) shareItem.getActionProvider();
				sap.setShareHistoryFileName("share_history.xml");
				Intent sendIntent = createShareIntent();
				sap.setShareIntent(sendIntent);
			}
		}
		else {
			menu.removeItem(R.id.share);
		}
		
		ActionBarHelper.inflateCommonMenu(inflater, menu);
		// The refresh item is kept only for expandable playlists; a refresh that started before
		// the menu existed shows its spinner now through refreshInProgress.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (refreshInProgress) {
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
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		// Dialog ids: 0 about, 2 track info, 3 progress while fetching track info; onPrepareDialog
		// fills them in each time they are shown.
		switch (id) {
			case 0:
				dialog = AboutDialog.createAboutDialog(this);
				break;
			case 2: // track info
				// Kept in trackInfoView so onPrepareDialog can fill its fields and
				// onSaveInstanceState can read its scroll position.
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new DialogClickListener4(this))
					.setOnCancelListener(new DialogCancelListener2(this))
					.create();
				break;
			case 3: // getting track info
				{
					ProgressDialog progressDialog = new ProgressDialog(this);
					dialog = progressDialog;
					progressDialog.setMessage(getString(R.string.getting_track_info));
					progressDialog.setIndeterminate(true);
					progressDialog.setOnCancelListener(new CancelTaskOnCancelListener(this));
					break;
				}
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}
	
	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					// The service gets this playlist and a reset before every play, so it plays
					// this screen's list even if it held another one.
					audioService.setPlaylist(playlist);
					audioService.reset();
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					// Starts from the playlist's current track, or from index 0 when there is no
					// playlist.
					intent.putExtra("com.prilezo.marathi.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentTrackIndex() : 0);
					intent.putExtra("com.prilezo.marathi.extra.PLAYER_TYPE", 0);
					startService(intent);
					Analytics.trackEvent("Audio", "Play", "Audio58486");
				}
			}
			else if (id == R.id.pause) {
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
			}
			else if (id == R.id.stop) {
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
			}
			else if (id == R.id.prev) {
				// While the service plays this playlist, prev and next go to the service;
				// otherwise only the playlist's selection moves and the list redraws, without
				// starting playback.
				if (isServicePlayingPlaylist()) {
					startService(new Intent(audioService.getPrevAction(), null, this, audioService.getClass()));
				}
				else if (playlist != null) {
					playlist.movePrevious();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (id == R.id.next) {
				if (isServicePlayingPlaylist()) {
					startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
				}
				else if (playlist != null) {
					playlist.moveNext(TrackAdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (id == R.id.indicator_shuffle_box) {
				// Toggles the play order: SEQUENTIAL becomes SHUFFLE, and any other order becomes
				// SEQUENTIAL, each with its own toast.
				if (getPlaylistMode() == PlayOrder.SEQUENTIAL) {
					setPlaylistMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				}
				else {
					setPlaylistMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			}
			else if (id == R.id.indicator_repeat_box) {
				RepeatMode repeatMode = getRepeatMode();
				// Each tap moves the repeat mode one step, from OFF to ONE_TRACK to ALL_TRACKS and
				// back to OFF, with a toast naming the new mode.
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
	
	/** Handle the choice made in a track's context menu. */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = true;
		// The item id is the list position stored by onCreateContextMenu; an id of -1 goes
		// straight to the base class.
		int position = item.getItemId();
		if (position != -1) {
			// Turns the list position into a playlist index the same way onCreateContextMenu did.
			position += listOffset;
			switch (item.getGroupId()) {
				case 1:
					// The allow flags are checked again here, so a disabled option does nothing
					// even if its group id arrives.
					if (allowRingtone)
						sendTrackAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
					break;
				case 2:
					if (allowNotificationSound)
						sendTrackAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
					break;
				case 3:
					if (allowAlarmSound)
						sendTrackAsRingtone(position, RingtoneManager.TYPE_ALARM);
					break;
				case 4:
					if (allowShare) {
						Intent sendIntent = null;
						if (playlist != null) {
							AudioItem ai = playlist.getItem(position);
							if (ai != null) {
								String messageText = describeTrack(ai);
								// Shares describeTrack's text as plain text; the app-title message
								// is used when that text is empty.
								if (messageText.length() == 0) {
									messageText = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeStyle));
								}
								sendIntent = new Intent(Intent.ACTION_SEND);
								sendIntent.setType("text/plain");
								sendIntent.putExtra(Intent.EXTRA_TEXT, messageText);
							}
							else {
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							}
						}
						else {
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}
						if (sendIntent != null) {
							startActivity(sendIntent);
						}
					}
					break;
				case 6:
					if (playlist != null) {
						AudioItem ai = playlist.getItem(position);
						if (ai != null) {
							ai.getSourceType().isStream();
							pendingTrackItem = ai;
							// Showing dialog 3 makes onPrepareDialog start the metadata task for
							// pendingTrackItem.
							showDialog(3);
						}
					}
					break;
				case 11:
					// Add track to cache and play it.
					if (playlist != null) {
						AudioItem ai = playlist.getItem(position);
						// Groups 11 and 12 download the track into the cache with and without
						// autoplay; stream items and items that are not downloadable are skipped.
						if (ai != null &&
							ai.isDownloadable() &&
							!ai.getSourceType().isStream())
						{
							// A bound cache service is called directly; otherwise the same request
							// is sent as a DOWNLOAD intent that starts the service.
							if (audioCacheService != null) {
								audioCacheService.download(ai.getUri(), false, true);
							}
							else {
								Intent intent = new Intent("com.prilezo.marathi.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.prilezo.marathi.extra.FROM_URI", ai.getUri());
								intent.putExtra("com.prilezo.marathi.extra.AUTOPLAY", true);
								startService(intent);
							}
							Analytics.trackEvent("Audio", "Play", "Audio58486");
						}
					}
					break;
				case 12:
					// Add track to cache.
					if (playlist != null) {
						AudioItem ai = playlist.getItem(position);
						if (ai != null &&
							ai.isDownloadable() &&
							!ai.getSourceType().isStream())
						{
							if (audioCacheService != null) {
								audioCacheService.download(ai.getUri(), false, false);
							}
							else {
								Intent intent = new Intent("com.prilezo.marathi.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.prilezo.marathi.extra.FROM_URI", ai.getUri());
								intent.putExtra("com.prilezo.marathi.extra.AUTOPLAY", false);
								startService(intent);
							}
						}
					}
					break;
				case 13:
					// Cancel a download.
					if (playlist != null && audioCacheService != null) {
						AudioItem ai = playlist.getItem(position);
						if (ai != null) {
							audioCacheService.cancelDownload(ai.getUri());
						}
					}
					break;
				case 14:
					// Groups 14 and 15 both play the chosen track the same way a row tap does.
					playTrack(position);
					Analytics.trackEvent("Audio", "Play", "Audio58486");
					break;
				case 15:
					playTrack(position);
					Analytics.trackEvent("Audio", "Play", "Audio58486");
					break;
				case 16:
					if (audioService != null &&
						playlist != null)
					{
						// Pausing applies only when the service holds this playlist and the chosen
						// row is its current track; other rows are ignored.
						boolean isSelected =
							(playlist.isSamePlaylist(audioService.getPlaylist()) &&
							playlist.isCurrentTrack(position));
						
						if (isSelected) {
							// reset and setAutoPlay(false) run before the pause intent is sent.
							audioService.reset();
							audioService.setAutoPlay(false);
							
							Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
							startService(intent);
						}
					}
					break;
				case 17:
					if (audioService != null &&
						playlist != null)
					{
						boolean isSelected =
							(playlist.isSamePlaylist(audioService.getPlaylist()) &&
							playlist.isCurrentTrack(position));
						
						// Same rule as the pause group: only the service's current track of this
						// playlist is stopped.
						if (isSelected) {
							audioService.reset();
							audioService.setAutoPlay(false);
							
							Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
							startService(intent);
						}
					}
					break;
				case 18:
					// Rewinds: the current track seeks to 0 and its cached progress is set to 0,
					// while any other track only has its cached progress zeroed, which needs the
					// cache service. The list redraws only when something changed.
					if (audioService != null && playlist != null) {
						boolean shouldUpdateAdapter = false;
						boolean isSelected =
							(playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentTrack(position));
						
						if (isSelected) {
							audioService.reset();
							audioService.setAutoPlay(false);
							audioService.seekTo(0);
							if (audioCacheService != null) {
								audioCacheService.setItemProgress(playlist.getDownloadId(position), 0);
							}
							shouldUpdateAdapter = true;
						}
						else {
							if (audioCacheService != null) {
								audioCacheService.setItemProgress(playlist.getDownloadId(position), 0);
								shouldUpdateAdapter = true;
							}
						}
						
						if (shouldUpdateAdapter) {
							BaseAdapter adapter = (BaseAdapter) getListAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
					break;
				case 19:
					// Remove track from cache.
					if (playlist != null) {
						AudioItem ai = playlist.getItem(position);
						// Removes the cached copy of the track, through the bound cache service or
						// through a DELETE intent.
						if (ai != null) {
							if (audioCacheService != null) {
								audioCacheService.deleteItem(ai.getUri());
							}
							else {
								Intent intent = new Intent("com.prilezo.marathi.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.prilezo.marathi.extra.FROM_URI", ai.getUri());
								startService(intent);
							}
						}
					}
					break;
				default:
					// Call the base method if not handled.
					handled = super.onContextItemSelected(item);
					break;
			}
		}
		else {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}
	
	@Override
	protected void onDestroy() {
		LifecycleTracker.onDestroy(this);
		super.onDestroy();
		// This receiver lives from onStart until onDestroy, unlike the two that onStop removes, so
		// playlist broadcasts still arrive while the activity is stopped.
		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		if (trackInfoTask != null) {
			// The metadata task is cancelled with interruption allowed and the pending item
			// dropped.
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		pendingTrackItem = null;
		audioService = null;
		if (backgroundImage != null) {
			// Clearing both drawables lets the background image be released with the activity.
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}
	
	/** Play the track at the selected position index. */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// listOffset turns the row position into a playlist index; negative results are ignored.
		int index = position + listOffset;
		if (index >= 0) {
			playTrack(index);
			Analytics.trackEvent("Audio", "Play", "Audio58486");
		}
		super.onListItemClick(l, v, position, id);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		Intent intent;
		switch (item.getItemId()) {
			case R.id.refresh:
				// The scroll position and current track are saved before the rebuild, and
				// refreshList restores the scroll afterwards.
				savePlaybackPosition();
				expandPlaylist();
				Analytics.trackEvent("Audio", "Refresh", "Audio58486");
				Analytics.logEvent("Audio", "Refresh", null);
				break;
			case R.id.shuffle_mode_off:
				setPlaylistMode(PlayOrder.SEQUENTIAL, null);
				// handled is set to false after the change, so the item also goes to
				// ActionBarHelper and the base class in the return expression.
				handled = false;
				break;
			case R.id.shuffle_mode_on:
				setPlaylistMode(PlayOrder.SHUFFLE, null);
				handled = false;
				break;
			case R.id.repeat_mode_off:
				// The repeat items apply only when there is a playlist; without one they fall
				// through to the helper and the base class.
				if (playlist != null) {
					setRepeatMode(RepeatMode.OFF, null);
				}
				else {
					handled = false;
				}
				break;
			case R.id.repeat_mode_single:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
				}
				else {
					handled = false;
				}
				break;
			case R.id.repeat_mode_all:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
				}
				else {
					handled = false;
				}
				break;
			case R.id.goto_current_track:
				if (playlist != null) {
					AudioService service = audioService;
					// Scrolls only when the service plays this playlist and is not idle; for
					// example current index 12 with listOffset 0 selects row 12. Every other case
					// reaches the toast below.
					if (service != null && playlist.isSamePlaylist(service.getPlaylist()) && !service.isIdle()) {
						getListView().setSelection(service.getPlaylist().getCurrentTrackIndex() - listOffset);
						break;
					}
				}
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				break;
			case R.id.stop:
				if (audioService != null) {
					intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
				break;
			case R.id.share:
				// Builds a fresh share intent from the current playback state.
				intent = createShareIntent();
				startActivity(intent);
				break;
			default:
				handled = false;
				break;
		}
		// Unhandled items go first to ActionBarHelper and then to the base class.
		return handled ? true : ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onBackPressed() {
		LifecycleTracker.onBackPressed(this);
		super.onBackPressed();
	}
	
	@Override
	protected void onPause() {
		LifecycleTracker.onPause(this);
		super.onPause();
		// List scroll and playlist state are saved each time the activity leaves the foreground.
		savePlaybackPosition();
		retainingConfig = false;
	}
	
	/** Fill in the track info dialog, start loading the metadata for the
	 * "getting track info" dialog, or update the about dialog.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		// Each track info field is filled from its trackInfo string; a null or empty value hides
		// that field's heading, underline and text, and a missing title shows track_has_no_title
		// instead.
		if (id == 2) {
			if (showingTrackInfo &&
				trackInfoView != null)
			{
				TextView tv;
				
				tv = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (tv != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						tv.setText(trackInfoTitle);
					}
					else {
						String trackHasNoTitle = getString(R.string.track_has_no_title);
						tv.setText(trackHasNoTitle);
					}
				}
				
				View heading = trackInfoView.findViewById(R.id.artist_heading);
				View underline = trackInfoView.findViewById(R.id.artist_line);
				tv = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (heading != null)
						heading.setVisibility(View.VISIBLE);
					if (underline != null)
						underline.setVisibility(View.VISIBLE);
					if (tv != null) {
						tv.setText(trackInfoArtist);
						tv.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (heading != null)
						heading.setVisibility(View.GONE);
					if (underline != null)
						underline.setVisibility(View.GONE);
					if (tv != null)
						tv.setVisibility(View.GONE);
				}
				
				heading = trackInfoView.findViewById(R.id.album_heading);
				underline = trackInfoView.findViewById(R.id.album_line);
				tv = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (heading != null)
						heading.setVisibility(View.VISIBLE);
					if (underline != null)
						underline.setVisibility(View.VISIBLE);
					if (tv != null) {
						tv.setText(trackInfoAlbum);
						tv.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (heading != null)
						heading.setVisibility(View.GONE);
					if (underline != null)
						underline.setVisibility(View.GONE);
					if (tv != null)
						tv.setVisibility(View.GONE);
				}
				
				heading = trackInfoView.findViewById(R.id.year_heading);
				underline = trackInfoView.findViewById(R.id.year_line);
				tv = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (heading != null)
						heading.setVisibility(View.VISIBLE);
					if (underline != null)
						underline.setVisibility(View.VISIBLE);
					if (tv != null) {
						tv.setText(trackInfoYear);
						tv.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (heading != null)
						heading.setVisibility(View.GONE);
					if (underline != null)
						underline.setVisibility(View.GONE);
					if (tv != null)
						tv.setVisibility(View.GONE);
				}
				
				heading = trackInfoView.findViewById(R.id.shoutcast_heading);
				underline = trackInfoView.findViewById(R.id.shoutcast_line);
				tv = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (heading != null)
						heading.setVisibility(View.VISIBLE);
					if (underline != null)
						underline.setVisibility(View.VISIBLE);
					if (tv != null) {
						tv.setText(trackInfoShoutcast);
						tv.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (heading != null)
						heading.setVisibility(View.GONE);
					if (underline != null)
						underline.setVisibility(View.GONE);
					if (tv != null)
						tv.setVisibility(View.GONE);
				}
				
				heading = trackInfoView.findViewById(R.id.description_heading);
				underline = trackInfoView.findViewById(R.id.description_line);
				tv = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (heading != null)
						heading.setVisibility(View.VISIBLE);
					if (underline != null)
						underline.setVisibility(View.VISIBLE);
					if (tv != null) {
						tv.setText(trackInfoDescription);
						tv.setVisibility(View.VISIBLE);
						
						ScrollView sv = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (sv != null) {
							// The runnable is posted to the scroll view's queue, so it runs after
							// the dialog's views have been filled in.
							sv.post(new ScrollToPositionRunnable6(this, sv));
						}
					}
				}
				else {
					if (heading != null)
						heading.setVisibility(View.GONE);
					if (underline != null)
						underline.setVisibility(View.GONE);
					if (tv != null)
						tv.setVisibility(View.GONE);
				}
			}
		}
		else if (id == 3) {
			AudioItem ai = pendingTrackItem;
			if (ai != null) {
				if (ai.getSourceType().isStream()) {
					pendingTrackItem = ai;
					AudioTrackInfoCallback listener = new AudioTrackInfoCallback(this, ai);
					RemoteTrackInfoTask task = new RemoteTrackInfoTask(listener);
					trackInfoTask = task;
					task.execute(new String[] { ai.getUri() });
				}
				else {
					pendingTrackItem = ai;
					AudioMetadataCallback listener = new AudioMetadataCallback(this, ai);
					if (ai.isAsset()) {
						MetadataTask task = new MetadataTask(listener);
						trackInfoTask = task;
						try {
							String fileName = ai.getUri();
							String folder = playlist != null ? playlist.getFolder() : null;
							// The path is folder/fileName when the playlist has a non-empty
							// folder, else the bare name; folder "audio" and "a.mp3" give
							// "audio/a.mp3".
							String assetPath = folder != null && !"".equals(folder) ? folder + "/" + fileName : fileName;
							task.execute(new AssetFileDescriptor[] { getAssets().openFd(assetPath) });
						} catch (IOException e) {
							e.printStackTrace();
							// When the asset cannot be opened, the pending state is cleared and
							// the error is reported through a runnable posted to the handler.
							trackInfoTask = null;
							pendingTrackItem = null;
							if (handler != null)
								handler.post(new TrackInfoErrorRunnable2(this, ai));
						}
					}
					else {
						StreamTrackInfoTask task = new StreamTrackInfoTask(listener);
						trackInfoTask = task;
						task.execute(new String[] { ai.getUri() });
					}
				}
			}
			else {
				// Without a pending item the dialog can only report that the info is unavailable,
				// again through a posted runnable.
				if (handler != null)
					handler.post(new UnableToGetInfoRunnable2(this));
				Analytics.logEvent("Audio", "Show Track Info", "Error (AudioItem null)");
			}
		}
		else if (id == 0) {
			// The about dialog only has its analytics notice refreshed.
			AboutDialog.updateAnalyticsNotice(dialog);
		}
	}
	
	/** Check the menu items that match the current shuffle and repeat modes. */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Checks the submenu entry that matches the stored modes each time the menu is shown; any
		// order other than SEQUENTIAL checks shuffle_mode_on.
		MenuItem mi = menu.findItem(R.id.shuffle_mode);
		if (mi != null) {
			SubMenu sm = mi.getSubMenu();
			if (sm != null) {
				PlayOrder playOrder = getPlaylistMode();
				int itemId = R.id.shuffle_mode_on;
				if (playOrder == PlayOrder.SEQUENTIAL) {
					itemId = R.id.shuffle_mode_off;
				}
				mi = sm.findItem(itemId);
				if (mi != null) {
					mi.setChecked(true);
				}
			}
		}
		mi = menu.findItem(R.id.repeat_mode);
		if (mi != null) {
			SubMenu sm = mi.getSubMenu();
			if (sm != null) {
				RepeatMode repeatMode = getRepeatMode();
				int itemId;
				switch (repeatMode) {
					case ALL_TRACKS:
						itemId = R.id.repeat_mode_all;
						break;
					case ONE_TRACK:
						itemId = R.id.repeat_mode_single;
						break;
					case OFF:
					default:
						itemId = R.id.repeat_mode_off;
						break;
				}
				mi = sm.findItem(itemId);
				if (mi != null) {
					mi.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		
		// LifecycleTracker is told about restarts only for expandable playlists.
		if (playlistExpandable)
			LifecycleTracker.onRestart();
	}
	
	/** Keep the list state, which is restored in onResume. */
	@Override 
	protected void onRestoreInstanceState(Bundle savedInstanceState) { 
		super.onRestoreInstanceState(savedInstanceState); 
		listState = savedInstanceState.getParcelable("listState"); 
	} 
	
	@Override
	protected void onResume() {
		super.onResume();
		if (listState != null) { 
			getListView().onRestoreInstanceState(listState); 
			// Cleared after use, so a later resume without a new saved state keeps the user's
			// current scroll.
			listState = null;
		}
		LifecycleTracker.onResume(this);
	}
	
	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}
	
	/** Save the list state, the track info dialog contents and the refresh state. */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		
		listState = getListView().onSaveInstanceState();
		savedInstanceState.putParcelable("listState", listState);
		
		// Only a pending item is written; onCreate reads the missing key as null, meaning no load
		// in progress.
		if (pendingTrackItem != null) {
			savedInstanceState.putParcelable("GettingTrackInfo", pendingTrackItem);
		}
		savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// Save the scroll position of the track info dialog.
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				// The scroll offset is read and written only while the dialog is showing;
				// otherwise no key is stored and onCreate restores 0.
				trackInfoScrollY = scrollView.getScrollY();
				savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
		savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
		savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
		savedInstanceState.putString("TrackInfoYear", trackInfoYear);
		savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
		savedInstanceState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
		savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
		savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		savedInstanceState.putString("StatusText", statusText);
	}
	
	/** Read the player type preference, bind to the AudioService and the AudioCacheService and register
	 * the broadcast receivers.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		LifecycleTracker.onStart(this);
		ActionBarHelper.refreshTheme(getSupportActionBar(), themeStyle);
		
		// The player type preference is read again on each start.
		playbackSource = PodcastPreferences.getPlayerType(this);
		// bindRequested prevents a second bind request before the connection reports back; onStop
		// clears both flags.
		if (!serviceIsBound && !bindRequested) {
			bindRequested = true;
			Intent audioServiceIntent = new Intent("com.prilezo.marathi.audio.action.START", null, this, AudioService.class);
			audioServiceIntent.putExtra("com.prilezo.marathi.extra.PLAYER_TYPE", 0);
			bindService(audioServiceIntent, playerConnection, BIND_AUTO_CREATE);
		}
		// The cache service is bound on every start; onStop unbinds it when cacheBindRequested or
		// serviceBound is set.
		cacheBindRequested = true;
		bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
		
		// Receivers are created only while null, so a second onStart without onStop registers
		// nothing twice; the playlist manager receiver survives onStop and is reused here.
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.prilezo.marathi.broadcast.STATE_CHANGED");
			filter.addAction("com.prilezo.marathi.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.prilezo.marathi.broadcast.POSITION_CHANGED");
			filter.addAction("com.prilezo.marathi.broadcast.TRACK_CHANGED");
			filter.addAction("com.prilezo.marathi.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio58486$AudioServiceReceiver(this);
			if (audioServiceReceiver != null)
				registerReceiver(audioServiceReceiver, filter);
		}
		
		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.prilezo.marathi.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.prilezo.marathi.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Audio58486$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null)
				registerReceiver(setRingtoneReceiver, filter);
		}
		
		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter("com.prilezo.marathi.Audio58486.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.prilezo.marathi.Audio58486.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.prilezo.marathi.Audio58486.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.prilezo.marathi.Audio58486.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.prilezo.marathi.Audio58486.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio58486$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null)
				registerReceiver(playlistManagerReceiver, filter);
		}
		
		// Brings the controls up to date now, since state broadcasts sent while the activity was
		// stopped were not received.
		updateSeekBar();
		
		Analytics.startSession(this, "Audio");
	}
	
	/** Save the playlist if needed, unbind from the AudioService, unregister
	 * the broadcast receivers and hide the refresh progress spinner.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		
		// An expandable playlist is saved unless the manager is already saving or expanding.
		if (playlistExpandable && !Audio58486_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		if (expandTask != null) {
			expandTask.cancel(true);
			expandTask = null;
		}
		
		// A bind that was only requested counts too, so the connection is released even if it
		// never connected.
		if (serviceIsBound || bindRequested) {
			unbindService(playerConnection);
			serviceIsBound = false;
			bindRequested = false;
		}
		if (serviceBound || cacheBindRequested) {
			unbindService(cacheConnection);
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
		
		// Clearing these makes the next updateSeekBar and setTrackTitle look the views up again.
		trackTitleView = null;
		seekBar = null;
		
		// Also clears refreshInProgress, so a deferred spinner is not shown when the menu is next
		// created.
		hideRefreshProgress();
		
		LifecycleTracker.onStop(this);
		
		Analytics.endSession(this);
	}
	
	@Override
    protected void onUserLeaveHint() {
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/** The display rotation when the activity was created. */
	private int lastDisplayRotation = -1;
	
	/** Start playing the track at the indicated index. */
	void playTrack(int index) {
		if (playlist != null) {
			// The chosen track is marked current even when no service is bound.
			playlist.setCurrentTrack(index);
		}
		// The adapter's item only serves as a presence check, and getListAdapter must not be null
		// here, so this needs the adapter that refreshList sets.
		AudioItem ai = (AudioItem) getListAdapter().getItem(index);
		if (ai != null &&
			audioService != null)
		{
			audioService.setPlaylist(playlist);
			audioService.reset();
			audioService.setAutoPlay(false);
			
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			// Unlike the play button, this intent carries the chosen index and no PLAYER_TYPE
			// extra.
			intent.putExtra("com.prilezo.marathi.extra.TRACK_INDEX", index);
			startService(intent);
			
			// Clearing the title view makes updateSeekBar fetch the now-playing text again.
			trackTitleView = null;
			// If the player connection is not up yet, the play intent is also used to bind;
			// otherwise the controls update right away.
			if (!serviceIsBound) {
				bindRequested = true;
				bindService(intent, playerConnection, BIND_AUTO_CREATE);
			}
			else {
				updateSeekBar();
			}
		}
	}
	
	/** Send the selected track to SetRingtoneService, along with the type of sound to set
	 * it as.
	 */
	private void sendTrackAsRingtone(int index, int type) {
		// Needs mounted external storage, then rejects live streams, and rejects ringtones while
		// isTelephonyIdle is false, before sending the item, the playlist folder and the sound
		// type to SetRingtoneService.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem ai = null;
				if (playlist.isValidIndex(index)) {
					ai = playlist.getItem(index);
				}
				if (ai != null) {
					if (ai.getSourceType().isStream()) {
						Toast.makeText(Audio58486.this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
					}
					else if (!isTelephonyIdle() && type == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(Audio58486.this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					}
					else {
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.prilezo.marathi.SetRingtoneService.AUDIO_ITEM", ai);
						intent.putExtra("com.prilezo.marathi.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.prilezo.marathi.SetRingtoneService.RINGTONE_TYPE", type);
						startService(intent);
					}
				}
				else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			}
			else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else {
			Toast.makeText(Audio58486.this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
		}
	}
	
	/** The user-visible name of a RingtoneManager sound type. */
	private String getRingtoneTypeName(int type) {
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
				// Only the three RingtoneManager types are accepted; any other value throws.
				throw new IllegalArgumentException("Invalid type: " + type);
		}
		return name;
	}
	
	/** Reflect the current playback position in the controls. */
	final void updateSeekBar() {
		// Looked up on every call, because onStop clears seekBar.
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			// The bar is enabled only while the service holds this playlist; it is disabled in
			// every other case.
			if (audioService != null && isServicePlayingPlaylist()) {
				seekBar.setEnabled(true);
				if (audioService.isPrepared()) {
					// Set the max before calling setProgress().
					seekBar.setMax(audioService.getDuration());
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					
					int currentTime = audioService.getPosition();
					// A position of -1 shows 0:00, and so does a duration of -1 below.
					if (currentTime != -1) {
						seekBar.setProgress(currentTime);
						setCurrentTimeText(TimeFormatter.format(currentTime));
					}
					else {
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}
					
					int totalTime = audioService.getDuration();
					if (totalTime != -1) {
						setTotalTimeText(TimeFormatter.format(totalTime));
					}
					else {
						setTotalTimeText("0:00");
					}
					
					// Removing the callback first leaves at most one update pending; two quick
					// calls while playing still schedule a single update 1000 ms later.
					seekBar.removeCallbacks(seekUpdateRunnable);
					if (audioService.isPlaying()) {
						seekBar.postDelayed(seekUpdateRunnable, 1000);
					}
				}
				else {
					seekBar.setProgress(0);
				}
				// A new listener replaces the previous one on every call.
				seekBar.setOnSeekBarChangeListener(new PlayerSeekBarListener(this));
				updatePlayPauseButtons(audioService.isPlaying());
			}
			else {
				seekBar.setEnabled(false);
			}
		}
	}
	
	/** Show the pause button while this playlist is playing, the play button otherwise. */
	void updatePlayPauseButtons(boolean playing) {
		// Pause shows only when playing and the service holds this playlist; playing another
		// playlist still shows play.
		boolean showPause = playing && isServicePlayingPlaylist();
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
	
	/** True if the cached copy of the given track exists. */
	boolean isCached(String uri) {
		// A null or empty URI, or an unbound cache service, gives false before any file is
		// checked.
		return audioCacheService != null &&
			uri != null &&
			uri.length() > 0 &&
			new File(audioCacheService.getItemPath(uri)).exists();
	}
	
	/** Ask the playlist manager to expand the playlist. */
	final void expandPlaylist() {
		boolean started = true;
		Intent serviceIntent = new Intent("com.prilezo.marathi.Audio58486.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio58486_PlaylistManager.class);
		// Unlike onCreate, no tracks are set on the builder; the track resource ids go into the
		// intent for the manager instead.
		Playlist playlist = new PlaylistExpander(this)
			.setId("Audio58486/playlist_451496_492409_58486")
			.setExpandPolicy(ExpandPolicy.AUTOMATIC)
			.setPlayOrder(getPlaylistMode())
			.setRepeatMode(getRepeatMode())
			.setActivityClassName(this.getClass().getName())
			.build();
		// A null build skips the request, shows an error toast and redraws the current list.
		if (playlist != null)
			Audio58486_PlaylistManager.setCurrentPlaylist(playlist);
		else
			started = false;
		if (started) {
			serviceIntent.putExtra("com.prilezo.marathi.PlaylistManager.extra.FILES_RES_ID",
				R.array.Audio58486_track_files);
			serviceIntent.putExtra("com.prilezo.marathi.PlaylistManager.extra.TITLES_RES_ID",
				R.array.Audio58486_track_titles);
			serviceIntent.putExtra("com.prilezo.marathi.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
				R.array.Audio58486_track_descriptions);
			serviceIntent.putExtra("com.prilezo.marathi.PlaylistManager.extra.TRACK_TYPES_RES_ID",
				R.array.Audio58486_track_types);
			serviceIntent.putExtra("com.prilezo.marathi.PlaylistManager.extra.FILENAME", "Audio58486_playlist.json");
			// Asks the manager to write the expanded list to the JSON cache file once it is done.
			serviceIntent.putExtra("com.prilezo.marathi.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(serviceIntent);
			
			showRefreshProgress();
		}
		else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshList(getListView());
		}
	}
	
	/** Ask the playlist manager to save the current playlist. */
	final void savePlaylist() {
		Intent intent = new Intent("com.prilezo.marathi.Audio58486.PlaylistManager.action.SAVE", null, this, Audio58486_PlaylistManager.class);
		intent.putExtra("com.prilezo.marathi.PlaylistManager.extra.FILENAME", "Audio58486_playlist.json");
		// The activity's playlist is made the manager's current playlist right before the SAVE
		// intent starts.
		Audio58486_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}
	
	/** Reflect the playlist mode in the shuffle indicator image. */
	final void updateShuffleIndicator(PlayOrder playOrder) {
		// Any order other than SHUFFLE shows the off icon.
		ImageView iv = (ImageView) findViewById(R.id.indicator_shuffle);
		if (iv != null) {
			switch (playOrder) {
				case SHUFFLE:
					iv.setImageDrawable(
						getResources().
						getDrawable(R.drawable.ic_indicator_shuffle_on));
					break;
				case SEQUENTIAL:
				default:
					iv.setImageDrawable(
						getResources().
						getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
			}
		}
	}
	/**
	 * Applies the play order to the shown playlist and to the service's playlist, reshuffling
	 * where needed, updates the indicator, stores the order under PLAYLIST_MODE and shows the text
	 * when it is non-empty.
	 */
	private void setPlaylistMode(PlayOrder playOrder, String text) {
		if (playlist != null) {
			playlist.setPlayOrder(playOrder);
			if (playOrder == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}
		Playlist nowPlayingPlaylist = null;
		if (audioService != null) {
			nowPlayingPlaylist = audioService.getPlaylist();
		}
		if (nowPlayingPlaylist != null) {
			nowPlayingPlaylist.setPlayOrder(playOrder);
			// The service's list is reshuffled only when its order differs from the shown
			// playlist, which was just shuffled above; with no shown playlist it is always
			// reshuffled.
			if (playOrder == PlayOrder.SHUFFLE &&
				(playlist != null ? !nowPlayingPlaylist.isSameOrder(playlist) : true))
			{
				nowPlayingPlaylist.shuffle();
			}
		}
		updateShuffleIndicator(playOrder);
		
		SharedPreferences prefs = getSharedPreferences("com.prilezo.marathi.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor prefsEditor = prefs.edit();
			if (prefsEditor != null) {
				prefsEditor.putString("PLAYLIST_MODE", playOrder.name());
				// commit writes synchronously, so getPlaylistMode reads the new value in the same
				// file right away.
				prefsEditor.commit();
			}
		}
		
		if (text != null &&
			text.length() > 0)
		{
			showToast(text);
		}
	}
	
	/** Reflect the repeat mode in the repeat indicator image. */
	final void updateRepeatIndicator(RepeatMode repeatMode) {
		// OFF and any other value show the off icon.
		ImageView iv = (ImageView) findViewById(R.id.indicator_repeat);
		if (iv != null) {
			switch (repeatMode) {
				case OFF:
				default:
					iv.setImageDrawable(
						getResources().
						getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
				case ONE_TRACK:
					iv.setImageDrawable(
						getResources().
						getDrawable(R.drawable.ic_indicator_repeat_one));
					break;
				case ALL_TRACKS:
					iv.setImageDrawable(
						getResources().
						getDrawable(R.drawable.ic_indicator_repeat_all));
					break;
			}
		}
	}
	/**
	 * Sets the repeat mode on the service and on the shown playlist, updates the indicator, stores
	 * it under REPEAT_MODE and shows the text when it is non-empty.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String text) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		updateRepeatIndicator(repeatMode);
		
		SharedPreferences prefs = getSharedPreferences("com.prilezo.marathi.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor prefsEditor = prefs.edit();
			if (prefsEditor != null) {
				prefsEditor.putString("REPEAT_MODE", repeatMode.name());
				prefsEditor.commit();
			}
		}
		
		if (text != null &&
			text.length() > 0)
		{
			showToast(text);
		}
	}
	
	/** The saved repeat mode, falling back to the playlist's, the service's or OFF. */
	final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;
		SharedPreferences prefs = getSharedPreferences("com.prilezo.marathi.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			// The stored name becomes a constant again through valueOf, OFF when nothing is
			// stored; an unknown stored name throws IllegalArgumentException.
			repeatMode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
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
	
	/** The saved playlist mode, falling back to the playlist's, the service's or SEQUENTIAL. */
	final PlayOrder getPlaylistMode() {
		PlayOrder playOrder = null;
		SharedPreferences prefs = getSharedPreferences("com.prilezo.marathi.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			// Same scheme as getRepeatMode, defaulting to SEQUENTIAL when nothing is stored.
			playOrder = PlayOrder.valueOf(prefs.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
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
	
	/** Put up a toast with the specified text.  Replace the text of the previous
	 * toast if one is currently showing.
	 */
	private void showToast(String text) {
		if (text != null &&
			text.length() > 0)
		{
			// One Toast is created lazily and reused, so a new message replaces the text of the
			// one showing instead of queueing another toast.
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(text);
				toast.show();
			}
		}
	}
	
	/** Show/hide the spinner on the refresh action bar item. */
	private void showRefreshProgress() {
		// With the item present the spinner shows now and the pending flag clears; otherwise
		// refreshInProgress tells onCreateOptionsMenu to show it later.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshInProgress = false;
		}
		else { // Start the progress indicator as soon as the action bar menu is created.
			refreshInProgress = true;
		}
	}
	/**
	 * Restores the refresh item's normal look and cancels any deferred spinner.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null)
			refreshMenuItem.setActionView(null);
		refreshInProgress = false;
	}
	
	/** Remember the status text and show it in the track title view. */
	final void setTrackTitle(String text) {
		// statusText is kept even when the view is missing, so onSaveInstanceState and the
		// receiver's no-track checks see the last title.
		statusText = text;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}
	
	/** Set the text of the current time text view. */
	void setCurrentTimeText(String text) {
		// Looked up once and kept; onStop does not clear this view, unlike seekBar and
		// trackTitleView.
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(text);
		}
	}
	
	/** Set the text of the total time text view. */
	private void setTotalTimeText(String text) {
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(text);
		}
	}
	
	/** Save the list scroll position and the playlist's state and current track. */
	private void savePlaybackPosition() {
		// Stores the first visible row and its pixel offset, which refreshList restores with
		// setSelectionFromTop; row 7 scrolled up 30 pixels saves 7 and -30.
		int pos = getListView().getFirstVisiblePosition();
		
		View topView = getListView().getChildAt(0);
		int top = 0;
		if (topView != null) {
			top = topView.getTop();
		}
		
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor prefsEditor = prefs.edit();
			if (prefsEditor != null) {
				prefsEditor.putInt("listIndex", pos);
				prefsEditor.putInt("listTop", top);
				
				if (playlist != null) {
					// The playlist's playback state name and current track index are stored next
					// to the scroll values.
					prefsEditor.putString("playerState", playlist.getPlaybackState().name());
					prefsEditor.putInt("currentTrack", playlist.getCurrentTrackIndex());
				}
				
				prefsEditor.commit();
			}
		}
	}
	
	/**
	 * True whenever the bound service's playlist is the same playlist as the shown one, whatever
	 * its playback state; a stopped service on this list still counts.
	 */
	final boolean isServicePlayingPlaylist() {
		return
			audioService != null &&
			playlist != null &&
			playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/**
	 * True when there is no TelephonyManager or when the device reports a phone type other than
	 * PHONE_TYPE_NONE.
	 */
	private boolean isTelephonyIdle() {
		TelephonyManager tm = (TelephonyManager ) getSystemService(TELEPHONY_SERVICE);
		return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}
	
	/** Describes the current playing status and current playing track. */
	private Intent createShareIntent() {
		// Uses the service's now-playing text plus the current item's URI where sharing it is
		// allowed; without a prepared service it describes the playlist's current track, and the
		// app-title message is the last fallback.
		String messageText = "";
		if (audioService != null && audioService.isPrepared()) {
			String nowPlayingText = audioService.getNowPlayingText();
			if (nowPlayingText != null &&
				nowPlayingText.length() > 0 &&
				!nowPlayingText.equals(getString(R.string.no_track)))
			{
				messageText = getString(R.string.listening_to, nowPlayingText);
			}
			
			AudioItem ai = audioService.getCurrentItem();
			if (ai != null &&
				ai.shouldShareUri())
			{
				if (messageText.length() > 0)
					messageText = messageText + " ";
				messageText = messageText + ai.getUri();
			}
		}
		else {
			// A current index of -1 means no track, which leads to the fallback message.
			if (playlist != null && playlist.getCurrentTrackIndex() != -1) {
				AudioItem ai = playlist.getCurrentItem();
				String describeText = describeTrack(ai);
				messageText = describeText;
			}
		}
		
		if (messageText.length() == 0) {
			messageText = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeStyle));
		}
		
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		sendIntent.putExtra(Intent.EXTRA_TEXT, messageText);
		return sendIntent;
	}
	
	/** Describes a track for sharing: its title with the extra details in parentheses. */
	private String describeTrack(AudioItem ai) {
		// Joins the title with the artist, album and year, in that order, comma-separated in
		// parentheses, leaving out empty parts; title "Song" with artist "A", year "1999" and no
		// album gives "Song (A, 1999)". Without a title only the URI is used.
		String originalText;
		if (ai != null) {
			originalText = ai.getTitle();
			if (originalText != null && originalText.length() > 0) {
				String descriptionText = ai.getArtist();
				String dateText = ai.getAlbum();
				String speakerText = ai.getYear();
				
				boolean hasDescription = (descriptionText != null && descriptionText.length() > 0);
				boolean hasDate = (dateText != null && dateText.length() > 0);
				boolean hasSpeaker = (speakerText != null && speakerText.length() > 0);
				if (hasDescription || hasDate || hasSpeaker) {
					String newText = originalText + " (";
					if (hasDescription) {
						newText = newText + descriptionText;
						if (hasDate) {
							newText = newText + ", " + dateText;
						}
						if (hasSpeaker) {
							newText = newText + ", " + speakerText;
						}
					}
					else if (hasDate) {
						newText = newText + dateText;
						if (hasSpeaker) {
							newText = newText + ", " + speakerText;
						}
					}
					else if (hasSpeaker) {
						newText = newText + speakerText;
					}
					originalText = newText + ")";
				}
				if (ai.shouldShareUri()) {
					if (originalText.length() > 0) {
						originalText = originalText + " ";
					}
					originalText = originalText + ai.getUri();
				}
			}
			else {
				String trackItemText = ai.getUri();
				if (trackItemText != null && trackItemText.length() > 0) {
					originalText = ai.getUri();
				}
				else {
					originalText = "";
				}
			}
		}
		else {
			originalText = "";
		}
		
		// Every path is wrapped in the listening_to format, including the empty text used for a
		// null item.
		return getString(R.string.listening_to, originalText);
	}
	
	/**
	 * Creates the PlaylistAdapter on first use or swaps in the current playlist, restores the
	 * saved scroll position, and on a fresh launch may start playback.
	 */
	void refreshList(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this,
					this.playlist,
					R.layout.audio_list_row_audio58486));
			}
			else {
				PlaylistAdapter playlistAdapter = (PlaylistAdapter) getListAdapter();
				if (playlistAdapter != null) {
					playlistAdapter.setPlaylist(this.playlist);
				}
			}
			
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				int idx = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				// Missing values restore row 0 at offset 0.
				getListView().setSelectionFromTop(idx, top);
			}
			
			if (firstPlaylistSync) {
				if (playlist != null &&
					audioService != null)
				{
					boolean sameAsServicePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
					
					// Plays index 0 when the service is idle, or when it is paused on another
					// playlist; the one-time flag clears only once a playlist and the service are
					// both present, so a later call can still trigger it.
					if (audioService.isIdle() ||
						(audioService.isPaused() && !sameAsServicePlaylist))
					{
						playTrack(0);
					}
					firstPlaylistSync = false;
				}
			}
		}
	}
}
