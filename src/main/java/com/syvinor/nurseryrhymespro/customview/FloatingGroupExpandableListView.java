/*
 * Draws a copy of the current group's header over the list after the normal children are drawn.
 * The copy is the adapter's group view, reused from frame to frame. Each dispatchDraw decides
 * which group floats and where, storing this in mFloatingGroup and mFloatingTop, and the touch
 * overrides read those fields to catch taps on the drawn header. The floating view is never added
 * as a child, so it is measured, laid out and drawn by hand.
 */
package com.syvinor.nurseryrhymespro.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;

import expandable.WrapperExpandableListAdapter;

/**
 * An expandable list whose open group keeps its header floating at the top while its children
 * scroll under it; the next group's header pushes it away. Tapping the floating header collapses
 * that group.
 */
public class FloatingGroupExpandableListView extends ExpandableListView {
    private WrapperExpandableListAdapter mAdapter;
    private View mFloatingView;
    private int mFloatingGroup = -1;
    private int mFloatingTop = 0;

    public FloatingGroupExpandableListView(Context context) {
        super(context);
    }

    public FloatingGroupExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(WrapperExpandableListAdapter adapter) {
        // The cached header view is dropped so the new adapter never gets a view made by the old
        // one as its convertView.
        mAdapter = adapter;
        mFloatingView = null;
        super.setAdapter(adapter);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Reset on every frame so touches pass through to the list whenever nothing is floating.
        mFloatingGroup = -1;
        if (mAdapter == null || getChildCount() == 0)
            return;
        long packed = getExpandableListPosition(getFirstVisiblePosition());
        int group = getPackedPositionGroup(packed);
        // When the first visible row is the group header itself and its top edge is on screen, the
        // real header is showing and no copy is drawn.
        boolean headerAtTop = getPackedPositionType(packed) == PACKED_POSITION_TYPE_GROUP && getChildAt(0).getTop() >= 0;
        if (group < 0 || !isGroupExpanded(group) || headerAtTop)
            return;
        // The previous floating view is passed as the convertView so the adapter can reuse it.
        mFloatingView = mAdapter.getGroupView(group, true, mFloatingView, this);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        mFloatingView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int height = mFloatingView.getMeasuredHeight();
        mFloatingView.layout(0, 0, width, height);
        // the next group's header pushes the floating one up
        mFloatingTop = getPaddingTop();
        for (int i = 1; i < getChildCount(); i++) {
            long next = getExpandableListPosition(getFirstVisiblePosition() + i);
            if (getPackedPositionType(next) == PACKED_POSITION_TYPE_GROUP) {
                // For example, with height 80, top padding 0 and the next header's top at 50,
                // min(0, -30) gives -30, so the floating header slides 30px up off the top.
                mFloatingTop = Math.min(mFloatingTop, getChildAt(i).getTop() - height);
                break;
            }
        }
        mFloatingGroup = group;
        canvas.save();
        canvas.translate(getPaddingLeft(), mFloatingTop);
        mFloatingView.draw(canvas);
        canvas.restore();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Intercepting stops the rows under the drawn header from also getting the tap.
        return isOnFloatingView(ev) || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (isOnFloatingView(ev)) {
            // The group collapses only on ACTION_UP, while every other event on the header is
            // consumed.
            if (ev.getAction() == MotionEvent.ACTION_UP)
                collapseGroup(mFloatingGroup);
            return true;
        }
        return super.onTouchEvent(ev);
    }

    private boolean isOnFloatingView(MotionEvent ev) {
        // Only the y position is checked, because the header spans the list's full inner width.
        return mFloatingGroup >= 0 && mFloatingView != null && ev.getY() >= mFloatingTop
                && ev.getY() < mFloatingTop + mFloatingView.getHeight();
    }
}
