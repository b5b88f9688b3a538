/*
 * Draws a progress ring. setProgress and setMax clamp their values and report each change through
 * changed(), which tells the listener and redraws, while onDraw turns progress / max into a sweep
 * angle. The stroke width sets the inset of the ring's bounds, which are recomputed whenever the
 * width or the view's size changes.
 */
package com.syvinor.nurseryrhymespro.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import androidx.core.graphics.ColorUtils;

/**
 * A ring that fills clockwise from the top in proportion to progress / max, over a faint track of
 * the same colour. The listener hears every change of progress or max.
 */
public class CircularProgressView extends View {

    public interface OnProgressChangeListener {
        void onChange(int current, int max, float fraction);
    }

    private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mBounds = new RectF();
    private OnProgressChangeListener mListener;
    private int mProgress = 0;
    private int mMax = 100;

    public CircularProgressView(Context context) {
        super(context);
        mTrackPaint.setStyle(Paint.Style.STROKE);
        mProgressPaint.setStyle(Paint.Style.STROKE);
        mProgressPaint.setStrokeCap(Paint.Cap.ROUND);
        setCircleWidth(4f);
        setPrimaryColor(Color.WHITE);
    }

    public void setOnProgressChangeListener(OnProgressChangeListener listener) {
        mListener = listener;
    }

    public void setProgress(int progress) {
        mProgress = Math.max(0, Math.min(progress, mMax));
        changed();
    }

    public void setMax(int max) {
        // Max is at least 1, so the fraction and the sweep never divide by zero. Lowering max
        // pulls progress down: progress 80 followed by setMax(50) gives 50 and fraction 1.0.
        mMax = Math.max(1, max);
        mProgress = Math.min(mProgress, mMax);
        changed();
    }

    public void setCircleWidth(float width) {
        mTrackPaint.setStrokeWidth(width);
        mProgressPaint.setStrokeWidth(width);
        updateBounds();
        invalidate();
    }

    public void setPrimaryColor(int color) {
        mProgressPaint.setColor(color);
        // The track is the same colour at alpha 60 of 255.
        mTrackPaint.setColor(ColorUtils.setAlphaComponent(color, 60));
        invalidate();
    }

    private void changed() {
        if (mListener != null)
            mListener.onChange(mProgress, mMax, mProgress / (float) mMax);
        invalidate();
    }

    private void updateBounds() {
        // Half the stroke is inset so the ring stays inside the view: width 4 on a 100-pixel view
        // gives bounds 2 to 98.
        float inset = mProgressPaint.getStrokeWidth() / 2f;
        mBounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        updateBounds();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawArc(mBounds, 0f, 360f, false, mTrackPaint);
        // -90 degrees is the top, so progress 25 of 100 sweeps 90 degrees clockwise from there.
        canvas.drawArc(mBounds, -90f, 360f * mProgress / mMax, false, mProgressPaint);
    }
}
