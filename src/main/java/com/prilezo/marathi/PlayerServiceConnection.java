/*
 * Connects the activity to the audio service when it binds. It stores the service, refreshes the
 * controls and starts blinking if playback is paused, then reconciles the activity's and the
 * service's playlists. An empty service takes the activity's playlist; a matching service playlist
 * replaces the activity's and the adapter's. A pending restore may start the first track. The mode
 * icons are refreshed at the end in every case. On disconnect only the bound flag is cleared.
 */
package com.prilezo.marathi;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection implements ServiceConnection {
    final Audio58471 activity;

    PlayerServiceConnection(Audio58471 activity) {
        this.activity = activity;
    }

    @Override // android.content.ServiceConnection
    public final void onServiceConnected(ComponentName comp, IBinder service) {
        // The binder must be a ServiceBinder whose service is an AudioService, otherwise these
        // casts throw.
        this.activity.audioService = (AudioService) ((ServiceBinder) service).getService();
        this.activity.serviceBound = true;
        this.activity.updateControls();
        Audio58471.logPositionChange();
        // Paused playback gets the blinking indicator immediately, before the playlists are
        // reconciled.
        if (this.activity.audioService.getState() == PlaybackState.Paused) {
            Audio58471.startBlinking(this.activity);
        }
        if (this.activity.playlist != null && this.activity.audioService != null) {
            Playlist servicePlaylist = this.activity.audioService.getPlaylist();
            // An empty service adopts the activity's playlist. If the two match, the service's
            // playlist wins and the list adapter is switched to it.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                // The service is reset after it receives the list, and auto-play is set to the
                // boolean that logCacheChange returns.
                this.activity.audioService.setPlaylist(this.activity.playlist);
                this.activity.audioService.reset();
                this.activity.audioService.setAutoPlay(Audio58471.logCacheChange());
            } else if (this.activity.playlist.isSamePlaylist(servicePlaylist)) {
                // Example: when both sides hold the same list, the activity takes the service's
                // instance and the adapter is pointed at it, so the display and the service share
                // one object.
                this.activity.playlist = servicePlaylist;
                this.activity.audioService.reset();
                this.activity.audioService.setAutoPlay(Audio58471.logCacheChange());
                Audio58471.logCacheChange();
                PlaylistAdapter adapter = (PlaylistAdapter) this.activity.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(servicePlaylist);
                }
            }
            Audio58471.logCacheChange();
            // On a fresh start the first track plays once, if the service is idle or auto-plays another playlist.
            if (this.activity.pendingRestore) {
                // isIdle() alone is enough. Otherwise auto-play must be enabled and canSeek() must
                // return false.
                if (this.activity.audioService.isIdle() || this.activity.audioService.isAutoPlayEnabled() && !this.activity.canSeek()) {
                    Audio58471.playFirstTrack(this.activity);
                }
                // The restore flag is cleared even when no track was started, so this check runs
                // at most once for each pending restore.
                Audio58471.clearPendingRestore(this.activity);
            }
        }
        Audio58471.updateModeIcons(this.activity);
    }

    @Override // android.content.ServiceConnection
    public final void onServiceDisconnected(ComponentName comp) {
        // Only the flag changes; audioService keeps its last reference.
        this.activity.serviceBound = false;
    }
}
