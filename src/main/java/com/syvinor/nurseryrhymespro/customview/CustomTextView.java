package com.syvinor.nurseryrhymespro.customview;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The app's text view. setAutoTextSize sets the largest text size; when the view has a line limit
 * and the text does not fit the width in those lines, it is measured smaller until it does.
 */
public class CustomTextView extends AppCompatTextView {

    private float mAutoTextSize = 0;

    public CustomTextView(Context context) {
        super(context);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setAutoTextSize(int unit, float size) {
        mAutoTextSize = TypedValue.applyDimension(unit, size, getResources().getDisplayMetrics());
        setTextSize(TypedValue.COMPLEX_UNIT_PX, mAutoTextSize);
    }

    /**
     * The current typeface in the given Typeface style (NORMAL, BOLD, ITALIC, BOLD_ITALIC).
     */
    public void setFontStyle(int style) {
        setTypeface(Typeface.create(getTypeface(), style));
    }

    /**
     * A soft shadow of the given colour just below the text.
     */
    public void setShadow(int color) {
        setShadowLayer(2f, 0f, 2f, color);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxLines = getMaxLines();
        if (mAutoTextSize > 0 && maxLines > 0 && maxLines != Integer.MAX_VALUE
                && MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            float available = (MeasureSpec.getSize(widthMeasureSpec) - getCompoundPaddingLeft() - getCompoundPaddingRight()) * maxLines;
            TextPaint paint = new TextPaint(getPaint());
            paint.setTextSize(mAutoTextSize);
            float textWidth = paint.measureText(getText().toString());
            float size = (available > 0 && textWidth > available) ? mAutoTextSize * available / textWidth : mAutoTextSize;
            if (size != getTextSize()) {
                super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
