/*
 * Receives a drawable when the icon loader delivers it through its handler.
 */
package com.prilezo.marathi;

import android.graphics.drawable.Drawable;

public interface DrawableCallback {
    void onDrawableLoaded(Drawable drawable);
}
