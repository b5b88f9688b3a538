/*
 * Builds and shows a short message as a PopupWindow at the bottom of an activity's content view.
 * Its height comes from the global DeviceConfig screen height, and the margin, corner radius,
 * padding and text size all scale from that height. Its width comes from the screen width and the
 * navigation bar size. A white rounded container holds a CustomTextView filled with the caller's
 * color. The shown window is returned, and nothing here dismisses it.
 */
package com.syvinor.nurseryrhymespro.utility;

import android.app.Activity;
import android.view.Gravity;
import android.view.KeyCharacterMap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import app.ui.ShapeDrawables;
import app.ui.ShapeDrawables.ShapeFactory;
import common.ShapeDrawableFactory;
import kotlin.jvm.internal.DefaultConstructorMarker;

import com.syvinor.nurseryrhymespro.R;
import com.syvinor.nurseryrhymespro.customview.CustomTextView;

public final class SnackBarUtils {
    /**
     * Single shared entry point: callers use SnackBarUtils.Companion.createAndShowSnackBar.
     */
    public static final SnackBarPopup Companion = new SnackBarPopup(null);

    public static final class SnackBarPopup {
        private SnackBarPopup() {
        }

        /**
         * The marker argument is ignored. It only lets the Companion field reach the private
         * constructor.
         */
        public SnackBarPopup(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        /**
         * Returns the shown window, or null when activity or str is null, the activity is
         * finishing or destroyed, or the content view is missing. Callers must null-check the
         * result.
         */
        public final PopupWindow createAndShowSnackBar(Activity activity, String str, int color) {
            View view = activity != null ? activity.findViewById(android.R.id.content) : null;
            if (!(activity == null || activity.isFinishing() || activity.isDestroyed() || str == null || view == null)) {
                int popUpWidth;
                float widthRatio;
                // Height is 11% of screen height on tablets and 10% elsewhere. For a 2000 px
                // screen that is 220 or 200.
                int popUpHeight = activity.getResources().getBoolean(R.bool.isTablet) ? (int) (DeviceConfig.Height * 0.11f) : (int) (DeviceConfig.Height * 0.1f);
                int navBarSize = AppUtils.getNavBarSize(activity);
                float heightF = (float) popUpHeight;
                // Margin is 10% of popup height, e.g. 20 px for a 200 px popup. The corner radius
                // is three times it and the text padding twice it.
                int margin = (int) (0.1f * heightF);
                if (navBarSize > 0) {
                    // With an on-screen navigation bar, width is the screen width minus two bar
                    // sizes, e.g. 1080 - 2 * 126 = 828.
                    popUpWidth = DeviceConfig.Width - (navBarSize * 2);
                } else {
                    // Devices with a hardware back key get a wider popup
                    if (KeyCharacterMap.deviceHasKey(4)) {
                        // Key code 4 is KEYCODE_BACK. A 1080 px screen gives 972 here and 918 in
                        // the else branch.
                        widthRatio = DeviceConfig.Width * 0.9f;
                    } else {
                        widthRatio = DeviceConfig.Width * 0.85f;
                    }
                    popUpWidth = (int) widthRatio;
                }
                RelativeLayout relativeLayout = new RelativeLayout(activity);
                relativeLayout.setFitsSystemWindows(true);
                // -1 is MATCH_PARENT for both dimensions.
                relativeLayout.setLayoutParams(new ViewGroup.MarginLayoutParams(-1, -1));
                int scaledMargin = margin * 3;
                relativeLayout.setBackground(ShapeDrawables.factory.createRounded(-1, (float) scaledMargin, ShapeFactory.CornerType.TOP));
                relativeLayout.setBackground(ShapeDrawableFactory.createRoundedDrawable(-1, new float[]{(float) scaledMargin, (float) scaledMargin, (float) scaledMargin, (float) scaledMargin, (float) scaledMargin, (float) scaledMargin, (float) scaledMargin, (float) scaledMargin}));
                CustomTextView customTextView = new CustomTextView(activity);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, -1);
                layoutParams.leftMargin = margin;
                layoutParams.topMargin = margin;
                layoutParams.rightMargin = margin;
                layoutParams.bottomMargin = margin;
                customTextView.setLayoutParams(layoutParams);
                customTextView.setGravity(Gravity.CENTER);
                // -1 is opaque white.
                customTextView.setTextColor(-1);
                float textSizeRatio;
                // When DeviceRatio is at most 1.5, text is 30% of popup height, otherwise 38%. A
                // 200 px popup gives 60 or 76.
                if (DeviceConfig.DeviceRatio <= 1.5f) {
                    textSizeRatio = 0.3f;
                } else {
                    textSizeRatio = 0.38f;
                }
                customTextView.setAutoTextSize(0, heightF * textSizeRatio);
                customTextView.setLineSpacing(0.0f, 1.05f);
                // Text longer than two lines is cut off.
                customTextView.setMaxLines(2);
                customTextView.setBackground(ShapeDrawables.factory.createRounded(color, (float) scaledMargin, ShapeFactory.CornerType.TOP));
                customTextView.setBackground(ShapeDrawableFactory.createRoundedDrawable(color, new float[]{(float) scaledMargin, (float) scaledMargin, (float) scaledMargin, (float) scaledMargin, (float) scaledMargin, (float) scaledMargin, (float) scaledMargin, (float) scaledMargin}));
                scaledMargin = margin * 2;
                customTextView.setPadding(scaledMargin, scaledMargin, scaledMargin, scaledMargin);
                customTextView.setText(str);
                relativeLayout.addView(customTextView);
                // Not focusable, so the popup does not take key focus and the activity underneath
                // keeps handling input.
                PopupWindow popupWindow = new PopupWindow(relativeLayout, popUpWidth, popUpHeight, false);
                popupWindow.setAnimationStyle(R.style.PopupMenuSlideUp);
                // 80 is Gravity.BOTTOM, and zero offsets place the popup flush against the bottom
                // edge.
                popupWindow.showAtLocation(view, 80, 0, 0);
                return popupWindow;
            }
            return null;
        }
    }
}
