/*
 * Holds the shared state for loading icons from a single typed-array resource off the UI thread.
 * That state is the drawable cache, weak references to the context and to the obtained TypedArray,
 * a handler for posting results, and a list of pending requests. LoaderWorker drains the list and
 * posts its deliveries through the handler.
 */
package com.prilezo.marathi;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Handler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class IconLoader {
    final DrawableCache cache;
    private int iconArrayId = 0;
    WeakReference contextRef = null;
    WeakReference arrayRef = null;
    /**
     * new Handler() binds to the Looper of the thread that constructs the loader. That thread must
     * therefore have a Looper, and deliveries run on it.
     */
    final Handler handler = new Handler();
    final LoaderWorker loaderRunnable = new LoaderWorker(this, (byte) 0);
    Thread loaderThread = new Thread(loaderRunnable);
    /**
     * Workers remove requests from index 0, so requests are served in the order they were added.
     */
    final ArrayList pendingRequests;

    IconLoader(DrawableCache drawableCache, Context context) {
        this.cache = drawableCache;
        this.pendingRequests = new ArrayList();
        this.iconArrayId = R.array.activity_000_icons;
        this.contextRef = new WeakReference<>(context);
        Resources res = context.getResources();
        if (res != null) {
            this.arrayRef = new WeakReference<>(res.obtainTypedArray(this.iconArrayId));
        }
    }

    /**
     * Recycles the array if the weak reference still reaches it; the reference itself is kept.
     */
    public final void recycleArray() {
        if (this.arrayRef != null) {
            TypedArray arr = (TypedArray) this.arrayRef.get();
            if (arr != null) {
                arr.recycle();
            }
        }
    }

    /**
     * Recycles the current array first, then obtains a new one when resources are given; with null
     * resources, only the recycle happens.
     */
    public final void reloadArray(Resources res) {
        recycleArray();
        if (res != null) {
            this.arrayRef = new WeakReference<>(res.obtainTypedArray(this.iconArrayId));
        }
    }
}
