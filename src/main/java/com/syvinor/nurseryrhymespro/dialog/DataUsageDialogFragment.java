/*
 * Shows a full-screen, non-cancelable panel where the user picks a video download quality, in one
 * of two layouts. With a videoId argument it adds the title, a thumbnail, per-quality sizes and a
 * checkbox; without one it shows a general warning. onViewCreated builds the layout, and every
 * sizing step reads the panel size that setBackgroundBg computes first from the screen height. A
 * quality click saves the choice in PreferenceData under a global key and a per-video key, hands
 * the video's property entry to the listener, and dismisses. A static flag stops a second instance
 * from showing while one is up.
 */
package com.syvinor.nurseryrhymespro.dialog;

import app.layout.AnalyticsTracker;
import app.layout.DisplayHelper;
import app.layout.LayoutHelper;
import app.ui.ResourceManager;

import logging.Logger;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.syvinor.nurseryrhymespro.R;
import com.syvinor.nurseryrhymespro.customview.CustomTextDesign;
import com.syvinor.nurseryrhymespro.customview.CustomTextView;
import com.syvinor.nurseryrhymespro.games.Utility.SoundManager;
import com.syvinor.nurseryrhymespro.model.AppDataStore;
import com.syvinor.nurseryrhymespro.model.CategoryProperty;
import com.syvinor.nurseryrhymespro.utility.AppUtils;
import com.syvinor.nurseryrhymespro.utility.DeviceConfig;
import com.syvinor.nurseryrhymespro.utility.GlideImageLoader;
import com.syvinor.nurseryrhymespro.utility.PreferenceData;
import com.syvinor.nurseryrhymespro.utility.StorageUtils;

import java.util.Locale;

public class DataUsageDialogFragment extends BaseDialogFragment implements View.OnClickListener {

    public static final String mDialogTag = "DataUsageDialogFragment";
    private String videoId;
    private int mPanelHeight;
    private String videoTitle;
    private int mPanelWidth;
    private View rootView;
    /**
     * Sizes split from the video's comma-separated list and read by button index, so entry i is
     * shown under quality button i.
     */
    private String[] videoSizes;
    /**
     * Checkbox state, flipped on each click of the row or the box and read when a quality is
     * chosen.
     */
    private boolean isNeedToShow = false;
    private ImageButton chkPref;
    private Drawable mCheckBoxActive;
    private Drawable mCheckBoxNormal;
    /**
     * Static, so every instance shares it: set after a show goes through and cleared in onDismiss.
     */
    private static boolean isShown;
    private DownloadSizeDialogListener mDownloadSizeDialogListener;

    /**
     * setBackgroundBg must run first, because every later step sizes itself from mPanelHeight and
     * mPanelWidth. The checkbox drawables, thumbnail and checkbox row are set up only when there
     * is a videoId. Any exception is printed and skips the remaining steps.
     */
    private void InitializeLayoutView() {

        try {
            setBackgroundBg();
            setTextLabels();
            if (videoId != null) {
                mCheckBoxActive = ContextCompat.getDrawable(getActivity(), R.drawable.check_for_video_download);
                mCheckBoxNormal = ContextCompat.getDrawable(getActivity(), R.drawable.ic_reg_check_box);
                setImagePanel();
                setPreferencesParams();

            }
            setDownloadButtons();

            setCloseButtonParams();
            setAvailableLabelParams();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Text size is 3.5% of screen height on tablets and 3.75% on phones, in pixels; a
     * 1080-pixel-high phone gets (int)40.5 = 40. Commas in the formatted size become dots before
     * the size goes into the string resource.
     */
    private void setAvailableLabelParams() {
        CustomTextView availableLabel = (CustomTextView) rootView.findViewById(R.id.available_label);

        StorageUtils mStorageUtils = StorageUtils.getInstance();
        String mSize = StorageUtils.formatSize(mStorageUtils.getAvailableMemory());

        String format = String.format(getString(R.string.storage_after_data_center, mSize.replace(",", ".")), Locale.ENGLISH);

        Logger.log("mpanelheight", "->" + mSize + ", format:: " + format);
        int textSize;
        if (DisplayHelper.INSTANCE.isTablet()) {
            textSize = (int) (DeviceConfig.Height * 0.035f);
        } else {
            textSize = (int) (DeviceConfig.Height * 0.0375f);
        }
        availableLabel.setText(format);
        availableLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        LinearLayout.LayoutParams textsize = (LinearLayout.LayoutParams) availableLabel.getLayoutParams();

        int margin;
        if (videoId != null) {
            margin = (int) (mPanelHeight * 0.0045f);
        } else {
            margin = (int) (mPanelHeight * 0.0045f);
        }

        // In both layouts this is 0.45% of panel height, so a panel of 880 gives (int)3.96 = 3.
        textsize.topMargin = margin;

        Logger.log("mpanelheight", "->" + mPanelHeight + ", " + mPanelWidth + " mem:" + StorageUtils.getInstance().getAvailableMemory());
    }

    /**
     * Panel height is 88% of screen height with a video and 75% without, and width keeps a 1.3595
     * ratio. A 1000-pixel screen gives 880 by (int)1196.36 = 1196 with a video, and 750 by 1019
     * without.
     */
    private void setBackgroundBg() {
        LinearLayout mBgLayout = (LinearLayout) rootView.findViewById(R.id.main_panel);
        if (videoId != null) {
            mPanelHeight = (int) (DeviceConfig.Height * 0.88f);
        } else {
            mPanelHeight = (int) (DeviceConfig.Height * 0.75f);
        }

        mPanelWidth = (int) (mPanelHeight * 1.3595);

        LayoutHelper.INSTANCE.setRelativeParams(mBgLayout, mPanelWidth, mPanelHeight);

    }

    /**
     * The button is 10% of screen height tall. Its width is scaled by the ratio of the width and
     * height values AppUtils returns for the drawable, so the proportions hold.
     */
    private void setCloseButtonParams() {

        Drawable mClose = ResourceManager.helper.getDrawable(getActivity(), R.drawable.ic_close);

        int hCloseBtn = (int) (DeviceConfig.Height * 0.1f);
        float hPercentage = AppUtils.setDrawableHeight(mClose);
        float wPercentage = AppUtils.setDrawableWidth(mClose);
        float scalingFactor = (float) hCloseBtn / hPercentage;
        int wCloseBtn = (int) (scalingFactor * wPercentage);

        ImageButton mCloseButton = (ImageButton) rootView.findViewById(R.id.btn_close);
        mCloseButton.setOnClickListener(this);

        // margin is the space above a vertically centred panel, and subtracting half the button
        // height puts the button's centre on the panel's top edge. For a 1000-pixel screen and an
        // 880 panel: margin 60, button 100, topMargin 10. The other offset is minus half the
        // button width.
        int margin = (DeviceConfig.Height - mPanelHeight) / 2;
        int topMargin = margin - (hCloseBtn / 2);
        LayoutHelper.INSTANCE.setRelativeParams(mCloseButton, wCloseBtn, hCloseBtn, (int) (-(wCloseBtn / 2f)), topMargin);

    }

    /**
     * With a videoId, AppDataStore must hold a property entry for that video, since its size list
     * is read here.
     */
    private void setDownloadButtons() {

        if (videoId != null)
            videoSizes = AppDataStore.getInstance().getVideoPropertyList(videoId).getVideoSizes().split(",");

        LinearLayout mLayout = (LinearLayout) rootView.findViewById(R.id.button_container);
        LinearLayout.LayoutParams mRootParams = (LinearLayout.LayoutParams) mLayout.getLayoutParams();
        mRootParams.width = mPanelWidth;
        // 8.6% of panel height by default, replaced by 2.54% when there is a video.
        mRootParams.topMargin = (int) (mPanelHeight * 0.086);
        if (videoId != null) {
            mRootParams.topMargin = (int) (mPanelHeight * 0.0254);
        }
        LayoutHelper.INSTANCE.setLinearLayoutParams(mLayout, mPanelWidth, 0, 0, videoId != null ? (int) (mPanelHeight * 0.0234) : (int) (mPanelHeight * 0.066));

        String[] name = getResources().getStringArray(R.array.download_dialog_names);

        Context mContext = getActivity();
        for (int i = 0; i < name.length; i++) {
            // one clickable button per quality, its id is 500 + index
            RelativeLayout lay = new RelativeLayout(mContext);
            mLayout.addView(lay);
            lay.setGravity(Gravity.CENTER);
            lay.setBackgroundResource(R.drawable.big_button_default);
            // onClick maps only ids 500, 501 and 502, to LD, SD and HD. The order of
            // download_dialog_names therefore decides which quality each button saves, and a
            // fourth name would give a button that only dismisses.
            lay.setId(500 + i);
            lay.setOnClickListener(this);
            // Button height is 13.8% of panel height and width is 2.295 times that: a panel of 880
            // gives 121 by (int)277.7 = 277. Every button but the first gets a spacing of 2.2% of
            // screen width.
            int heightOfButton = (int) (mPanelHeight * 0.138f);
            int widthOfButton = (int) (heightOfButton * 2.295f);

            LayoutHelper.INSTANCE.setLinearLayoutParams(lay, widthOfButton, heightOfButton, (i == 0) ? i : (int) (DeviceConfig.Width * 0.022f), 0);


            // icon on the left of the button
            ImageView lockIcon = new ImageView(mContext);
            // With n names, icon ids start at 500 + 2n and label ids at 500 + 3n. For three names
            // that gives buttons 500–502, icons 506–508 and labels 509–511, none overlapping, so
            // the RIGHT_OF and BELOW rules can find each view by id.
            lockIcon.setId(500 + i + name.length * 2);
            lockIcon.setBackgroundResource(R.drawable.lock_icon);
            lay.addView(lockIcon);
            LayoutHelper.INSTANCE.setRelativeLayoutParams(lockIcon, (int) (mPanelHeight * 0.051f), (int) (mPanelHeight * 0.051f));
            LayoutHelper.INSTANCE.addRule(lockIcon, RelativeLayout.CENTER_VERTICAL, -1);

            RelativeLayout sublay = new RelativeLayout(mContext);
            sublay.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            LayoutHelper.INSTANCE.setRelativeLayoutParams(sublay, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, (int) (widthOfButton * 0.066f), 0);

            // text container to the right of the icon
            LayoutHelper.INSTANCE.addRule(sublay, RelativeLayout.RIGHT_OF, 500 + i + name.length * 2);
            LayoutHelper.INSTANCE.addRule(sublay, RelativeLayout.CENTER_VERTICAL, -1);
            lay.addView(sublay);


            // add the text view
            CustomTextView qualityLabel = new CustomTextView(mContext);
            qualityLabel.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            qualityLabel.setText(name[i]);
            qualityLabel.setId(500 + i + 3 * name.length);
            qualityLabel.setTextColor(getResources().getColor(android.R.color.white));
            // 32.3% of button height, so a 121-pixel button gets 39-pixel text.
            float textSize = (float) (0.323f * heightOfButton);
            qualityLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) textSize);
            sublay.addView(qualityLabel);


            if (videoId != null) {

                // videoSizes needs at least one entry per name. A shorter list throws here, and
                // the catch in InitializeLayoutView then skips the close button and the storage
                // label.
                if (!(videoSizes == null || videoSizes.length <= 0)) {
                    CustomTextView sizeText = new CustomTextView(mContext);
                    sizeText.setText(getString(R.string.video_size_in_mb, videoSizes[i]));
                    sizeText.setTextColor(getResources().getColor(android.R.color.white));

                    // Size text scales with the panel, at 2.81% of its height, not with the
                    // button.
                    textSize = (float) (0.0281f * mPanelHeight);
                    sizeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) textSize);
                    sublay.addView(sizeText);
                    LayoutHelper.INSTANCE.setRelativeParams(sizeText, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    LayoutHelper.INSTANCE.addRule(sizeText, RelativeLayout.BELOW, 500 + i + 3 * name.length);
                }

            }

        }
    }

    /**
     * The frame is 47.1% of panel width, and its height follows the bg_video_description
     * drawable's aspect ratio; a panel 1196 wide gives a frame 563 wide. The thumbnail takes 93%
     * of that width and 90% of the height, loaded through GlideImageLoader from the URL
     * AppDataStore holds for videoId.
     */
    private void setImagePanel() {
        RelativeLayout mLayout = (RelativeLayout) rootView.findViewById(R.id.image_panel);
        mLayout.setVisibility(View.VISIBLE);

        LayoutHelper.INSTANCE.setLinearLayoutParams(mLayout, 0, 0, 0, (int) (mPanelHeight * 0.0231));

        ImageView mBgImg = (ImageView) rootView.findViewById(R.id.image_background);

        Drawable mDrawable = ContextCompat.getDrawable(getActivity(), R.drawable.bg_video_description);

        int width = (int) (mPanelWidth * 0.471f);
        float scalingFactor = (float) width / (mDrawable != null ? mDrawable.getIntrinsicWidth() : 0);
        int height = (int) (scalingFactor * (mDrawable != null ? mDrawable.getIntrinsicHeight() : 0));
        LayoutHelper.INSTANCE.setRelativeParams(mBgImg, width, height);
        mBgImg.setBackgroundResource(R.drawable.video_thumb_bg);

        ImageView mThumbImg = (ImageView) rootView.findViewById(R.id.image);
        String video_thumb_url = AppDataStore.getInstance().getVideoThumbUrl(videoId);
        GlideImageLoader.getInstance().loadImage(video_thumb_url, mThumbImg, null);
        LayoutHelper.INSTANCE.setRelativeParams(mThumbImg, (int) (width * 0.93f), (int) (height * 0.9f));

    }

    private void setPreferencesParams() {

        // The checkbox is a square 5.67% of panel height. The row and the box are both click
        // targets, and onClick treats them the same.
        int wOfBox = (int) (mPanelHeight * 0.0567f);

        LinearLayout mPrefrencesLayout = (LinearLayout) rootView.findViewById(R.id.pref_layout);
        mPrefrencesLayout.setVisibility(View.VISIBLE);
        mPrefrencesLayout.setOnClickListener(this);

        LayoutHelper.INSTANCE.setLinearLayoutParams(mPrefrencesLayout, 0, wOfBox, 0, (int) (mPanelHeight * 0.0311f));

        chkPref = (ImageButton) rootView.findViewById(R.id.check_box);
        chkPref.setOnClickListener(this);
        LayoutHelper.INSTANCE.setLinearLayoutParams(chkPref, wOfBox, wOfBox, 0, 0, (int) (mPanelWidth * 0.0114f), 0);

        CustomTextView mPrefLabel = (CustomTextView) rootView.findViewById(R.id.pref_label);
        mPrefLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (mPanelHeight * 0.0386f));

    }

    private void setTextLabels() {

        int wTexts;
        CustomTextDesign mTextDesign;
        // With a video, the title box is 85% of panel width and 11% of panel height, with text at
        // 45% of the box height. Without one, the generic warning is shown instead.
        if (videoId != null) {
            wTexts = (int) (mPanelWidth * 0.85f);
            int hTexts = (int) (mPanelHeight * 0.11f);

            // initialize the text view
            mTextDesign = (CustomTextDesign) rootView.findViewById(R.id.cd_video_title);

            LayoutHelper.INSTANCE.initParams(mTextDesign, wTexts, hTexts, 0, (int) (mPanelHeight * 0.0463));
            mTextDesign.setVisibility(View.VISIBLE);

            mTextDesign.SetAttributes(getActivity(), (int) (hTexts * 0.45f), videoTitle, Color.BLACK);

        } else {
            // no single video given
            mTextDesign = (CustomTextDesign) rootView.findViewById(R.id.cd_data_warning);
            mTextDesign.setVisibility(View.VISIBLE);
            mTextDesign.SetAttributes(getActivity(), (int) (DeviceConfig.Height * 0.034f), getString(R.string.set_video_download), Color.BLACK);
            LayoutHelper.INSTANCE.initParams(mTextDesign, 0, (int) (mPanelHeight * 0.08f), 0, 0);
        }

        // The quality heading is set in both layouts; only its margins differ between them.
        mTextDesign = (CustomTextDesign) rootView.findViewById(R.id.cd_data_center);
        mTextDesign.SetAttributes(getActivity(), (int) (DeviceConfig.Height * 0.049), getString(R.string.select_video_quality), Color.BLACK);

        int topMargin;

        if (videoId != null) {
            topMargin = (int) (mPanelHeight * 0.074f);
        } else {
            topMargin = (int) (mPanelHeight * 0.1f);
        }
        LayoutHelper.INSTANCE.initParams(mTextDesign, 0, topMargin, 0, videoId != null ? (int) (mPanelHeight * 0.04) : (int) (mPanelHeight * 0.195));

    }

    @Override
    public void onClick(View view) {
        // Every click plays the sound first. The key joins videoId as text, so without a video it
        // is the literal "null@selected_video_quality".
        SoundManager.playSound(R.raw.click);
        String key = videoId + "@selected_video_quality";
        switch (view.getId()) {
            // The three cases differ only in the quality code and analytics id: 500 is LD/NORMAL,
            // 501 SD/GOOD, 502 HD/BEST. With a video, an unticked checkbox sets
            // show_download_dialog_preference_key to true. A ticked one sets it to false and sends
            // a DefaultDownloadQuality event. The quality is then written as the global default
            // and for this video.
            case 500:
                if (videoId != null) {
                    if (!isNeedToShow) {
                        PreferenceData.getInstance().setBooleanData("show_download_dialog_preference_key", true);
                        Logger.log("Show dialog", "=> LD");
                    } else {
                        AnalyticsTracker.Companion.getInstance().setEventName("DefaultDownloadQuality")
                                .setId("NORMAL")
                                .setCategory("Video")
                                .setLocation("KidMode")
                                .startTracking();
                        PreferenceData.getInstance().setBooleanData("show_download_dialog_preference_key", false);
                    }
                }

                PreferenceData.getInstance().setStringData("@selected_video_quality", "LD");
                PreferenceData.getInstance().setStringData(key, "LD");


                // No download starts unless a listener was set. The listener gets the entry looked
                // up by videoId, even when videoId is null.
                if (mDownloadSizeDialogListener != null) {
                    mDownloadSizeDialogListener.downloadInitiate(AppDataStore.getInstance().getVideoPropertyList(videoId));
                }
                break;

            case 501:
                if (videoId != null) {
                    if (!isNeedToShow) {
                        PreferenceData.getInstance().setBooleanData("show_download_dialog_preference_key", true);
                        Logger.log("Show dialog", "=> SD");
                    } else {
                        AnalyticsTracker.Companion.getInstance().setEventName("DefaultDownloadQuality")
                                .setId("GOOD")
                                .setCategory("Video")
                                .setLocation("KidMode")
                                .startTracking();
                        PreferenceData.getInstance().setBooleanData("show_download_dialog_preference_key", false);
                    }
                }

                PreferenceData.getInstance().setStringData("@selected_video_quality", "SD");
                PreferenceData.getInstance().setStringData(key, "SD");
                if (mDownloadSizeDialogListener != null) {
                    mDownloadSizeDialogListener.downloadInitiate(AppDataStore.getInstance().getVideoPropertyList(videoId));
                }
                break;

            case 502:
                if (videoId != null) {
                    if (!isNeedToShow) {
                        PreferenceData.getInstance().setBooleanData("show_download_dialog_preference_key", true);
                        Logger.log("Show dialog", "=> HD");
                    } else {
                        AnalyticsTracker.Companion.getInstance().setEventName("DefaultDownloadQuality")
                                .setId("BEST")
                                .setCategory("Video")
                                .setLocation("KidMode")
                                .startTracking();
                        PreferenceData.getInstance().setBooleanData("show_download_dialog_preference_key", false);
                    }
                }

                PreferenceData.getInstance().setStringData("@selected_video_quality", "HD");
                PreferenceData.getInstance().setStringData(key, "HD");
                if (mDownloadSizeDialogListener != null) {
                    mDownloadSizeDialogListener.downloadInitiate(AppDataStore.getInstance().getVideoPropertyList(videoId));
                }
                break;

        }

        // Row and box clicks only flip the checkbox image and state. The two drawables are loaded
        // only with a videoId, which is also the only case where the row is visible.
        if (view.getId() == R.id.pref_layout || view.getId() == R.id.check_box) {
            if (!isNeedToShow) {
                chkPref.setBackground(mCheckBoxActive);
                isNeedToShow = true;
            } else {
                chkPref.setBackground(mCheckBoxNormal);
                isNeedToShow = false;
            }
            Logger.log("Check box check", "->clicked");
        }

        // Any other click dismisses the dialog, including the close button and every quality
        // button.
        if (R.id.pref_layout != view.getId() && R.id.check_box != view.getId()) {
            dismiss();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, R.style.DialogFragment);
        // getArguments must not be null, since it is read without a check. A missing videoId
        // switches the whole layout to the generic mode.
        Bundle mData = getArguments();
        videoId = mData.getString("videoId");
        videoTitle = mData.getString("videoTitle");
        Logger.log("Videoid", "->" + videoId + ", title->" + videoTitle);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.data_usage_dailog_fragment, container, false);
        return rootView;

    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Clearing the static flag lets the next show go through.
        isShown = false;
    }

    @Override
    public void onStart() {
        // The base onStart runs first. After that the window drops its animations and background
        // and fills the screen. setCancelable(false) blocks the back key and outside touches, so
        // only the buttons close the dialog.
        super.onStart();
        try {
            if (getDialog() != null && getDialog().getWindow() != null) {
                getDialog().getWindow().setWindowAnimations(0);
                getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                getDialog().setCancelable(false);

                getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        InitializeLayoutView();
    }

    /**
     * Null is accepted; quality clicks then save the choice and dismiss without starting a
     * download.
     */
    public void setDownloadDialogListener(DownloadSizeDialogListener mDownloadDialogListener) {
        this.mDownloadSizeDialogListener = mDownloadDialogListener;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // While any instance is shown, a call returns silently. isShown is set only after
        // super.show returns.
        if (isShown) {
            return;
        }
        super.show(manager, tag);
        isShown = true;
    }

    /**
     * Callback for a chosen quality; it receives AppDataStore's property entry for the dialog's
     * videoId.
     */
    public interface DownloadSizeDialogListener {
        void downloadInitiate(CategoryProperty mCategoryProperty);
    }

}
