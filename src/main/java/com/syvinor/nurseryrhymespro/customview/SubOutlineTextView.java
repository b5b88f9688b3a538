/*
 * Paints text twice each frame for an outline: first a 7 px stroke in mOutLineColor, then a fill
 * in the normal text color on top.
 */
package com.syvinor.nurseryrhymespro.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;

public class SubOutlineTextView extends CustomTextView {
    /**
     * Is 0, a fully transparent color, until setOutLineColor is called.
     */
    int mOutLineColor;

    public SubOutlineTextView(Context context) {
        super(context);
        this.setGravity(Gravity.CENTER);
    }

    public SubOutlineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The normal color is saved before the stroke pass and restored for the fill pass.
        int textColor = getTextColors().getDefaultColor();
        setTextColor(mOutLineColor);
        getPaint().setStrokeWidth(7);
        getPaint().setStyle(Paint.Style.STROKE);
        super.onDraw(canvas);

        setTextColor(textColor);
        getPaint().setStrokeWidth(0);
        getPaint().setStyle(Paint.Style.FILL);
        super.onDraw(canvas);
    }
    public void setOutLineColor(int color){
        mOutLineColor=color;
    }
}
