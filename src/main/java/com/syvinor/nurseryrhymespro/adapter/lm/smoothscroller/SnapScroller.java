/*
 * Works in two phases on top of LinearSmoothScroller. While the target is off screen, each scroll
 * pass takes a fixed seek duration, so the list races toward it. Once the target view is laid out,
 * onTargetFound replaces the action with one snap that aligns it by the chosen ScrollPosition,
 * using the snap duration and interpolator. All settings come from Builder, whose defaults are a
 * visible-only snap, a 250 ms snap, a 100 ms seek and a decelerating curve. An optional vector
 * provider replaces the scroll direction the layout manager would give.
 */
package com.syvinor.nurseryrhymespro.adapter.lm.smoothscroller;

import android.content.Context;
import android.graphics.PointF;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A smooth scroller that runs to the target position quickly (the seek duration per pass) and then
 * snaps the target item into place at its start, end or centre, or just into view, over the snap
 * duration. Built with SnapScroller.Builder.
 */
public class SnapScroller extends LinearSmoothScroller {

    public interface ScrollVectorProvider {
        PointF computeScrollVectorForPosition(int targetPosition);
    }

    private final ScrollPosition mSnapType;
    private final int mSnapDuration;
    private final int mSeekDuration;
    private final Interpolator mSnapInterpolator;
    private final ScrollVectorProvider mVectorProvider;

    private SnapScroller(Context context, Builder builder) {
        super(context);
        setTargetPosition(builder.position);
        mSnapType = builder.snapType;
        mSnapDuration = builder.snapDuration;
        mSeekDuration = builder.seekDuration;
        mSnapInterpolator = builder.snapInterpolator;
        mVectorProvider = builder.vectorProvider;
    }

    @Override
    public PointF computeScrollVectorForPosition(int targetPosition) {
        // Without a provider it falls back to LinearSmoothScroller, which asks the layout manager
        // for the direction.
        return mVectorProvider != null ? mVectorProvider.computeScrollVectorForPosition(targetPosition)
                : super.computeScrollVectorForPosition(targetPosition);
    }

    @Override
    public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
        // The snapPreference argument is ignored, and the builder's snap type alone decides the
        // alignment.
        switch (mSnapType) {
            case START:
                return boxStart - viewStart;
            case END:
                return boxEnd - viewEnd;
            case CENTER:
                // The shift is the box centre minus the view centre. For example, a box of 0..1000
                // and a view of 100..300 give 500 − 200 = 300, moving the view 300 px forward.
                return (boxStart + (boxEnd - boxStart) / 2) - (viewStart + (viewEnd - viewStart) / 2);
            default:
                // VISIBLE and any other type use SNAP_TO_ANY. It returns 0 when the view already
                // fits, and otherwise the shift that lines up whichever edge sticks out.
                return super.calculateDtToFit(viewStart, viewEnd, boxStart, boxEnd, SNAP_TO_ANY);
        }
    }

    @Override
    protected void onTargetFound(View targetView, RecyclerView.State state, Action action) {
        // Both distances go through calculateDtToFit above, so the snap type applies on either
        // axis, and the preference arguments have no effect there.
        int dx = calculateDxToMakeVisible(targetView, getHorizontalSnapPreference());
        int dy = calculateDyToMakeVisible(targetView, getVerticalSnapPreference());
        // The action is updated only when the view must still move. The negated distances become
        // the scroll delta over the snap duration.
        if (dx != 0 || dy != 0)
            action.update(-dx, -dy, mSnapDuration, mSnapInterpolator);
    }

    @Override
    protected int calculateTimeForScrolling(int dx) {
        // Each seek pass takes the same time whatever its distance, so long jumps scroll faster.
        return mSeekDuration;
    }

    public static class Builder {
        /**
         * Stays RecyclerView.NO_POSITION unless setPosition is called before build.
         */
        private int position = RecyclerView.NO_POSITION;
        private ScrollPosition snapType = ScrollPosition.VISIBLE;
        private int snapDuration = 250;
        private int seekDuration = 100;
        private Interpolator snapInterpolator = new DecelerateInterpolator();
        private ScrollVectorProvider vectorProvider;

        public Builder setPosition(int position) {
            this.position = position;
            return this;
        }

        public Builder setSnapType(ScrollPosition snapType) {
            this.snapType = snapType;
            return this;
        }

        public Builder setSnapDuration(int snapDuration) {
            this.snapDuration = snapDuration;
            return this;
        }

        public Builder setSeekDuration(int seekDuration) {
            this.seekDuration = seekDuration;
            return this;
        }

        public Builder setSnapInterpolator(Interpolator snapInterpolator) {
            this.snapInterpolator = snapInterpolator;
            return this;
        }

        public Builder setScrollVectorDetector(ScrollVectorProvider vectorProvider) {
            this.vectorProvider = vectorProvider;
            return this;
        }

        public SnapScroller build(Context context) {
            return new SnapScroller(context, this);
        }
    }
}
