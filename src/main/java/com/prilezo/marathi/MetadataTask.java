/*
 * Reads tags from an asset file descriptor off the UI thread and passes them to a
 * MetadataCallback. doInBackground hands its first argument to extractMetadata. That method opens
 * the descriptor in a MediaMetadataRetriever and builds a MediaMetadata through readTags, falling
 * back to MediaMetadata.empty() on a null descriptor or a runtime failure. onPostExecute delivers
 * the result unless the task was cancelled, and onCancelled drops the callback.
 */
package com.prilezo.marathi;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;

public final class MetadataTask extends AsyncTask implements TrackInfoTask {
    /**
     * Set to null on cancel, so no delivery can happen afterwards.
     */
    private MetadataCallback callback;

    public MetadataTask(MetadataCallback metadataCallback) {
        this.callback = metadataCallback;
    }

    private static MediaMetadata extractMetadata(AssetFileDescriptor... params) {
        MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
        // Only params[0] is read.
        if (params[0] != null) {
            try {
                AssetFileDescriptor assetDescriptor = params[0];
                // The offset and length limit the retriever to the asset's own range within the
                // underlying file.
                metaRetriever.setDataSource(assetDescriptor.getFileDescriptor(), assetDescriptor.getStartOffset(), assetDescriptor.getLength());
                // The return value is built before finally runs, so release always follows the reads.
                return readTags(metaRetriever);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (RuntimeException e2) {
                e2.printStackTrace();
            } finally {
                try {
                    // release declares IOException. Catching it here stops an exception from the
                    // finally block from replacing the value being returned.
                    metaRetriever.release();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached when the descriptor is null or after a caught runtime error; the empty metadata
        // is still delivered to the callback.
        return MediaMetadata.empty();
    }

    /** The retriever's tags; artist falls back to a second key when the first is absent. */
    static MediaMetadata readTags(MediaMetadataRetriever metaRetriever) {
        // Each extractMetadata call may return null for a missing tag, and that value is passed to
        // the builder unchanged. When the first artist key is present, it is read twice.
        return new MediaMetadataBuilder().setTitle(metaRetriever.extractMetadata(7))
                .setArtist(metaRetriever.extractMetadata(2) != null ? metaRetriever.extractMetadata(2)
                : metaRetriever.extractMetadata(13)).setAlbum(metaRetriever.extractMetadata(1))
                .setYear(metaRetriever.extractMetadata(8)).setEntries(metaRetriever.extractMetadata(9))
                .setGenre(metaRetriever.extractMetadata(6)).build();
    }

    @Override // android.os.AsyncTask
    protected final Object doInBackground(Object[] objArr) {
        // Only the first argument is used. It must be an AssetFileDescriptor or null; any other
        // type fails the cast.
        return extractMetadata((AssetFileDescriptor) objArr[0]);
    }

    @Override // android.os.AsyncTask
    protected final void onCancelled() {
        this.callback = null;
    }

    @Override // android.os.AsyncTask
    protected final void onPostExecute(Object obj) {
        MediaMetadata metadata = (MediaMetadata) obj;
        // A result that arrives after cancellation, or after the callback was dropped, is
        // discarded.
        if (!isCancelled() && this.callback != null) {
            this.callback.onMetadataReceived(metadata);
        }
    }
}
