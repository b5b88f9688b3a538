/*
 * Draws a label as two stacked text views inside a RelativeLayout: child 0 holds the colored text
 * and child 1 an optional white copy for the shadow style. SetAttributes stores the text, size and
 * color and builds both children. setTextAttributes and SetSelectedColor later change them through
 * child indices 0 and 1, so those positions must stay fixed. setSingleLine only sets flags that
 * initialize reads, so it must be called before SetAttributes.
 */
package com.syvinor.nurseryrhymespro.customview;

import logging.Logger;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.widget.TextViewCompat;

import com.syvinor.nurseryrhymespro.R;
import com.syvinor.nurseryrhymespro.utility.DeviceConfig;

public class CustomTextDesign extends RelativeLayout {

    private Context mContext;
    private int mTextHeight;
    private int mColor;
    private String mText;
    private boolean mShadow;
    private Boolean isAlignCenter = true;
    private boolean isSingleLine = false;

    public CustomTextDesign(Context context) {
        super(context);

    }

    /**
     * This four-argument form always enables the shadow copy.
     */
    public void SetAttributes(Context context, int textSize, String text, int txtColor) {
        mTextHeight = textSize;
        mText = text;
        mColor = txtColor;
        mContext = context;
        setShadow(true);
        initialize();
    }

    public void SetAttributes(Context context, int textSize, String text, int txtColor, boolean shadow) {
        mTextHeight = textSize;
        mText = text;
        mColor = txtColor;
        mContext = context;
        setShadow(shadow);
        initialize();
    }

    public CustomTextDesign(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public CustomTextDesign(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    /**
     * Each call adds two more children, while the other methods only ever read children 0 and 1.
     */
    private void initialize() {

        // Shadow radius and vertical offset in pixels: 5 on large screens and 3 otherwise.
        int positionSize = DeviceConfig.DeviceScreenSize.equals("large") ? 5 : 3;

        RelativeLayout.LayoutParams kk;

        CustomTextView mCusTextView = new CustomTextView(mContext);

        TextViewCompat.setTextAppearance(mCusTextView, R.style.CustomCodeSnippetFontType);
        addView(mCusTextView);
        Logger.debug("CustomHomeTabHeader ", "SetSelectedColor getHeight = " + getHeight());
        mCusTextView.setTextColor(mColor);
        mCusTextView.setText(mText);
        mCusTextView.setGravity(isAlignCenter ? Gravity.CENTER : Gravity.CENTER_VERTICAL);
        mCusTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextHeight);
        mCusTextView.setSingleLine(isSingleLine);
        mCusTextView.setEllipsize(TextUtils.TruncateAt.END);


        // addView gave the child default RelativeLayout params, so the cast holds, and the params
        // are changed in place.
        kk = (RelativeLayout.LayoutParams) mCusTextView.getLayoutParams();
        kk.height = ViewGroup.LayoutParams.MATCH_PARENT;

        // A small downward offset of 9% of the text size, e.g. 20 px text gives 1.
        kk.topMargin = (int) (mTextHeight * 0.09);
        if (isAlignCenter)
            kk.addRule(CENTER_HORIZONTAL);
        mCusTextView.setLayoutParams(kk);

        // The second child is added even without a shadow so that index 1 always exists. It is
        // drawn on top of the first child and has no top margin.
        CustomTextView mShadowTV = new CustomTextView(mContext);
        TextViewCompat.setTextAppearance(mShadowTV, R.style.CustomCodeSnippetFontType);
        addView(mShadowTV);
        if (isShadow()) {
            mShadowTV.setText(mText);
            mShadowTV.setGravity(isAlignCenter ? Gravity.CENTER : Gravity.CENTER_VERTICAL);
            mShadowTV.setTextColor(-1);
            mShadowTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextHeight);

            mShadowTV.setSingleLine(isSingleLine);
            mShadowTV.setEllipsize(TextUtils.TruncateAt.END);
            // The dark shadow layer is applied to the main text, not to the white copy.
            mCusTextView.setShadowLayer(positionSize, 0, positionSize, ContextCompat.getColor(getContext(), R.color.menu_shadow_text));
            kk = (RelativeLayout.LayoutParams) mShadowTV.getLayoutParams();
            kk.height = ViewGroup.LayoutParams.MATCH_PARENT;
            if (isAlignCenter)
                kk.addRule(CENTER_HORIZONTAL);
            mShadowTV.setLayoutParams(kk);
        }
    }

    public void setTextAttributes(CustomTextDesign menuText, String playlist_name) {
        setTextAttributes(menuText, playlist_name, false);
    }

    /**
     * Changes the given label's text. With setLine it also limits both children to one line and
     * applies this instance's text size rather than menuText's.
     */
    public void setTextAttributes(CustomTextDesign menuText, String playlist_name, boolean setLine) {
        CustomTextView title_tv = (CustomTextView) menuText.getChildAt(0);
        CustomTextView shadow_tv = (CustomTextView) menuText.getChildAt(1);
        if (setLine) {
            title_tv.setMaxLines(1);
            shadow_tv.setMaxLines(1);
            title_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextHeight);
            shadow_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextHeight);
        }
        title_tv.setText(playlist_name);
        if (menuText.isShadow())
            shadow_tv.setText(playlist_name);
    }

    /**
     * Updates the given label's color, text and size. The shadow flag is stored on this instance,
     * and when it is false the white copy is hidden but not cleared.
     */
    public void SetSelectedColor(CustomTextDesign menuText, int textHeight, String menuName, int txtColor, boolean shadow) {
        int positionSize = DeviceConfig.DeviceScreenSize.equals("large") ? 5 : 3;
        setShadow(shadow);
        Logger.debug("CustomHomeTabHeader ", "SetSelectedColor mShadow = " + shadow);
        CustomTextView mTextView = (CustomTextView) menuText.getChildAt(0);
        mTextView.setTextColor(txtColor);
        mTextView.setText(menuName);
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textHeight);

        CustomTextView mShadowTV = (CustomTextView) menuText.getChildAt(1);

        if (isShadow()) {
            mShadowTV.setText(menuName);
            mShadowTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, textHeight);
            mShadowTV.setTextColor(-1);
            mShadowTV.setVisibility(VISIBLE);
            mTextView.setShadowLayer(positionSize, 0, positionSize, ResourcesCompat.getColor(getResources(), R.color.menu_shadow_text, null));
        } else
            mShadowTV.setVisibility(GONE);
    }

    public boolean isShadow() {
        return mShadow;
    }

    public void setShadow(boolean shadow) {
        this.mShadow = shadow;
    }

    /**
     * Takes effect only on the next initialize, which runs on a later SetAttributes call.
     */
    public void setSingleLine(boolean makeActive, boolean centerPos) {
        isSingleLine = makeActive;
        isAlignCenter = centerPos;
    }
}
