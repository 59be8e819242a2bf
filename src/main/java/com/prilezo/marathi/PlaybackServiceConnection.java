/*
 * Connects the activity to the playback service. On connect it stores the service, updates the
 * seek bar, starts the paused blink when needed and reconciles playlists. When the service already
 * holds a matching non-empty playlist the activity adopts it, and when the service holds none the
 * activity's playlist is pushed to it.
 */
package com.prilezo.marathi;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection implements
    ServiceConnection {
  PlaybackServiceConnection(final Audio58479 activity) {
    audio = activity;
  }

  @Override
  public void onServiceConnected(final ComponentName name,
      final IBinder binder) {
    audio.audioService =
        (AudioService) ((ServiceBinder) binder).getService();
    audio.serviceBound = true;
    audio.updateSeekBar();
    Audio58479.logPositionChange();
    if(audio.audioService.getState() ==
        PlaybackState.Paused) {
      // A service found paused starts the paused blink on connect.
      Audio58479.startBlinking(audio);
    }

    if(audio.playlist != null && audio.audioService != null) {
      final Playlist servicePlaylist = audio.audioService.getPlaylist();
      if(servicePlaylist != null && servicePlaylist.size() != 0) {
        // A non-empty service playlist that differs from the activity's is left untouched on both
        // sides.
        if(audio.playlist.isSamePlaylist(servicePlaylist)) {
          audio.playlist = servicePlaylist;
          audio.audioService.reset();
          audio.audioService.setAutoPlay(Audio58479
              .logCacheChange());
          Audio58479.logCacheChange();
          final PlaylistAdapter adapter =
              (PlaylistAdapter) audio.getListAdapter();
          if(adapter != null) {
            adapter.setPlaylist(servicePlaylist);
          }
        }
      } else {
        audio.audioService.setPlaylist(audio.playlist);
        audio.audioService.reset();
        audio.audioService
            .setAutoPlay(Audio58479.logCacheChange());
      }
      Audio58479.logCacheChange();
      // On a fresh start the first track plays once, if the service is idle or auto-plays another playlist.
      if(audio.needsPlaybackSync) {
        if(audio.audioService.isIdle() || audio.audioService.isAutoPlayEnabled() && !audio.isPlayingPlaylist()) {
          Audio58479.playFirstTrack(audio);
        }
        Audio58479.clearNeedsPlaybackSync(audio);
      }
    }

    // Controls are refreshed on every connect, even when the activity has no playlist.
    Audio58479.refreshPlaybackControls(audio);
  }

  @Override
  public void onServiceDisconnected(final ComponentName name) {
    // Disconnect clears only the bound flag; audioService still refers to the last service.
    audio.serviceBound = false;
  }

  private final Audio58479 audio;
}
