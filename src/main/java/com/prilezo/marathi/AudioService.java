package com.prilezo.marathi;

import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.IBinder;

import java.io.IOException;
import java.util.List;

/**
 * Started and bound service that plays its Playlist with a MediaPlayer: an asset track from the
 * playlist's assets folder, a url or stream track by its URI. Commands arrive as intents with the
 * actions of the getters below; every change is broadcast with CATEGORY_DEFAULT.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

	static final String ACTION_PLAY = "com.prilezo.marathi.audio.action.PLAY";
	static final String ACTION_PAUSE = "com.prilezo.marathi.audio.action.PAUSE";
	static final String ACTION_STOP = "com.prilezo.marathi.audio.action.STOP";
	static final String ACTION_NEXT = "com.prilezo.marathi.audio.action.NEXT";
	static final String ACTION_PREV = "com.prilezo.marathi.audio.action.PREV";

	static final String BROADCAST_STATE_CHANGED = "com.prilezo.marathi.broadcast.STATE_CHANGED";
	static final String BROADCAST_NOW_PLAYING_TEXT_CHANGED = "com.prilezo.marathi.broadcast.NOW_PLAYING_TEXT_CHANGED";
	static final String BROADCAST_POSITION_CHANGED = "com.prilezo.marathi.broadcast.POSITION_CHANGED";
	static final String BROADCAST_TRACK_CHANGED = "com.prilezo.marathi.broadcast.TRACK_CHANGED";
	static final String BROADCAST_ERROR = "com.prilezo.marathi.broadcast.ERROR";

	static final String EXTRA_TRACK_INDEX = "com.prilezo.marathi.extra.TRACK_INDEX";
	static final String EXTRA_PLAYER_TYPE = "com.prilezo.marathi.extra.PLAYER_TYPE";
	static final String EXTRA_STATE = "com.prilezo.marathi.extra.STATE";
	static final String EXTRA_NOW_PLAYING_TEXT = "com.prilezo.marathi.extra.NOW_PLAYING_TEXT";
	static final String EXTRA_SEEK_POSITION = "com.prilezo.marathi.extra.SEEK_POSITION";
	static final String EXTRA_ERROR_MESSAGE = "com.prilezo.marathi.extra.ERROR_MESSAGE";

	private MediaPlayer player;
	private Playlist playlist;
	/** The track loaded in the player; kept after a stop so a reloaded playlist can find it again. */
	private AudioItem currentItem;
	private PlaybackState state = PlaybackState.Stopped;
	private boolean prepared;
	private boolean autoPlay;
	private RepeatMode repeatMode = RepeatMode.OFF;
	private String nowPlayingText = "";
	/** Echoed in STATE_CHANGED; the screens always send 0. */
	private int playerType;

	@Override
	public IBinder onBind(Intent intent) {
		return new ServiceBinder(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String action = intent != null ? intent.getAction() : null;
		if (action != null) {
			playerType = intent.getIntExtra(EXTRA_PLAYER_TYPE, playerType);
			if (ACTION_PLAY.equals(action)) {
				play(intent.getIntExtra(EXTRA_TRACK_INDEX, -1));
			} else if (ACTION_PAUSE.equals(action)) {
				pause();
			} else if (ACTION_STOP.equals(action)) {
				stop();
			} else if (ACTION_NEXT.equals(action)) {
				if (playlist != null) {
					int index = playlist.getCurrentTrackIndex();
					playlist.moveNext(TrackAdvanceReason.MANUAL);
					moveTo(index);
				}
			} else if (ACTION_PREV.equals(action)) {
				if (playlist != null) {
					int index = playlist.getCurrentTrackIndex();
					playlist.movePrevious();
					moveTo(index);
				}
			}
		}
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		releasePlayer();
		super.onDestroy();
	}

	public String getPlayAction() {
		return ACTION_PLAY;
	}

	public String getPauseAction() {
		return ACTION_PAUSE;
	}

	public String getStopAction() {
		return ACTION_STOP;
	}

	public String getNextAction() {
		return ACTION_NEXT;
	}

	public String getPrevAction() {
		return ACTION_PREV;
	}

	public Playlist getPlaylist() {
		return playlist;
	}

	public void setPlaylist(Playlist thePlaylist) {
		playlist = thePlaylist;
	}

	/**
	 * Brings the service in line with the playlist just set: it takes the playlist's repeat mode,
	 * and a loaded track that is no longer the playlist's current track is stopped.
	 */
	public void reset() {
		if (playlist != null) {
			repeatMode = playlist.getRepeatMode();
		}
		if (state != PlaybackState.Stopped
				&& (playlist == null || !AudioItem.areEqual(playlist.getCurrentItem(), currentItem))) {
			stop();
		}
	}

	public void setAutoPlay(boolean enabled) {
		autoPlay = enabled;
	}

	public boolean isAutoPlayEnabled() {
		return autoPlay;
	}

	public AudioItem getCurrentItem() {
		return currentItem;
	}

	public PlaybackState getState() {
		return state;
	}

	public String getNowPlayingText() {
		return nowPlayingText;
	}

	/** Milliseconds, or -1 when no track is prepared. */
	public int getDuration() {
		return prepared ? player.getDuration() : -1;
	}

	/** Milliseconds, or -1 when no track is prepared. */
	public int getPosition() {
		return prepared ? player.getCurrentPosition() : -1;
	}

	public void seekTo(int position) {
		if (prepared) {
			player.seekTo(position);
			Intent intent = newBroadcast(BROADCAST_POSITION_CHANGED);
			intent.putExtra(EXTRA_SEEK_POSITION, position);
			sendBroadcast(intent);
		}
	}

	public boolean isPlaying() {
		return state == PlaybackState.Playing;
	}

	public boolean isPaused() {
		return state == PlaybackState.Paused;
	}

	/** A track is loaded, so its duration and now-playing text are valid. */
	public boolean isPrepared() {
		return prepared;
	}

	/** Nothing is playing, preparing or paused. */
	public boolean isIdle() {
		return state == PlaybackState.Stopped;
	}

	/** The current track is read from the network rather than from the assets. */
	public boolean isStreaming() {
		return currentItem != null && !currentItem.isAsset();
	}

	public PlayOrder getPlayOrder() {
		return playlist != null ? playlist.getPlayOrder() : PlayOrder.SEQUENTIAL;
	}

	public RepeatMode getRepeatMode() {
		return repeatMode;
	}

	public void setRepeatMode(RepeatMode theRepeatMode) {
		repeatMode = theRepeatMode;
		if (playlist != null) {
			playlist.setRepeatMode(theRepeatMode);
		}
	}

	/**
	 * Plays the track at the index; an invalid index means the playlist's current track, or the
	 * first in play order. The paused track resumes, and the track already playing goes on.
	 */
	private void play(int index) {
		if (playlist == null || playlist.size() == 0) {
			return;
		}
		if (!playlist.isValidIndex(index)) {
			index = playlist.isValidIndex(playlist.getCurrentTrackIndex()) ? playlist.getCurrentTrackIndex()
					: playlist.getOrder().get(0);
		}
		boolean loaded = state != PlaybackState.Stopped && AudioItem.areEqual(playlist.getItem(index), currentItem);
		if (loaded && state == PlaybackState.Paused) {
			player.start();
			setState(PlaybackState.Playing);
		} else if (!loaded) {
			startTrack(index);
		}
	}

	/** Plays the playlist's current track after NEXT or PREV, when the move changed it. */
	private void moveTo(int previousIndex) {
		int index = playlist.getCurrentTrackIndex();
		if (index != previousIndex) {
			startTrack(index);
		}
	}

	private void startTrack(int index) {
		releasePlayer();
		playlist.setCurrentTrack(index);
		currentItem = playlist.getItem(index);
		nowPlayingText = currentItem.getTitle();
		sendBroadcast(newBroadcast(BROADCAST_TRACK_CHANGED));
		Intent textIntent = newBroadcast(BROADCAST_NOW_PLAYING_TEXT_CHANGED);
		textIntent.putExtra(EXTRA_NOW_PLAYING_TEXT, nowPlayingText);
		sendBroadcast(textIntent);
		setState(PlaybackState.Preparing);

		player = new MediaPlayer();
		player.setOnPreparedListener(this);
		player.setOnCompletionListener(this);
		player.setOnErrorListener(this);
		try {
			if (currentItem.isAsset()) {
				String folder = playlist.getFolder();
				AssetFileDescriptor descriptor = getAssets().openFd(
						folder.length() == 0 ? currentItem.getUri() : folder + "/" + currentItem.getUri());
				try {
					player.setDataSource(descriptor);
				} finally {
					descriptor.close();
				}
			} else {
				player.setDataSource(currentItem.getUri());
			}
			player.prepareAsync();
		} catch (IOException | IllegalArgumentException e) {
			fail();
		}
	}

	private void pause() {
		if (state == PlaybackState.Playing) {
			player.pause();
			setState(PlaybackState.Paused);
		}
	}

	private void stop() {
		releasePlayer();
		setState(PlaybackState.Stopped);
	}

	/** Stops and broadcasts ERROR after STATE_CHANGED, so the message stays on the screen. */
	private void fail() {
		stop();
		Intent intent = newBroadcast(BROADCAST_ERROR);
		intent.putExtra(EXTRA_ERROR_MESSAGE, getString(R.string.unable_to_play_track, currentItem.getTitle()));
		sendBroadcast(intent);
	}

	@Override
	public void onPrepared(MediaPlayer mediaPlayer) {
		prepared = true;
		mediaPlayer.start();
		setState(PlaybackState.Playing);
	}

	/**
	 * Moves on in play order: ONE_TRACK plays the track again, ALL_TRACKS wraps from the last track
	 * to the first, OFF stops after the last.
	 */
	@Override
	public void onCompletion(MediaPlayer mediaPlayer) {
		int index = playlist.getCurrentTrackIndex();
		if (repeatMode == RepeatMode.ONE_TRACK) {
			startTrack(index);
			return;
		}
		List<Integer> order = playlist.getOrder();
		int position = order.indexOf(index);
		if (position + 1 < order.size()) {
			startTrack(order.get(position + 1));
		} else if (repeatMode == RepeatMode.ALL_TRACKS) {
			startTrack(order.get(0));
		} else {
			stop();
		}
	}

	@Override
	public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
		fail();
		return true;
	}

	private void releasePlayer() {
		prepared = false;
		if (player != null) {
			player.release();
			player = null;
		}
	}

	private void setState(PlaybackState newState) {
		state = newState;
		Intent intent = newBroadcast(BROADCAST_STATE_CHANGED);
		intent.putExtra(EXTRA_STATE, state.name());
		intent.putExtra(EXTRA_PLAYER_TYPE, playerType);
		sendBroadcast(intent);
	}

	private static Intent newBroadcast(String action) {
		Intent intent = new Intent(action);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		return intent;
	}
}
