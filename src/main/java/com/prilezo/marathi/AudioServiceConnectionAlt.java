/*
 * Connects an Audio58488 activity to AudioService. On connection it records the service, syncs the
 * seek bar to the service's playback state, decides which playlist both sides use, and may start
 * the first track. On disconnection it only clears the connected flag.
 */
package com.prilezo.marathi;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnectionAlt
implements ServiceConnection
{
    AudioServiceConnectionAlt(final Audio58488 audio)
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
        audio.serviceConnected = true;
        audio.updateSeekBar();
        Audio58488.positionFlag();
        if(audio.audioService.getState() == PlaybackState.Paused)
            Audio58488.pauseProgressTicker(audio);
        if(audio.playlist != null && audio.audioService != null) {
            final Playlist servicePlaylist = audio.audioService.getPlaylist();
            // If the service has no playlist, or an empty one, it takes over the activity's
            // playlist.
            if(servicePlaylist == null || servicePlaylist.size() == 0) {
                audio.audioService.setPlaylist(audio.playlist);
                // reset makes the service take the playlist's repeat mode and stops any loaded
                // track that is not the new playlist's current track.
                audio.audioService.reset();
                audio.audioService.setAutoPlay(Audio58488.cacheFlag());
            } else
            if(audio.playlist.isSamePlaylist(servicePlaylist)) {
                // For the same playlist, the activity adopts the service's instance so both share
                // one current track and play order, and the adapter is repointed to it.
                audio.playlist = servicePlaylist;
                audio.audioService.reset();
                audio.audioService.setAutoPlay(Audio58488.cacheFlag());
                Audio58488.cacheFlag();
                final PlaylistAdapter adapter = (PlaylistAdapter)audio.getListAdapter();
                if(adapter != null)
                    adapter.setPlaylist(audio.playlist);
            }
            Audio58488.cacheFlag();
            // The first track starts only if the service is idle, or if auto-play is on and
            // isCurrentPlaylistActive is false. The flag is cleared either way, so this runs once.
            if(audio.scrollToCurrent) {
                if(audio.audioService.isIdle() || audio.audioService.isAutoPlayEnabled() && !audio.isCurrentPlaylistActive())
                    Audio58488.playFirstTrack(audio);
                Audio58488.clearScrollToCurrent(audio);
            }
        }
        Audio58488.updateIndicators(audio);
    }

    /**
     * This only clears the flag. audioService keeps its last reference.
     */
    @Override
    public final void onServiceDisconnected(final ComponentName componentname)
    {
        audio.serviceConnected = false;
    }

    final Audio58488 audio;
}
