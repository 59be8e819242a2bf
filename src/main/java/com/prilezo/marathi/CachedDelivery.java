/*
 * Posted to the loader's handler to give an already cached drawable to the request's callback on
 * the handler's thread.
 */
package com.prilezo.marathi;

import android.graphics.drawable.Drawable;

final class CachedDelivery implements Runnable {
    final IconRequest request;
    final LoaderWorker worker;

    CachedDelivery(LoaderWorker worker, IconRequest iconRequest) {
        this.worker = worker;
        this.request = iconRequest;
    }

    @Override // java.lang.Runnable
    public final void run() {
        if (this.request.callback != null) {
            // The cache is read again at delivery time. If the entry has gone since the worker
            // checked it, the callback is never invoked.
            Drawable cachedDrawable = this.worker.loader.cache.get(this.request.resourceId);
            if (cachedDrawable != null) {
                this.request.callback.onDrawableLoaded(cachedDrawable);
            }
        }
    }
}
