/*
 * Draws a custom rounded progress bar for a seek bar into an offscreen bitmap that onDraw paints
 * over the default drawing. onSizeChanged creates that bitmap and its canvas, setHeight supplies
 * the bar height and the label's base offset, and update, called repeatedly, draws the frame once
 * and then extends a coloured segment to each new percentage while moving a percentage label with
 * it. Calls made before the size is known draw nothing, since the canvas is still null.
 */
package com.syvinor.nurseryrhymespro.coloringbook.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;

public class CbAssetsLoader extends AppCompatSeekBar {

    /**
     * Inset and segment stroke base, both computed from height when the frame is drawn.
     */
    float fillColorStroke = 0, subtractVal = 0;
    private int height, quarterWidth, progressBarWidth, halfHeight;
    /**
     * End x of the last drawn segment; zero means the frame has not been drawn yet.
     */
    private int lastProgressX = 0;
    private Canvas canvas;
    private Bitmap bitmap;

    public CbAssetsLoader(Context context) {
        super(context);
    }



    public CbAssetsLoader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, 0, 0, null);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A new bitmap replaces the old one, so anything drawn before a size change is lost.
        bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        canvas = new Canvas();
        canvas.setBitmap(bitmap);
    }

    public void setHeight(int width, int height) {
        // Base x for the label, 93% of the given width.
        this.quarterWidth = ((int) (0.93f * width));
        this.height = height;
    }

    public void update(ProgressItem progressItemList, TextView loaderPercentage) {
        // The frame of the bar is drawn once, before the first progress segment
        if (lastProgressX == 0 && progressItemList != null && canvas != null) {
            progressBarWidth = getWidth();
            halfHeight = height / 2;
            Paint progressPaint = new Paint();
            progressPaint.setAntiAlias(true);
            progressPaint.setStyle(Paint.Style.FILL);
            progressPaint.setColor(Color.parseColor("#B87EEC"));
            // Inset is 15% of height: height 40 gives 6, so the segment stroke base is 40 − 6 − 3
            // = 31.
            subtractVal = height * 0.15f;
            RectF rect = new RectF(0, 0, progressBarWidth, height);
            canvas.drawRoundRect(rect, halfHeight, halfHeight, progressPaint);
            rect = new RectF(subtractVal, subtractVal, progressBarWidth - subtractVal, height - subtractVal);
            fillColorStroke = height - subtractVal - (subtractVal * 0.5f);
            progressPaint.setStyle(Paint.Style.FILL);
            progressPaint.setColor(Color.parseColor("#320940"));
            canvas.drawRoundRect(rect, 0.9f * halfHeight, 0.9f * halfHeight, progressPaint);
            progressPaint.setStyle(Paint.Style.STROKE);
            progressPaint.setStrokeWidth(subtractVal - (0.1f * subtractVal));
            progressPaint.setColor(Color.WHITE);
            canvas.drawRoundRect(rect, halfHeight, halfHeight, progressPaint);

        }
        if (progressItemList != null && canvas != null) {
            Paint mFillColor = new Paint();
            mFillColor.setAntiAlias(true);
            mFillColor.setStrokeCap(Paint.Cap.ROUND);
            mFillColor.setColor(progressItemList.color);
            mFillColor.setStrokeWidth(fillColorStroke * 0.7f);
            // The segment end scales the percentage over the inner length. For example, width 400
            // and inset 6 give 380.2, so 50% ends at x = 190 past the start. The first segment
            // starts at 3.3 × inset.
            int progressItemWidth = (int) (progressItemList.progressItemPercentage * (progressBarWidth - (subtractVal * 3.3f)) / 100);
            // The first call, or a 0% item, restarts the segment at 3.3 × inset, 19 px for an
            // inset of 6.
            if (lastProgressX == 0 || progressItemWidth == 0) {
                lastProgressX = (int) (subtractVal * 3.3f);
            }
            progressItemWidth = progressItemWidth + (int) (subtractVal * 3.3f);
            // Clamping keeps the bar from shrinking when a lower percentage arrives.
            progressItemWidth = lastProgressX > progressItemWidth ? lastProgressX : progressItemWidth;
            canvas.drawLine(lastProgressX, 0.65f * fillColorStroke, progressItemWidth, 0.65f * fillColorStroke, mFillColor);
            lastProgressX = progressItemWidth;
            // The label follows the segment end, shifted right by quarterWidth.
            loaderPercentage.setX(quarterWidth + lastProgressX);
        }
    }
}
