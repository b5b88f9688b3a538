/*
 * Binds coloring-pack entries into RecyclerView rows, each with a thumbnail, title, premium
 * ribbon, download button with circular progress, and delete button. Each view holder sizes its
 * child views once from DeviceConfig screen dimensions and the coloring type. Per position, the
 * adapter picks the thumbnail source and which download and delete controls to show, reading
 * static state in ColoringDownloadState and PackRegistry. Clicks go through PackClickListener: the
 * row and the download button reach onClickView, and delete reaches onPackDelete. Parent mode and
 * the free-forever user type decide which controls appear.
 */
package com.syvinor.nurseryrhymespro.coloringbook.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.syvinor.nurseryrhymespro.R;
import com.syvinor.nurseryrhymespro.application.AppController;
import com.syvinor.nurseryrhymespro.coloringbook.model.CBPack;
import com.syvinor.nurseryrhymespro.coloringbook.model.PackRegistry;
import com.syvinor.nurseryrhymespro.customview.CircularProgressBar;
import com.syvinor.nurseryrhymespro.customview.CustomTextView;
import com.syvinor.nurseryrhymespro.customview.ProgressWheel;
import com.syvinor.nurseryrhymespro.games.Utility.SoundManager;
import com.syvinor.nurseryrhymespro.games.Utility.ViewVisibilityUtils;
import com.syvinor.nurseryrhymespro.learning.customview.AnimatedRelativeLayout;
import com.syvinor.nurseryrhymespro.model.AppDataStore;
import com.syvinor.nurseryrhymespro.user.ActiveUserType;
import com.syvinor.nurseryrhymespro.utility.AppUtils;
import com.syvinor.nurseryrhymespro.utility.DeviceConfig;
import com.syvinor.nurseryrhymespro.utility.GlideImageLoader;

import logging.Logger;
import common.ShapeDrawableFactory;
import coloring.ColoringDownloadState;
import app.layout.LayoutHelper;
import app.layout.PlistManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Objects;

/**
 * The list and the coloring type are fixed at construction; holders read the outer mColoringType
 * while they are being built.
 */
public class ColoringPackAdapter extends RecyclerView.Adapter<ColoringPackAdapter.PackViewHolder> {
    /**
     * Public and held by reference, so callers that change this list must notify the adapter
     * before the next layout. getItemCount and every bind and click index into it.
     */
    public ArrayList<CBPack> personNames;
    private final Context context;
    private ColoringPackAdapter.PackClickListener mPackClickListener;
    /**
     * Compared in two ways: by equality with "FREEDRAW" and "FUN COLORING", and by containment of
     * "FUN COLORING". A type that only contains "FUN COLORING" gets the remote thumbnail but not
     * the parent-mode branches that test equality.
     */
    private String mColoringType;


    /**
     * Receives the holder and adapter position so the caller can update that row's progress and
     * button views directly.
     */
    public interface PackClickListener {

        void onClickView(ColoringPackAdapter.PackViewHolder mPackViewHolder, final int position);
        /**
         * Delete also passes the coloring type so the handler knows which pack family the row
         * belongs to.
         */
        void onPackDelete(ColoringPackAdapter.PackViewHolder mPackViewHolder, final int position, String mColoringType);
     }


    /**
     * Layout sizes are computed once per holder in the constructor and reused on every rebind, so
     * they follow the screen size at inflation time.
     */
    public class PackViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public CustomTextView mTittleText;
        private ImageView image;
        private AnimatedRelativeLayout itemRow;
        private ImageView mThumbPanel;
        /**
         * Thumbnail panel size derived in initialize; the ribbon, delete, progress and download
         * sizes all scale from it.
         */
        private int mThumbPanelWidth;
        private int mThumbPanelHeight;
        public ProgressWheel mProgressWheel;
        /**
         * Shared by the panel border, the image background, and the Glide rounded-corner load in
         * onBindViewHolder.
         */
        private float mCornerRadius;
        public CircularProgressBar mCircularProgressBar;
        public ImageButton mPackDownLoadBtn;
        private ImageView mPremiumImg;
        private ImageView mDeletePack;
        private int mNewRibbonWidth;
        private int mNewRibbonHeight;
        private GradientDrawable rectangleDrawable;
        int strokeCol =0;

        /**
         * Runs once per inflated row.
         */
        private PackViewHolder(View v) {
            super(v);
            mTittleText = v.findViewById(R.id.title_tv);
            image = v.findViewById(R.id.image);
            itemRow = v.findViewById(R.id.item_row);
            mProgressWheel = v.findViewById(R.id.progress_wheel);
            mThumbPanel = v.findViewById(R.id.thumb_panel);
            mDeletePack = v.findViewById(R.id.coloring_pack_deleteBtn);
            // In child mode the row plays a pattern click sound. Parent mode turns off the row
            // animation, and onClick plays a plain click instead.
            if (!ActiveUserType.isParentMode()) {
                itemRow.setClickSoundRes(R.raw.pattern_click);
            } else {
                itemRow.setIsAnimationEnabled(false);
            }
            itemRow.setOnClickListener(this);
            mCircularProgressBar = v.findViewById(R.id.pack_download_status);
            mPackDownLoadBtn = v.findViewById(R.id.coloring_pack_downloadBtn);
            mPremiumImg = v.findViewById(R.id.colorring_pack_premiumImage);
            mPackDownLoadBtn.setOnClickListener(this);

            mCircularProgressBar.setProgress(0);
            // Order matters: initialize sets the panel width and height, setPremiumImgParams
            // derives mNewRibbonHeight from that width, and setNameParams then uses the ribbon
            // height for top offsets.
            initialize();
            setPremiumImgParams();
            setNameParams();
            setDeleteParams();
        }

        /**
         * Sizes are based on a third of the screen width divided by 1.1. Example: Width 1100 gives
         * 333, corner radius 26.64, and a border stroke of (int)3.33 = 3 px.
         */
        private void initialize() {
            int backgroundBorderWidth = (int) ((DeviceConfig.Width / 1.1f) / 3);

            mCornerRadius = backgroundBorderWidth * 0.08f;
            strokeCol = Color.WHITE;
            // Transparent fill with a thin white stroke, used as the thumbnail frame.
            rectangleDrawable = ShapeDrawableFactory.createRoundedRect(Color.TRANSPARENT,
                    (int) (backgroundBorderWidth * 0.01f), Color.WHITE, mCornerRadius);
            mThumbPanel.setBackground(rectangleDrawable);

            GradientDrawable shape = new GradientDrawable();
            shape.setCornerRadius(mCornerRadius);

            // Free-draw thumbnails follow screen height and device ratio; every other type uses a
            // fixed 1.78 aspect ratio from the border width.
            if (mColoringType.equals("FREEDRAW")) {
                Context mContext = context;
                int assignedHeight = (int) (DeviceConfig.Height * 0.76);
                TypedValue outValue = new TypedValue();
                // The multiplier is read as a float from a dimension resource, so it can differ
                // per resource qualifier. The height is 76% of the screen height times that
                // multiplier.
                mContext.getResources().getValue(R.dimen.FreeDrawThumbMultiplier, outValue, true);
                mThumbPanelHeight = (int) (assignedHeight * outValue.getFloat());
                mThumbPanelWidth = (int) (mThumbPanelHeight * DeviceConfig.DeviceRatio);

                shape.setColor(Color.WHITE);
            } else {

                // Example: a border width of 333 gives width (int)466.2 = 466 and height (int)(466
                // / 1.78) = 261.
                mThumbPanelWidth = (int) (backgroundBorderWidth * 1.4f);
                mThumbPanelHeight = (int) (mThumbPanelWidth / 1.78f);
                shape.setColor(ContextCompat.getColor(context, R.color.nodata));
            }
            image.setBackground(shape);
        }

        /**
         * The progress ring is a square half the panel height. Example: height 261 gives 130 px,
         * and a stroke of 130 / 35.25 + 1.5 ≈ 5.19.
         */
        private void setCircularProgressParams() {

            LayoutHelper.INSTANCE.setRelativeLayoutParams(mCircularProgressBar, (int) (mThumbPanelHeight / 2f), (int) (mThumbPanelHeight / 2f));

            mCircularProgressBar.getCircularProgressBar().setCircleWidth((int) (mThumbPanelHeight / 2f) / 35.25f + 1.5f);

        }

        /**
         * The delete icon is a ninth of the panel width, with its height scaled by the drawable's
         * aspect ratio. Example: width 466 gives 51 px; the first offset is (int)(466 × 0.95) =
         * 442 plus a fifth of the icon height.
         */
        private void setDeleteParams() {
            Drawable mDrawable = ResourcesCompat.getDrawable(AppController.getInstance().getResources(),
                    R.drawable.coloring_pack_delete_btn, null);
            int mNewWidth = mThumbPanelWidth / 9;
            int mNewHeight = (int) ((float) mNewWidth / AppUtils.setDrawableWidth(mDrawable) * AppUtils.setDrawableHeight(mDrawable));
            LayoutHelper.INSTANCE.setRelativeLayoutParams(mDeletePack, mNewWidth, mNewHeight,
                    (int) (mThumbPanelWidth * 0.95) + (int) (mNewHeight * 0.2),
                    (int) (mNewHeight * 0.2));
            // The listener is attached here, not in the constructor body, so delete taps reach
            // onClick through the same position checks.
            mDeletePack.setOnClickListener(this);


       }

        /**
         * Same half-height square as the progress ring, so the button sits inside the ring.
         */
        private void setDownLoadParams() {
            LayoutHelper.INSTANCE.setRelativeLayoutParams(mPackDownLoadBtn, (int) (mThumbPanelHeight / 2f), (int) (mThumbPanelHeight / 2f));
        }

        /**
         * Also called from onBindViewHolder for FUN COLORING rows, so it must stay safe to repeat
         * on a recycled holder.
         */
        private void setNameParams() {
            // The top offset comes from mNewRibbonHeight, which is zero unless setPremiumImgParams
            // has already run.
            LayoutHelper.INSTANCE.setRelativeLayoutParams(mThumbPanel, mThumbPanelWidth, mThumbPanelHeight,
                    0,
                    (int) (mNewRibbonHeight / 4.46f));

            // Only child-mode rows get the extra spacing, scaled from the panel size (width /
            // 20.81 and height / 20.23).
            if (!ActiveUserType.isParentMode()) {
                LayoutHelper.INSTANCE.initParams(itemRow, 0, 0, 0,
                        (int) (mThumbPanelWidth / 20.81f), 0, (int) (mThumbPanelHeight / 20.23f));
            }

            // FUN COLORING rows shrink the image slightly (height / 1.015) and place the title
            // under it. Other types get a full-size image on a white rounded background, which
            // replaces the one set in initialize.
            if( mColoringType.contains("FUN COLORING")) {
                LayoutHelper.INSTANCE.setRelativeLayoutParams( image,  mThumbPanelWidth,(int) (mThumbPanelHeight/1.015F), 0, (int) (mNewRibbonHeight / 4.2f));
                LayoutHelper.INSTANCE.setRelativeLayoutParams(mTittleText, 0, 0, 0, (int) (mThumbPanelHeight / 21F));
                mTittleText.setTextSize(TypedValue.COMPLEX_UNIT_PX,LayoutHelper.INSTANCE.primaryTxtSize());
            } else {
                LayoutHelper.INSTANCE.setRelativeLayoutParams(image, mThumbPanelWidth,mThumbPanelHeight, 0, (int) (mNewRibbonHeight / 4.4f));
                mTittleText.setTextSize(TypedValue.COMPLEX_UNIT_PX,LayoutHelper.INSTANCE.primaryTxtSize());
                image.setBackground(ShapeDrawableFactory.createRoundedDrawable(context,  Color.WHITE, Color.TRANSPARENT, 0, mCornerRadius));
            }
            // These three depend only on the panel height, so they run after it is final.
            setCircularProgressParams();
            setDownLoadParams();
            setProgressWheelParams();
        }

        /**
         * The ribbon is about 31% of the panel width, with its height from the drawable's aspect
         * ratio. Example: width 466 gives (int)145.6 = 145 px.
         */
        private void setPremiumImgParams() {
            Drawable mDrawable = ResourcesCompat.getDrawable(AppController.getInstance().getResources(),
                    R.drawable.bt_member_only, null);
            mNewRibbonWidth = (int) (mThumbPanelWidth / 3.2);
            mNewRibbonHeight = (int) ((float) mNewRibbonWidth / AppUtils.setDrawableWidth(mDrawable)
                    * AppUtils.setDrawableHeight(mDrawable));
            // Its offsets are fractions of the ribbon height (0.2 and 0.35), so they scale with
            // the ribbon.
            LayoutHelper.INSTANCE.setRelativeLayoutParams(mPremiumImg, mNewRibbonWidth, mNewRibbonHeight,
                    0, (int) (mNewRibbonHeight * 0.2), (int) (mNewRibbonHeight * 0.35));
        }

        /**
         * The loading spinner shown while Glide fetches the thumbnail is a square about 15% of the
         * panel height.
         */
        private void setProgressWheelParams() {
            LayoutHelper.INSTANCE.setRelativeLayoutParams(mProgressWheel, (int) (mThumbPanelHeight / 6.5f), (int) (mThumbPanelHeight / 6.5f));
        }

        @Override
        public void onClick(View v) {
            // The adapter position indexes the list as onBindViewHolder does; RecyclerView.NO_POSITION
            // (-1) ignores the click.
            int clickPos = getAdapterPosition();
            if (clickPos < 0)
                return;
            // These log entries let an out-of-range position be matched against the list size.
            Logger.debug("personNames", "per " + personNames.size());
            Logger.debug("personNames", "clickPos " + clickPos);
            if (clickPos >= 0 && clickPos < personNames.size()) {
                String mPackTitle = personNames.get(clickPos).getPackTitle();
                // Every click seeds a zero progress entry for the pack, so later binds find a key
                // under the "-%-pack_key" suffix even before a download starts.
                if (!ColoringDownloadState.mOriginalPackDownloadProgressMap.containsKey(mPackTitle + "-%-pack_key")) {
                    ColoringDownloadState.mOriginalPackDownloadProgressMap.put((mPackTitle + "-%-pack_key"), 0);
                }
                // The row and download taps both go to onClickView, so the listener, not the view,
                // decides whether to open or download.
                switch (v.getId()) {
                    case R.id.item_row:
                        if (ActiveUserType.isParentMode()) {
                            SoundManager.playSound(R.raw.click);
                        }
                        mPackClickListener.onClickView(this,clickPos);
                        break;

                    // Always plays a click, unlike the row tap, which plays it only in parent
                    // mode.
                    case R.id.coloring_pack_downloadBtn:
                        SoundManager.playSound(R.raw.click);
                        mPackClickListener.onClickView(this,clickPos);
                        break;

                    // The icon is shown only in some parent-mode states, set in onBindViewHolder.
                    case R.id.coloring_pack_deleteBtn:
                        SoundManager.playSound(R.raw.click);
                        mPackClickListener.onPackDelete(this,clickPos,mColoringType);
                        break;

                }

            }
        }
    }


    /**
     * The list is kept by reference, not copied.
     */
    public ColoringPackAdapter(Context con, ArrayList<CBPack> fileNames,
                               ColoringPackAdapter.PackClickListener packClickListener, String mColoringType) {
        this.mColoringType = mColoringType;
        context = con;
        personNames = fileNames;
        mPackClickListener = packClickListener;
    }

    @Override
    public PackViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflates without attaching, as RecyclerView requires; the holder constructor then does
        // all sizing.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.cb_pack_row_item, viewGroup, false);
        return new PackViewHolder(v);
    }

    /**
     * Each branch sets every control's visibility and background explicitly, so a recycled holder
     * does not keep a previous row's download or delete state.
     */
    @Override
    public void onBindViewHolder(final PackViewHolder mSingleTonPacksHolder, final int position) {
        // Becomes the pack title only for FUN COLORING types. Otherwise it stays empty, and the
        // downloaded-list and progress-map lookups below use that value.
        String tmpPackName = "";
        File mainFolder = new File(PlistManager.getInstance().getAppRootPath(context, PlistManager.getInstance().CB_SavedDrawing));
        String packUrl = personNames.get(position).getPackUrl();
        // FUN COLORING thumbnails load from the remote base URL. Other types load a local file
        // under the saved-drawing root folder.
        if (mColoringType.contains("FUN COLORING")) {
            mSingleTonPacksHolder.mTittleText.setText(personNames.get(position).getPackTitle());
            tmpPackName = personNames.get(position).getPackTitle();
            // Example: packUrl "animals" gives base + "coloringbook/packs/animals/animals.jpg",
            // since File.separator is "/" on Android.
            String path = AppDataStore.getInstance().getmBaseActivityCBUrl()
                    + "coloringbook/packs/" + packUrl+File.separator+packUrl+".jpg";
            GlideImageLoader.getInstance().loadRoundedImageCorner(path, mSingleTonPacksHolder.image, mSingleTonPacksHolder.mProgressWheel,  (int)mSingleTonPacksHolder.mCornerRadius);
            mSingleTonPacksHolder.mTittleText.setVisibility(View.VISIBLE);
            // Re-applied because the title visibility and layout can differ from the holder's
            // previous binding.
            mSingleTonPacksHolder.setNameParams();
        } else {
            mSingleTonPacksHolder.mTittleText.setText("");
            File mFilePath = new File(mainFolder, personNames.get(position).getPackUrl());
            String filename = mFilePath.getAbsolutePath();

            GlideImageLoader.getInstance().loadPackImage(filename, mSingleTonPacksHolder.image, mSingleTonPacksHolder.mProgressWheel);
            // The spinner is hidden at once for local files.
            ViewVisibilityUtils.showHideView(mSingleTonPacksHolder.mProgressWheel,false);
        }

        // Objects.equals treats a null flag as not free, so the ribbon appears for any pack not
        // marked exactly "FREE".
        if (ActiveUserType.isFREE_FOR_EVER() && !Objects.equals(personNames.get(position).getCBPackFree(),
                "FREE")) {
            mSingleTonPacksHolder.mPremiumImg.setVisibility(View.VISIBLE);
        } else {
            mSingleTonPacksHolder.mPremiumImg.setVisibility(View.GONE);
        }

        // Parent mode uses a pink title; child mode uses white text with a black shadow.
        if (ActiveUserType.isParentMode()) {

            mSingleTonPacksHolder.mTittleText.setTextColor(ContextCompat.getColor(context, R.color.app_theme_pink));
        } else {
            mSingleTonPacksHolder.mTittleText.setShadow(ContextCompat.getColor(context, R.color.black));
            mSingleTonPacksHolder.mTittleText.setTextColor(ContextCompat.getColor(context, R.color.white));
        }

        String strPackName = tmpPackName;
        // Same key format as in onClick, so both see one progress entry per pack title.
        String packKey = strPackName + "-%-pack_key";

        // Activate/hide/view download btn.
        if (ActiveUserType.isParentMode()) {
            // Select the correct download button.
            if (strPackName.equals(ColoringDownloadState.mCurrentlyDownLoadingPack) && mColoringType.equals("FUN COLORING")) {

                // The pack currently downloading, not yet in the downloaded list, shows the
                // interrupt icon over a progress ring, and its delete button is hidden.
                if (!PackRegistry.getInstance().getDownloadedPackList().contains(strPackName)) {
                    mSingleTonPacksHolder.mPackDownLoadBtn.setVisibility(View.VISIBLE);
                    mSingleTonPacksHolder.mPackDownLoadBtn.setBackground(ContextCompat.getDrawable(mSingleTonPacksHolder.itemRow.getContext(), R.drawable.download_interrupt_drawable));
                    mSingleTonPacksHolder.mCircularProgressBar.setVisibility(View.VISIBLE);

                    mSingleTonPacksHolder.mDeletePack.setVisibility(View.INVISIBLE);

                    // Restores progress from the shared map so a rebound or recycled row resumes
                    // the ring at the last reported value.
                    if (ColoringDownloadState.mOriginalPackDownloadProgressMap.containsKey(packKey)) {
                        mSingleTonPacksHolder.mCircularProgressBar.setProgress(ColoringDownloadState.mOriginalPackDownloadProgressMap.get(packKey));
                    } else {
                        mSingleTonPacksHolder.mCircularProgressBar.setProgress(0);
                    }

                        // Static field: the last holder bound through this branch is the one kept.
                        ColoringDownloadState.mSingleTonPacksHolder = mSingleTonPacksHolder;


                } else {
                    // The pack already downloaded shows only the delete control.
                    mSingleTonPacksHolder.mPackDownLoadBtn.setBackground(null);
                    mSingleTonPacksHolder.mPackDownLoadBtn.setVisibility(View.GONE);
                    mSingleTonPacksHolder.mCircularProgressBar.setVisibility(View.GONE);
                    int mVisibility = (!ActiveUserType.isParentMode()) ? View.GONE : View.VISIBLE;
                    mSingleTonPacksHolder.mDeletePack.setVisibility(mVisibility);
                }
            } else {
                // INVISIBLE keeps the delete button's layout space while hiding it, so the
                // download button stays in place.
                if (!PackRegistry.getInstance().getDownloadedPackList().contains(strPackName)) {
                    mSingleTonPacksHolder.mDeletePack.setVisibility(View.INVISIBLE);
                    mSingleTonPacksHolder.mPackDownLoadBtn.setVisibility(View.VISIBLE);

                    // A pack with an entry in the async task map is treated as in progress and
                    // gets the interrupt icon and its stored progress.
                    if ((ColoringDownloadState.mDownloadPackTaskAsyn != null) && (ColoringDownloadState.mDownloadPackTaskAsyn.containsKey(strPackName))) {
                        Logger.info("Pack Adapter ", "8");
                        mSingleTonPacksHolder.mPackDownLoadBtn.setBackground(ContextCompat.getDrawable(AppController.getInstance(), R.drawable.download_interrupt_drawable));
                        mSingleTonPacksHolder.mCircularProgressBar.setVisibility(View.VISIBLE);

                        if (ColoringDownloadState.mOriginalPackDownloadProgressMap.containsKey(packKey)) {
                            Logger.info("Pack Adapter ", "9");
                            mSingleTonPacksHolder.mCircularProgressBar.setProgress(ColoringDownloadState.mOriginalPackDownloadProgressMap.get(packKey));
                        } else {
                            mSingleTonPacksHolder.mCircularProgressBar.setProgress(0);
                            Logger.info("Pack Adapter ", "10");
                        }

                    } else if (!ColoringDownloadState.mOriginalPackDownloadProgressMap.containsKey(packKey)) {
                        // No progress entry and no task: FUN COLORING shows a fresh download icon
                        // with its ring; other types show the delete button instead.
                        if (mColoringType.equals("FUN COLORING")) {
                            Logger.info("Pack Adapter ", "18");
                            mSingleTonPacksHolder.mPackDownLoadBtn.setBackground(ContextCompat.getDrawable(AppController.getInstance(), R.drawable.download_drawable));
                            mSingleTonPacksHolder.mCircularProgressBar.setVisibility(View.VISIBLE);

                            if (ColoringDownloadState.mOriginalPackDownloadProgressMap.containsKey(strPackName + "-%-pack_key")) {
                                Logger.info("Pack Adapter ", "19");
                                mSingleTonPacksHolder.mCircularProgressBar.setProgress(ColoringDownloadState.mOriginalPackDownloadProgressMap.get(packKey));
                            } else {
                                Logger.info("Pack Adapter ", "20");
                                mSingleTonPacksHolder.mCircularProgressBar.setProgress(0);
                                mSingleTonPacksHolder.mPackDownLoadBtn.setBackground(ContextCompat.getDrawable(AppController.getInstance(), R.drawable.download_drawable));
                            }

                        } else {
                            Logger.info("Pack Adapter ", "21");
                            mSingleTonPacksHolder.mDeletePack.setVisibility(View.VISIBLE);
                        }
                    } else {
                        Logger.info("Pack Adapter ", "11");
                        // An entry exists here, so get cannot return null. Values up to zero and
                        // values above it both show the download icon with the ring at the stored
                        // value.
                        if (ColoringDownloadState.mOriginalPackDownloadProgressMap.get(packKey) <= 0) {
                            Logger.info("Pack Adapter ", "15");
                            mSingleTonPacksHolder.mPackDownLoadBtn.setBackground(ContextCompat.getDrawable(AppController.getInstance(), R.drawable.download_drawable));
                            mSingleTonPacksHolder.mCircularProgressBar.setVisibility(View.VISIBLE);

                            if (ColoringDownloadState.mOriginalPackDownloadProgressMap.containsKey(strPackName + "-%-pack_key")) {
                                Logger.info("Pack Adapter ", "16");
                                mSingleTonPacksHolder.mCircularProgressBar.setProgress(ColoringDownloadState.mOriginalPackDownloadProgressMap.get(packKey));
                            } else {
                                Logger.info("Pack Adapter ", "17");
                                mSingleTonPacksHolder.mCircularProgressBar.setProgress(0);
                            }

                        } else {
                            Logger.info("Pack Adapter ", "12");
                            mSingleTonPacksHolder.mPackDownLoadBtn.setBackground(ContextCompat.getDrawable(AppController.getInstance(), R.drawable.download_drawable));
                            mSingleTonPacksHolder.mCircularProgressBar.setVisibility(View.VISIBLE);

                            if (ColoringDownloadState.mOriginalPackDownloadProgressMap.containsKey(packKey)) {
                                Logger.info("Pack Adapter ", "13");
                                mSingleTonPacksHolder.mCircularProgressBar.setProgress(ColoringDownloadState.mOriginalPackDownloadProgressMap.get(packKey));
                            } else {
                                mSingleTonPacksHolder.mCircularProgressBar.setProgress(0);
                                Logger.info("Pack Adapter ", "14");
                            }

                        }
                    }
                  } else {
                    // Downloaded packs hide the download controls; in this branch the delete
                    // button is VISIBLE because parent mode is already established.
                    mSingleTonPacksHolder.mPackDownLoadBtn.setBackground(null);
                    mSingleTonPacksHolder.mPackDownLoadBtn.setVisibility(View.GONE);
                    mSingleTonPacksHolder.mCircularProgressBar.setVisibility(View.GONE);
                    int mVisibility = (!ActiveUserType.isParentMode()) ? View.INVISIBLE : View.VISIBLE;
                    mSingleTonPacksHolder.mDeletePack.setVisibility(mVisibility);
                }

                // Free-draw rows never show a download button or title, whatever the download
                // state above.
                if (mColoringType.equals("FREEDRAW")) {
                    mSingleTonPacksHolder.mPackDownLoadBtn.setVisibility(View.GONE);
                    mSingleTonPacksHolder.mTittleText.setVisibility(View.INVISIBLE);
                }

            }

            // Runs last so it overrides earlier choices: a free-forever user never gets a download
            // button on a non-free pack, and a downloaded one loses its delete button too.
            if (ActiveUserType.isFREE_FOR_EVER() && !Objects.equals(personNames.get(position).getCBPackFree(),
                    "FREE")) {
                mSingleTonPacksHolder.mPackDownLoadBtn.setBackground(null);
                mSingleTonPacksHolder.mPackDownLoadBtn.setVisibility(View.GONE);
                if (PackRegistry.getInstance().getDownloadedPackList().contains(strPackName) && ActiveUserType.isParentMode()) {
                    mSingleTonPacksHolder.mDeletePack.setVisibility(View.GONE);
                }
            }
        } else {
            // Child mode hides every download and delete control; the delete button keeps its
            // layout space.
            mSingleTonPacksHolder.mPackDownLoadBtn.setBackground(null);
            mSingleTonPacksHolder.mPackDownLoadBtn.setVisibility(View.GONE);
            mSingleTonPacksHolder.mCircularProgressBar.setVisibility(View.GONE);
            mSingleTonPacksHolder.mDeletePack.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Counts the shared list directly, so its size must match what the adapter was last notified
     * of.
     */
    @Override
    public int getItemCount() {
        return (personNames.size());
    }

}
