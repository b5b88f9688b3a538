/*
 * Animates a straight white line growing from a start point to an end point, with a scaled hand
 * bitmap drawn at the moving tip. initializeHelpLine must run before the first draw, because
 * onDraw relies on the path measure, matrix, position arrays and bitmap that it creates. Each
 * onDraw draws the line up to the current distance, moves the distance on and invalidates itself,
 * so frames keep coming until the line's length is reached. The distance is then reset to zero and
 * the listener is told that the animation has ended.
 */
package com.syvinor.nurseryrhymespro.learning.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.view.View;
import com.syvinor.nurseryrhymespro.R;

public final class HelpLineView extends View {
    public interface OnAnimEndListener {
        void onAnimEnd();
    }

    private float[] pos;
    private float[] tan;
    private float fromX;
    private float fromY;
    private final Paint paint = new Paint();
    private PathMeasure mAnimLinePathMeasure;
    private Matrix matrix;
    private float mLength;
    private Bitmap mHandBitmap;
    private int mBitmapOffSetX;
    private int mBitmapOffSetY;
    private double mHelpLineSpeed;
    private float mDistance;
    private HelpLineView.OnAnimEndListener mListener;

    public HelpLineView(Context context) {
        super(context);
        this.paint.setStyle(Paint.Style.STROKE);
        // The stroke is half the width given by the help_line_stroke dimension.
        this.paint.setStrokeWidth((float)this.getResources().getDimension(R.dimen.help_line_stroke) / 2);
        this.paint.setAntiAlias(true);
        // -1 is the ARGB value 0xFFFFFFFF, which is opaque white.
        this.paint.setColor(-1);
    }

    public final void initializeHelpLine(float fromX, float fromY, float toX, float toY, int handImageWidth, int handImageHeight) {
        this.fromX = fromX;
        this.fromY = fromY;
        Path animPath = new Path();
        animPath.moveTo(this.fromX, this.fromY);
        animPath.lineTo(toX, toY);
        this.matrix = new Matrix();
        this.mAnimLinePathMeasure = new PathMeasure(animPath, false);
        this.mLength = this.mAnimLinePathMeasure.getLength();
        this.mHandBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(this.getContext().getResources(), R.drawable.help_hand), handImageWidth, handImageHeight, true);
        // The hand is drawn a quarter of its width to the left of the tip and level with it
        // vertically; a width of 80 gives a 20 px shift.
        this.mBitmapOffSetX = handImageWidth / 4;
        this.mBitmapOffSetY = 0;
        // The tip moves 4 px per frame, so a 200 px line takes 50 frames.
        this.mHelpLineSpeed = 4.0D;
        this.mDistance = 0.0F;
        this.pos = new float[2];
        this.tan = new float[2];
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Draw the line up to the hand, then advance the hand for the next frame
        if (this.mDistance < this.mLength) {
            this.mAnimLinePathMeasure.getPosTan(this.mDistance, this.pos, this.tan);
            this.matrix.reset();
            this.matrix.postTranslate(this.pos[0] - this.mBitmapOffSetX, this.pos[1] - this.mBitmapOffSetY);
            Path mCachedPath = new Path();
            mCachedPath.moveTo(this.fromX, this.fromY);
            mCachedPath.lineTo(this.pos[0], this.pos[1]);
            canvas.drawPath(mCachedPath, this.paint);
            canvas.drawBitmap(this.mHandBitmap, this.matrix, this.paint);
            // The distance moves on only after drawing. For a 10 px line, frames draw at 0, 4 and
            // 8, and the next frame at 12 takes the else branch.
            this.mDistance += (float)this.mHelpLineSpeed;
            this.invalidate();
        } else {
            // This branch does not invalidate, so the animation restarts only if something else
            // redraws the view.
            this.mDistance = 0.0F;
            OnAnimEndListener listener = this.mListener;

            // The assert is checked only when assertions are enabled; otherwise a null listener
            // makes the next call throw NullPointerException.
            assert listener != null;

            listener.onAnimEnd();
        }

    }

    public final void setListener(HelpLineView.OnAnimEndListener mListener) {
        this.mListener = mListener;
    }
}
