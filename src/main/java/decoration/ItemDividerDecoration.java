/*
 * Reserves space below each non-last item in getItemOffsets and paints a filled rectangle into
 * that space in onDraw, using one Paint whose colour is fixed at construction.
 */
package decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws a line of the given colour and height (pixels) under every item but the last.
 */
public class ItemDividerDecoration extends RecyclerView.ItemDecoration {

    private final Paint mPaint = new Paint();
    private final float mHeight;

    public ItemDividerDecoration(Context context, int color, float height) {
        mPaint.setColor(color);
        mHeight = height;
    }

    /**
     * With no adapter attached every view counts as last, so nothing is offset or drawn; otherwise
     * only the view at position itemCount - 1 counts as last.
     */
    private boolean isLast(View view, RecyclerView parent) {
        RecyclerView.Adapter<?> adapter = parent.getAdapter();
        return adapter == null || parent.getChildAdapterPosition(view) == adapter.getItemCount() - 1;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Rounded up so the gap is never shorter than the drawn line: a height of 1.5 reserves 2
        // px.
        outRect.set(0, 0, 0, isLast(view, parent) ? 0 : (int) Math.ceil(mHeight));
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (!isLast(child, parent)) {
                // The rectangle starts at the child's bottom edge, inside the offset reserved
                // below that child.
                float top = child.getBottom();
                canvas.drawRect(child.getLeft(), top, child.getRight(), top + mHeight, mPaint);
            }
        }
    }
}
