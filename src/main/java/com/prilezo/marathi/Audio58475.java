/*
 * A list screen that shows one fixed playlist of audio tracks, taken from resource arrays, and
 * drives a bound AudioService for playback plus an AudioCacheService for downloads. onCreate
 * builds the playlist directly or asks Audio58475_PlaylistManager to load a saved JSON copy;
 * results come back as broadcasts to the PlaylistManagerReceiver, which installs the playlist and
 * hands it to the service. onStart binds both services and registers receivers, and onStop unbinds
 * them and drops the playback and ringtone receivers. The controls send intents to the service,
 * and shuffle and repeat choices persist in shared preferences that getPlaylistMode and
 * getRepeatMode read first.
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

public class Audio58475 extends SherlockListActivity implements View.OnClickListener {
    /**
     * -1 means not yet resolved; onCreate fills it once from ActionBarHelper.getThemeStyle, and it
     * is then used for theming and for the app title in share text.
     */
    int themeId = -1;

    private static boolean startupFlag = true;

    // Says whether this screen shows the home-as-up affordance
    private static HomeAsUpHelper homeAsUpHelper = new HomeAsUpHelper();

    /**
     * Reassigned from PodcastPreferences at every onStart.
     */
    private PlayerType preferredStreamMode = PlayerType.STREAM; // Initialized from user's preference

    // Initialization of settings
    private boolean playlistExpandable;

    /**
     * ringtoneEnabled, notificationEnabled and alarmEnabled gate both the matching context menu
     * items and their handlers; shareEnabled does the same for the share item, and
     * shareMenuEnabled for the action bar share provider.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = true;

    // Options menu items that might be dynamically hidden or shown
    private MenuItem refreshMenuItem;

    // State of options menu items
    private boolean needRefreshAction; // Dynamically set
    /**
     * True when the refresh spinner was requested before the options menu existed;
     * onCreateOptionsMenu replays it. It is saved across recreation as
     * StartProgressWhenActionReady.
     */
    private boolean refreshInProgress; // Dynamically set

    // State of track info
    boolean showingTrackInfo; // Dynamically set

    /**
     * These strings and trackInfoScrollY hold what the track info dialog shows;
     * onSaveInstanceState stores each under its own key and onCreate reads them back, so
     * onPrepareDialog can refill the dialog after recreation.
     */
    String trackInfoTitle; // Dynamically set
    String trackInfoAlbum; // Dynamically set
    String trackInfoArtist; // Dynamically set
    String trackInfoYear; // Dynamically set
    String trackInfoShoutcast; // Dynamically set
    String trackInfoDescription; // Dynamically set
    int trackInfoScrollY; // Dynamically set

    // Saved state of list view
    private Parcelable listState; // State of list view's scroll position

    // Current status
    String statusText; // Current playing status

    // First start: play automatically once the list is ready
    boolean initialLoadPending;
    
    // Current activity state flags
    private boolean retainingInstance;

    // Deferred task
    private PlaylistLoadTask deferredTask;

    // Playlist of entries on this activity
    Playlist playlist;

    // Index of first entry on this activity in the complete playlist
    private int playlistOffset = 0;

    // Dialog details
    private View trackInfoView; // Layout view for track information
    /**
     * Saved as GettingTrackInfo so a recreated activity knows a fetch was under way;
     * clearTrackInfoItem, onDestroy and a failed asset open set it back to null.
     */
    AudioItem pendingTrackInfoItem; // Audio item that we are waiting to get information on.
    /**
     * Cancelled with interruption and cleared in onDestroy.
     */
    TrackInfoTask trackInfoTask; // Task fetching the track information

    // Audio service
    private Audio58475$AudioServiceReceiver audioServiceReceiver;
    /**
     * Uses in this class test it for null first, directly or through isPlaylistPlaying, since
     * onDestroy sets it back to null.
     */
    AudioService audioService; // Service used for audio playback, with service connection
    private ServiceConnection audioServiceConnection = new AudioServiceConnection6(this); // Connection to service to allow communication 
    /**
     * bindingRequested keeps onStart and playTrack from binding a second time while a bind is
     * pending; onStop unbinds when either flag is set and clears both.
     */
    boolean serviceBound = false; // True if service loaded, false otherwise
    private boolean bindingRequested = false; // Set when binding requested, unset when binding dropped

    // Audio cache service
    private ServiceConnection cacheServiceConnection = new CacheServiceConnection9(this); // Connection to service to allow communication
    AudioCacheService audioCacheService; // Service used for background downloads to on-device cache
    /**
     * Set on each onStart bind together with cacheBindRequested; onStop unbinds when either is set
     * and clears both.
     */
    boolean cacheServiceBound = false; // True while the cache service is bound
    private boolean cacheBindRequested = false;

    // Receiver for ringtone results
    private Audio58475$SetRingtoneReceiver ringtoneReceiver;

    // Audio playlist receiver for saving and loading expanded playlists
    private Audio58475$PlaylistManagerReceiver playlistReceiver;

    // Asynchronous tasks
    PlaylistLoadTask playlistLoader;

    boolean blinkVisible = false;
    boolean pendingStart;
    
    // User interface components
    SeekBar seekBar;
    TextView currentTimeView;
    private TextView totalTimeView;
    private TextView trackTitleView;
    private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;

    // Toast for showing notification that shuffle or repeat mode is on or off  
    private Toast statusToast = null;

    /**
     * Created with the activity, so its runnables run on the UI thread; onPrepareDialog posts its
     * track info error reports here.
     */
    private final Handler uiHandler = new Handler(); // Used to pass messages back from threads
    /**
     * Stays -1 until onCreate reads the default display's rotation.
     */
    private int lastRotation = -1; // Display rotation at creation

    ProgressTicker progressTimer = new ProgressTicker(new ProgressTickListener(this)); // Blinks the current time while paused
    /**
     * Posted on the seek bar one second ahead by refreshSeekBar while the service is playing;
     * refreshSeekBar removes any pending copy first, so at most one is queued from there.
     */
    Runnable progressRunnable = new ProgressUpdater5(this); // Progress timer

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    // Back key pressed
    @Override
    public void onBackPressed() {
        LifecycleTracker.onBackPressed(this);
        super.onBackPressed();
    }

    // Event handler to handle user clicking on play, pause, or stop buttons, as well as previous and next buttons
    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();
            
            if (id == R.id.play) { // Play

                // Play always hands this activity's playlist to the service and resets it before
                // starting, so pressing play takes the service over even if it held another list;
                // playback starts at the playlist's current track, or at 0 with no playlist.
                if (audioService != null) {
                	
                	// Set up intent to request immediate playback
                    audioService.setPlaylist(playlist);
                    audioService.reset();

                    // Create intent for starting up the audioService and playing from specified index.
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra("com.prilezo.marathi.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentTrackIndex() : 0);
                    intent.putExtra("com.prilezo.marathi.extra.PLAYER_TYPE", 0);
                    
                    // Start the audioService (no effect if it is already playing).
                    startService(intent);

                    Analytics.trackEvent("Audio", "Play", "Audio58475");                                       
                }
            }
            else if (id == R.id.pause) { // Pause
                if (audioService != null) {
                    // Set up intent and pause
                	startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
            }
            else if (id == R.id.stop) { // Stop
                if (audioService != null) {     
                    // Set up intent and stop.
                	startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
            }
            else if (id == R.id.prev) { // Previous
                // isPlaylistPlaying implies a non-null service, so it can be addressed without
                // another check; when the service holds another list or none, only the local
                // cursor moves and the list is redrawn.
                if (isPlaylistPlaying()) {    
                    // Playing or paused: move to previous track.
                	startService(new Intent(audioService.getPrevAction(), null, this, audioService.getClass()));
                }
                else if (playlist != null) {         
                    // Stopped: move cursor to previous track.
                    playlist.movePrevious();

                    BaseAdapter adapter = (BaseAdapter)getListAdapter();

                    if (adapter != null) {           
                        adapter.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.next) { // Next
                // Same split as for previous: the service skips when it holds this list, otherwise
                // the local cursor advances with MANUAL as the reason.
                if (isPlaylistPlaying()) {    
                    // Playing or paused: move to next track.
                	startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                }
                else if (playlist != null) {
                    // Stopped: move cursor to next track.
                    playlist.moveNext(TrackAdvanceReason.MANUAL);

                    BaseAdapter adapter = (BaseAdapter)getListAdapter();

                    if (adapter != null)
                    {
                        adapter.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.indicator_shuffle_box) { // Indicator box for shuffle mode
                // Two-state toggle: SEQUENTIAL switches to SHUFFLE and any other order switches
                // back to SEQUENTIAL.
                if (getPlaylistMode() == PlayOrder.SEQUENTIAL) {
                    setPlaylistMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                }
                else {
                    setPlaylistMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            }
            else if (id == R.id.indicator_repeat_box) { // Indicator box for repeat mode
            	// Cycle through the repeat modes
                RepeatMode mode = getRepeatMode();

                // Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF; each step saves the mode
                // and shows its toast.
                switch (mode) {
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

    // Update the playlists with the new shuffle mode and save it. Show the user a toast notification
    private void setPlaylistMode(PlayOrder mode, String modeText) {
    	// The local playlist is reshuffled on every switch to SHUFFLE, even if it was shuffled
    	// already.
    	if (playlist != null) {
            playlist.setPlayOrder(mode);

            if (mode == PlayOrder.SHUFFLE) {
            	playlist.shuffle();
            }
        }
    	
        Playlist radioPlaylist = null;

        if (audioService != null) {
        	radioPlaylist = audioService.getPlaylist();
        }
        
        // The service's copy gets the same order; on SHUFFLE it is reshuffled only when there is
        // no local playlist or isSameOrder reports that its order differs from the local one.
        if (radioPlaylist != null) {
        	radioPlaylist.setPlayOrder(mode);

        	if (mode == PlayOrder.SHUFFLE) {
        		if (playlist == null || !radioPlaylist.isSameOrder(playlist)) {
        			radioPlaylist.shuffle();
                }
            }
        }
        
    	// Show icon
    	updateShuffleIndicator(mode);
    	
    	// Save play order
    	SharedPreferences prefs = getSharedPreferences("com.prilezo.marathi.AudioActivity", Context.MODE_PRIVATE);

        // PLAYLIST_MODE in the com.prilezo.marathi.AudioActivity preferences is what
        // getPlaylistMode reads first, so this write decides the order of later loads and
        // restarts; commit writes synchronously.
        if (prefs != null) {
            SharedPreferences.Editor ed = prefs.edit();

            if (ed != null) {
                ed.putString("PLAYLIST_MODE", mode.name());
                ed.commit();
            }
        }
        
        // Show message
    	if (modeText != null && modeText.length() > 0) {
    		showToast(modeText);
    	}
    }
    
    /**
     * Show shuffle mode state in the UI
     * 
     * @param mode The new shuffle mode state
     */
    private void updateShuffleIndicator(PlayOrder mode) {
    	// Update icon
	    ImageView image = (ImageView)findViewById(R.id.indicator_shuffle);
	    
	    // A missing indicator view is skipped; any order other than SHUFFLE shows the off icon.
	    if (image != null) {
		    switch (mode) {
		    case SEQUENTIAL:
		    	image.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
		    	break;
		    case SHUFFLE:
		    	image.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
		    	break;
		    default:
		    	// Defaults to shuffle off icon
		    	image.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
		    	break;
		    }
	    }
    }
    
    // Update the music player service with the current repeat mode. Show the user a toast notification
    private void setRepeatMode(RepeatMode mode, String modeText) {
    	// Repeat mode goes to the service itself and to the local playlist, each only if present,
    	// while play order goes to the service's playlist instead.
    	if (audioService != null) {
    		audioService.setRepeatMode(mode);
        }

    	if (playlist != null) {
    		playlist.setRepeatMode(mode);
        }
    	
    	// Show icon
    	updateRepeatIndicator(mode);
    	
    	// Save repeat mode
    	SharedPreferences prefs = getSharedPreferences("com.prilezo.marathi.AudioActivity", Context.MODE_PRIVATE);
    	
    	// REPEAT_MODE is the key getRepeatMode reads first, so it overrides whatever the playlist
    	// or service hold.
    	if (prefs != null) {
    		SharedPreferences.Editor ed = prefs.edit();
    	
    		if (ed != null) {   			
    			ed.putString("REPEAT_MODE", mode.name());
    			ed.commit();
    		}
    	}
    	
    	// Show message
    	if (modeText != null && modeText.length() > 0) {
    		showToast(modeText);
    	}
    }

    /**
     * Show repeat mode state in the UI
     * 
     * @param mode The new repeat mode state
     */
    private void updateRepeatIndicator(RepeatMode mode) {
        ImageView image = (ImageView)findViewById(R.id.indicator_repeat);

        // A missing indicator view is skipped; an unmatched mode falls back to the off icon.
        if (image != null) {
            switch (mode) {
            case OFF:
                image.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                break;
            case ONE_TRACK:
                image.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                break;
            case ALL_TRACKS:
                image.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                break;
            default:
                // Defaults to repeat off icon
                image.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                break;
            }
        }
    }

    /**
     * Show the mode in a toast
     * 
     * @param modeText Text describing the new shuffle or repeat mode
     */
    private void showToast(String modeText) {
    	// Show message
    	if (modeText != null && modeText.length() > 0) {
	    	// One Toast is created on first use and reused, with only its text changed on later
	    	// calls.
	    	if (statusToast == null) {
	    		statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
	    	}
	    	
	    	if (statusToast != null) {
	    		statusToast.setText(modeText);
	    		statusToast.show();
	    	}
    	}
    }
    
    /**
     * Show either the play button or the pause button, depending on the playing
     * status.
     * 
     * @param playing True shows pause button instead of play button, false does the opposite.
     */
    private void updatePlayPauseButtons(boolean playing) {
    	// The pause button shows only when the caller says playing and the service holds this
    	// list. Example: playing true while the service plays another screen's list still shows
    	// the play button.
    	playing = playing && isPlaylistPlaying();
    	
    	// Play button is shown if the audio is not playing, otherwise pause button is shown
        if (playButton == null) {
        	// Both buttons are looked up once and cached in their fields.
        	playButton = (ImageButton)findViewById(R.id.play);
        }
        
        if (playButton != null) {       
            if (playing) {
                playButton.setVisibility(View.GONE);
            }
            else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
        	pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        
        if (pauseButton != null) {         
            if (playing) {
                pauseButton.setVisibility(View.VISIBLE);
            }
            else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }
    
    // Play a particular track. Applies to the user's current playlist.
    private void playTrack(int trackIndex)
    {
        // trackIndex is a playlist index, and the same index is passed to the list adapter, which
        // must already be set because getItem is called on it without a null check.
        if (playlist != null) {       
            playlist.setCurrentTrack(trackIndex);
        }

        AudioItem item = (AudioItem)getListAdapter().getItem(trackIndex);

        if (item != null && audioService != null) {       
            // Request immediate playback
            audioService.setPlaylist(playlist);
            audioService.reset();
            // Auto-play is turned off after the reset; the PLAY intent with TRACK_INDEX starts the
            // chosen track.
            audioService.setAutoPlay(false);

            // Create intent for starting up the audioService and playing from specified index.
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.prilezo.marathi.extra.TRACK_INDEX", trackIndex);

            // Start the audioService (no effect if it is already playing).
            startService(intent);
            
            // Look up the title view again
        	trackTitleView = null;
        	
            // Without a bound service the same PLAY intent is used to bind; once bound, the seek
            // bar is refreshed at once.
            if (!serviceBound) {
            	bindingRequested = true;
                
                bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
            }
            else {
                // Refresh the seek bar
            	refreshSeekBar();
            }
        }
    }

    /**
     * Show total time in view
     * 
     * @param timeText Time text to display
     */
    private void setTotalTimeText(String timeText) {
    	// The view is looked up once and cached; a layout without it makes this a no-op.
    	if (totalTimeView == null) {
    		totalTimeView = (TextView)findViewById(R.id.time_total);
    	}
    	
    	if (totalTimeView != null) {
    		totalTimeView.setText(timeText);
    	}
    }

    // Returns a ringtone type label, e.g. "Ringtone", "Notification Sound", or "Alarm Sound"
    private String getRingtoneTypeLabel(int ringtoneType) {
        String ringtoneTypeLabel;

        // Only the three RingtoneManager types have labels; any other value throws
        // IllegalArgumentException.
        switch (ringtoneType) {
        case RingtoneManager.TYPE_RINGTONE:
            ringtoneTypeLabel = getString(R.string.ringtone); 
            break;
        case RingtoneManager.TYPE_NOTIFICATION:
            ringtoneTypeLabel = getString(R.string.notification_sound); 
            break;
        case RingtoneManager.TYPE_ALARM:
            ringtoneTypeLabel = getString(R.string.alarm_sound); 
            break;
        default:
            throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }

        return ringtoneTypeLabel;
    }    
    
    /**
     * Write a string to the current time text view
     * 
     * @param timeText Text to write
     */
    private void setCurrentTimeText(String timeText) {
    	// Looked up once and cached; onStop does not clear this cache, unlike the seek bar and
    	// title view.
    	if (currentTimeView == null) {
    		currentTimeView = (TextView)findViewById(R.id.time_current);
    	}
    	
    	if (currentTimeView != null) {
    		currentTimeView.setText(timeText);
    	}
    }
    
    /**
     * Sets the status text at the top of the screen
     * 
     * @param text New text
     */
    final void setTrackTitle(String text) {
    	// Save title
    	this.statusText = text;
    	
    	// Show title
    	if (trackTitleView == null) {
    		// statusText is stored even when no title view exists, so the text still reaches
    		// onSaveInstanceState and the receivers' no_track checks.
    		trackTitleView = (TextView)findViewById(R.id.track_title);
    	}
    	
    	if (trackTitleView != null) {
    		trackTitleView.setText(text);
    	}
    }

    /**
     * Builds an expandable playlist descriptor (id, policy, order, repeat mode, owning activity
     * class) with PlaylistExpander, publishes it as the manager's current playlist and starts the
     * EXPAND action with the resource array ids for track files, titles, descriptions and types.
     * The result arrives as PLAYLIST_EXPANDED or ERROR at the PlaylistManagerReceiver, which hides
     * the spinner shown here. If build returns null, a toast is shown and the list is set up from
     * the current playlist instead.
     */
    final void expandPlaylist() {
    	// Expand playlist into full playlist in the playlist manager service
        Intent intent = new Intent("com.prilezo.marathi.Audio58475.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio58475_PlaylistManager.class);

        PlaylistExpander expander = new PlaylistExpander(this);

        Playlist expandable = expander
                .setId("Audio58475/playlist_451496_492409_58475")
                .setExpandPolicy(ExpandPolicy.AUTOMATIC)
                .setPlayOrder(getPlaylistMode())
                .setRepeatMode(getRepeatMode())
                .setActivityClassName(getClass().getName())
                .build();

        if (expandable != null) {
            Audio58475_PlaylistManager.setCurrentPlaylist(expandable);
            intent.putExtra("com.prilezo.marathi.PlaylistManager.extra.FILES_RES_ID", R.array.Audio58475_track_files);
            intent.putExtra("com.prilezo.marathi.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio58475_track_titles);
            intent.putExtra("com.prilezo.marathi.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio58475_track_descriptions);
            intent.putExtra("com.prilezo.marathi.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio58475_track_types);
            intent.putExtra("com.prilezo.marathi.PlaylistManager.extra.FILENAME", "Audio58475_playlist.json");
            // The extras ask for the expanded list to be saved under Audio58475_playlist.json, the
            // same file name that the LOAD request in onCreate uses.
            intent.putExtra("com.prilezo.marathi.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);

            showRefreshProgress();
        }
        else {
        	Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            restoreListState(getListView());
        }
    }

    // Helper method to set up the view once a playlist has been set up
    private void restoreListState(ListView listView) {
        // With no list view nothing happens, not even the first-start auto-play.
        if (listView == null) {
            return;
        }

        // Set the list adapter, to display the track list
        if (getListAdapter() == null) {
            setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio58475));
        }
        else {
            PlaylistAdapter playlistAdapter = (PlaylistAdapter)getListAdapter();
            
            if (playlistAdapter != null) {
            	playlistAdapter.setPlaylist(playlist);
            }
        }
        
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        
        if (prefs != null) {
            // listIndex and listTop are written by saveListPosition; the defaults 0 and 0 put the
            // first row at the top.
            int savedIndex = prefs.getInt("listIndex", 0);
            int savedTop = prefs.getInt("listTop", 0);

        	getListView().setSelectionFromTop(savedIndex, savedTop);
        }
        
        // First time run, automatically play first item
        if (initialLoadPending && playlist != null && audioService != null) {
            boolean radioService = playlist.isSamePlaylist(audioService.getPlaylist());
            
            // Starts from track 0 when the service is idle, or when auto-play is on and it holds some
            // other playlist. A busy service already on this playlist is left alone.
            if (audioService.isIdle() || (audioService.isAutoPlayEnabled() && !radioService)) {
                playTrack(0);
            }

            initialLoadPending = false;
        }
    }
    
    /**
     * Return the current repeat mode from the preferences file, or otherwise from the
     * playlist or the player service.
     */
    final RepeatMode getRepeatMode() {
        // Preferences win: getString defaults to OFF's name, so the fallback below runs only if
        // getSharedPreferences returned null. Enum.valueOf throws if the stored string is not a
        // RepeatMode name.
        RepeatMode mode = null;
        
        SharedPreferences prefs = getSharedPreferences("com.prilezo.marathi.AudioActivity", Context.MODE_PRIVATE);

        if (prefs != null) {
        	mode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
        }

        if (mode == null) {
	        if (playlist != null) {
	        	mode = playlist.getRepeatMode();
	        }
	        else if (audioService != null) {
	            mode = audioService.getRepeatMode();
	        }
	        else {
	        	mode = RepeatMode.OFF;
	        }
        }
        
        return mode;
    }
    
    /**
     * Return the play order mode from the preferences file, or otherwise from the
     * playlist or the player service.
     */
    final PlayOrder getPlaylistMode() {
        // As with repeat mode, the stored value or SEQUENTIAL's name is always used once
        // preferences exist; Enum.valueOf throws for a string that is not a PlayOrder name.
        PlayOrder mode = null;
        
        SharedPreferences prefs = getSharedPreferences("com.prilezo.marathi.AudioActivity", Context.MODE_PRIVATE);

        if (prefs != null) {
        	mode = PlayOrder.valueOf(prefs.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
        }

        if (mode == null) {
	        if (playlist != null) {
	        	mode = playlist.getPlayOrder();
	        }
	        else if (audioService != null) {
	            mode = audioService.getPlayOrder();
	        }
	        else {
	        	mode = PlayOrder.SEQUENTIAL;
	        }
        }
        
        return mode;
    }

    /**
     * Save list position to preferences file.
     */
    private void saveListPosition() {
        // Stores the first visible row and its pixel offset, so restoreListState can scroll back
        // with setSelectionFromTop; top is 0 when no rows are laid out.
        ListView listView = getListView();

        int index = listView.getFirstVisiblePosition();
        
        View view = listView.getChildAt(0);

        int top = (view == null) ? 0 : (view.getTop());
        
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);

        if (prefs != null) {
            SharedPreferences.Editor ed = prefs.edit();

            if (ed != null) {
                ed.putInt("listIndex", index);
                ed.putInt("listTop", top);
                
                // Playback state and current track index are saved as well, but only when a
                // playlist exists.
                if (playlist != null) {
                    ed.putString("playerState", playlist.getPlaybackState().name());

                    // Save the current index also.
                    ed.putInt("currentTrack", playlist.getCurrentTrackIndex());                    	
                }

                ed.commit();
            }
        } 
    }

    // Returns true if the audio service is playing *this* playlist, false otherwise 
    final boolean isPlaylistPlaying()
    {
        // True whenever the service holds this playlist, whether it is playing, paused or stopped;
        // it does not look at the playback state. Callers also rely on it implying a non-null
        // audioService.
        return ((audioService != null) && (playlist != null) && playlist.isSamePlaylist(audioService
                .getPlaylist()));
    }
    
    /**
     * @return True if device is phone capable, false otherwise.
     */
    private boolean isPhoneCapable() {
    	// Defaults to true when no TelephonyManager is available; otherwise any phone type except
    	// PHONE_TYPE_NONE counts.
    	boolean supported = true;
    	
    	TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
    	
    	if (tm != null) {
    		supported = tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    	}
    	
    	return supported;
    }

    /**
     * Chooses share text in three tiers: while the service is prepared, listening_to with its
     * now-playing text, plus the item URI when shouldShareUri allows; otherwise the describeTrack
     * text of the local current track; if still empty, listening_to with the app title. Example:
     * now-playing "Song A" with a shareable URI gives listening_to for "Song A", a space, then the
     * URI. The result is a text/plain ACTION_SEND intent.
     */
    private Intent createShareIntent() {
        String sharePrompt = "";
    	String nowPlaying = "";
        
        if (audioService != null && audioService.isPrepared()) {   	
        	
        	nowPlaying = audioService.getNowPlayingText();
        	
        	// Get title of current playing. Use this as the text when sharing.
        	if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(getString(R.string.no_track))) {
        	    sharePrompt = getString(R.string.listening_to, nowPlaying);
        	}

            // Append the location of the current item if it should be shown
            AudioItem item = audioService.getCurrentItem();
            
            if (item != null && item.shouldShareUri()) {                       
                if (sharePrompt.length() > 0) {
                    sharePrompt += " ";
                }
                
                sharePrompt += item.getUri();
            }
        }
        else if (playlist != null && playlist.getCurrentTrackIndex() != -1) {   	
        	// Get title of current track. Use this as the text when sharing.
        	
        	nowPlaying = describeTrack(playlist.getCurrentItem());
        	
        	if (nowPlaying != null && nowPlaying.length() > 0)
        	{
        		sharePrompt = nowPlaying;
        	}
        }
        
        if (sharePrompt.length() == 0) {      
            sharePrompt = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeId));
        }
        // Create the new Intent using the 'Send' action.
        Intent share = new Intent(Intent.ACTION_SEND);

        // Set the MIME type
        share.setType("text/plain");

        // Add the text to share
        share.putExtra(Intent.EXTRA_TEXT, sharePrompt);

        return share;
    }

    // Create and embed Refresh progress icon in the action bar
    private void showRefreshProgress() {
        // With a menu item present the spinner is attached at once and the pending flag cleared;
        // otherwise the flag tells onCreateOptionsMenu to attach it later.
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshInProgress = false;
        }
        else {
            // Options menu not ready yet, set flag for when it gets created
            refreshInProgress = true;
        }
    }

    // Unembed the Refresh progress icon from the action bar
    final void hideRefreshProgress() {
        // The pending flag is cleared even without a menu item, so a later menu creation does not
        // bring back a stale spinner.
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }

        refreshInProgress = false;
    }

    /**
     * Update the seek bar, times and play/pause buttons from the audio service.
     */
    final void refreshSeekBar() {
        // Looked up again on every call because onStop nulls the field.
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        
        // Update the seek bar
        if (seekBar != null) {       
            // The bar is disabled whenever the service holds another list or none, so seeking only
            // ever affects this screen's track.
            if (audioService == null || !isPlaylistPlaying()) {
                seekBar.setEnabled(false);
            }
            else {            
                seekBar.setEnabled(true);
                
                // Until the service is prepared there is no duration, so the bar only goes back to
                // 0.
                if (audioService.isPrepared()) {
                    // Update maximum
                    seekBar.setMax(audioService.getDuration());

                    if (trackTitleView == null) {
                    	setTrackTitle(audioService.getNowPlayingText());
                    }
                
                    int seekPosition = audioService.getPosition();
                    
                    // -1 is treated as an unknown position and shown as 0 and 0:00; a duration of
                    // -1 is likewise shown as 0:00.
                    if (seekPosition != -1) {
                    	// Update position
                    	seekBar.setProgress(seekPosition);
                    	
                    	// Update current time
                    	setCurrentTimeText(TimeFormatter.format(seekPosition));
                    }
                    else {
                    	// Reset progress
                    	seekBar.setProgress(0);
                    	
                    	// Update current time
                    	setCurrentTimeText("0:00");
                    }
                    
                    int totalTime = audioService.getDuration();

                    if (totalTime != -1) {
                    	setTotalTimeText(TimeFormatter.format(totalTime));
                    }
                    else {
                    	setTotalTimeText("0:00");
                    }

                    // Removing before posting leaves at most one update pending from here, and it
                    // is re-armed only while the service is playing.
                    seekBar.removeCallbacks(progressRunnable);
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressRunnable, 1000L);
                    }
                }
                else {
                	// Reset progress
                	seekBar.setProgress(0);
                }
                
                // A new SeekBarListener4 replaces the previous listener on every refresh.
                seekBar.setOnSeekBarChangeListener(new SeekBarListener4(this));
                
                updatePlayPauseButtons(audioService.isPlaying());
            }
        }
    }
    
    /**
     * Save current playlist
     */
    final void savePlaylist() {
    	// Publishes this activity's playlist as the manager's current playlist, then starts SAVE
    	// for Audio58475_playlist.json; it runs after each load and from onStop for expandable
    	// lists.
    	Intent intent = new Intent("com.prilezo.marathi.Audio58475.PlaylistManager.action.SAVE", null, this, Audio58475_PlaylistManager.class);
        intent.putExtra("com.prilezo.marathi.PlaylistManager.extra.FILENAME", "Audio58475_playlist.json");
        Audio58475_PlaylistManager.setCurrentPlaylist(this.playlist);
        
        startService(intent);
    }
    
    // Return description of track, including artist, album etc.
    private String describeTrack(AudioItem item) {
        // Builds "title (artist, album, year)" from the non-empty parts. Example: title T, no
        // artist, album B, year Y gives "T (B, Y)"; with none of the three it is just "T". A
        // shareable URI is appended after a space. Without a title the URI alone is used, or an
        // empty string, and the text is always wrapped in listening_to.
        String track;

        if (item == null) {
            track = "";
        }
        else {
            String title = item.getTitle();

            if ((title != null) && (title.length() > 0)) {
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();

                boolean haveArtist = ((artist != null) && (artist.length() > 0));
                boolean haveAlbum = ((album != null) && (album.length() > 0));
                boolean haveYear = ((year != null) && (year.length() > 0));

                if (haveArtist || haveAlbum || haveYear) {
                    track = title + " (";

                    if (haveArtist) {
                        track += artist;

                        if (haveAlbum) {
                            track += ", " + album;
                        }

                        if (haveYear) {
                            track += ", " + year;
                        }
                    }
                    else if (haveAlbum) {
                        track += album;

                        if (haveYear) {
                            track += ", " + year;
                        }
                    }
                    else if (haveYear) {
                        track += year;
                    }

                    track += ")";
                }
                else {
                    track = title;
                }

                if (item.shouldShareUri()) {
                    if (track.length() > 0) {
                        track += " ";
                    }

                    track += item.getUri();
                }
            }
            else {
                String filename = item.getUri();

                if ((filename != null) && (filename.length() > 0)) {
                    track = item.getUri();
                }
                else {
                    track = "";
                }
            }
        }

        String nowListeningTo = getString(R.string.listening_to, track);
        
        return nowListeningTo;
    }

    // Set the item at the given position as ringtone, notification or alarm sound
    private void setAsRingtone(int position, int ringtoneType) {
        // Checks in order: external storage mounted, playlist present, index valid, item not a
        // stream and, for the ringtone type only, a phone-capable device; the first failure shows
        // its toast. Otherwise SetRingtoneService gets the item, the playlist folder and the type,
        // and its result broadcasts go to SetRingtoneReceiver.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (playlist != null) {
                AudioItem item;

                if (playlist.isValidIndex(position)) {
                    item = playlist.getItem(position);
                }
                else {
                    item = null;
                }

                if (item != null) {
                    if (item.getSourceType().isStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
                                getRingtoneTypeLabel(ringtoneType)), Toast.LENGTH_LONG).show();
                    }
                    else if (!isPhoneCapable() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    }
                    else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.prilezo.marathi.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.prilezo.marathi.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        intent.putExtra("com.prilezo.marathi.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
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
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
                    getRingtoneTypeLabel(ringtoneType)), Toast.LENGTH_LONG).show();
        }
    }

    // Accessors used by the receivers and helper classes

    static String formatTime(int time) {
        return TimeFormatter.format(time);
    }

    static void refreshListOf(Audio58475 audio, ListView listView) {
        audio.restoreListState(listView);
    }

    static boolean logStateChange() {
        return true;
    }

    static boolean isCached(Audio58475 audio, String uri) {
        // True only with a bound cache service, a non-empty URI and an existing file at the path
        // the cache service gives for that URI.
        return audio.audioCacheService != null && uri != null && uri.length() > 0
                && new File(audio.audioCacheService.getItemPath(uri)).exists();
    }

    // Hand a newly loaded playlist to the audio service, keeping the current track where possible
    static void syncServicePlaylist(Audio58475 audio, Playlist playlist) {
        // Does nothing without a service or a playlist; if the service holds no playlist yet, the
        // new one is simply installed and the service reset.
        if (audio.audioService != null && playlist != null) {
            Playlist servicePlaylist = audio.audioService.getPlaylist();

            if (servicePlaylist != null) {
                Playlist.checkState();

                // When the service's list is not equal to audio.playlist but is the same playlist
                // as the new one, the new list's current track is aligned with the service. The
                // service index is kept if its item still equals what is playing, else the playing
                // item is found by equality, then by URI. Example: service index 3, but the
                // playing item sits at 5 in the new list, so index becomes 5. A service holding a
                // different playlist makes the method return without touching the service.
                if (!servicePlaylist.isEqualTo(audio.playlist)) {
                    if (!servicePlaylist.isSamePlaylist(playlist)) {
                        return;
                    }

                    int index = servicePlaylist.getCurrentTrackIndex();

                    if (index == -1 || !AudioItem.areEqual(servicePlaylist.getItem(index), audio.audioService.getCurrentItem())) {
                        AudioItem item = audio.audioService.getCurrentItem();

                        if (item != null) {
                            index = playlist.indexOf(item);

                            if (index == -1) {
                                // Try to find the item by its location
                                index = playlist.indexOfUri(item.getUri());
                            }
                        }
                        else {
                            index = -1;
                        }
                    }

                    // An index of -1 or out of range leaves the new list's current track as it
                    // was.
                    if (playlist.isValidIndex(index)) {
                        playlist.setCurrentTrack(index);
                    }
                }

                // The service's playback state is copied so the list reflects playing or paused.
                playlist.setPlaybackState(audio.audioService.getState());
            }

            audio.audioService.setPlaylist(playlist);
            audio.audioService.reset();
        }
    }

    static void updatePlayPauseButtonsOf(Audio58475 audio, boolean playing) {
        audio.updatePlayPauseButtons(playing);
    }

    static boolean logPositionChange() {
        return false;
    }

    static boolean logTitleChange() {
        return true;
    }

    static AudioItem clearTrackInfoItem(Audio58475 audio) {
        audio.pendingTrackInfoItem = null;
        return null;
    }

    static boolean logCacheChange() {
        return false;
    }

    static int resetInfoScrollY(Audio58475 audio) {
        audio.trackInfoScrollY = 0;
        return 0;
    }

    static TrackInfoTask clearTrackInfoTask(Audio58475 audio) {
        audio.trackInfoTask = null;
        return null;
    }

    static void setCurrentTimeOf(Audio58475 audio, String timeText) {
        audio.setCurrentTimeText(timeText);
    }

    static void startTicker(Audio58475 audio) {
        // Stops progressTimer and forces the current time view visible, so a blink never leaves
        // the time hidden; if the time view was never looked up, nothing happens.
        if (audio.progressTimer != null && audio.currentTimeView != null) {
            audio.progressTimer.stop();
            audio.currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Finds the seek bar if the field is null, then zeroes it and shows 0:00.
     */
    static void resetSeekBar(Audio58475 audio) {
        if (audio.seekBar == null) {
            audio.seekBar = (SeekBar) audio.findViewById(R.id.seekbar);
        }

        if (audio.seekBar != null) {
            audio.seekBar.setProgress(0);
        }

        audio.setCurrentTimeText("0:00");
    }

    static void stopTicker(Audio58475 audio) {
        // Starts progressTimer, which blinks the current time; the receivers call this when the
        // service is paused on this list.
        if (audio.progressTimer != null) {
            audio.progressTimer.start();
        }
    }

    static void updateModeIcons(Audio58475 audio) {
        // Both icons come from the preference-backed getters, not from the playlist's own modes.
        audio.updateShuffleIndicator(audio.getPlaylistMode());
        audio.updateRepeatIndicator(audio.getRepeatMode());
    }

    static void playFirstTrack(Audio58475 audio) {
        audio.playTrack(0);
    }

    static boolean clearInitialLoadPending(Audio58475 audio) {
        audio.initialLoadPending = false;
        return false;
    }

    static PlaylistLoadTask clearPlaylistTask(Audio58475 audio) {
        audio.playlistLoader = null;
        return null;
    }

    // An option from the context menu of a list item was selected
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        int itemId = item.getItemId();
        boolean handled;

        // Item ids are list positions set in onCreateContextMenu, and playlistOffset turns them
        // back into playlist indexes; an id of -1 goes to the superclass.
        if (itemId != -1) {
            int position = playlistOffset + itemId;

            switch (item.getGroupId()) {
                case 1: // Set ringtone
                    // The enabled flags are checked again here, so a disabled feature does nothing
                    // even if its item is selected.
                    if (ringtoneEnabled) {
                        setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2: // Set notification sound
                    if (notificationEnabled) {
                        setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 3: // Set alarm sound
                    if (alarmEnabled) {
                        setAsRingtone(position, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case 4: // Share
                    if (shareEnabled) {
                        Intent intent;

                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(position);

                            if (audioItem != null) {
                                String description = describeTrack(audioItem);
                                // An empty description falls back to listening_to with the app
                                // title.
                                String shareText = description.length() == 0
                                        ? getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, this.themeId))
                                        : description;
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, shareText);
                            }
                            else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                                intent = null;
                            }
                        }
                        else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                            intent = null;
                        }

                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;
                case 6: // Track info
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);

                        if (audioItem != null) {
                            audioItem.getSourceType().isStream();
                            pendingTrackInfoItem = audioItem;
                            // Dialog 3 is the progress dialog, and its onPrepareDialog starts the
                            // fetch for pendingTrackInfoItem, so the item must be set before
                            // showDialog.
                            showDialog(3);
                        }
                    }
                    break;
                case 11: // Download and play
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);

                        // Only downloadable, non-stream items are fetched; with a bound cache
                        // service the download is requested directly, otherwise a DOWNLOAD intent
                        // starts the service with the URI and auto-play on.
                        if (audioItem != null && audioItem.isDownloadable() && !audioItem.getSourceType().isStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(audioItem.getUri(), false, true);
                            }
                            else {
                                Intent intent = new Intent("com.prilezo.marathi.AudioCache.action.DOWNLOAD", null,
                                        getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.prilezo.marathi.extra.FROM_URI", audioItem.getUri());
                                intent.putExtra("com.prilezo.marathi.extra.AUTOPLAY", true);
                                startService(intent);
                            }

                            Analytics.trackEvent("Audio", "Play", "Audio58475");
                        }
                    }
                    break;
                case 12: // Download
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);

                        // Same checks as download-and-play, with auto-play off; the break skips
                        // the intent when the bound service already took the request.
                        if (audioItem != null && audioItem.isDownloadable() && !audioItem.getSourceType().isStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(audioItem.getUri(), false, false);
                                break;
                            }

                            Intent intent = new Intent("com.prilezo.marathi.AudioCache.action.DOWNLOAD", null,
                                    getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.prilezo.marathi.extra.FROM_URI", audioItem.getUri());
                            intent.putExtra("com.prilezo.marathi.extra.AUTOPLAY", false);
                            startService(intent);
                        }
                    }
                    break;
                case 13: // Cancel download
                    // Cancelling needs a bound cache service; without one nothing happens.
                    if (playlist != null && audioCacheService != null) {
                        AudioItem audioItem = playlist.getItem(position);

                        if (audioItem != null) {
                            audioCacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                    break;
                case 14:
                    playTrack(position);
                    Analytics.trackEvent("Audio", "Play", "Audio58475");
                    break;
                case 15:
                    playTrack(position);
                    Analytics.trackEvent("Audio", "Play", "Audio58475");
                    break;
                case 16: // Pause the current track
                    // Pause and stop act only when the service holds this list and the chosen row
                    // is its current track.
                    if (audioService != null && playlist != null
                            && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentTrack(position)) {
                        audioService.reset();
                        audioService.setAutoPlay(false);
                        startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                    }
                    break;
                case 17: // Stop the current track
                    if (audioService != null && playlist != null
                            && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentTrack(position)) {
                        audioService.reset();
                        audioService.setAutoPlay(false);
                        startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                    }
                    break;
                case 18: // Reset the position of the track
                    if (audioService != null && playlist != null) {
                        boolean changed;

                        // On the current track the service seeks to 0 and the cached progress for
                        // the item is zeroed; for any other track only the cached progress is
                        // reset, which needs a bound cache service. The list is redrawn only if
                        // something changed.
                        if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentTrack(position)) {
                            audioService.reset();
                            audioService.setAutoPlay(false);
                            audioService.seekTo(0);

                            if (audioCacheService != null) {
                                audioCacheService.setItemProgress(playlist.getDownloadId(position), 0);
                            }

                            changed = true;
                        }
                        else if (audioCacheService != null) {
                            audioCacheService.setItemProgress(playlist.getDownloadId(position), 0);
                            changed = true;
                        }
                        else {
                            changed = false;
                        }

                        if (changed) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();

                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case 19: // Delete from cache
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);

                        if (audioItem != null) {
                            // A bound cache service deletes directly; otherwise a DELETE intent
                            // starts it with the URI.
                            if (audioCacheService != null) {
                                audioCacheService.deleteItem(audioItem.getUri());
                                break;
                            }

                            Intent intent = new Intent("com.prilezo.marathi.AudioCache.action.DELETE", null,
                                    getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.prilezo.marathi.extra.FROM_URI", audioItem.getUri());
                            startService(intent);
                        }
                    }
                    break;
                default:
                    // Unknown groups return the superclass result at once, skipping handled =
                    // true.
                    return super.onContextItemSelected(item);
            }

            handled = true;
        }
        else {
            handled = super.onContextItemSelected(item);
        }

        return handled;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);

        // Inflate the music controls
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);

        // The music controls come from a stub; setInflatedId(View.NO_ID) keeps the inflated root's
        // own id, and if inflation yields nothing the stub is hidden.
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            stub.setInflatedId(View.NO_ID);

            View controls = stub.inflate();

            if (controls == null) {
                stub.setVisibility(View.GONE);
            }
            else {
                TextView titleView = (TextView) controls.findViewById(R.id.track_title);

                if (titleView != null) {
                    // If the color string cannot be parsed, the IllegalArgumentException is caught
                    // and the title keeps its default color.
                    try {
                        titleView.setTextColor(ColorParser.parseColor("#bebebe"));
                    }
                    catch (IllegalArgumentException e) {
                        // Keep the default color
                    }
                }
            }
        }

        // Play and pause are cached in fields for updatePlayPauseButtons; the other controls only
        // need their click listener.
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

        ImageButton prevButton = (ImageButton) findViewById(R.id.prev);

        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }

        ImageButton nextButton = (ImageButton) findViewById(R.id.next);

        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }

        View shuffleBox = findViewById(R.id.indicator_shuffle_box);

        if (shuffleBox != null) {
            shuffleBox.setOnClickListener(this);
        }

        View repeatBox = findViewById(R.id.indicator_repeat_box);

        if (repeatBox != null) {
            repeatBox.setOnClickListener(this);
        }

        Analytics.init(this);

        // Resolved only while still -1.
        if (themeId == -1) {
            themeId = ActionBarHelper.getThemeStyle(this);
        }

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            ActionBarHelper.configure(actionBar, false, homeAsUpHelper.shouldUseHomeAsUp(this, "list"));
            ActionBarHelper.applyTheme(this, actionBar, themeId);
        }

        ListView listView = getListView();
        // Long presses on list rows open the menu built in onCreateContextMenu.
        registerForContextMenu(listView);

        backgroundImage = (ImageView) findViewById(R.id.background_image);

        if (backgroundImage != null) {
            ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio58475_background_image);
        }

        boolean gettingTrackInfo;

        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            pendingTrackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            // gettingTrackInfo is true when a fetch was pending or the dialog was showing; it
            // later sets the saved playlist's maximum age to 0.
            gettingTrackInfo = pendingTrackInfoItem != null ? true : showingTrackInfo;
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
        else {
            gettingTrackInfo = false;
        }

        // Auto-play on first load applies only to a creation without saved state.
        initialLoadPending = savedInstanceState == null;

        // If the manager is not already loading or expanding for this screen, an expandable list
        // is requested with LOAD and any other list is built at once from the resource arrays; if
        // it is busy, its result arrives at the receiver registered in onStart.
        if (!Audio58475_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audio58475_track_types,
                    R.array.Audio58475_track_files);

            if (playlistExpandable) {
                needRefreshAction = true;

                // A saved playlist is used for up to a day, unless track info is being shown
                long maxAge = !showingTrackInfo && !gettingTrackInfo ? 86400000L : 0L;

                // The answer is PLAYLIST_LOADED or PLAYLIST_NOT_LOADED at the
                // PlaylistManagerReceiver; the latter starts an expansion.
                Intent intent = new Intent("com.prilezo.marathi.Audio58475.PlaylistManager.action.LOAD", null,
                        this, Audio58475_PlaylistManager.class);
                intent.putExtra("com.prilezo.marathi.PlaylistManager.extra.FILENAME", "Audio58475_playlist.json");
                intent.putExtra("com.prilezo.marathi.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
                startService(intent);
            }
            else {
                playlist = new PlaylistExpander(this)
                        .setId("Audio58475/playlist_451496_492409_58475")
                        .setTracks(this, R.array.Audio58475_track_files, R.array.Audio58475_track_titles,
                                R.array.Audio58475_track_descriptions, R.array.Audio58475_track_types)
                        .setExpandPolicy(ExpandPolicy.AUTOMATIC)
                        .setPlayOrder(getPlaylistMode())
                        .setRepeatMode(getRepeatMode())
                        .setActivityClassName(getClass().getName())
                        .build();

                restoreListState(listView);
            }
        }
        else {
            // After recreation playlistExpandable came from the bundle; on a fresh start it is
            // recomputed here and needRefreshAction follows it.
            if (savedInstanceState == null) {
                needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Audio58475_track_types,
                        R.array.Audio58475_track_files);
            }

            // A running expansion gets its spinner back, attached now or once the menu exists.
            if (Audio58475_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        // The hardware volume keys then adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        LifecycleTracker.init();
        ThemeHelper.apply(this);

        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        if (display != null) {
            lastRotation = display.getRotation();
        }
    }

    // When an item on the list is long pressed, context menu options are set up
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // menuInfo is cast to AdapterContextMenuInfo, which is what the list view registered in
        // onCreate supplies.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;

        // Set item based on adapter position and offset in the overall playlist
        int item = info.position + playlistOffset; 
        
        // For an invalid index or no playlist, no items are added.
        if ((playlist != null) && playlist.isValidIndex(item)) {
            AudioItem audioItem = playlist.getItem(item);

            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.getTitle());

                // Context menu: Track info
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            }
            else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);    
            }

            // The ringtone item also needs a phone-capable device, matching the check in
            // setAsRingtone.
            if (ringtoneEnabled && isPhoneCapable()) {
            	// Context menu: Set ringtone
            	menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
            }

            if (notificationEnabled) {
            	// Context menu: Set notification sound
            	menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            }

            if (alarmEnabled) {
            	// Context menu: Set alarm sound
            	menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }

            if (shareEnabled) {
            	// Context menu: Share
            	menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Build dialogs to show on demand
     */
    @Override
    protected Dialog onCreateDialog(int id) {
    	Dialog dialog = null;

    	switch (id) {
    	case 0:
    		// About dialog
    		dialog = AboutDialog.createAboutDialog(this);
    		break;
    	case 2:
    		// Context menu > Track info
    		LayoutInflater factory = LayoutInflater.from(this);
    		// trackInfoView is kept so onPrepareDialog and onSaveInstanceState can reach its child
    		// views.
    		trackInfoView = factory.inflate(R.layout.audio_track_info, null);
    		
    	    dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(trackInfoView).setPositiveButton(android.R.string.ok, new OkClickListener(this)).setOnCancelListener(new DismissListener(this)).create();
    	    break;
    	case 3:
    		// Progress dialog while the track info is fetched
    		ProgressDialog progress = new ProgressDialog(this);
    		dialog = progress;
    		
    		progress.setMessage(getString(R.string.getting_track_info));
    		progress.setIndeterminate(true);
    		// Cancelling the progress dialog is handed to ProgressCancelListener with this
    		// activity.
    		progress.setOnCancelListener(new ProgressCancelListener(this));
    		break;
    	default:
    		dialog = super.onCreateDialog(id);
    		break;
    	}
    	
    	return dialog;
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        
	    // Enable/disable share button according to user's settings
        if (shareMenuEnabled) {
        	MenuItem shareMenu = menu.findItem(R.id.share);
        	
        	if (shareMenu != null) {
	        	// The share item's action provider is cast to ShareActionProvider and used without
	        	// a null check.
	        	ShareActionProvider shareActionProvider = (ShareActionProvider)shareMenu.getActionProvider();
	
		        // Set file with share history to the provider and set the share intent.
		    	shareActionProvider.setShareHistoryFileName("share_history.xml");
		        // The share intent is computed from the playback state when the menu is created.
		        shareActionProvider.setShareIntent(createShareIntent());
        	}
		}
        else {
	        // Hide menu item
	        menu.removeItem(R.id.share);
        }
        
        ActionBarHelper.inflateCommonMenu(inflater, menu);

        // Refresh
        if (needRefreshAction) {
            // Set up button right now
            refreshMenuItem = menu.findItem(R.id.refresh);

            // Restore indeterminate progress if appropriate
            if (refreshInProgress) {
                // showRefreshProgress now sees refreshMenuItem and attaches the spinner if
                // findItem found it; otherwise the flag stays set.
                showRefreshProgress();
            }
        }
        else {
            // With no refresh item, later spinner requests only set the pending flag.
            refreshMenuItem = null;

            // Hide button
            menu.removeItem(R.id.refresh);
        }
        
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        LifecycleTracker.onDestroy(this);

        super.onDestroy();
        // The playlist receiver is unregistered only here, not in onStop, so manager results reach
        // a stopped activity.
        if (playlistReceiver != null) {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        // Stop track info
        if (trackInfoTask != null) {
            // Cancelled with interruption so a running fetch does not report to a destroyed
            // activity.
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        
        pendingTrackInfoItem = null;
                
        audioService = null;
        
        // Release the background image
        if (backgroundImage != null) {
        	// Remove background image reference
        	backgroundImage.setImageDrawable(null);
        	// Both the image and the background drawable are cleared so the view holds neither.
        	backgroundImage.setBackgroundDrawable(null);
        	
        	backgroundImage = null;
        }
    }

    // Track was selected so play it
    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {
        // position is relative to the list; playlistOffset, which stays 0 in this class, shifts it
        // into the playlist.
        int trackIndex = position + playlistOffset;
        
        if (trackIndex >= 0) {
            playTrack(trackIndex);

            Analytics.trackEvent("Audio", "Play", "Audio58475");                                   
        }

        super.onListItemClick(listView, view, position, id);
    }

    // User selected an option from the options menu
    @Override
    public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
    	boolean handled = false;
    	
        switch (item.getItemId()) {
        case R.id.stop:
            if (audioService != null) {
                // Set up intent and stop
            	startService(new Intent(audioService.getStopAction(),null, this, audioService.getClass()));
            }
            
            handled = true;
            break;
        case R.id.refresh:
            // The scroll position is saved first so restoreListState can put the list back once
            // the expanded playlist arrives.
            saveListPosition();
            expandPlaylist();

            Analytics.trackEvent("Audio", "Refresh", "Audio58475");
            Analytics.logEvent("Audio", "Refresh", null);
            
            handled = true;
            break;
        case R.id.share:
            startActivity(createShareIntent());
            handled = true;
            break;
        case R.id.shuffle_mode_on:
            setPlaylistMode(PlayOrder.SHUFFLE, null);
            break;
        case R.id.shuffle_mode_off:
            setPlaylistMode(PlayOrder.SEQUENTIAL, null);
            break;
        case R.id.repeat_mode_off:
            // Repeat changes from the menu need a playlist; without one the item is left
            // unhandled.
            if (playlist != null)
            {
                setRepeatMode(RepeatMode.OFF, null);
                handled = true;
                break;
            }
            break;
        case R.id.repeat_mode_single:
            if (playlist != null)
            {
                setRepeatMode(RepeatMode.ONE_TRACK, null);
                handled = true;
                break;
            }
            break;
        case R.id.repeat_mode_all:
            if (playlist != null)
            {
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
                handled = true;
                break;
            }
            break;
        case R.id.goto_current_track:
            if (playlist != null)
            {
                AudioService service = audioService;
                // Jumps only when the service holds this list and is not idle; otherwise a toast
                // says there is no current track.
                if (service != null && playlist.isSamePlaylist(service.getPlaylist()) && !service.isIdle())
                {
                    getListView().setSelection(service.getPlaylist().getCurrentTrackIndex() - playlistOffset);
                    handled = true;
                    break;
                }
            }

            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG)
                    .show();
            handled = true;
            break;
        default:
            break;
        }
        
        // Items not claimed above go to ActionBarHelper, then to the superclass.
        if (!handled) {
        	if (ActionBarHelper.handleMenuItem(this, item)) {
        		handled = true;
        	}
        }
        
        return handled || super.onOptionsItemSelected(item);
    }

    // Activity has been paused
    @Override
    protected void onPause() {
        LifecycleTracker.onPause(this);
        super.onPause();
        // Writes the list position and playback details to the activity's preferences on every
        // pause.
        saveListPosition();

        retainingInstance = false;
    }

    // Fill the dialog with data before showing it
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        if (id == 2) {
        	// Each optional field shows its heading, line and text only when non-empty and hides
        	// all three otherwise; a missing title instead shows track_has_no_title.
        	if (showingTrackInfo && trackInfoView != null) {
        	    TextView text = (TextView)trackInfoView.findViewById(R.id.title_text);
        	            
        	    if (text != null) {
        	        if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
        	                      text.setText(trackInfoTitle);
        	        }
        	        else {
        	            text.setText(getString(R.string.track_has_no_title));
        	        }
        	    }

        	    // Show or hide artist
        	    View heading = trackInfoView.findViewById(R.id.artist_heading);
        	    View line = trackInfoView.findViewById(R.id.artist_line);
        	    text = (TextView)trackInfoView.findViewById(R.id.artist_text);
        	                
        	                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
        	                      if (heading != null) {
        	                          heading.setVisibility(View.VISIBLE);
        	                      }
        	                      if (line != null) {
        	                      line.setVisibility(View.VISIBLE);
        	                      }
        	                      if (text != null) {
        	                      text.setText(trackInfoArtist);
        	                      text.setVisibility(View.VISIBLE);
        	                      }
        	                 }
        	                 else {
        	                      if (heading != null) {
        	                            heading.setVisibility(View.GONE);
        	                      }
        	                      if (line != null) {
        	                      line.setVisibility(View.GONE);
        	                      }
        	                      if (text != null) {
        	                      text.setVisibility(View.GONE);
        	                      }
        	                 }
        	                 
        	                 // Show or hide album
        	        heading = trackInfoView.findViewById(R.id.album_heading);
        	                 line = trackInfoView.findViewById(R.id.album_line);
        	                 text = (TextView)trackInfoView.findViewById(R.id.album_text);
        	           
        	                 if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
        	                      if (heading != null) {
        	                      heading.setVisibility(View.VISIBLE);
        	                      }
        	                      if (line != null) {
        	                      line.setVisibility(View.VISIBLE);
        	                      }
        	                      if (text != null) {
        	                      text.setText(trackInfoAlbum);
        	                      text.setVisibility(View.VISIBLE);
        	                      }
        	                 }
        	                 else {
        	                      if (heading != null) {
        	                      heading.setVisibility(View.GONE);
        	                      }
        	                      if (line != null) {
        	                      line.setVisibility(View.GONE);
        	                      }
        	                      if (text != null) {
        	                      text.setVisibility(View.GONE);
        	                      }
        	                 }
        	                 
        	                 // Show or hide year
        	    heading = trackInfoView.findViewById(R.id.year_heading);
        	                 line = trackInfoView.findViewById(R.id.year_line);
        	                 text = (TextView)trackInfoView.findViewById(R.id.year_text);
        	                        
        	                 if (trackInfoYear != null && trackInfoYear.length() > 0) {
        	                       if (heading != null) {
        	                       heading.setVisibility(View.VISIBLE);
        	                       }
        	                       if (line != null) {
        	                       line.setVisibility(View.VISIBLE);
        	                       }
        	                       if (text != null) {
        	                       text.setText(trackInfoYear);
        	                       text.setVisibility(View.VISIBLE);
        	                       }
        	                 }
        	                 else {
        	                         if (heading != null) {
        	                         heading.setVisibility(View.GONE);
        	                         }
        	                         if (line != null) {
        	                         line.setVisibility(View.GONE);
        	                         }
        	                         if (text != null) {
        	                         text.setVisibility(View.GONE);
        	                         }
        	                 }
        	                         
        	                 // Show or hide Shoutcast
        	    heading = trackInfoView.findViewById(R.id.shoutcast_heading);
        	                 line = trackInfoView.findViewById(R.id.shoutcast_line);
        	                 text = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
   
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (heading != null) {
                    heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                    line.setVisibility(View.VISIBLE);
                    }
                    if (text != null) {
                    text.setText(trackInfoShoutcast);
                    text.setVisibility(View.VISIBLE);
                    }
               }
               else {
                    if (heading != null) {
                    heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                    line.setVisibility(View.GONE);
                    }
                    if (text != null) {
                    text.setVisibility(View.GONE);
                    }
               }
                
               // Show or hide description
               heading = trackInfoView.findViewById(R.id.description_heading);
               line = trackInfoView.findViewById(R.id.description_line);
               text = (TextView)trackInfoView.findViewById(R.id.description_text);
                        
               if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (heading != null) {
                    heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                    line.setVisibility(View.VISIBLE);
                    }
                    if (text != null) {
                         text.setText(trackInfoDescription);
                         text.setVisibility(View.VISIBLE);
                           
                         ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                           
                         if (scrollView != null) {
                              // The scroll is posted so it runs after this method returns and the
                              // description text is set.
                              scrollView.post(new ScrollRunnable2(this, scrollView));
                         }
                    }
               }
               else {
                    if (heading != null) {
                    heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                    line.setVisibility(View.GONE);
                    }
                    if (text != null) {
                    text.setVisibility(View.GONE);
                    }
               }                       
            }
        }
        else if (id == 3) {
        	// Three fetch paths: streams use RemoteTrackInfoTask with a TrackInfoCallback4, assets
        	// use MetadataTask on an AssetFileDescriptor, and other items use StreamTrackInfoTask
        	// on the URI. Each task is stored in trackInfoTask so onDestroy can cancel it.
        	AudioItem item = pendingTrackInfoItem;
        	
            if (item != null) {         
                // Live items get their info remotely
                boolean remoteFetch = (item.getSourceType().isStream());

                if (remoteFetch) {
                    pendingTrackInfoItem = item;
                    
                    TrackInfoCallback4 callback = new TrackInfoCallback4(this, item);
                    
                    RemoteTrackInfoTask task = new RemoteTrackInfoTask(callback);
                    trackInfoTask = task;
                    task.execute(new String[] { item.getUri() });
                }
                else {                      
                    pendingTrackInfoItem = item;
                    
                    TrackInfoResultListener resultListener = new TrackInfoResultListener(this, item);
                    
                    if (item.isAsset()) {
                        MetadataTask task = new MetadataTask(resultListener);
                        trackInfoTask = task;

                        try {
                            String assetFileName = item.getUri();
                            // Before the playlist arrives its folder is unknown, and opening the
                            // bare file name fails into the error below.
                            String relativeDirectory = this.playlist != null ? this.playlist.getFolder() : null;

                            // Example: folder "audio" and URI "a.mp3" open "audio/a.mp3"; a null
                            // or empty folder keeps the bare name.
                            if ((relativeDirectory != null) && !"".equals(relativeDirectory)) {
                                assetFileName = relativeDirectory + "/" + assetFileName;
                            }

                            task.execute(getAssets().openFd(assetFileName));
                        }
                        catch (IOException e) {
                            // A failed open clears the task and pending item, then posts an error
                            // runnable to the UI thread.
                            e.printStackTrace();
                            trackInfoTask = null;
                            pendingTrackInfoItem = null;

                            if (uiHandler != null) {
                                uiHandler.post(new TrackInfoErrorRunnable4(this, item));
                            }
                        }
                    }
                    else {              
                        StreamTrackInfoTask task = new StreamTrackInfoTask(resultListener);
                        trackInfoTask = task;
                        task.execute(new String[] { item.getUri() });
                    }
                }
            }
            else {
            	if (uiHandler != null) {
            		// A missing item is reported through a posted runnable and an analytics event.
            		uiHandler.post(new NullItemRunnable(this));
            	}
                
                Analytics.logEvent("Audio", "Show Track Info", "Error (AudioItem null)");
            }
        }
        else if (id == 0) {
            // About dialog
            AboutDialog.updateAnalyticsNotice(dialog);
        }
    }

    // Prepare the options menu to show it
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem shuffleMenu = menu.findItem(R.id.shuffle_mode);

        if (shuffleMenu != null)
        {
            SubMenu shuffleSubMenu = shuffleMenu.getSubMenu();

            if (shuffleSubMenu != null)
            {
                // Checks the submenu entry that matches the stored play order; anything but
                // SEQUENTIAL marks shuffle on.
                int curShuffleMenuItemId = (getPlaylistMode() == PlayOrder.SEQUENTIAL)
                        ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;

                MenuItem curShuffleMenuItem = shuffleSubMenu.findItem(curShuffleMenuItemId);

                if (curShuffleMenuItem != null)
                {
                    curShuffleMenuItem.setChecked(true);
                }
            }
        }

        MenuItem repeatMenu = menu.findItem(R.id.repeat_mode);

        if (repeatMenu != null)
        {
            SubMenu repeatSubMenu = repeatMenu.getSubMenu();

            if (repeatSubMenu != null)
            {
                int curRepeatMenuItemId;
                RepeatMode repeatMode = getRepeatMode();

                // Any mode without its own entry falls back to the off entry.
                switch (repeatMode)
                {
                    case OFF:
                        curRepeatMenuItemId = R.id.repeat_mode_off;
                        break;
                    case ONE_TRACK:
                        curRepeatMenuItemId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        curRepeatMenuItemId = R.id.repeat_mode_all;
                        break;
                    default:
                        curRepeatMenuItemId = R.id.repeat_mode_off;
                }

                MenuItem curRepeatMenuItem = repeatSubMenu.findItem(curRepeatMenuItemId);

                if (curRepeatMenuItem != null)
                {
                    curRepeatMenuItem.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // LifecycleTracker is told of restarts only for expandable playlists.
        if (playlistExpandable) {
            LifecycleTracker.onRestart();
        }
    }

    // Restore the activity state
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // listState is only stashed here and applied in onResume, after the list is set up again.
        listState = savedInstanceState.getParcelable("listState");    
    }

    // Resume activity
    @Override
    protected void onResume() {
        super.onResume();

        // Applied once, then cleared so later resumes keep the current scroll.
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }

        LifecycleTracker.onResume(this);  
    }

    // Retain the activity instance
    @Override
    public Object onRetainNonConfigurationInstance() {
        // Reset to false by every onPause.
        retainingInstance = true;

        return super.onRetainNonConfigurationInstance();
    }

    // Save the activity state
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        
        // List state
        listState = getListView().onSaveInstanceState();
        // Scroll state goes into the bundle for onRestoreInstanceState.
        outState.putParcelable("listState", listState);

        // If we are getting track info
        if (pendingTrackInfoItem != null) {
            // Written only while a fetch is pending, so onCreate reads null as no fetch.
            outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
        }
        
        // Track info
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

        // The scroll offset is read only while the dialog is showing; otherwise the bundle keeps
        // none and onCreate reads 0.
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
        
        // Refreshing
        outState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
        // Saved so a recreated activity keeps the refresh item and its spinner state.
        outState.putBoolean("NeedRefreshAction", needRefreshAction);

        // Other stuff
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        
        // Set status text
        outState.putString("StatusText", statusText);
    }

    // Activity started
    @Override
    protected void onStart() {
        super.onStart();

        LifecycleTracker.onStart(this);

        // Update the action bar's theme
        ActionBarHelper.refreshTheme(getSupportActionBar(), themeId);
                
        // Get user's preferred stream mode.
        this.preferredStreamMode = PodcastPreferences.getPlayerType(this);
        
        // Only bind service once
        if (!serviceBound && !bindingRequested) {
            // The flag is set before bindService, so a second onStart or a playTrack before the
            // connection finishes does not bind again.
            bindingRequested = true;

            Intent intent = new Intent("com.prilezo.marathi.audio.action.START", null, this,
                    AudioService.class);

            intent.putExtra("com.prilezo.marathi.extra.PLAYER_TYPE", 0);

            bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }

        // Bind to the cache service
        cacheBindRequested = true;
        // The cache service is bound on every start; onStop unbinds it through the
        // cacheBindRequested flag.
        bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
        
        // Only register receiver once
        if (audioServiceReceiver == null) {        
            // Playback broadcasts are received only between onStart and onStop.
            IntentFilter filter = new IntentFilter("com.prilezo.marathi.broadcast.STATE_CHANGED");
            
            filter.addAction("com.prilezo.marathi.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.prilezo.marathi.broadcast.POSITION_CHANGED");
            filter.addAction("com.prilezo.marathi.broadcast.TRACK_CHANGED");
            filter.addAction("com.prilezo.marathi.broadcast.ERROR");
            
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new Audio58475$AudioServiceReceiver(this);
            registerReceiver(audioServiceReceiver, filter);          
        }
        
        // Only register receiver once
        if (ringtoneReceiver == null) {        
            // Ringtone results are also received only while the screen is started.
            IntentFilter filter = new IntentFilter("com.prilezo.marathi.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.prilezo.marathi.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            ringtoneReceiver = new Audio58475$SetRingtoneReceiver(this);
            registerReceiver(ringtoneReceiver, filter);          
        }

        // Receives load, save and expand results from the playlist manager. It stays registered
        // until onDestroy, so results sent while the activity is stopped still arrive.
        if (playlistReceiver == null) {        
            // The playlist receiver is registered once and survives onStop, unlike the two
            // receivers above.
            IntentFilter filter = new IntentFilter(
                    "com.prilezo.marathi.Audio58475.PlaylistManager.broadcast.PLAYLIST_LOADED");

            filter.addAction("com.prilezo.marathi.Audio58475.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            
            filter.addAction("com.prilezo.marathi.Audio58475.PlaylistManager.broadcast.PLAYLIST_SAVED");

            filter.addAction("com.prilezo.marathi.Audio58475.PlaylistManager.broadcast.PLAYLIST_EXPANDED");

            filter.addAction("com.prilezo.marathi.Audio58475.PlaylistManager.broadcast.ERROR");
            
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistReceiver = new Audio58475$PlaylistManagerReceiver(this);
            registerReceiver(playlistReceiver, filter);          
        }
   
        // Update UI
        refreshSeekBar();

        // Track which screen we are in
        Analytics.startSession(this, "Audio");                              
    }

    // Activity stopped
    @Override
    protected void onStop() {
        super.onStop();
        
        // Only save if not loading or expanding
        if (playlistExpandable && !Audio58475_PlaylistManager.isSavingOrExpanding(this)) {
            // Expandable lists are saved on stop unless the manager is already saving or
            // expanding.
            savePlaylist();
        }
            
        // Cancel
        if (deferredTask != null) {
            deferredTask.cancel(true);
            deferredTask = null;
        }
        
        // Unbound once a bind was requested, and both binding flags are reset together.
        if (serviceBound || bindingRequested) {
            unbindService(audioServiceConnection);
            serviceBound = false;
            bindingRequested = false;
        }
        if (cacheServiceBound || cacheBindRequested) {
            unbindService(cacheServiceConnection);
            cacheServiceBound = false;
            cacheBindRequested = false;
        }
        
        // Cancel receiver
        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        
        // Cancel receiver
        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        // Cached views are dropped; refreshSeekBar and setTrackTitle look them up again.
        trackTitleView = null;
        seekBar = null;
        
        // The spinner and its pending flag are cleared on stop.
        hideRefreshProgress();
        
        LifecycleTracker.onStop(this);              
        
        Analytics.endSession(this);                                  
    }

    @Override
    protected void onUserLeaveHint() {
    }
}
