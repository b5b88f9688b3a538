/*
 * Each onDraw moves a 270° arc forward by the time since the last frame and asks for another frame
 * while the view is shown, so the speed follows the clock and not the frame rate. onSizeChanged
 * fits the stroke and arc bounds to the view. onVisibilityChanged resets the clock, so the arc
 * does not jump after being hidden.
 */
package com.syvinor.nurseryrhymespro.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * An endless spinning arc, shown while something loads.
 */
public class ProgressWheel extends View {
    /**
     * 0.36° per millisecond is 360° per 1000ms, one full turn each second.
     */
    private static final float DEGREES_PER_MS = 0.36f;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mBounds = new RectF();
    private long mLastDrawMillis = 0;
    private float mAngle = 0;

    public ProgressWheel(Context context) {
        this(context, null);
    }

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setColor(Color.WHITE);
    }

    /**
     * Sets the wheel's layout width and height in pixels.
     */
    public void setSize(int width, int height) {
        getLayoutParams().width = width;
        getLayoutParams().height = height;
        requestLayout();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The stroke is 10% of the shorter side but at least 2px; a 100x80 view gets 8px. The arc
        // bounds are inset by the full stroke width.
        float stroke = Math.max(2f, Math.min(w, h) * 0.1f);
        mPaint.setStrokeWidth(stroke);
        mBounds.set(stroke, stroke, w - stroke, h - stroke);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        long now = System.currentTimeMillis();
        if (mLastDrawMillis != 0)
            mAngle = (mAngle + (now - mLastDrawMillis) * DEGREES_PER_MS) % 360f;
        mLastDrawMillis = now;
        canvas.drawArc(mBounds, mAngle, 270f, false, mPaint);
        // Frames stop being requested once the view is no longer shown, and onVisibilityChanged
        // restarts them.
        if (isShown())
            postInvalidateOnAnimation();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Zeroing the timestamp stops the time spent hidden from being added to the angle.
        mLastDrawMillis = 0;
        if (visibility == VISIBLE)
            invalidate();
    }
}
