/*
 * Drains the loader's pending requests one at a time from the front. A request whose drawable is
 * already cached is answered through CachedDelivery. Otherwise the drawable is read from the icon
 * TypedArray, which is first rebuilt from the context when its weak reference has been cleared.
 * The drawable is then cached and delivered through DrawableDelivery. Both kinds of delivery are
 * posted to the loader's handler, so callbacks run on that handler's thread.
 */
package com.prilezo.marathi;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

final class LoaderWorker implements Runnable {
    final IconLoader loader;

    private LoaderWorker(IconLoader loader) {
        this.loader = loader;
    }

    LoaderWorker(IconLoader loader, byte unused) {
        this(loader);
    }

    @Override // java.lang.Runnable
    public final void run() {
        // The lock is this worker object, so two threads running the same worker drain the queue
        // one after the other.
        synchronized (this) {
            while (this.loader.pendingRequests.size() > 0) {
                IconRequest request = (IconRequest) this.loader.pendingRequests.remove(0);
                if (request != null) {
                    if (this.loader.cache.contains(request.resourceId) && this.loader.cache.get(request.resourceId) != null) {
                        this.loader.handler.post(new CachedDelivery(this, request));
                    } else {
                        // The garbage collector may have cleared either weak reference; null is
                        // used in that case.
                        Context ctx = this.loader.contextRef != null ? (Context) this.loader.contextRef.get() : null;
                        TypedArray arr = this.loader.arrayRef != null ? (TypedArray) this.loader.arrayRef.get() : null;
                        // If the array has been collected while the context is still alive, the
                        // array is obtained again before use. Without a live context, the request
                        // is skipped.
                        if (arr == null && ctx != null) {
                            this.loader.reloadArray(ctx.getResources());
                            if (this.loader.arrayRef != null) {
                                arr = (TypedArray) this.loader.arrayRef.get();
                            }
                        }
                        // The index must be at least 0 and below both 16777215 and the array
                        // length. For example, index 5 with a 4-entry array is dropped, and no
                        // callback runs.
                        if (!(ctx == null || arr == null || request == null || request.resourceId < 0 || request.resourceId >= 16777215 || request.resourceId >= arr.length())) {
                            try {
                                Drawable icon = arr.getDrawable(request.resourceId);
                                // A null drawable, or a NotFoundException thrown below, leaves the
                                // request unanswered with nothing cached.
                                if (icon != null) {
                                    this.loader.cache.put(request.resourceId, icon);
                                    this.loader.handler.post(new DrawableDelivery(this, request, icon));
                                }
                            } catch (Resources.NotFoundException e) {
                            }
                        }
                    }
                }
            }
        }
    }
}
