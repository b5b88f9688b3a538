/*
 * Hosts a single CircularProgressView that fills this frame, centred, and passes progress and
 * maximum values straight through to it. The frame also registers itself as that view's change
 * listener, but its callback does nothing with the values.
 */
package com.syvinor.nurseryrhymespro.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class CircularProgressBar extends FrameLayout implements CircularProgressView.OnProgressChangeListener {

    private CircularProgressView mCircularProgressBar;

    public CircularProgressBar(Context context) {
        super(context);
        init();
    }

    public CircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {

        // The child is built in code rather than inflated, and both constructors run this, so
        // getCircularProgressBar never returns null once construction finishes.
        mCircularProgressBar = new CircularProgressView(getContext());
        addView(mCircularProgressBar);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );

        layoutParams.gravity = Gravity.CENTER;
        mCircularProgressBar.setLayoutParams(layoutParams);

        mCircularProgressBar.setOnProgressChangeListener(this);

    }

    /**
     * Exposes the inner view for settings this wrapper does not forward.
     */
    public CircularProgressView getCircularProgressBar() {
        return mCircularProgressBar;
    }

    public void setProgress(int currentProgress) {
        mCircularProgressBar.setProgress(currentProgress);
    }

    public void setMax(int max) {
        mCircularProgressBar.setMax(max);
    }

    public void setTextSize(float textSize) {
    }

    public void setTextColor(int textColor) {
    }

    @Override
    public void onChange(int current, int max, float fraction) {
    }
}
