/*
 * Implements DrawableCache on top of Picasso's LruCache of bitmaps, keyed by the resource id
 * written as a decimal string. Drawables are stored as bitmaps; a drawable that is not a
 * BitmapDrawable is first drawn onto a new bitmap. Reads wrap the bitmap in a new BitmapDrawable
 * using the context's resources. The context is held only weakly, so reads return null once the
 * context has been collected.
 */
package com.prilezo.marathi;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.LruCache;

import java.lang.ref.WeakReference;

public final class LruDrawableCache implements DrawableCache {
    private WeakReference contextRef = null;
    private final LruCache lruCache;

    public LruDrawableCache(Context context) {
        this.lruCache = new LruCache(context);
        this.contextRef = new WeakReference<>(context);
    }

    @Override // com.prilezo.marathi.DrawableCache
    public final Drawable get(int resourceId) {
        // Key example: id 12 is looked up under "12".
        Bitmap bitmap = this.lruCache.get(Integer.toString(resourceId));
        Context ctx;
        Resources res;
        if (this.contextRef != null && (ctx = (Context) this.contextRef.get()) != null) {
            res = ctx.getResources();
        } else {
            res = null;
        }
        // A cached bitmap is still reported as missing when the context has been collected.
        if (bitmap == null || res == null) {
            return null;
        }
        // Each call builds a new drawable, so callers share the bitmap but not drawable state such
        // as bounds.
        return new BitmapDrawable(res, bitmap);
    }

    @Override // com.prilezo.marathi.DrawableCache
    public final void put(int resourceId, Drawable drawable) {
        Bitmap bm;
        // A BitmapDrawable is cached by its own bitmap; no copy is made here.
        if (drawable instanceof BitmapDrawable) {
            bm = ((BitmapDrawable) drawable).getBitmap();
        } else {
            int width = drawable.getIntrinsicWidth();
            // Drawables without an intrinsic size report -1. The floor of 1 pixel keeps
            // createBitmap from rejecting a zero or negative size.
            if (width <= 0) {
                width = 1;
            }
            int height = drawable.getIntrinsicHeight();
            if (height <= 0) {
                height = 1;
            }
            bm = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bm);
            // The drawable's bounds are set to the whole bitmap before drawing, which changes the
            // bounds of the drawable that was passed in.
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }
        // A BitmapDrawable can hold no bitmap; in that case nothing is cached.
        if (bm != null) {
            this.lruCache.set(Integer.toString(resourceId), bm);
        }
    }

    @Override // com.prilezo.marathi.DrawableCache
    public final boolean contains(int resourceId) {
        // Presence means a non-null bitmap is stored under the key. Unlike get, this check needs
        // no live context.
        return this.lruCache.get(Integer.toString(resourceId)) != null;
    }
}
