/*
 * Draws a two-state image button with a centred label of up to two lines, and handles its own
 * touches. setAttributes must be called after construction: it reads the normal and pressed
 * drawables from an array resource and builds the image (child 0) and the label (child 1), which
 * the touch handler and setText find by index. Pressing swaps to the pressed image and nudges the
 * label down. Sliding outside the view's bounds cancels the press, and only an up inside reports
 * the view's id to the click listener.
 */
package com.syvinor.nurseryrhymespro.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;

import listener.ButtonClickListener;

import app.layout.LayoutHelper;
import com.syvinor.nurseryrhymespro.R;

public class CustomButtonView extends RelativeLayout implements View.OnTouchListener {

    private Context mContext;
    private int[] mDrawable;
    private int mButtonWidth, mButtonHeight;
    /**
     * Set once the touch has slid outside the bounds, so the up or cancel that follows does
     * nothing.
     */
    private boolean ignore = false;
    private ButtonClickListener mClickListener;
    /**
     * The view's bounds in parent coordinates, captured on each ACTION_DOWN for the slide-out
     * test.
     */
    private Rect rect;
    private CustomTextView textView;
    private float mTextSize;
    private String mText;
    private ImageView imageView;

    public CustomButtonView(Context context) {
        super(context);
    }

    public void setAttributes(Context context, int width, int height, ButtonClickListener clickListener,
                              String text, int resId, float textSize) {
        mContext = context;
        mButtonHeight = height;
        mButtonWidth = width;
        mClickListener = clickListener;
        mText = text;
        TypedArray ar = context.getResources().obtainTypedArray(resId);
        // Index 0 is the normal image and index 1 the pressed one; a missing entry yields resource
        // id 0.
        mDrawable = new int[]{ar.getResourceId(0, 0), ar.getResourceId(1, 0)};
        ar.recycle();
        mTextSize = textSize;
        initialize();
    }

    public CustomButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomButtonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void initialize() {

        setOnTouchListener(this);
        imageView = new ImageView(mContext);
        // The image must be added before the label, because onTouch and setText reach them as
        // children 0 and 1.
        addView(imageView);
        imageView.setImageResource(mDrawable[0]);

        LayoutHelper.INSTANCE.setRelativeLayoutParams(imageView, mButtonWidth, mButtonHeight);

        textView = new CustomTextView(mContext);
        TextViewCompat.setTextAppearance(textView, R.style.ButtonLabelText);
        textView.setGravity(Gravity.CENTER);
        addView(textView);

        textView.setMaxLines(2);
        textView.setAutoTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
        textView.setText(mText);
        textView.setTextColor(getResources().getColor(android.R.color.white));
        LayoutHelper.INSTANCE.setRelativeLayoutParams(textView, (int) (mButtonWidth * 0.90f), (int) (mButtonHeight * 0.74f), 0, 0, 0, 0, RelativeLayout.CENTER_IN_PARENT);
    }

    public void clearColorFilter() {
        imageView.clearColorFilter();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                ViewGroup parent = ((ViewGroup) v);
                int top = parent.getChildAt(1).getTop();
                rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                ignore = false;
                ((ImageView) parent.getChildAt(0)).setImageResource(mDrawable[1]);
                // Calling setY from the current top moves the label by translation only; a 143 px
                // tall button, for example, moves it down 10 px. Setting Y back to getTop() later
                // returns the translation to zero.
                parent.getChildAt(1).setY(top + mButtonHeight / 14.3f);
                break;
            case MotionEvent.ACTION_MOVE:
                // Event x and y are relative to this view, so adding its left and top puts the
                // point in the same parent coordinates as rect.
                Rect rc = new Rect(v.getLeft() + (int) event.getX(), v.getTop() + (int) event.getY(),
                        v.getLeft() + (int) event.getX(), v.getTop() + (int) event.getY());
                if (!rect.contains(rc.left, rc.top)) {
                    parent = ((ViewGroup) v);
                    ((ImageView) parent.getChildAt(0)).setImageResource(mDrawable[0]);
                    top = parent.getChildAt(1).getTop();
                    parent.getChildAt(1).setY(top);
                    // The press is dropped for good: moving back inside the bounds does not
                    // restore the pressed image, and the up that follows returns false without a
                    // click.
                    ignore = true;
                    return false;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (ignore) {
                    return false;
                }
                parent = ((ViewGroup) v);
                ((ImageView) parent.getChildAt(0)).setImageResource(mDrawable[0]);
                top = parent.getChildAt(1).getTop();
                parent.getChildAt(1).setY(top);
                // The listener receives this view's id, so each button needs a distinct id to be
                // told apart.
                if(mClickListener != null)
                    mClickListener.onButtonClick(parent.getId());
                break;
            case MotionEvent.ACTION_CANCEL:
                if (ignore) {
                    return false;
                }
                parent = ((ViewGroup) v);
                ((ImageView) parent.getChildAt(0)).setImageResource(mDrawable[0]);
                top = parent.getChildAt(1).getTop();
                parent.getChildAt(1).setY(top);
                break;
        }
        // Returning true claims the gesture, so later move and up events keep arriving here.
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    public void setColorFilter(int filterColor) {
        // MULTIPLY tints only the image and leaves the label colour unchanged; clearColorFilter
        // undoes it.
        imageView.setColorFilter(filterColor, PorterDuff.Mode.MULTIPLY);
    }

    public void setText(String text) {
        // The index and type checks make this do nothing before setAttributes has built the label.
        if (getChildAt(1) != null) {
            if (getChildAt(1) instanceof TextView)
                ((TextView) getChildAt(1)).setText(text);
        }
    }

    public void setViewParams(int parentWidth, int parentHeight, int rsId, int textSize) {
        // This relies on mContext and the child views created by setAttributes, so it cannot run
        // first.
        TypedArray ar = mContext.getResources().obtainTypedArray(rsId);

        mButtonHeight = parentHeight;
        mButtonWidth = parentWidth;

        mDrawable = new int[]{ar.getResourceId(0, 0), ar.getResourceId(1, 0)};
        imageView.setImageResource(mDrawable[0]);
        ar.recycle();

        textView.setAutoTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        LayoutHelper.INSTANCE.setRelativeLayoutParams(imageView, mButtonWidth, mButtonHeight);

        // The label height here is 80% of the new height, against 74% when the view was first
        // built.
        LayoutHelper.INSTANCE.setRelativeLayoutParams(textView, (int) (mButtonWidth * 0.90f), (int) (parentHeight * 0.80f), 0, 0, 0, 0, RelativeLayout.CENTER_IN_PARENT);
    }
}
