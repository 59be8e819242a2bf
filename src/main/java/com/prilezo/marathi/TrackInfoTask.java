package com.prilezo.marathi;

/**
 * A running track-info fetch, kept by a screen so that onDestroy and the progress dialog's cancel can
 * stop it. AsyncTask's own cancel(boolean) implements it.
 */
public interface TrackInfoTask {
	boolean cancel(boolean mayInterruptIfRunning);
}
