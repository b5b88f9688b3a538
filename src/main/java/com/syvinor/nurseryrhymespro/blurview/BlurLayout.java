package com.syvinor.nurseryrhymespro.blurview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A layout whose background is a blurred copy of what lies behind it in the root view it was set
 * up with. Until setupWith is called it is a plain FrameLayout.
 */
public class BlurLayout extends FrameLayout {
    /** The snapshot is taken at this fraction of the size, which also softens it. */
    private static final float SCALE = 0.25f;
    private ViewGroup mRoot;
    private BlurAlgorithm mAlgorithm;
    private Drawable mFrameClearDrawable;
    private float mBlurRadius = 16f;
    private boolean mCapturing = false;
    private final int[] mRootLocation = new int[2];
    private final int[] mLocation = new int[2];

    public BlurLayout(Context context) {
        super(context);
    }

    public BlurLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BlurLayout setupWith(ViewGroup root, BlurAlgorithm algorithm) {
        mRoot = root;
        mAlgorithm = algorithm;
        setWillNotDraw(false);
        invalidate();
        return this;
    }

    /**
     * Painted first into each snapshot, for the parts of the root that draw nothing.
     */
    public BlurLayout setFrameClearDrawable(Drawable drawable) {
        mFrameClearDrawable = drawable;
        return this;
    }

    public BlurLayout setBlurRadius(float radius) {
        mBlurRadius = radius;
        return this;
    }

    @Override
    public void draw(Canvas canvas) {
        if (mCapturing)
            return; // this layout is left out of its own snapshot
        if (mRoot != null && mAlgorithm != null && getWidth() > 0 && getHeight() > 0) {
            Bitmap snapshot = Bitmap.createBitmap(Math.max(1, (int) (getWidth() * SCALE)),
                    Math.max(1, (int) (getHeight() * SCALE)), Bitmap.Config.ARGB_8888);
            Canvas snapshotCanvas = new Canvas(snapshot);
            mRoot.getLocationOnScreen(mRootLocation);
            getLocationOnScreen(mLocation);
            snapshotCanvas.scale(SCALE, SCALE);
            snapshotCanvas.translate(mRootLocation[0] - mLocation[0], mRootLocation[1] - mLocation[1]);
            if (mFrameClearDrawable != null) {
                mFrameClearDrawable.setBounds(0, 0, mRoot.getWidth(), mRoot.getHeight());
                mFrameClearDrawable.draw(snapshotCanvas);
            }
            mCapturing = true;
            mRoot.draw(snapshotCanvas);
            mCapturing = false;
            Bitmap blurred = mAlgorithm.blur(snapshot, mBlurRadius * SCALE);
            canvas.save();
            canvas.scale(1f / SCALE, 1f / SCALE);
            canvas.drawBitmap(blurred, 0f, 0f, null);
            canvas.restore();
        }
        super.draw(canvas);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mAlgorithm != null)
            mAlgorithm.destroy();
        mAlgorithm = null; // a destroyed algorithm can't blur again; setupWith gives a new one
    }
}
