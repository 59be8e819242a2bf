/*
 * Links the Audio58485 screen to the playback service and brings the two into line on connect. It
 * stores the service, marks it bound, refreshes the seek bar, and starts blinking when the service
 * is paused. The playlist step either hands the screen's playlist to an empty service or adopts
 * the service's matching one. needsInitialScroll may then trigger playFirstTrack once. Disconnect
 * clears only serviceBound and leaves audioService set.
 */
package com.prilezo.marathi;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnectionAlt implements ServiceConnection {
    final Audio58485 audio;

    PlaybackServiceConnectionAlt(Audio58485 audio) {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        this.audio.audioService = (AudioService) ((ServiceBinder) service).getService();
        this.audio.serviceBound = true;
        this.audio.updateSeekBar();
        Audio58485.logPositionChange();
        // A paused service starts blinking on reconnect.
        if (this.audio.audioService.getState() == PlaybackState.Paused) {
            Audio58485.startBlinking(this.audio);
        }
        if (!(this.audio.playlist == null || this.audio.audioService == null)) {
            Playlist activePlaylist = this.audio.audioService.getPlaylist();
            // A missing or empty service playlist takes the screen's playlist, and auto-play is
            // set from the value logCacheChange returns.
            if (activePlaylist == null || activePlaylist.size() == 0) {
                this.audio.audioService.setPlaylist(this.audio.playlist);
                this.audio.audioService.reset();
                this.audio.audioService.setAutoPlay(Audio58485.logCacheChange());
            } else if (this.audio.playlist.isSamePlaylist(activePlaylist)) {
                this.audio.playlist = activePlaylist;
                this.audio.audioService.reset();
                this.audio.audioService.setAutoPlay(Audio58485.logCacheChange());
                Audio58485.logCacheChange();
                PlaylistAdapter playlistAdapter = (PlaylistAdapter) this.audio.getListAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(activePlaylist);
                }
            }
            Audio58485.logCacheChange();
            if (this.audio.needsInitialScroll) {
                // The first track plays only when the service is idle, or when auto-play is on and
                // the service isn't playing this playlist. The flag is cleared either way.
                if (this.audio.audioService.isIdle() || this.audio.audioService.isAutoPlayEnabled() && !this.audio.isServicePlayingPlaylist()) {
                    Audio58485.playFirstTrack(this.audio);
                }
                Audio58485.clearNeedsInitialScroll(this.audio);
            }
        }
        // Mode icons refresh on every connect, even with no playlist.
        Audio58485.updateModeIcons(this.audio);
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        this.audio.serviceBound = false;
    }
}
