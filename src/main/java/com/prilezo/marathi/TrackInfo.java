/*
 * Mutable holder for a track's title, artist, album, genre and list of entries, tied to its owning
 * container. The text fields start empty rather than null, and the byte constructor argument is
 * ignored.
 */
package com.prilezo.marathi;

import java.util.ArrayList;
import java.util.List;

final class TrackInfo {
    String album;
    String artist;
    List entries;
    String genre;
    final TrackInfoContainer owner;
    String title;

    private TrackInfo(TrackInfoContainer container) {
        this.owner = container;
        this.title = "";
        this.artist = "";
        this.album = "";
        this.genre = "";
        this.entries = new ArrayList();
    }

    TrackInfo(TrackInfoContainer container, byte unused) {
        this(container);
    }
}
