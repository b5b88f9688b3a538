/*
 * Shows a full-screen dialog about an internet plan, built from an InternetPlanInfo passed through
 * getInstance, with one or two action buttons whose clicks are sent back through a
 * DialogButtonListener. Callers create it with getInstance, then call setScreenCode and
 * setInfoDialogButtonClickListener before it is shown. The screen code decides which optional
 * widgets appear and which callback each button fires. When the view is created,
 * InitializeLayoutView sizes every widget from the panel size that the background step works out
 * first. Teardown in dismissDialog drops the listener and the cached view, and clears the
 * SubscriptionManager instance.
 */
package com.syvinor.nurseryrhymespro.dialog;

import app.ui.ResourceManager;
import app.layout.LayoutHelper;
import app.layout.NavigationManager;
import app.layout.SubscriptionManager;

import listener.DialogButtonListener;
import logging.Logger;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.syvinor.nurseryrhymespro.R;
import com.syvinor.nurseryrhymespro.application.AppController;
import com.syvinor.nurseryrhymespro.customview.CustomTextView;
import com.syvinor.nurseryrhymespro.games.Utility.SoundManager;
import com.syvinor.nurseryrhymespro.model.InternetPlanInfo;
import com.syvinor.nurseryrhymespro.utility.AppUtils;
import com.syvinor.nurseryrhymespro.utility.DeviceConfig;
import com.syvinor.nurseryrhymespro.utility.PreferenceData;

import java.util.Objects;

@SuppressLint("ValidFragment")
public class ActiveInternetDialog extends BaseDialogFragment {
    public static final String mDialogTag = "Dialog";
    public static final String mInternetDialogTag = "InternetDialog";
    private View rootView;
    private ImageButton chkBoxImg;
    private int mActiveInternetPanelHeight;
    private int mActiveInternetPanelWidth;
    private DialogButtonListener infoDialogListener;
    /**
     * Set only through setScreenCode and read both at layout time and on click. If it is never set
     * it stays 0, so both buttons hit their default branch and simply dismiss the dialog.
     */
    private int ScreenResultCode;

    /**
     * Read from the arguments in onCreate and nulled in onDestroyView. The layout steps
     * dereference it, so they may only run between those two calls.
     */
    private InternetPlanInfo mProperty;

    public void setInfoDialogButtonClickListener(DialogButtonListener infoDialogListener) {
        this.infoDialogListener = infoDialogListener;
    }

    /**
     * The background step must run first, because it computes mActiveInternetPanelWidth and
     * mActiveInternetPanelHeight, which every later step scales from. Run earlier, those fields
     * would still be 0 and every child would get zero size.
     */
    private void InitializeLayoutView() {
        SetActiveInternetBgLayout();
        SetActiveInternetTittleLayout();
        SetActiveInternetContentLayout();
        SetActiveInternetConnectNowButtonLayout();
        setCloseBtnParams();
    }

    /**
     * Fits the panel image to the screen while keeping its aspect ratio, then centres it. On
     * screens wider than the default ratio the height is fixed and the width derived. Example:
     * Height 1080 gives a height of 830; a 600-high by 900-wide image then gives a width of
     * 830/600*900 = 1245. On other screens the width is fixed at Width/1.2 and the height derived.
     */
    private void SetActiveInternetBgLayout() {
        Drawable background = ResourceManager.helper.getDrawable(AppController.getInstance().getApplicationContext(), R.drawable.active_internet);
        if (DeviceConfig.DeviceRatio > DeviceConfig.mDefaultRatio) {
            this.mActiveInternetPanelHeight = (int) (DeviceConfig.Height / 1.3f);
            float height = background.getIntrinsicHeight();
            float width = background.getIntrinsicWidth();
            int intrinsicWidth = (int) ((((float) this.mActiveInternetPanelHeight) / height) * width);
            this.mActiveInternetPanelWidth = intrinsicWidth;
        } else {
            this.mActiveInternetPanelWidth = (int) (DeviceConfig.Width / 1.2f);
            float width2 = background.getIntrinsicWidth();
            float height3 = background.getIntrinsicHeight();
            this.mActiveInternetPanelHeight = (int) ((((float) this.mActiveInternetPanelWidth) / width2) * height3);
        }
        // Centring margins. With Width 2340 and Height 1080 and the 1245x830 panel, the side
        // margin is (2340-1245)/2 = 547 and the top margin is (1080-830)/2 = 125.
        int SideMargin = (int) ((((float) DeviceConfig.Width) - ((float) this.mActiveInternetPanelWidth)) / 2);
        int topMargin = (int) ((((float) DeviceConfig.Height) - ((float) this.mActiveInternetPanelHeight)) / 2);
        RelativeLayout mActiveInternetBg = (RelativeLayout) rootView.findViewById(R.id.activeinternet_bg);
        mActiveInternetBg.setBackground(background);
        LayoutHelper.INSTANCE.setRelativeLayoutParams(mActiveInternetBg, this.mActiveInternetPanelWidth, this.mActiveInternetPanelHeight, SideMargin, topMargin);
    }

    /**
     * Any exception here, such as requireNonNull failing when the fragment is not attached, is
     * printed and skips the rest of the method, including the click listeners set at its end.
     */
    private void SetActiveInternetConnectNowButtonLayout() {
        try {
            Drawable background = ResourceManager.helper.getDrawable(Objects.requireNonNull(getActivity()), R.drawable.active_internet_button);
            // The button height is the panel height divided by 5.4 and then reduced to 85%. With a
            // panel height of 830 this gives 153, then 130. The width follows the image ratio: a
            // 100x250 image gives 325. The gap between buttons is 10% of the width (32), so the
            // row is 2*325+32 = 682 wide.
            int mActiveInternetConnectBtnHeight = (int) (((float) this.mActiveInternetPanelHeight) / 5.4f);
            int mActiveInternetConnectBtnHeight2 = (int) (((float) mActiveInternetConnectBtnHeight) * 0.85f);
            int mActiveInternetConnectBtnWidth = (int) (((float) mActiveInternetConnectBtnHeight2) / ((float) background.getIntrinsicHeight()) * ((float) background.getIntrinsicWidth()));
            int mActiveInternetConnectButtonMargin = (int) (0.1f * ((float) mActiveInternetConnectBtnWidth));
            LinearLayout mActiveInternetConnectBtnLayout = (LinearLayout) rootView.findViewById(R.id.lnr_activeinternet_connectbtn);
            int mActiveInternetConnectBtnLayoutTotalWidth = (mActiveInternetConnectBtnWidth * 2) + mActiveInternetConnectButtonMargin;
            // The left margin is the leftover panel width divided by 1.41, not by 2, so the row
            // sits right of centre. In the example this is (1245-682)/1.41 = 399.
            LayoutHelper.INSTANCE.setRelativeLayoutParams(mActiveInternetConnectBtnLayout, mActiveInternetConnectBtnLayoutTotalWidth, mActiveInternetConnectBtnHeight2, (int) (((float) (this.mActiveInternetPanelWidth - mActiveInternetConnectBtnLayoutTotalWidth)) / 1.41f));
            // This screen shows a "don't show again" checkbox below the buttons
            if (22052017 == getScreenResultCode()) {
                LinearLayout mActiveInternetSubTxtLayout = (LinearLayout) rootView.findViewById(R.id.lnr_activeinternet_subtxtlayout);
                // The check-box row gets the same width and left offset as the content block. Its
                // top is the panel height minus about half a button height: 830-153/1.8 = 745.
                LayoutHelper.INSTANCE.setRelativeLayoutParams(mActiveInternetSubTxtLayout, (int) (((float) this.mActiveInternetPanelWidth) / 1.89f), mActiveInternetConnectBtnHeight / 2, (int) ((((float) this.mActiveInternetPanelWidth) - ((float) this.mActiveInternetPanelWidth) / 1.89f) / 1.4f), (int) (((float) this.mActiveInternetPanelHeight) - (((float) mActiveInternetConnectBtnHeight) / 1.8f)));
                mActiveInternetSubTxtLayout.setOnClickListener(this.chkBoxListener);
                mActiveInternetSubTxtLayout.setVisibility(View.VISIBLE);
                // chkBoxImg is assigned only on this path; for every other screen code it stays
                // null, which is why onDismiss checks it before use.
                this.chkBoxImg = (ImageButton) rootView.findViewById(R.id.activeinternet_chkbox);
                int mActiveInternetChkBoxSize = (int) (((float) mActiveInternetConnectBtnHeight) / 2.4f);
                LayoutHelper.INSTANCE.setLinearLayoutParams(this.chkBoxImg, mActiveInternetChkBoxSize, mActiveInternetChkBoxSize, 0, 0, mActiveInternetConnectBtnHeight / 10);
                this.chkBoxImg.setOnClickListener(this.chkBoxListener);
            }
            // Sizes for the text inside each button. In the example they are a top margin of
            // 130/23.6 = 5, a height of 130/1.3 = 100 and a width of 325/1.24 = 262. The text size
            // is 42% of that height, here 42.
            int mActiveInternetConnectBtnLayoutMarginTop = (int) (((float) mActiveInternetConnectBtnHeight2) / 23.6f);
            int mActiveInternetConnectBtnLayoutHeigth = (int) (((float) mActiveInternetConnectBtnHeight2) / 1.3f);
            int mActiveInternetConnectBtnLayoutWidth = (int) (((float) mActiveInternetConnectBtnWidth) / 1.24f);
            // A non-empty second label means two buttons: every child of the row is sized and
            // labelled in order. Only children after the first get the left gap, so the two
            // buttons are spaced by exactly one margin.
            if (!AppUtils.isNullOrEmpty(this.mProperty.mActiveInternetConnectBtn2Txt)) {
                for (int i = 0; i < mActiveInternetConnectBtnLayout.getChildCount(); i++) {
                    RelativeLayout mActiveInternetConnectBtnLayout22 = (RelativeLayout) mActiveInternetConnectBtnLayout.getChildAt(i);
                    LayoutHelper.INSTANCE.setLinearLayoutParams(mActiveInternetConnectBtnLayout22, mActiveInternetConnectBtnWidth, mActiveInternetConnectBtnHeight2, i > 0 ? mActiveInternetConnectButtonMargin : 0);
                    // MULTIPLY tints the button background with the blue colour while keeping the
                    // image's shading.
                    mActiveInternetConnectBtnLayout22.getBackground().setColorFilter(ContextCompat.getColor(getActivity(), R.color.blue_imgbtn), PorterDuff.Mode.MULTIPLY);
                    CustomTextView mActiveInternetConnectBtnTxt = (CustomTextView) mActiveInternetConnectBtnLayout22.getChildAt(0);
                    LayoutHelper.INSTANCE.setRelativeLayoutParams(mActiveInternetConnectBtnTxt, mActiveInternetConnectBtnLayoutWidth, mActiveInternetConnectBtnLayoutHeigth, 0, mActiveInternetConnectBtnLayoutMarginTop);
                    mActiveInternetConnectBtnTxt.setAutoTextSize(0, ((float) mActiveInternetConnectBtnLayoutHeigth) * 0.42f);
                    if (i == 0) {
                        mActiveInternetConnectBtnTxt.setText(this.mProperty.mActiveInternetConnectBtn1Txt);
                    } else {
                        mActiveInternetConnectBtnTxt.setText(this.mProperty.mActiveInternetConnectBtn2Txt);
                    }
                }
            } else {
                // Single-button case: only the first child is sized and labelled and the second is
                // removed from layout. If the first label is empty as well, the first button is
                // hidden too, leaving no buttons.
                RelativeLayout mActiveInternetConnectBtnLayout22 = (RelativeLayout) mActiveInternetConnectBtnLayout.getChildAt(0);
                LayoutHelper.INSTANCE.setLinearLayoutParams(mActiveInternetConnectBtnLayout22, mActiveInternetConnectBtnWidth, mActiveInternetConnectBtnHeight2);
                mActiveInternetConnectBtnLayout22.getBackground().setColorFilter(ContextCompat.getColor(getActivity(), R.color.blue_imgbtn), PorterDuff.Mode.MULTIPLY);
                CustomTextView mActiveInternetConnectBtnTxt2 = (CustomTextView) mActiveInternetConnectBtnLayout22.getChildAt(0);
                LayoutHelper.INSTANCE.setRelativeLayoutParams(mActiveInternetConnectBtnTxt2, mActiveInternetConnectBtnLayoutWidth, mActiveInternetConnectBtnLayoutHeigth, 0, mActiveInternetConnectBtnLayoutMarginTop);
                mActiveInternetConnectBtnTxt2.setAutoTextSize(0, ((float) mActiveInternetConnectBtnLayoutHeigth) * 0.42f);
                mActiveInternetConnectBtnTxt2.setText(this.mProperty.mActiveInternetConnectBtn1Txt);
                mActiveInternetConnectBtnLayout.getChildAt(1).setVisibility(View.GONE);
                if (AppUtils.isNullOrEmpty(this.mProperty.mActiveInternetConnectBtn1Txt)) {
                    mActiveInternetConnectBtnLayout22.setVisibility(View.GONE);
                }
            }
            // The click listeners go on the text views by id, not on their RelativeLayout
            // containers. Taps are handled even on a hidden button's text, but that text is gone
            // with its parent.
            rootView.findViewById(R.id.txt_activeinternet_connectnow_button1).setOnClickListener(this.button1ClickListener);
            rootView.findViewById(R.id.txt_activeinternet_connectnow_button2).setOnClickListener(this.button2ClickListener);
            CustomTextView lblnet = (CustomTextView) rootView.findViewById(R.id.lbl_net);
            lblnet.setText(getResources().getString(R.string.internetusage));
            lblnet.setAutoTextSize(0, ((float) mActiveInternetConnectBtnHeight) / 3.5f);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Places the text block inside the panel. In the example, the top margin is 830/3.64 = 228,
     * the height 830/2.1 = 395, the width 1245/1.89 = 658, and the left margin (1245-658)/1.4 =
     * 418.
     */
    private void SetActiveInternetContentLayout() {
        LinearLayout mActiveInternetContentLayout = (LinearLayout) rootView.findViewById(R.id.action_dailog_content_layout);
        int mActiveInternetContentMarginTop = (int) (((float) this.mActiveInternetPanelHeight) / 3.64f);
        int mActiveInternetContentHeight = (int) (((float) this.mActiveInternetPanelHeight) / 2.1f);
        int mActiveInternetContentWidth = (int) (((float) this.mActiveInternetPanelWidth) / 1.89f);
        LayoutHelper.INSTANCE.setRelativeLayoutParams(mActiveInternetContentLayout, mActiveInternetContentWidth, mActiveInternetContentHeight, (int) ((((float) this.mActiveInternetPanelWidth) - ((float) this.mActiveInternetPanelWidth) / 1.89f) / 1.4f), mActiveInternetContentMarginTop);
        CustomTextView mActiveInternetPlantitle = (CustomTextView) rootView.findViewById(R.id.txt_activeinternet_plan);
        CustomTextView mActiveInternetPlantitledetail = (CustomTextView) rootView.findViewById(R.id.txt_activeinternet_plan_details);
        int mActiveInternetPlantitleHeight = (int) (((float) mActiveInternetContentHeight) * 0.35f);
        LayoutHelper.INSTANCE.setLinearLayoutParams(mActiveInternetPlantitle, mActiveInternetContentWidth, mActiveInternetPlantitleHeight);
        int mActiveInternetPlantitledetailHeight = (int) (((float) mActiveInternetContentHeight) * 0.65f);
        LayoutHelper.INSTANCE.setLinearLayoutParams(mActiveInternetPlantitledetail, mActiveInternetContentWidth, mActiveInternetPlantitledetailHeight);
        mActiveInternetPlantitledetail.setText(this.mProperty.mActiveInternetPlanContent);
        mActiveInternetPlantitledetail.setAutoTextSize(0, ((float) mActiveInternetContentHeight) * 0.13f);
        // With no plan title, the title is hidden, and the details are centred, given a slightly
        // shorter box and shown in yellow. The early return skips the white-text setup below.
        if (AppUtils.isNullOrEmpty(this.mProperty.mActiveInternetPlan)) {
            mActiveInternetPlantitle.setVisibility(View.GONE);
            mActiveInternetPlantitledetail.setGravity(Gravity.CENTER);
            LayoutHelper.INSTANCE.setRelativeLayoutParams(mActiveInternetContentLayout, 0, mActiveInternetPlantitledetailHeight);
            LayoutHelper.INSTANCE.setLinearLayoutParams(mActiveInternetPlantitledetail, 0, (int) (((float) mActiveInternetContentHeight) * 0.63f));
            mActiveInternetPlantitledetail.setTextColor(ContextCompat.getColor(Objects.requireNonNull(getActivity()), R.color.yellow));
            return;
        }
        mActiveInternetPlantitle.setVisibility(View.VISIBLE);
        mActiveInternetPlantitledetail.setGravity(Gravity.CENTER_HORIZONTAL);
        mActiveInternetPlantitle.setText(this.mProperty.mActiveInternetPlan);
        mActiveInternetPlantitle.setAutoTextSize(0, ((float) mActiveInternetContentHeight) * 0.13f);
        mActiveInternetPlantitledetail.setTextColor(ContextCompat.getColor(Objects.requireNonNull(getActivity()), android.R.color.white));
    }

    private void SetActiveInternetTittleLayout() {
        RelativeLayout mActiveInternetTitleLayout = (RelativeLayout) rootView.findViewById(R.id.re_actioninternet_title_layout);
        // The title box is panelWidth/1.6 wide and panelHeight/5.55 high, offset right by the
        // leftover width over 1.3. The font is set in pixels at 43% of that height: 830/5.55*0.43
        // = 64 px.
        LayoutHelper.INSTANCE.setRelativeLayoutParams(mActiveInternetTitleLayout, (int) (((float) this.mActiveInternetPanelWidth) / 1.6f), (int) (((float) this.mActiveInternetPanelHeight) / 5.55f), (int) ((((float) this.mActiveInternetPanelWidth) - ((float) this.mActiveInternetPanelWidth) / 1.6f) / 1.3f), (int) (((float) this.mActiveInternetPanelHeight) / 11.39f));
        CustomTextView mActiveInternetTitlepopup = (CustomTextView) rootView.findViewById(R.id.txt_actioninternet_title_popup);
        LayoutHelper.INSTANCE.setRelativeLayoutParams(mActiveInternetTitlepopup, (int) (((float) this.mActiveInternetPanelWidth) / 1.6f), (int) (((float) this.mActiveInternetPanelHeight) / 5.55f));
        mActiveInternetTitlepopup.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (((float) this.mActiveInternetPanelHeight) / 5.55f * 0.43f));
        mActiveInternetTitlepopup.setMaxLines(1);
        mActiveInternetTitlepopup.setText(this.mProperty.mActiveInternetTittle);
    }

    /**
     * Every code except 1027 dismisses the dialog before dispatching. The same code can map to
     * different callbacks on the two buttons; for example, 110 reports download here but cancel on
     * the second button, while 108 is the reverse.
     */
    private View.OnClickListener button1ClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (1027 != ActiveInternetDialog.this.ScreenResultCode) {
                ActiveInternetDialog.this.getDialog().dismiss();
            }
            Logger.debug("active_internet ", "ScreenResultCode 1 " + ActiveInternetDialog.this.ScreenResultCode);
            SoundManager.playSound(R.raw.button_ta);
            DialogButtonListener cancelBtnClick;
            // Codes in the first group report a download click and codes in the second group
            // report a cancel click; both use infoDialogListener, so it must have been set. 1027
            // opens Wi-Fi settings and leaves the dialog open. 1029 runs the full teardown. Any
            // other code, including 1028, only dismisses.
            switch (ActiveInternetDialog.this.ScreenResultCode) {
                case 107:
                case 110:
                case 150:
                case 151:
                case 200:
                case 201:
                case 1039:
                case 1045:
                case 1806:
                case 8201:
                case 8202:
                case 8203:
                case 10001:
                case 10002:
                case 10006:
                case 201815:
                case 22052017:
                case 29012018:
                    cancelBtnClick = ActiveInternetDialog.this.infoDialogListener;
                    cancelBtnClick.onDialogDownloadBtnClickListener(ActiveInternetDialog.this.ScreenResultCode);
                    return;

                case 108:
                case 109:
                case 211:
                case 1026:
                case 1030:
                case 1031:
                case 1032:
                case 1034:
                case 1035:
                case 1037:
                case 4000:
                case 10007:
                case 10008:
                case 10009:
                case 20202:
                case 20203:
                case 201810:
                case 201811:
                case 201816:
                    cancelBtnClick = ActiveInternetDialog.this.infoDialogListener;
                    cancelBtnClick.onCancelBtnClickListener(ActiveInternetDialog.this.ScreenResultCode);
                    return;

                case 1027:
                    NavigationManager.getInstance().setNavigation2wifiSettings(ActiveInternetDialog.this.getActivity());
                    return;

                case 1029:
                    ActiveInternetDialog.this.dismissDialog();
                    return;

                default:
                    return;
            }
        }
    };

    /**
     * Mirrors the first button but with its own code groups. Here 1027 and 1028 both open account
     * settings; 1028 closes the dialog first, while 1027 keeps it open.
     */
    private View.OnClickListener button2ClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (1027 != ActiveInternetDialog.this.ScreenResultCode) {
                ActiveInternetDialog.this.getDialog().dismiss();
            }
            SoundManager.playSound(R.raw.button_ta);
            Logger.debug("active_internet ", "ScreenResultCode 2 " + ActiveInternetDialog.this.ScreenResultCode);
            DialogButtonListener cancelBtnClick;
            switch (ActiveInternetDialog.this.ScreenResultCode) {
                case 110:
                case 201:
                case 1806:
                case 8201:
                case 8202:
                case 10001:
                case 10002:
                case 10006:
                case 201815:
                case 22052017:
                    cancelBtnClick = ActiveInternetDialog.this.infoDialogListener;
                    cancelBtnClick.onCancelBtnClickListener(ActiveInternetDialog.this.ScreenResultCode);
                    return;

                case 108:
                case 109:
                case 211:
                case 900:
                case 1026:
                case 1030:
                case 1031:
                case 1032:
                case 1035:
                case 1037:
                case 1039:
                case 1044:
                case 1045:
                case 10007:
                case 10008:
                case 10009:
                case 20202:
                case 20203:
                case 40003:
                case 201810:
                case 201811:
                case 201812:
                case 201813:
                case 201814:
                case 201816:
                    cancelBtnClick = ActiveInternetDialog.this.infoDialogListener;
                    cancelBtnClick.onDialogDownloadBtnClickListener(ActiveInternetDialog.this.ScreenResultCode);
                    return;

                case 1027:
                case 1028:
                    NavigationManager.getInstance().setNavigation2AccountSettings(ActiveInternetDialog.this.getActivity());
                    return;

                case 1029:
                    ActiveInternetDialog.this.dismissDialog();
                    return;

                default:
            }
        }
    };

    /**
     * Flips the stored "DontShowSubsExpDialog" flag and swaps the check-box image to match. The
     * image is only changed on tap, so the starting image is whatever the layout declares,
     * whatever the flag's current value.
     */
    private View.OnClickListener chkBoxListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SoundManager.playSound(R.raw.button_ta);
            if (PreferenceData.getInstance().getBooleanData("DontShowSubsExpDialog")) {
                PreferenceData.getInstance().setBooleanData("DontShowSubsExpDialog", false);
                ActiveInternetDialog.this.chkBoxImg.setBackground(ResourceManager.helper.getDrawable(v.getContext(), R.drawable.check_box));
            } else {
                PreferenceData.getInstance().setBooleanData("DontShowSubsExpDialog", true);
                ActiveInternetDialog.this.chkBoxImg.setBackground(ResourceManager.helper.getDrawable(v.getContext(), R.drawable.check_box_selected));
            }
        }
    };

    /**
     * Safe to call more than once, since each step checks for or writes null. onDestroyView and
     * onDetach both call it. Nulling rootView makes the next onCreateView inflate a fresh layout
     * instead of reusing the old one.
     */
    private void dismissDialog() {
        if (this.infoDialogListener != null) {
            this.infoDialogListener = null;
        }
        if (getDialog() != null) {
            getDialog().dismiss();
        }
        rootView = null;
        SubscriptionManager.getInstance().ClearInstance();
    }

    /**
     * The plan info travels in the arguments Bundle under "property", where it survives fragment
     * recreation. onCreate requires that key to be present.
     */
    public static ActiveInternetDialog getInstance(InternetPlanInfo mProperty) {
        ActiveInternetDialog activeinternetDialog = new ActiveInternetDialog();
        Bundle data = new Bundle(1);
        data.putSerializable("property", mProperty);
        activeinternetDialog.setArguments(data);
        return activeinternetDialog;
    }

    /**
     * The close button appears only for codes 29012018, 201811 and 8202. Its height is a tenth of
     * the screen height (108 at 1080), with the width following the icon's aspect ratio.
     */
    private void setCloseBtnParams() {
        if (getScreenResultCode() == 29012018 ||
                getScreenResultCode() == 201811 ||
                getScreenResultCode() == 8202) {
            ImageButton mActiveInternetPanelCloseBtn;
            int mActiveInternetPanelCloseBtnSize;
            int mActiveInternetPanelCloseBtn_MarginX;
            int mActiveInternetPanelCloseBtn_MarginY;
            Drawable drawablecloseBtnBg = ResourceManager.helper.getDrawable(Objects.requireNonNull(getActivity()), R.drawable.cross_icon);
            mActiveInternetPanelCloseBtnSize = (int) (DeviceConfig.Height * 0.1f);
            int mActiveInternetPanelCloseBtn_Width = (int) ((((float) mActiveInternetPanelCloseBtnSize) / AppUtils.setDrawableHeight(drawablecloseBtnBg)) * AppUtils.setDrawableWidth(drawablecloseBtnBg));
            // The left margin is the panel's left edge plus the panel width minus half the button
            // width, which centres the button on the panel's right edge. In the example this is
            // 547 + 1245 - w/2.
            mActiveInternetPanelCloseBtn_MarginX = (int) ((DeviceConfig.Width - this.mActiveInternetPanelWidth) / 2.0f + this.mActiveInternetPanelWidth - mActiveInternetPanelCloseBtn_Width / 2.0f);
            mActiveInternetPanelCloseBtn_MarginY = (int) ((DeviceConfig.Height - this.mActiveInternetPanelHeight) / 2.0f);
            // On screens with a ratio above 1.5, the button moves down by 18% of its height, about
            // 19 pixels when the button is 108 high.
            if (DeviceConfig.DeviceRatio > 1.5) {
                mActiveInternetPanelCloseBtn_MarginY = (int) (mActiveInternetPanelCloseBtn_MarginY + mActiveInternetPanelCloseBtnSize * 0.18);
            }
            mActiveInternetPanelCloseBtn = (ImageButton) rootView.findViewById(R.id.NoInternet_btn_close);
            LayoutHelper.INSTANCE.setRelativeLayoutParams(mActiveInternetPanelCloseBtn, mActiveInternetPanelCloseBtn_Width, mActiveInternetPanelCloseBtnSize, mActiveInternetPanelCloseBtn_MarginX, mActiveInternetPanelCloseBtn_MarginY);
            mActiveInternetPanelCloseBtn.setVisibility(View.VISIBLE);
            mActiveInternetPanelCloseBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SoundManager.playSound(R.raw.button_ta);
                    ActiveInternetDialog.this.dismiss();
                    // Only 29012018 also reports a cancel after closing; for the other two codes
                    // the close button just dismisses.
                    if (ActiveInternetDialog.this.infoDialogListener != null && ActiveInternetDialog.this.getScreenResultCode() == 29012018) {
                        ActiveInternetDialog.this.infoDialogListener.onCancelBtnClickListener(29012018);
                    }
                }
            });
        }
    }

    public int getScreenResultCode() {
        return this.ScreenResultCode;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(2, R.style.MyActiveInternetDialog);
        // Throws if the arguments are missing or lack "property", which happens when the fragment
        // is created without getInstance.
        if (getArguments() == null || !getArguments().containsKey("property")) {
            throw new NullPointerException("Should pass Property object...");
        }
        this.mProperty = (InternetPlanInfo) getArguments().getSerializable("property");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses an existing view if one is cached; dismissDialog clears the cache so that a later
        // show inflates again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.activeinternet_dailog_lyt, container, false);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        dismissDialog();
        // Cleared after teardown, so the layout methods must not run again on this instance unless
        // onCreate has reloaded the arguments.
        this.mProperty = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        dismissDialog();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Detaches the check-box listener, which is attached only on the check-box screen.
        if (this.chkBoxImg != null) {
            this.chkBoxImg.setOnClickListener(null);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            // The window has no animation and a transparent background (colour 0), and it fills
            // the screen with MATCH_PARENT (-1) in both directions. Setting it non-cancelable
            // means back presses and outside touches do not close it, so only the buttons or the
            // close icon can.
            if (getDialog() != null && getDialog().getWindow() != null) {
                getDialog().getWindow().setWindowAnimations(0);
                getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
                getDialog().setCancelable(false);
                getDialog().getWindow().setLayout(-1, -1);
            }
        } catch (Exception e3) {
            e3.printStackTrace();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Layout runs here, after the view exists, so the screen code must be set before the
        // dialog is shown.
        InitializeLayoutView();
    }

    public void setScreenCode(int screenResultCode) {
        this.ScreenResultCode = screenResultCode;
    }

    /**
     * Drops the callback without dismissing. Any later button click that dispatches to the
     * listener would then have nothing to call.
     */
    public void unregisterListener() {
        if (this.infoDialogListener != null) {
            this.infoDialogListener = null;
        }
    }
}
