package com.prilezo.marathi;

/**
 * The owner a TrackInfo is created for (TrackInfo keeps it in its final owner field). Nothing in the app
 * creates a TrackInfo yet: MediaMetadataBuilder and MediaMetadata carry the tags.
 */
final class TrackInfoContainer {
}
