/*
 * A RecyclerView that claims a drag only when its layout manager can scroll in the drag's dominant
 * direction. Drags in the other direction are left to child views. A touch-down during a scroll
 * stops that scroll. A scroll listener keeps the scrolling flag, and onInterceptTouchEvent reads
 * the flag together with the touch-down position it records.
 */
package com.syvinor.nurseryrhymespro.learning.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

public class OrientationAwareRecyclerView extends RecyclerView {

    private float lastX = 0.0f;
    private float lastY = 0.0f;
    /**
     * True whenever the scroll state is anything but idle (0).
     */
    private boolean scrolling = false;

    public OrientationAwareRecyclerView(Context context) {
        this(context, null);
    }

    public OrientationAwareRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OrientationAwareRecyclerView(
            Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                scrolling = newState != 0;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        LayoutManager lm = getLayoutManager();
        if (lm == null) {
            return super.onInterceptTouchEvent(e);
        }

        int action = e.getActionMasked();
        boolean handled = true;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                lastX = e.getX();
                lastY = e.getY();
                if (scrolling) {
                    // stop the scrolling, this counts as a "handled" touch
                    MotionEvent evt = MotionEvent.obtain(e);
                    evt.setAction(MotionEvent.ACTION_UP);
                    boolean result = super.onInterceptTouchEvent(evt);
                    evt.recycle();
                    return result;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float x = e.getX();
                float y = e.getY();
                // Distances are measured from the last ACTION_DOWN, not from the previous move. In
                // a vertical-only list, dx 30 and dy 10 give false, so the list does not
                // intercept. A tie counts as horizontal.
                float dx = Math.abs(x - lastX);
                float dy = Math.abs(y - lastY);

                handled = ((dy) > dx) ? lm.canScrollVertically() :
                        lm.canScrollHorizontally();
                break;
        }
        if (!handled) {
            return false;
        }
        return super.onInterceptTouchEvent(e);
    }
}
