/*
 * Builds an icon tile: a background image with a smaller icon image inset over it, and below them
 * a button image with a text label drawn on top. The constructor only stores the context.
 * setAttributes must be called first, because it records the sizes and creates every child view
 * that setIconBackGround, setButtonBackGround and setText then write to. Images are looked up by
 * drawable resource name in the app's own package.
 */
package com.syvinor.nurseryrhymespro.customview;

import common.ShapeDrawableFactory;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Keep;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import app.layout.LayoutHelper;

/**
 * Animated icon made of a background image, an icon image and a text button
 * below them.
 */
@Keep
public class CustomAnimatedIcon extends RelativeLayout {

    private RelativeLayout mCustomImgLyt;
    private ImageView mIconsBg, mIcons;
    private int mIconWidth;
    private int mIconHeight;
    private CustomTextView mTextView;
    private int mTextHeight;
    private int mParentWidth;
    private Context mContext;

    private int iconId;
    private int mShadowColor;
    private ImageView mIconButtons;

    public CustomAnimatedIcon(Context context) {
        super(context);
        mContext = context;
    }

    private void init() {
        LayoutHelper.INSTANCE.setLinearLayoutParams(this, mParentWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        mCustomImgLyt = new RelativeLayout(mContext);
        mCustomImgLyt.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        LayoutHelper.INSTANCE.setRelativeLayoutParams(mCustomImgLyt, 0, 0, 0, 0, 0, 0, RelativeLayout.CENTER_HORIZONTAL);
        addView(mCustomImgLyt);

        mIconsBg = new ImageView(mContext);
        mCustomImgLyt.addView(mIconsBg);
        LayoutHelper.INSTANCE.setRelativeLayoutParams(mIconsBg, mIconWidth, mIconHeight, 0, 0, 0, 0, RelativeLayout.CENTER_HORIZONTAL);

        mIcons = new ImageView(mContext);
        mCustomImgLyt.addView(mIcons);
        // The inner icon is 86% of the background size, with 7% of the icon height as its offset.
        // For example, a 200 px icon gives a 172 px image offset by 14 px, which leaves 14 px on
        // the far side as well.
        LayoutHelper.INSTANCE.setRelativeLayoutParams(mIcons, (int) (mIconWidth * 0.86), (int) (mIconHeight * 0.86), 0, (int) (mIconHeight * 0.07), 0, 0, RelativeLayout.CENTER_HORIZONTAL);
        mTextView = new CustomTextView(mContext);
        mTextView.setGravity(Gravity.CENTER);

        mIconButtons = new ImageView(mContext);
        // The button image is added before the label so the label is drawn over it.
        addView(mIconButtons);
        addView(mTextView);

        // Width stays 0 until setButtonBackGround sizes it. The offset of 1.05 × icon height (210
        // px for a 200 px icon) places this row just past the icon.
        LayoutHelper.INSTANCE.setRelativeLayoutParams(mIconButtons, 0, mTextHeight, 0, (int) (mIconHeight * 1.05), 0, 0, RelativeLayout.CENTER_HORIZONTAL);
        LayoutHelper.INSTANCE.setRelativeLayoutParams(mTextView, 0, mTextHeight, 0, (int) (mIconHeight * 1.05), 0, 0, RelativeLayout.CENTER_HORIZONTAL);
    }

    public int getIconId() {
        return iconId;
    }

    /**
     * Call this only once: each call runs init, which adds a fresh set of child views.
     */
    public void setAttributes(int paramsMatchParent, int iconWidth, int iconHeight, int textHeight) {
        mParentWidth = paramsMatchParent;
        mTextHeight = textHeight;
        mIconWidth = iconWidth;
        mIconHeight = iconHeight;
        init();
    }

    @SuppressWarnings("UnusedDeclaration")
    @Keep
    public void setButtonBackGround(String bgName) {


        // The given name is the first drawable passed to createStateDrawable, and the second is
        // the same name with "normal" replaced by "active". getIdentifier returns 0 when no
        // drawable of that name exists.
        final int pressed = getResources().getIdentifier(bgName, "drawable", mContext.getPackageName());
        final String bgNameNormal = bgName.replace("normal", "active");
        final int normal = getResources().getIdentifier(bgNameNormal, "drawable", mContext.getPackageName());

        Drawable drawable = ContextCompat.getDrawable(mContext, pressed);
        int calculatedButtonHeight = mTextHeight;
        // Scale the button width to keep the drawable's aspect ratio at the text height
        int calculatedButtonWidth = (int) ((calculatedButtonHeight / (float) (drawable != null ? drawable.getIntrinsicHeight() : 0)) * (drawable != null ? drawable.getIntrinsicWidth() : 0));

        // For example, a text height of 60 and a 300×100 drawable give a 180×60 button and a label
        // 165 px wide (92%, truncated).
        LayoutHelper.INSTANCE.setRelativeLayoutParams(mIconButtons, calculatedButtonWidth, calculatedButtonHeight);
        LayoutHelper.INSTANCE.setRelativeLayoutParams(mTextView, (int) (calculatedButtonWidth * 0.92), calculatedButtonHeight);
        mIconButtons.setBackground(ShapeDrawableFactory.createStateDrawable(ContextCompat.getDrawable(mContext, pressed), ContextCompat.getDrawable(mContext, normal), null));
    }

    public void setIconId(int iconId) {
        this.iconId = iconId;
    }

    @SuppressWarnings("UnusedDeclaration")
    @Keep
    public void setIconBackGround(String bgName) {
        // For a name such as "star", "star_bg" fills the background image and "star" fills the
        // inset icon.
        final int bg = getResources().getIdentifier(bgName.concat("_bg"), "drawable", mContext.getPackageName());
        mIconsBg.setBackground(ResourcesCompat.getDrawable(getResources(), bg, null));
        final int backGr = getResources().getIdentifier(bgName, "drawable", mContext.getPackageName());
        mIcons.setBackground(ResourcesCompat.getDrawable(getResources(), backGr, null));
    }

    public void setShadowColor(int shadowColor) {
        this.mShadowColor = shadowColor;
    }

    public void setText(int textSize, String text, int textColor) {
        mTextView.setTextColor(textColor);
        mTextView.setText(text);
        mTextView.setAutoTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        // The shadow uses the colour stored by setShadowColor, so set that first. A later
        // setShadowColor call does not change this label.
        mTextView.setShadow(mShadowColor);
    }

    public void setTextAttributes(String name) {

    }
}
