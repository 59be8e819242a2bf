/*
 * Applies playlist-manager results to the activity. A loaded or expanded playlist is taken from
 * the manager's static current playlist and replaces the activity's playlist. It takes on the
 * stored repeat and shuffle modes, is synced into the audio service, and the list is redrawn. A
 * playlist that could not be loaded triggers an expansion, whose own broadcast comes back here.
 * Among errors, only a failed expansion has an effect: it hides the refresh spinner.
 */
package com.prilezo.marathi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio58487$PlaylistManagerReceiver extends BroadcastReceiver {
    final Audio58487 activity;

    public Audio58487$PlaylistManagerReceiver(Audio58487 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Stays true only when the service is bound and holds either no playlist or the same one
        // as the activity. Because && binds tighter than ||, a bound service holding a different
        // playlist sets it false. Only when it stays true is the new playlist forced into the
        // service and the service reset.
        boolean needToUpdatePlayer = true;
        String action = intent.getAction();
        if ("com.prilezo.marathi.Audio58487.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            if (this.activity.audioService == null || this.activity.audioService.getPlaylist() != null
                    && !this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist)) {
                needToUpdatePlayer = false;
            }
            // Modes come from shared preferences, so the user's stored choice overrides whatever
            // the loaded playlist carried.
            RepeatMode repeatMode = this.activity.getRepeatMode();
            PlayOrder playlistMode = this.activity.getPlaylistMode();
            Playlist newPlaylist = Audio58487_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null) {
                this.activity.playlist = newPlaylist;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setPlayOrder(playlistMode);
                // The field is replaced first, so inside syncServicePlaylist the activity playlist
                // and newPlaylist are the same object.
                this.activity.syncServicePlaylist(this.activity.playlist);
                this.activity.refreshList(this.activity.getListView());
                this.activity.updateModeIndicators();
                // Only a load re-saves here; for an expansion, expandPlaylist asked the manager to
                // save through SAVE_AFTER_EXPANDING.
                this.activity.savePlaylist();
                if (needToUpdatePlayer) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.reset();
                }
                this.activity.updateSeekBar();
                // updateSeekBar does not touch the progress ticker, so a paused service gets it
                // started here.
                if (this.activity.audioService != null && this.activity.isPlaybackActive()
                        && this.activity.audioService.getState() == PlaybackState.Paused) {
                    this.activity.pauseProgress();
                }
            }
        } else if ("com.prilezo.marathi.Audio58487.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // No stored playlist could be loaded, so a fresh one is built and expanded; that
            // result returns as PLAYLIST_EXPANDED.
            this.activity.expandPlaylist();
        } else if ("com.prilezo.marathi.Audio58487.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            if (this.activity.audioService == null || this.activity.audioService.getPlaylist() != null
                    && !this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist)) {
                needToUpdatePlayer = false;
            }
            RepeatMode repeatMode = this.activity.getRepeatMode();
            PlayOrder playlistMode = this.activity.getPlaylistMode();
            Playlist newPlaylist = Audio58487_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null) {
                this.activity.playlist = newPlaylist;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setPlayOrder(playlistMode);
                this.activity.syncServicePlaylist(this.activity.playlist);
                this.activity.refreshList(this.activity.getListView());
                this.activity.updateModeIndicators();
                if (needToUpdatePlayer) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.reset();
                }
            }
            // Runs whether or not a playlist came back, so the spinner started by expandPlaylist
            // stops in both cases.
            this.activity.hideRefreshAction();
        } else if (!"com.prilezo.marathi.Audio58487.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                && "com.prilezo.marathi.Audio58487.PlaylistManager.broadcast.ERROR".equals(action)) {
            // PLAYLIST_SAVED is ignored. For ERROR, valueOf throws if the status names no
            // PlaylistStatus constant, and only ERROR_EXPANDING has an effect.
            String statusName = intent.getStringExtra("com.prilezo.marathi.PlaylistManager.extra.STATUS");
            if (statusName != null) {
                PlaylistStatus status = PlaylistStatus.valueOf(statusName);
                switch (status) {
                    case ERROR_EXPANDING:
                        this.activity.hideRefreshAction();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
