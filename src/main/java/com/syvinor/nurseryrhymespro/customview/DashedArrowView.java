/*
 * Draws one straight line between two stored points, shifted right by half a circle image's width
 * so it joins those images at their horizontal centres. The full constructor fixes the geometry
 * and paint once, and onDraw rebuilds the path from those fields on every pass, reusing the Path
 * object.
 */
package com.syvinor.nurseryrhymespro.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import com.syvinor.nurseryrhymespro.R;

public class DashedArrowView extends View {
    Path mArrowPath;
    private float mStartY;
    private float mStartX;
    private float mStopY;
    private float mStopX;
    private int mColor;
    private int mCircleImgHeight;
    private int mCircleImgWidth;
    private Paint paint = new Paint();
    private boolean isVisibleImage;

    public DashedArrowView(Context context) {
        super(context);
    }

    /**
     * The stroke is white whatever color is passed. The color only matters when it equals
     * Color.RED, which makes the line dashed in 25-unit dashes and 25-unit gaps. The one-argument
     * constructor leaves every coordinate at zero.
     */
    public DashedArrowView(Context context, float startX, float startY,
                           float stopX, float stopY, int imgWidth, int imgHeight, int color, boolean isShowImg) {
        super(context);
        this.mStartX = startX;
        this.mStartY = startY;
        this.mStopX = stopX;
        this.mStopY = stopY;
        this.mCircleImgWidth = imgWidth;
        this.mCircleImgHeight = imgHeight;
        this.mColor = Color.WHITE;
        this.isVisibleImage = isShowImg;
        float strokeWidth = getResources().getDimension(R.dimen.arrow_line_shadow);
        if (color == Color.RED) {
            DashPathEffect mDash = new DashPathEffect(new float[]{25, 25, 25, 25}, 0);
            paint.setPathEffect(mDash);
        }
        paint.setStrokeWidth(strokeWidth);
        paint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(mColor);
        if (mArrowPath == null) {
            mArrowPath = new Path();
        } else {
            mArrowPath.reset();
            mArrowPath.rewind();
        }
        // isVisibleImage picks which end gets the image height added: true runs from the stop
        // point's top to below the start image, false the reverse. The half width uses integer
        // division, so a 101-wide image gives an offset of 50.
        if (isVisibleImage) {
            mArrowPath.moveTo(mStopX + (mCircleImgWidth / 2), mStopY);
            mArrowPath.lineTo(mStartX + (mCircleImgWidth / 2), mStartY + mCircleImgHeight);
        } else {
            mArrowPath.moveTo(mStopX + (mCircleImgWidth / 2), mStopY + mCircleImgHeight);
            mArrowPath.lineTo(mStartX + (mCircleImgWidth / 2), mStartY);
        }
        canvas.drawPath(mArrowPath, paint);
    }

}
