/*
 * Draws one color swatch using a single anti-aliased paint. Unselected, it paints a white circle
 * of mCircleRadius centered at (radius, radius), then the chosen color 2 px smaller, which leaves
 * a thin white ring. Selected, it paints a white square of side circleWidth with a colored square
 * inset inside it. The caller supplies state through setCircleRadius, setColor and setSelected;
 * none of them invalidates the view, so a redraw must be requested separately.
 */
package com.syvinor.nurseryrhymespro.coloringbook.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

//noinspection ALL
public class ColorCircleView extends View {
    private float mCircleRadius = 0;
    private int mCircleWidth;
    private int mCircleColor;
    private Paint mCirclePaint;
    private boolean isClick;
    private int Colorslist;
    private int mColorInnerLayoutwidth;


    public float getCircleRadius() {
        return mCircleRadius;
    }

    public ColorCircleView(Context context) {
        super(context);
        init();
    }

    private void init() {
        mCirclePaint = new Paint();
        mCirclePaint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mCirclePaint.setStrokeWidth(20);
        mCirclePaint.setColor(Color.WHITE);
        // Selected example: circleWidth 100 gives a white square from 0 to 100 and a colored
        // square from 15 to 85, a 15 px white border on each side. The inset top is taken from
        // rightBottomX, which equals rightBottomY here.
        if (isClick) {
            float leftTopX = 0;
            float leftTopY = 0;
            float rightBottomX =  mCircleWidth;
            float rightBottomY = mCircleWidth;
            canvas.drawRect(leftTopX,leftTopY,rightBottomX,rightBottomY, mCirclePaint);
            mCirclePaint.setColor(mCircleColor);
            leftTopX =  rightBottomX - (rightBottomX * 0.85f);
            leftTopY =  rightBottomX - (rightBottomX * 0.85f);
            rightBottomX = rightBottomX * 0.85f;
            rightBottomY = rightBottomY * 0.85f;
            canvas.drawRect(leftTopX,leftTopY,rightBottomX,rightBottomY, mCirclePaint);
        } else {
            canvas.drawCircle(mCircleRadius, mCircleRadius, mCircleRadius, mCirclePaint);
            mCirclePaint.setColor(mCircleColor);
            canvas.drawCircle(mCircleRadius, mCircleRadius, mCircleRadius - 2, mCirclePaint);
        }
    }

    public void setCircleWidth(int mColorInnerLayoutwidth) {
        this.mColorInnerLayoutwidth = mColorInnerLayoutwidth;
    }

    public void setColor(int Colorslist) {
        this.mCircleColor = Colorslist;
    }

    @Override
    public void setSelected(boolean isClick) {
        this.isClick = isClick;
    }

    public void setCircleRadius(float mCircleRadius, int circleWidth) {
        this.mCircleRadius = mCircleRadius;
        this.mCircleWidth = circleWidth;
    }
}
