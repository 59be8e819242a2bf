package com.prilezo.marathi;

import android.os.AsyncTask;

/**
 * The type of Audio58474's list-refresh task slot, cleared when the cache service disconnects.
 */
abstract class ListRefreshTask extends AsyncTask<Object, Object, Object> {
}
