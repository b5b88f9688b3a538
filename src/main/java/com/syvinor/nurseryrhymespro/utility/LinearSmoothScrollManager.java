/*
 * Extends LinearLayoutManager so that any programmatic smooth scroll runs through a SnapScroller
 * instead of the default scroller. Layout and measuring are left to the parent class.
 * smoothScrollToPosition builds a new scroller on every call and hands it to startSmoothScroll.
 */
package com.syvinor.nurseryrhymespro.utility;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvinor.nurseryrhymespro.adapter.lm.smoothscroller.LayoutManagerVectorProvider;
import com.syvinor.nurseryrhymespro.adapter.lm.smoothscroller.ScrollPosition;
import com.syvinor.nurseryrhymespro.adapter.lm.smoothscroller.SnapScroller;

public final class LinearSmoothScrollManager extends LinearLayoutManager {

    public LinearSmoothScrollManager(Context context) {
        super(context);
    }

    public LinearSmoothScrollManager(Context context, AttributeSet attributeSet, int i, int i2) {
        super(context, attributeSet, i, i2);
    }

    public LinearSmoothScrollManager(Context context, int orientation, boolean v) {
        super(context, orientation, v);
    }

    private int itemWidth;
    private int recyclerWidth;

    /** The width of one item and of the whole row, as the pack list sizes its recycler. */
    public void setRecyclerWidth(int itemWidth, int recyclerWidth) {
        this.itemWidth = itemWidth;
        this.recyclerWidth = recyclerWidth;
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int i) {
        // The scroller targets position i with snap type START, snap duration 300, seek duration 1
        // and a DecelerateInterpolator, and takes its scroll direction from a
        // LayoutManagerVectorProvider that wraps this manager. When recyclerView is null, build
        // receives a null context.
        SnapScroller build = new SnapScroller.Builder().setPosition(i).setSnapType(ScrollPosition.START).setSnapDuration(300).setSeekDuration(1).setSnapInterpolator(new DecelerateInterpolator()).setScrollVectorDetector(new LayoutManagerVectorProvider(this)).build(recyclerView == null ? null : recyclerView.getContext());
        startSmoothScroll(build);
    }
}
