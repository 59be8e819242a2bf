/*
 * On connecting, stores the bound AudioService in the activity, marks it bound and refreshes the
 * seek bar, then reconciles playlists: an empty service adopts the activity's playlist, while a
 * matching one replaces the activity's copy. A pending first load may then start a track and is
 * cleared. Disconnecting only clears the bound flag.
 */
package com.prilezo.marathi;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Audio58475's connection to AudioService (a copy of AudioServiceConnection3, retyped).
 */
final class AudioServiceConnection6
implements ServiceConnection
{
    AudioServiceConnection6(final Audio58475 audio)
    {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(final ComponentName componentname, final IBinder ibinder) {
        audio.audioService = (AudioService)((ServiceBinder)ibinder).getService();
        audio.serviceBound = true;
        audio.refreshSeekBar();
        Audio58475.logPositionChange();
        if(audio.audioService.getState() == PlaybackState.Paused)
            Audio58475.stopTicker(audio);
        if(audio.playlist != null && audio.audioService != null) {
            final Playlist servicePlaylist = audio.audioService.getPlaylist();
            // An empty service adopts the activity's playlist, and reset() takes its repeat mode.
            if(servicePlaylist == null || servicePlaylist.size() == 0) {
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.reset();
                audio.audioService.setAutoPlay(Audio58475.logCacheChange());
            } else
            if(audio.playlist.isSamePlaylist(servicePlaylist)) {
                audio.playlist = servicePlaylist;
                audio.audioService.reset();
                audio.audioService.setAutoPlay(Audio58475.logCacheChange());
                Audio58475.logCacheChange();
                final PlaylistAdapter adapter = (PlaylistAdapter)audio.getListAdapter();
                if(adapter != null)
                    adapter.setPlaylist(audio.playlist);
            }
            Audio58475.logCacheChange();
            if(audio.initialLoadPending) {
                // Starts the first track when the service is stopped, or when autoplay is on and
                // this playlist is not playing; the pending flag is cleared either way.
                if(audio.audioService.isIdle() || audio.audioService.isAutoPlayEnabled() && !audio.isPlaylistPlaying())
                    Audio58475.playFirstTrack(audio);
                Audio58475.clearInitialLoadPending(audio);
            }
        }
        Audio58475.updateModeIcons(audio);
    }

    @Override
    public final void onServiceDisconnected(final ComponentName componentname)
    {
        audio.serviceBound = false;
    }

    final Audio58475 audio;
}
