package com.syvinor.nurseryrhymespro.coloringbook.customview;

import android.content.Context;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * The picture being coloured. It is shown at the bitmap's own size, so a touch at (x, y) lands on
 * the bitmap's pixel (x, y), which the flood fill relies on.
 */
public class TouchImageView extends AppCompatImageView {

    public TouchImageView(Context context) {
        super(context);
    }
}
