/*
 * Adapts a LinearLayoutManager to SnapScroller.ScrollVectorProvider by delegating
 * computeScrollVectorForPosition. The snap scroller can then learn from the layout manager which
 * direction leads to a target position.
 */
package com.syvinor.nurseryrhymespro.adapter.lm.smoothscroller;

import android.graphics.PointF;

import androidx.recyclerview.widget.LinearLayoutManager;

public class LayoutManagerVectorProvider implements SnapScroller.ScrollVectorProvider {

    private LinearLayoutManager layoutManager;

    public LayoutManagerVectorProvider(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public PointF computeScrollVectorForPosition(int targetPosition) {
        return layoutManager.computeScrollVectorForPosition(targetPosition);
    }
}
