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

    /**
     * Stores the bound service and reconciles the activity's playlist with the one the service
     * already holds.
     */
    @Override
    public final void onServiceConnected(final ComponentName componentname, final IBinder ibinder) {
        audio.audioService = (AudioService)((ServiceBinder)ibinder).getService();
        audio.serviceBound = true;
        audio.refreshSeekBar();
        Audio58475.access$3900();
        if(audio.audioService.getState() == PlaybackState.Paused)
            Audio58475.access$6400(audio);
        if(audio.playlist != null && audio.audioService != null) {
            final Playlist servicePlaylist = audio.audioService.getPlaylist();
            // If the service has no playlist, or an empty one, it takes over the activity's
            // playlist.
            if(servicePlaylist == null || servicePlaylist.size() == 0) {
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.reset();
                audio.audioService.setAutoPlay(Audio58475.access$4600());
            } else
            if(audio.playlist.isSamePlaylist(servicePlaylist)) {
                audio.playlist = servicePlaylist;
                audio.audioService.reset();
                audio.audioService.setAutoPlay(Audio58475.access$4600());
                Audio58475.access$4600();
                final PlaylistAdapter adapter = (PlaylistAdapter)audio.getListAdapter();
                if(adapter != null)
                    adapter.setPlaylist(audio.playlist);
            }
            Audio58475.access$4600();
            if(audio.initialLoadPending) {
                Audio58475.access$7200(audio);
                Audio58475.access$7300(audio);
            }
        }
        Audio58475.access$6700(audio);
    }

    /**
     * This only clears the flag. audioService keeps its last reference.
     */
    @Override
    public final void onServiceDisconnected(final ComponentName componentname)
    {
        audio.serviceBound = false;
    }

    final Audio58475 audio;
}
