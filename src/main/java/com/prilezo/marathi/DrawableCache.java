/*
 * An int-keyed store of drawables that the icon loader checks, reads from and fills.
 */
package com.prilezo.marathi;

import android.graphics.drawable.Drawable;

public interface DrawableCache {
    boolean contains(int i);

    Drawable get(int i);

    void put(int i, Drawable drawable);
}
