/*
 * Handles the Audio58477 screen's binding to AudioService. On connect it stores the service,
 * refreshes the seek bar, reconciles the screen's playlist with the service's, may start the first
 * track for a pending sync, and updates the mode icons. On disconnect it only clears serviceBound.
 */
package com.prilezo.marathi;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection3
implements ServiceConnection
{
    AudioServiceConnection3(final Audio58477 audio)
    {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(final ComponentName componentname, final IBinder ibinder) {
        audio.audioService = (AudioService)((ServiceBinder)ibinder).getService();
        audio.serviceBound = true;
        audio.updateSeekBar();
        Audio58477.logPositionChange();
        if(audio.audioService.getState() == PlaybackState.Paused)
            Audio58477.stopTicker(audio);
        // An empty or missing service playlist takes the screen's list, and a matching one
        // replaces the screen's copy and goes to the adapter. A different non-empty one leaves
        // both lists as they are.
        if(audio.playlist != null && audio.audioService != null) {
            final Playlist servicePlaylist = audio.audioService.getPlaylist();
            if(servicePlaylist == null || servicePlaylist.size() == 0) {
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.reset();
                // The auto-play setting is whatever boolean Audio58477.logCacheChange returns.
                audio.audioService.setAutoPlay(Audio58477.logCacheChange());
            } else
            if(audio.playlist.isSamePlaylist(servicePlaylist)) {
                audio.playlist = servicePlaylist;
                audio.audioService.reset();
                audio.audioService.setAutoPlay(Audio58477.logCacheChange());
                Audio58477.logCacheChange();
                final PlaylistAdapter adapter = (PlaylistAdapter)audio.getListAdapter();
                if(adapter != null)
                    adapter.setPlaylist(audio.playlist);
            }
            Audio58477.logCacheChange();
            if(audio.pendingPlaybackSync) {
                // The first track starts when the service is idle, or when auto-play is on and the
                // screen's playlist is not playing. The pending flag is cleared either way.
                if(audio.audioService.isIdle() || audio.audioService.isAutoPlayEnabled() && !audio.isPlayingPlaylist())
                    Audio58477.playFirstTrack(audio);
                Audio58477.clearPendingPlaybackSync(audio);
            }
        }
        Audio58477.updateModeIcons(audio);
    }

    @Override
    public final void onServiceDisconnected(final ComponentName componentname)
    {
        audio.serviceBound = false;
    }

    final Audio58477 audio;
}
