/*
 * One queued icon lookup: the index into the icon array and the callback that will receive the
 * drawable. The byte argument of the second constructor is ignored.
 */
package com.prilezo.marathi;

final class IconRequest {
    public DrawableCallback callback;
    final IconLoader loader;
    public int resourceId;

    private IconRequest(IconLoader loader) {
        this.loader = loader;
    }

    IconRequest(IconLoader loader, byte unused) {
        this(loader);
    }
}
