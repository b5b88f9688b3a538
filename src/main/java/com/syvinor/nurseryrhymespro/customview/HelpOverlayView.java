/*
 * Shows a step-by-step help overlay that points at a list of target views, with one help string
 * for each target. The constructor builds the overlay's children and then calls getMargin, which
 * waits for the current target's layout pass to read its window position and size into x, y,
 * viewWidth and viewHeight. setPanel uses that geometry to fill and size the text panel and to
 * place the arrow above or below the target. It also posts a snapshot of the target into
 * mDummyView 50 ms later. A tap on the panel or its button runs check, which either moves mCount
 * to the next step or ends the help screen, hides the overlay, clears the stored help views and
 * notifies the listener. mCount indexes both lists and is shared by all of these steps.
 */
package com.syvinor.nurseryrhymespro.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import app.layout.LayoutHelper;

import com.syvinor.nurseryrhymespro.application.AppController;
import com.syvinor.nurseryrhymespro.games.Utility.SoundManager;
import com.syvinor.nurseryrhymespro.model.AppDataStore;
import com.syvinor.nurseryrhymespro.utility.AppUtils;
import com.syvinor.nurseryrhymespro.utility.DeviceConfig;

import logging.Logger;

import listener.ButtonClickListener;
import listener.HelpScreenListener;

import java.util.ArrayList;
import com.syvinor.nurseryrhymespro.R;

public class HelpOverlayView extends RelativeLayout implements View.OnClickListener, ButtonClickListener {

    private final Context mContext;
    /**
     * The arrow size is set in initializeView. Its width comes from the screen width and its
     * height keeps the arrow drawable's aspect ratio.
     */
    private int mArrowWidth, mArrowHeight;
    /**
     * Upper limit for the measured text width in setPanel, set to 70% of DeviceConfig.Width.
     */
    private final int mMaxBgWidth;
    /**
     * Button size. initializeView may widen it to fit the label. setPanel uses mBtnWidth as the
     * smallest text width and mBtnHeight as the unit for margins and insets.
     */
    private int mBtnWidth, mBtnHeight;
    /**
     * Parallel lists that mCount indexes, so step n shows the text at index n next to the view at
     * index n.
     */
    private final ArrayList<View> mViewList = new ArrayList<>();
    private final ArrayList<String> mHelpContentList = new ArrayList<>();
    /**
     * mDummyView holds a bitmap copy of the current target, sized and placed over the target's
     * window position.
     */
    private ImageView mArrowImage, mDummyView;
    private LinearLayout mParent;
    private CustomTextView mContentTextView;
    private RelativeLayout.LayoutParams mArrowParams;
    private HelpScreenListener mListener;
    /**
     * Index of the current help step. mFinishHelpScreen resets it to 0.
     */
    private int mCount = 0;
    private Handler handler = new Handler();
    /**
     * Window coordinates and size of the current target. The layout listener in getMargin writes
     * them; setPanel and loadBitmapFromView read them.
     */
    private int x, y, viewWidth, viewHeight;
    /**
     * Copies the target at mCount as it is when the task runs, 50 ms after setPanel, and shows it
     * in mDummyView. mFinishHelpScreen cancels it if it is still pending.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            BitmapDrawable bitmapDrawable = new BitmapDrawable(mContext.getResources(), loadBitmapFromView(mViewList.get(mCount)));
            mDummyView.setBackground(bitmapDrawable);
        }
    };

    /**
     * Copies the given lists, then builds the overlay and starts the first step right away. The
     * first step appears once its target has had a layout pass.
     */
    public HelpOverlayView(Context context, ArrayList<View> viewList, HelpScreenListener listener, ArrayList<String> list) {
        super(context);
        mViewList.addAll(viewList);
        mHelpContentList.addAll(list);
        mListener = listener;
        mContext = context;
        mMaxBgWidth = (int) (DeviceConfig.Width * 0.7f);
        mCreateHelpPanel();
    }

    private void DisableView() {
        this.setVisibility(GONE);
    }

    /**
     * With three targets, the clicks at mCount 0 and 1 move to the next step and the click at
     * mCount 2 finishes. The old snapshot is cleared first so it doesn't stay on screen while the
     * next target is waiting for layout.
     */
    private void check() {
        SoundManager.playSound(R.raw.sfx_click);
        if (mCount >= (mViewList.size() - 1)) {
            mFinishHelpScreen();
        } else {
            mCount += 1;
            mDummyView.setBackground(null);
            getMargin();
        }

    }

    /**
     * Starts the step at mCount by adding a one-shot layout listener to its target; the listener
     * removes itself once it has acted. A step with a null view or no help text is skipped. For
     * example, with four targets and a null at index 1, the next try is index 2. A skipped final
     * step ends the help screen.
     */
    private void getMargin() {
        x = 0;
        y = 0;
        if ((mViewList.size() > 0) && (mViewList.get(mCount) != null && mCount < mHelpContentList.size() && mCount < mViewList.size())) {

            mViewList.get(mCount).getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Stops the listener from reading past the list if mCount has moved beyond the
                    // list, for example after clearView empties it.
                    if (mViewList.size() > mCount) {
                        if (mViewList.get(mCount).getVisibility() == View.VISIBLE) {
                            int[] location = new int[2];
                            mViewList.get(mCount).getLocationInWindow(location);
                            x = location[0];
                            y = location[1];
                            viewWidth = mViewList.get(mCount).getWidth();
                            viewHeight = mViewList.get(mCount).getHeight();
                            // A target with zero width or height ends the whole help screen rather
                            // than skipping the step. The listener is removed first, while mCount
                            // still points at the view it was added to.
                            if (!(viewWidth > 0 && viewHeight > 0)) {
                                mViewList.get(mCount).getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                mFinishHelpScreen();
                                return;
                            }
                            setPanel();
                            mViewList.get(mCount).getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } else {
                            // A hidden target is made visible and a new listener is added, so its
                            // position is read after the next layout pass instead of now.
                            mViewList.get(mCount).setVisibility(VISIBLE);
                            mViewList.get(mCount).getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            getMargin();
                        }
                    }
                }
            });
        } else {
            if (mCount >= (mViewList.size() - 1)) {
                mFinishHelpScreen();
            } else {
                mCount += 1;
                getMargin();
            }

        }

    }

    private void initializeView() {
        // Clicks on the overlay itself do nothing (onClick is empty). Only the panel and the
        // button advance the steps.
        setOnClickListener(this);
        LayoutParams parentParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setLayoutParams(parentParams);
        setBackground(ResourcesCompat.getDrawable(AppController.getInstance().getResources(), R.drawable.help_overlay_bg, null));
        // Order of addition is also drawing order: the snapshot goes first, so the panel and the
        // arrow are drawn above it.
        mDummyView = new ImageView(mContext);
        addView(mDummyView);
        mParent = new LinearLayout(mContext);
        addView(mParent);
        mParent.setGravity(Gravity.CENTER);
        mParent.setOrientation(LinearLayout.VERTICAL);
        mArrowImage = new ImageView(mContext);
        Drawable bgDrawable = ResourcesCompat.getDrawable(AppController.getInstance().getResources(), R.drawable.help_arrow_top, null);
        // For example, with a screen 1080 px wide the arrow is 29 px wide; a 40x20 drawable then
        // gives 29/40*20 = 14 px of height.
        mArrowWidth = (int) (DeviceConfig.Width / 36.9f);
        mArrowHeight = (int) ((mArrowWidth / (float) (bgDrawable != null ? bgDrawable.getIntrinsicWidth() : 0)) * (bgDrawable != null ? bgDrawable.getIntrinsicHeight() : 0));
        addView(mArrowImage);
        mArrowParams = new LayoutParams(mArrowWidth, mArrowHeight);
        mArrowImage.setLayoutParams(mArrowParams);
        mParent.setVisibility(GONE);
        mArrowImage.setVisibility(GONE);
        mContentTextView = new CustomTextView(mContext);
        mParent.addView(mContentTextView);
        mParent.setOnClickListener(v -> check());
        mContentTextView.setTextColor(androidx.core.content.ContextCompat.getColor(mContext, R.color.help_overlay_text));
        mContentTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DeviceConfig.Width * 0.025f);
        CustomButtonView fButtonView = new CustomButtonView(mContext);
        mParent.addView(fButtonView);
        Drawable drawable = ResourcesCompat.getDrawable(AppController.getInstance().getResources(), R.drawable.help_btn_bg, null);
        // The button is one ninth of the screen width, with a height that follows help_btn_bg's
        // aspect ratio. Its label size is 45% of that height.
        mBtnWidth = (int) (DeviceConfig.Width / 9f);
        mBtnHeight = (int) ((mBtnWidth / (float) (drawable != null ? drawable.getIntrinsicWidth() : 0))
                * (drawable != null ? drawable.getIntrinsicHeight() : 0));
        fButtonView.setAttributes(mContext, mBtnWidth, mBtnHeight, this,
                mContext.getResources().getString(R.string.help_got_it), R.array.btn_help_got_it_states, (int) (mBtnHeight * 0.45f));
        // The second child of the button is read as its label. If the text is wider than the
        // button, the button takes the text width, switches to the wide background with its aspect
        // ratio, and refits the text to 25% of the new height.
        int width = AppUtils.getWidthOfText((TextView) fButtonView.getChildAt(1), mContext.getResources().getString(R.string.help_got_it));
        if (width > mBtnWidth) {
            Drawable bgDrawable1 = ResourcesCompat.getDrawable(AppController.getInstance().getResources(), R.drawable.help_btn_wide_bg, null);
            mBtnWidth = width;
            mBtnHeight = (int) ((mBtnWidth / (float) (bgDrawable1 != null ? bgDrawable1.getIntrinsicWidth() : 0))
                    * (bgDrawable1 != null ? bgDrawable1.getIntrinsicHeight() : 0));
            TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            int textSize = (int) AppUtils.getFitTextSize(paint, mBtnWidth, mContext.getResources().getString(R.string.help_got_it), (int) (mBtnHeight * 0.25f));
            fButtonView.setViewParams(mBtnWidth, mBtnHeight, R.array.btn_primary_states, textSize);

        }
        // Gives vertical space of mBtnHeight / 4.1 above and below the button inside the panel.
        LayoutHelper.INSTANCE.setLinearLayoutParams(fButtonView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0, (int) (mBtnHeight / 4.1f), 0, (int) (mBtnHeight / 4.1f));


    }

    private Bitmap loadBitmapFromView(View view) {
        if (!(viewWidth > 0 && viewHeight > 0)) {
            viewWidth = mViewList.get(mCount).getWidth();
            viewHeight = mViewList.get(mCount).getHeight();
            mFinishHelpScreen();
        }
        // The bitmap is sized from the stored target geometry, not from the size of the view
        // passed in.
        Bitmap fBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(fBitmap));
        return fBitmap;
    }

    private void mCreateHelpPanel() {
        // Brings the overlay above its siblings before its children are built and the first step
        // starts.
        this.bringToFront();
        initializeView();
        getMargin();
    }

    /*
     * All help steps are done, so hide the view
     */
    private void mFinishHelpScreen() {
        mCount = 0;
        // Cancels a snapshot that is still pending so it can't run after the lists are cleared.
        handler.removeCallbacks(runnable);
        DisableView();
        AppDataStore.getInstance().getmHelpView().clear();
        // Needs a listener that is not null, so this must run before clearView sets the listener
        // to null.
        mListener.mDoAfterHelpScreen();
    }

    private void setPanel() {
        int panelWidth;
        Rect bounds = new Rect();
        mContentTextView.setText(mHelpContentList.get(mCount));
        mContentTextView.setGravity(Gravity.CENTER);
        String text = mContentTextView.getText().toString();
        // Measures the text as one line. The width is kept between mBtnWidth and mMaxBgWidth, and
        // the panel is 1.2 times that width. Example: on a 1080 px screen the cap is 756, so text
        // 900 px wide becomes 756 and the panel becomes 907.
        mContentTextView.getPaint().getTextBounds(text, 0, mContentTextView.getText().length(), bounds);
        int width = bounds.width();
        int txtWidth = width;
        txtWidth = txtWidth > mMaxBgWidth ? mMaxBgWidth : (txtWidth < mBtnWidth ? mBtnWidth : txtWidth);
        panelWidth = (int) (txtWidth * 1.2f);
        LayoutHelper.INSTANCE.setLinearLayoutParams(mContentTextView, (int) (panelWidth * 0.95), ViewGroup.LayoutParams.WRAP_CONTENT, 0, (int) (mBtnHeight / 4.1f));
        LayoutHelper.INSTANCE.setRelativeLayoutParams(mParent, panelWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        mParent.setBackground(ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.help_overlay_panel_bg, null));
        int arrowX, arrowY, panelX, panelY;
        // A target in the lower half of the screen gets the arrow just above it and the panel
        // above the arrow. Otherwise both go below the target. In each case the panel overlaps the
        // arrow by 10% of the arrow's height.
        if (y > (DeviceConfig.Height / 2)) {
            mArrowImage.setBackground(ResourcesCompat.getDrawable(AppController.getInstance().getResources(), R.drawable.help_arrow_bottom, null));
            arrowX = (this.x + (viewWidth) / 2) - mArrowWidth / 2;
            arrowY = (y - mArrowHeight);
            // Measured for this step's text, width and background (its least height): the panel may
            // not be laid out yet (hidden) or still have the previous step's height.
            mParent.measure(MeasureSpec.makeMeasureSpec(panelWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            panelY = (int) ((arrowY - mParent.getMeasuredHeight()) + (mArrowHeight * 0.1f));
        } else {
            mArrowImage.setBackground(ResourcesCompat.getDrawable(AppController.getInstance().getResources(), R.drawable.help_arrow_top, null));
            arrowX = (this.x + (viewWidth) / 2) - mArrowWidth / 2;
            arrowY = (y + viewHeight);
            panelY = (int) ((arrowY + mArrowHeight) - (mArrowHeight * 0.1f));
        }

        // Keep the panel on screen: center it, follow the arrow, or clamp to an edge
        if (arrowX - panelWidth < 0 && arrowX + panelWidth > DeviceConfig.Width) {
            // Example: on a 1080 px screen with a 600 px panel and arrowX 500, 500-600 is less
            // than 0 and 500+600 is more than 1080, so the panel is centred at 240.
            panelX = (DeviceConfig.Width / 2) - panelWidth / 2;
        } else if (arrowX - panelWidth > 0 && arrowX + panelWidth < DeviceConfig.Width) {
            // Example: with a 300 px panel and arrowX 700, 400 is more than 0 and 1000 is less
            // than 1080, so the panel is centred on the arrow's middle.
            panelX = (arrowX + mArrowWidth / 2) - panelWidth / 2;
        } else if (arrowX + panelWidth > DeviceConfig.Width) {
            // When the panel would pass the right edge, its right edge lines up with the target's
            // right edge, less an inset of 10% of the button height.
            panelX = (int) ((this.x + viewWidth) - panelWidth - mBtnHeight * 0.1f);
        } else {
            if (viewWidth > panelWidth) {
                panelX = (this.x + arrowX) - panelWidth / 2;
            } else {
                panelX = (int) (this.x + mBtnHeight * 0.1f);
            }
        }
        // The first shown step (panel still hidden) places the arrow and panel directly. Later
        // steps slide them from the previous step over 300 ms with overshoot.
        if (mParent.getVisibility() != VISIBLE) {
            // Margins position the arrow only for the first step. Later steps move it with
            // view-property animation.
            mArrowParams.leftMargin = arrowX;
            mArrowParams.topMargin = arrowY;
            mArrowImage.setLayoutParams(mArrowParams);
            mParent.setX(panelX);
            mParent.setY(panelY);
            mParent.setVisibility(VISIBLE);
            mArrowImage.setVisibility(VISIBLE);
        } else {
            mArrowImage.animate().x(arrowX).y(arrowY).setDuration(300).setInterpolator(new OvershootInterpolator()).start();
            mParent.animate().x(panelX).y(panelY).setDuration(300).setInterpolator(new OvershootInterpolator()).start();
        }
        mArrowImage.setVisibility(VISIBLE);

        Logger.debug("Help", "mArrowWidth Left " + arrowX + ", " + arrowY + ", " + mArrowWidth + ", " + mArrowHeight);
        // The snapshot view is sized to the target and placed at its window position. A left of 0
        // is passed as 1.
        LayoutHelper.INSTANCE.setRelativeLayoutParams(mDummyView, viewWidth, viewHeight, x == 0 ? 1 : x, y);
        // The delay gives the new step 50 ms before the target is copied.
        handler.postDelayed(runnable, 50);
    }

    public void clearView() {
        // Releases the listener, the child views and both lists. The overlay is empty after this
        // call.
        mListener = null;
        mArrowImage = null;
        mContentTextView = null;
        mViewList.clear();
        mHelpContentList.clear();
        removeAllViews();
    }

    /**
     * The "got it" button gets this object as its click listener in setAttributes, so any id
     * advances one step.
     */
    @Override
    public void onButtonClick(int id) {
        check();
    }

    @Override
    public void onClick(View v) {
    }
}
