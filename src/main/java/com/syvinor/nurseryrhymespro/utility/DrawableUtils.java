package com.syvinor.nurseryrhymespro.utility;

import android.graphics.drawable.Drawable;

/**
 * The size a drawable wants, used to keep its aspect ratio when sizing a view for it.
 */
public class DrawableUtils {

    public static float setDrawableWidth(Drawable drawable) {
        return drawable.getIntrinsicWidth();
    }

    public static float setDrawableHeight(Drawable drawable) {
        return drawable.getIntrinsicHeight();
    }
}
