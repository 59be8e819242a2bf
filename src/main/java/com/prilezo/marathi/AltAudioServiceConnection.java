/*
 * Handles the Audio58478 screen's binding to AudioService. On connect it stores the service,
 * refreshes the seek bar, reconciles the screen's playlist with the service's, runs any pending
 * playback sync and then updates the mode icons. On disconnect it only clears serviceBound.
 */
package com.prilezo.marathi;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AltAudioServiceConnection
implements ServiceConnection
{
    AltAudioServiceConnection(final Audio58478 audio)
    {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(final ComponentName componentname, final IBinder ibinder) {
        audio.audioService = (AudioService)((ServiceBinder)ibinder).getService();
        audio.serviceBound = true;
        audio.updateSeekBar();
        if(audio.audioService.getState() == PlaybackState.Paused)
            audio.positionTicker.start();
        // Reconciliation runs only when the screen has a playlist. If the service holds a
        // different non-empty playlist, neither branch runs and both lists stay as they are.
        if(audio.playlist != null && audio.audioService != null) {
            final Playlist servicePlaylist = audio.audioService.getPlaylist();
            if(servicePlaylist == null || servicePlaylist.size() == 0) {
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.reset();
                audio.audioService.setAutoPlay(false);
            } else
            if(audio.playlist.isSamePlaylist(servicePlaylist)) {
                audio.playlist = servicePlaylist;
                audio.audioService.reset();
                audio.audioService.setAutoPlay(false);
                final PlaylistAdapter adapter = (PlaylistAdapter)audio.getListAdapter();
                if(adapter != null)
                    adapter.setPlaylist(audio.playlist);
            }
            if(audio.needsPlaybackSync) {
                // Playback starts at track 0 if the service is idle, or if auto-play is on while
                // the screen's playlist is not the one playing. The flag is cleared either way, so
                // each request acts at most once.
                if(audio.audioService.isIdle() || audio.audioService.isAutoPlayEnabled() && !audio.isPlaylistPlaying())
                    audio.playTrackAt(0);
                audio.needsPlaybackSync = false;
            }
        }
        audio.updateShuffleIcon(audio.getPlaylistMode()); audio.updateRepeatIcon(audio.getRepeatMode());
    }

    @Override
    public final void onServiceDisconnected(final ComponentName componentname)
    {
        audio.serviceBound = false;
    }

    final Audio58478 audio;
}
