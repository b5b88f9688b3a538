/*
 * Paints a panel background as a bitmap of two stacked rounded rectangles. setAttributes must run
 * first, because mWidth and mHeight start at 0 and the bitmap is sized from them.
 */
package com.syvinor.nurseryrhymespro.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class CustomPanelView extends RelativeLayout {

    private int mWidth;
    private int mHeight;

    public CustomPanelView(Context context) {
        super(context);

    }

    public CustomPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public CustomPanelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }


    //Rounded COrener..............................................................................
    public Bitmap getRoundedCornerBitmap(int[] colors, int radius) {

        // A zero width or height makes createBitmap throw.
        Bitmap output = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();

        RectF[] rect = new RectF[2];

        // rect[0] covers the bottom 20% and rect[1] the top 98.5%. They are drawn in array order,
        // so the second covers the first except for a 1.5% strip at the bottom. colors may have at
        // most two entries.
        rect[0] = new RectF(0, mHeight * 0.80f, mWidth, mHeight);
        rect[1] = new RectF(0, 0, mWidth, (mHeight * 0.985f));

        for (int i = 0; i < colors.length; i++) {

            paint.setAntiAlias(true);
            paint.setColor(colors[i]);
            canvas.drawRoundRect(rect[i], radius, radius, paint);

        }

        return output;
    }

    void initialize(int color1, int color2) {
        int[] colors = {color2, color1};
        // The corner radius is the height divided by 21.6, e.g. 216 px gives 10.
        BitmapDrawable mBox = new BitmapDrawable(getResources(), getRoundedCornerBitmap(colors, (int) (mHeight / 21.6f)));
        setBackground(mBox);
    }

    public void setAttributes(int width, int height, int color1, int color2) {

        mWidth = width;
        mHeight = height;
        // The colors are swapped here and swapped again in initialize. As a result color1 fills
        // the bottom strip and color2 fills the main area.
        initialize(color2, color1);

    }
}
