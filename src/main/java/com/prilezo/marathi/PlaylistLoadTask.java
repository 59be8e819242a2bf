package com.prilezo.marathi;

import android.os.AsyncTask;

/**
 * The type of the screens' playlist-load task slot: a screen keeps one in a field, cancels it in
 * onStop and clears it when the cache service disconnects.
 */
abstract class PlaylistLoadTask extends AsyncTask<Object, Object, Object> {
}
