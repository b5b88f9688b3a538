/*
 * Builds a header bar of images whose layout depends only on the size of the given list and on
 * catId, and routes taps on its buttons to a HeaderCallback. SetLayoutParam sizes the logo from
 * screen width and device ratio, then rebuilds the children: a back button at the start, a centred
 * logo, and for catId 1 or 2 an icon with a caption at the end. Each image's view id is its list
 * index, and onClick and onTouch dispatch on that id, so the left callback fires for index 0 and
 * the right one only for index 2.
 */
package com.syvinor.nurseryrhymespro.coloringbook.customview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import logging.Logger;

import app.layout.LayoutHelper;

import com.syvinor.nurseryrhymespro.R;
import com.syvinor.nurseryrhymespro.customview.CustomTextView;
import com.syvinor.nurseryrhymespro.user.ActiveUserType;
import com.syvinor.nurseryrhymespro.utility.DeviceConfig;

import java.util.ArrayList;

public class CommonHeaderView extends RelativeLayout implements View.OnClickListener, View.OnTouchListener {
    /**
     * Optional; taps are ignored while it is null.
     */
    private HeaderCallback callback;

    public CommonHeaderView(Context context) {
        super(context);
    }

    public CommonHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CommonHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public interface HeaderCallback {
        public void onLeftIconClicked();

        public void onRightIconClicked();
    }

    public void setCallback(HeaderCallback callback) {
        this.callback = callback;
    }

    public void SetLayoutParam(Context context, ArrayList<String> imageList, int catId) {
        try {
            Drawable logoDrawable = ContextCompat.getDrawable(context, R.drawable.cb_header_logo);
            // Logo width is 67% of screen width, 60% for ratios below 1.5 and 57.5% above 2.0:
            // width 1080 at ratio 2.1 gives 621.
            int width = (int) (DeviceConfig.Width * 0.67f);
            if (DeviceConfig.DeviceRatio < 1.5) {
                width = (int) (DeviceConfig.Width * 0.60f);
            }
            if (DeviceConfig.DeviceRatio > 2.0) {
                width = (int) (DeviceConfig.Width * 0.575f);
            }

            // Height keeps the logo's aspect ratio, so a 400×200 logo at width 621 is 310 tall;
            // this height then scales the margins, icons and text below.
            int height = (int) ((float) logoDrawable.getIntrinsicHeight() / logoDrawable.getIntrinsicWidth() * width);
            RelativeLayout.LayoutParams rlp = null;
            Drawable drawable = null;
            ImageView imageView = null;
            // Clearing first lets repeated calls rebuild the header instead of stacking new views.
            if (getChildCount() > 0)
                removeAllViews();

            Logger.log("CBHomeList","->"+imageList.size()+" , size");
            Logger.log("setLogo","->"+imageList.size()+" , size");

            for (int i = 0; i < imageList.size(); i++) {

                Logger.log("CBHomeListIndex","->"+i+", index");
                imageView = new ImageView(context);
                // The id equals the index, which the click and touch handlers depend on.
                imageView.setId(i);
                // Every index except 1 and the last becomes a start-aligned back button.
                if ((i != 1) && (i != imageList.size() - 1)) {
                    // Adding the view first gives it default RelativeLayout params, so the cast on
                    // the next line succeeds.
                    addView(imageView);
                    rlp = (RelativeLayout.LayoutParams) imageView.getLayoutParams();

                    if (catId == 0 || catId != 1) {
                        drawable = ContextCompat.getDrawable(context, R.drawable.header_back_btn);
                    }

                    // Height is a seventh of screen height times 0.65, with width keeping the
                    // drawable's aspect: screen height 1080 gives 154 × 0.65, so 100.
                    rlp.height = (int) ((DeviceConfig.Height / 7) * 0.65);
                    if (drawable != null)
                        rlp.width = (int) ((float) drawable.getIntrinsicWidth() / (float) drawable.getIntrinsicHeight() * rlp.height);
                    rlp.topMargin = (int) (0.070f * height);
                    rlp.leftMargin = (int) (0.080f * height);
                    imageView.setOnClickListener(this);
                    imageView.setOnTouchListener(this);
                    rlp.addRule(ALIGN_PARENT_START);
                } else if ((i == imageList.size() - 1) && (catId == 1 || catId == 2)) {
                    RelativeLayout relativeLayout = new RelativeLayout(context);
                    RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    containerParams.topMargin = (int) (0.070f * height);
                    containerParams.rightMargin = (int) (0.080f * height);
                    containerParams.addRule(ALIGN_PARENT_END);
                    relativeLayout.setLayoutParams(containerParams);
                    addView(relativeLayout);

                    relativeLayout.addView(imageView);
                    relativeLayout.setGravity(Gravity.CENTER_HORIZONTAL);
                    LayoutHelper.INSTANCE.addRule(relativeLayout, 14, 1);

                    rlp = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
                    // Square icon at 47% of logo height, with the container 1.85 times as wide:
                    // logo height 310 gives 145 and 268.
                    rlp.width = rlp.height = (int) (height * 0.47f);
                    containerParams.width = (int) (rlp.height * 1.85);
                    LayoutHelper.INSTANCE.addRule(imageView, 14);
                    imageView.setOnClickListener(this);
                    imageView.setOnTouchListener(this);

                    String option = "";
                    // catId 1 shows cancel in parent mode and buy now otherwise; catId 2 shows the
                    // options caption.
                    if (catId == 1) {
                        if (ActiveUserType.isParentMode()) {
                            drawable = ContextCompat.getDrawable(context, R.drawable.cb_header_cancel_icon);
                        } else {
                            drawable = ContextCompat.getDrawable(context, R.drawable.cb_header_buy_icon);
                        }
                        if (ActiveUserType.isParentMode()) {
                            option = getResources().getString(R.string.cancel);
                        } else {
                            option = getResources().getString(R.string.buy_now);
                        }
                    } else {
                        drawable = ContextCompat.getDrawable(context, R.drawable.cb_header_option_icon);
                        option = getResources().getString(R.string.option);
                    }
                    CustomTextView cancelText = new CustomTextView(context);
                    cancelText.setText(option);
                    cancelText.setTextColor(getResources().getColor(android.R.color.white));
                    cancelText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (height * 0.14f));
                    relativeLayout.addView(cancelText);
                    LayoutHelper.INSTANCE.addRule(cancelText, 14, 1);
                    cancelText.setGravity(Gravity.CENTER);

                    // Places the caption below the icon, whose id is i.
                    LayoutHelper.INSTANCE.addRule(cancelText, RelativeLayout.BELOW, i);
                } else {
                    // Index 1, and the last index when catId is neither 1 nor 2, show the centred
                    // logo, which gets no listeners.
                    addView(imageView);
                    rlp = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
                    imageView.setId(i);
                    rlp.width = width;
                    rlp.height = height;
                    rlp.addRule(RelativeLayout.CENTER_HORIZONTAL, TRUE);
                    drawable = logoDrawable;
                }
                if (drawable != null)
                    imageView.setBackground(drawable);
            }
        } catch (Exception ex) {
            // Any failure, such as a missing drawable, leaves the header built only up to that
            // point.
            ex.printStackTrace();
        }
    }


    /**
     * Only ids 0 and 2 reach the callback; an end icon at any other index does nothing when
     * tapped.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case 0: {
                if (callback != null) {
                    callback.onLeftIconClicked();
                }
                break;
            }
            case 2: {
                if (callback != null) {
                    callback.onRightIconClicked();
                }
                break;
            }
        }
    }

    /**
     * Dims buttons with ids 0 and 2 to half opacity while pressed. Returning false leaves the
     * event unconsumed, so the click still reaches onClick.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (view.getId()) {
            case 0: {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    view.setAlpha(0.5f);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    view.setAlpha(1f);
                }
                break;
            }
            case 2: {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    view.setAlpha(0.5f);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    view.setAlpha(1f);
                }
                break;
            }
        }
        Logger.log("OnTouch"," true"+event.getAction()+" id="+view.getId());
        return false;
    }
}
