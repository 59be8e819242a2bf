package com.prilezo.marathi;

/**
 * The slot where a screen keeps a playlist task that it cancels or clears; no screen starts one.
 * AsyncTask's own cancel(boolean) implements it.
 */
public interface PlaylistLoadTask {
	boolean cancel(boolean mayInterruptIfRunning);
}
