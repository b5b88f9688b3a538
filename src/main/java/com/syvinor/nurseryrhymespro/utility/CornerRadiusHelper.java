/*
 * Glide bitmap transformation that draws the source through a shader into a same-size pooled
 * bitmap and keeps only a rounded rectangle inset by the margin; TOP then squares the lower
 * corners. The cache key, equals and hashCode are all built from radius, margin and corner, so
 * Glide treats transformations with equal settings as one.
 */
package com.syvinor.nurseryrhymespro.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

/**
 * Glide transformation that rounds the given corners of a picture by radius, inset by margin.
 */
public class CornerRadiusHelper extends BitmapTransformation {

    public enum Corner {
        ALL,
        TOP
    }

    private final int mRadius;
    private final int mMargin;
    private final Corner mCorner;

    public CornerRadiusHelper(Context context, int radius, int margin, Corner corner) {
        mRadius = radius;
        mMargin = margin;
        mCorner = corner;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        int width = toTransform.getWidth();
        int height = toTransform.getHeight();
        Bitmap bitmap = pool.get(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setHasAlpha(true);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        Canvas canvas = new Canvas(bitmap);
        // Outside the inset rectangle the pixels stay transparent: a 200x100 source with margin 10
        // keeps 10,10 to 190,90.
        float right = width - mMargin;
        float bottom = height - mMargin;
        canvas.drawRoundRect(new RectF(mMargin, mMargin, right, bottom), mRadius, mRadius, paint);
        // The square band over the bottom radius repaints the lower corners; Math.max stops it
        // from reaching above the top margin when the radius exceeds the inner height.
        if (mCorner == Corner.TOP) {
            // square off the bottom corners
            canvas.drawRect(new RectF(mMargin, Math.max(mMargin, bottom - mRadius), right, bottom), paint);
        }
        return bitmap;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // Must change with every field that changes the output, or Glide's disk cache would return
        // a bitmap drawn with other settings.
        messageDigest.update(("CornerRadiusHelper" + mRadius + mMargin + mCorner).getBytes(CHARSET));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CornerRadiusHelper && ((CornerRadiusHelper) o).mRadius == mRadius
                && ((CornerRadiusHelper) o).mMargin == mMargin && ((CornerRadiusHelper) o).mCorner == mCorner;
    }

    @Override
    public int hashCode() {
        return ("CornerRadiusHelper" + mRadius + mMargin + mCorner).hashCode();
    }
}
