/*
 * Posted to the loader's handler to pass a newly loaded drawable to the request's callback on the
 * handler's thread.
 */
package com.prilezo.marathi;

import android.graphics.drawable.Drawable;

final class DrawableDelivery implements Runnable {
    final Drawable drawable;
    final IconRequest request;
    final LoaderWorker worker;

    DrawableDelivery(LoaderWorker worker, IconRequest iconRequest, Drawable resourceDrawable) {
        this.worker = worker;
        this.request = iconRequest;
        this.drawable = resourceDrawable;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // A request with a null callback receives nothing, even though the worker has already
        // cached the drawable.
        if (this.request.callback != null) {
            this.request.callback.onDrawableLoaded(this.drawable);
        }
    }
}
