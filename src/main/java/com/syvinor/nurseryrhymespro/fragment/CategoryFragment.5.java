package com.syvinor.nurseryrhymespro.fragment;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.AsyncTask;
import android.util.StateSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.syvinor.nurseryrhymespro.R;
import com.syvinor.nurseryrhymespro.AsyncTask.DownloadVideoTask;
import com.syvinor.nurseryrhymespro.adapter.CategoryAdapter;
import com.syvinor.nurseryrhymespro.adapter.SearchViewAdapter;
import com.syvinor.nurseryrhymespro.animation.AnimationHelper;
import com.syvinor.nurseryrhymespro.application.AppController;
import com.syvinor.nurseryrhymespro.customview.CustomButtonView;
import com.syvinor.nurseryrhymespro.customview.CustomDropDownTextView;
import com.syvinor.nurseryrhymespro.customview.CustomEditText;
import com.syvinor.nurseryrhymespro.customview.CustomTextView;
import com.syvinor.nurseryrhymespro.customview.RippleBackground;
import com.syvinor.nurseryrhymespro.dialog.DataUsageDialogFragment;
import com.syvinor.nurseryrhymespro.dialog.ParentalControlDialog2;
import com.syvinor.nurseryrhymespro.games.Utility.ViewVisibilityUtils;
import com.syvinor.nurseryrhymespro.model.AppDataStore;
import com.syvinor.nurseryrhymespro.model.LanguageVO;
import com.syvinor.nurseryrhymespro.user.ActiveUserType;
import com.syvinor.nurseryrhymespro.utility.AppUtils;
import com.syvinor.nurseryrhymespro.utility.DeviceConfig;
import com.syvinor.nurseryrhymespro.utility.DownloadQualityHelper;
import com.syvinor.nurseryrhymespro.utility.PreferenceData;
import com.syvinor.nurseryrhymespro.utility.CategoryRepository;
import com.syvinor.nurseryrhymespro.volley.BaseUrlUpdater;
import com.syvinor.nurseryrhymespro.volley.VolleyRequestManager;
import state.AppState;
import app.layout.AnalyticsTracker;
import app.layout.LayoutHelper;
import app.layout.PlistManager;
import logging.Logger;
import notification.InProgressVideoStore;

import listener.ButtonClickListener;
import listener.DialogButtonListener;
import listener.DownloadInitiateListener;
import listener.DownloadListener;
import listener.DownloadListener2;
import java.util.ArrayList;

public class CategoryFragment extends BasePermissionFragment implements DownloadInitiateListener, DownloadListener,
        DialogButtonListener, View.OnClickListener, View.OnTouchListener, VolleyRequestManager.VolleyCallback, DownloadListener2,
        BaseUrlUpdater.OnBaseUrlUpdatedListener, SearchViewAdapter.SearchClickListener, RippleBackground.MicIconListener, CustomEditText.EditTextListener,
        DataUsageDialogFragment.DownloadSizeDialogListener, ButtonClickListener, ParentalControlDialog2.SubmitListener, CustomDropDownTextView.DropDownListener {

    public boolean mInprogressChoosed;
    private boolean isVideoDownloading;
    private ArrayList<Integer> mCatIndicatorXPosList;
    private LinearLayout mDownloadsTabLayout;
    private CustomTextView mInProgressBtn;
    private CustomTextView mDownloadBtn;
    private int mParentLytWidth;
    private int mPlayBtnHeight;
    private CustomButtonView mCustomButtonView;
    private int languageSelectedPos;
    private RelativeLayout mDownLoadLayout;
    private RelativeLayout mCategoryLayout;
    private ArrayList<String> mCategoriesList;
    private CustomDropDownTextView mCustomDropDownTxt;
    private Drawable mIndicatorDrawable;
    private ImageButton mSearchClearBtn;
    private boolean mSearchOnOff;
    private int mCateIconWidth;
    private FrameLayout mViewContainer;
    private boolean mScrollUp;
    private boolean isCatLytVisible;
    private boolean isManageDownload;
    private RelativeLayout mCatListRecyclerLyt;
    private RelativeLayout mCatItemsLyt;
    private ImageView mCategoriesIndImg;
    private int CategoriesViewHeight;
    public CategoryAdapter mAdapter;
    private View mCatIndBottomGreyLineView;
    private GridLayoutManager mLayoutManager;
    public boolean isCategorpage;
    public RecyclerView mRecyclerView;
    private ArrayList<String> mTotalArrayList;
    public String mCurrentCategoryName;
    public String mCurrentCategoryDisplayName;
    public boolean myDownloadSelected;
    public TextView mDownloadVideoNotFoundText;


    private boolean isDownloadStartFirstVideo;
    /**
     * Only intentAction 40002 is handled; any other value does nothing.
     */
    private void setDownloadInitiate(final CategoryAdapter.VideoViewHolder viewHolder, int intentAction, String clickedId, int selectedVideoQuality, boolean isFromPreferenceScreen) {

        switch (intentAction) {
            // download initiated
            case 40002:

                //Video size
                float videoSize = DownloadQualityHelper.INSTANCE.getDownloadVideoSize(clickedId);

                //Keep the view holder when no original video is downloading
                if (AppUtils.isNullOrEmpty(ConstantData.OriginalVideoCurrentlyDownloading)) {
                    ConstantData.mSingletonViewHolder = viewHolder;
                }


                ConstantData.cicularProgressBarKeyMap.put(clickedId, 1);

                DownloadVideoTask downloadVideoTask = DownloadVideoTask.getInstance();
                downloadVideoTask.setListener(this);
                downloadVideoTask.setViewHolder(viewHolder);
                downloadVideoTask.setVideoDisplayName(AppDataStore.getInstance().getVideoPropertyList(clickedId).getmDisplayName());
                // The full URL is the quality prefix followed by the video's URL, and the same
                // video URL value is reused as the file name.
                downloadVideoTask.setUrl(getVideoQuality(clickedId, selectedVideoQuality) + AppDataStore.getInstance().getVideoPropertyList(clickedId).getmVideoUrl());
                downloadVideoTask.setFileDir(PlistManager.getInstance().getOriginalVideoDir(getActivity()));
                downloadVideoTask.setFileName(AppDataStore.getInstance().getVideoPropertyList(clickedId).getmVideoUrl());
                downloadVideoTask.setVideoId(clickedId);
                downloadVideoTask.setVideoSize(videoSize);

                // The initiation event is tracked only when selectedVideoQuality is 0. The medium
                // is "Default" when the download dialog preference is off and "Manual" when it is
                // on.
                if (selectedVideoQuality == 0) {
                    boolean isAutoDownload = !PreferenceData.getInstance().getBooleanData("show_download_dialog_preference_key");
                    AnalyticsTracker
                        .Companion.getInstance()
                        .setEventName("Videos_Action")
                        .setId(clickedId)
                        .setCategory("Download Initiated")
                        .setVariant(ActiveUserType.getLanguage())
                        .setMedium(isAutoDownload ? "Default" : "Manual")
                        .setItemName(DownloadQualityHelper.INSTANCE.getVideoQualityStr(
                                PreferenceData.getInstance().getStringData("@selected_video_quality")))
                        .startTracking();
                }

                // This is the number of tasks queued before this click, read before the put below,
                // so it is 0 when the map is empty and otherwise becomes the insert index behind
                // the queued ones.
                int mDownloadTaskQueueInt = 0;
                if (ConstantData.mDownloadVideoTaskAsync.size() >= 1) {
                    mDownloadTaskQueueInt = ConstantData.mDownloadVideoTaskAsync.size();
                }
                Logger.log("CategoryFragment", "InProgressQueueInt " + mDownloadTaskQueueInt);


                // Tasks are keyed by video id, so a second click on the same id replaces its entry
                // and leaves the map size unchanged.
                ConstantData.mDownloadVideoTaskAsync.put(clickedId,downloadVideoTask);
                Logger.log("CategoryFragment", "ConstantData.mDownloadVideoTaskAsync " + ConstantData.mDownloadVideoTaskAsync.size() + ", " + clickedId);
                // A size of exactly 1 after the put means no other task is queued, so this one
                // goes to index 0 of the in-progress list and starts at once; any larger size only
                // queues it.
                if (ConstantData.mDownloadVideoTaskAsync.size() == 1) {
                    AppDataStore.getInstance().addInProgressVideoList(0, clickedId);
                    isDownloadStartFirstVideo = true;
                    isVideoDownloading = true;
                    Logger.log("CategoryFragment","isVideoDownloading setDownloadInitiate "+isVideoDownloading);
                    downloadVideoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    Logger.log("CategoryFragment", "Download button pressed nothing to do " + clickedId);
                    Logger.log("CategoryFragment", "getInProgressVideoList mDownloadVideoTaskAsync size " + ConstantData.mDownloadVideoTaskAsync.size() + ", " + ConstantData.mDownloadVideoTaskAsync.keySet());
                    Logger.log("CategoryFragment", "getInProgressVideoList getInProgressVideoList size " + AppDataStore.getInstance().getInProgressVideoList().size() + ", " + AppDataStore.getInstance().getInProgressVideoList().toString());
                    if (mDownloadTaskQueueInt > 0) {
                        AppDataStore.getInstance().addInProgressVideoList(mDownloadTaskQueueInt, clickedId);
                    } else {
                        AppDataStore.getInstance().addInProgressVideoList(clickedId);
                    }
                    // A queued video shows the percentage stored under its id plus the
                    // "-%-original" suffix rather than starting from an empty bar.
                    viewHolder.getProgressBar().setProgress(ConstantData.mVideoDownloadProgressMap.get(clickedId + "-%-original").intValue());
                    viewHolder.getProgressBar().setVisibility(View.VISIBLE);

                }



                Logger.log("CategoryFragment", "getInProgressVideoList " + AppDataStore.getInstance().getInProgressVideoList().toString());

                // A failure while storing the in-progress list is only printed, so the snackbar
                // and tab refresh below still run.
                try {
                    InProgressVideoStore.getInstance().UpdateInProgressVideoList(getActivity());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                //Refresh the downloads view when the in progress tab is open
                if (myDownloadSelected && mInprogressChoosed) {
                    UserPauseOrDownload();
                }

                // The same message shows whether the download started now or was only queued.
                showSnackBar(getString(R.string.download_inprogress_message), ContextCompat.getColor(getActivity(), LanguageVO.getInstance().mLangGradientColor));
                break;
        }
    }

    private void setDownloadInprogressBtn(View parentView) {
        mDownloadsTabLayout = (LinearLayout) parentView.findViewById(R.id.downloadTab);

        // A StateListDrawable uses the first state that matches, so the selected state must come
        // before the WILD_CARD fallback, which matches everything.
        StateListDrawable listDrawable = new StateListDrawable();
        listDrawable.addState(new int[]{android.R.attr.state_selected},
                ContextCompat.getDrawable(getActivity(), R.drawable.fantasy_top_tab_active));
        listDrawable.addState(StateSet.WILD_CARD,
                ContextCompat.getDrawable(getActivity(), R.drawable.fantasy_top_tab_normal));
        mDownloadsTabLayout.setBackground(listDrawable);

        Drawable drawable;
        drawable = ContextCompat.getDrawable(getActivity(), R.drawable.fantasy_top_tab_normal);
        // The tab keeps the drawable's aspect ratio at the play button's height. For example, a
        // height of 100 and a 200x50 drawable give 400, so each button gets 200. A missing
        // drawable makes the product NaN, which casts to 0.
        int tabWidth = (int) (((float) mPlayBtnHeight / (drawable != null ? drawable.getIntrinsicHeight() : 0)) * (drawable != null ? drawable.getIntrinsicWidth() : 0));
        LayoutHelper.INSTANCE.setRelativeLayoutParams(mDownloadsTabLayout, tabWidth, mPlayBtnHeight);

        int linearParams = tabWidth / 2;

        mDownloadBtn = (CustomTextView) parentView.findViewById(R.id.download_btn);
        mDownloadBtn.setOnClickListener(this);
        // The text size is 31% of the button height in pixels, so the text scales with the tab.
        mDownloadBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (mPlayBtnHeight * 0.31f));
        mDownloadBtn.setMaxLines(1);
        LayoutHelper.INSTANCE.setLinearLayoutParams(mDownloadBtn, linearParams, mPlayBtnHeight);

        mInProgressBtn = (CustomTextView) parentView.findViewById(R.id.inprogress_btn);
        mInProgressBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (mPlayBtnHeight * 0.31f));
        mInProgressBtn.setOnClickListener(this);
        mInProgressBtn.setMaxLines(1);
        LayoutHelper.INSTANCE.setLinearLayoutParams(mInProgressBtn, linearParams, mPlayBtnHeight);

    }

    private void setDropdownMenu(View view) {
        // This returns early without building the dropdown when the fragment has no context.
        if(getContext() == null){
            return;
        }
        boolean isTablet = getContext().getResources().getBoolean(R.bool.isTablet);
        int folderHeight = LayoutHelper.INSTANCE.headerHeight();
        int arrowSize = (int) (folderHeight * 0.3f);
        int width;
        int itemHeight;
        int itemPadding;
        if (isTablet) {
            itemHeight = (int) (folderHeight * 0.22);
            if (DeviceConfig.DeviceRatio > 2.0) {
                width = (int) (DeviceConfig.Width * 0.24);
            } else {
                width = (int) (DeviceConfig.Width * 0.26);
            }
            itemPadding = (int) (width * 0.06);
        } else {
            if (DeviceConfig.DeviceRatio < 1.5) {
                width = (int) (DeviceConfig.Width * 0.27);
                itemHeight = (int) (folderHeight * 0.16);
                itemPadding = (int) (width * 0.03);
            } else {
                width = (int) (DeviceConfig.Width * 0.24);
                itemHeight = (int) (folderHeight * 0.18);
                itemPadding = (int) (width * 0.06);
            }
        }
        mCustomDropDownTxt = (CustomDropDownTextView) view.findViewById(R.id.dropDownTextView);
        LayoutHelper.INSTANCE.setRelativeLayoutParams(mCustomDropDownTxt, width, (int) (folderHeight * 0.66f), 0);
        mCustomDropDownTxt.setCallback(this, false)
                .setIndicator(ContextCompat.getDrawable(getActivity(), R.drawable.spinner_arrow))
                .resizeIndicator(arrowSize)
                .refreshIndicator()
                .setCornerRadius((int) (folderHeight * 0.25f))
                .setItemHeight((int) (folderHeight * 0.66f))
                .setViewTextSize(TypedValue.COMPLEX_UNIT_PX, itemHeight)
                .setDividerHeight(1)
                .setStrokeWidth(1)
                .setStrokeColor(ColorUtils.setAlphaComponent(Color.WHITE, (int) (255 * 0.06f)))
                .setItemPadding(itemPadding)
                .setViewPadding()
                .setDrawableLeft(LanguageVO.getInstance().getLangFlag(getActivity(), LanguageVO.getInstance().languageNamesWithAll[0], "oval"), 0.6f)
                .setDDList(getDropDownlist(), 0, true)
                .refresh();
        // The Y offset is exactly minus one item height.
        mCustomDropDownTxt.setYOffSet(-(int) (folderHeight * 0.66f));
        refreshTheme();

    }




    private void setGreyLineView(View parentView) {
        mCatIndBottomGreyLineView = parentView.findViewById(R.id.categories_bottom_grey_line_view);
        // The line is 1/11 of the indicator height thick and is offset by CategoriesViewHeight
        // minus that thickness. For example, 200 and 110 give a thickness of 10 and an offset of
        // 190. mIndicatorDrawable must already be set.
        LayoutHelper.INSTANCE.setRelativeParams(mCatIndBottomGreyLineView, ViewGroup.LayoutParams.MATCH_PARENT, (int) (mIndicatorDrawable.getIntrinsicHeight() / 11f), 0, (int) (CategoriesViewHeight - mIndicatorDrawable.getIntrinsicHeight() / 11f));
        mCatIndBottomGreyLineView.setBackgroundColor(Color.parseColor("#E0D9E8"));

    }

    /**
     * pos must be a valid index into mCatIndicatorXPosList.
     */
    private void setIndAnimation(final int pos, final boolean isRecyclerScrolling) {
        mCategoriesIndImg.animate()
                .translationX(mCatIndicatorXPosList.get(pos))
                .setDuration(500)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                    }
                })
                .setInterpolator(new OvershootInterpolator())
                .start();

        try {

            mCategoriesIndImg.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.catg_list_selected));
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // The bounce below runs only for scroll-driven changes and only while the categories are
        // expanded (mScrollUp false).
        if (!isRecyclerScrolling) return;

        int viewChildCount = mCatItemsLyt.getChildCount();
        if (viewChildCount > 0 && viewChildCount >= pos) {
            if (!mScrollUp) {
                // Each child is expected to be a LinearLayout whose first child is a LinearLayout
                // holding the icon ImageView first.
                LinearLayout linearLayout = ((LinearLayout) (mCatItemsLyt.getChildAt(pos)));
                final ImageView imageView = ((ImageView) (((LinearLayout) linearLayout.getChildAt(0)).getChildAt(0)));
                // The icon grows to 110% over 200 ms, then returns to 100% over another 200 ms.
                imageView.animate().scaleX(1.1f).scaleY(1.1f)
                        .setDuration(200)
                        .withEndAction(new Runnable() {
                            @Override
                            public void run() {
                                imageView.animate().scaleX(1f).scaleY(1f)
                                        .setDuration(200);
                            }
                        });
            }
        }
    }

    //My Download Layout
    private void setMyDownloadLayout(View parentView) {
        mDownLoadLayout = (RelativeLayout) parentView.findViewById(R.id.play_all_layout);
        mCategoryLayout = (RelativeLayout) parentView.findViewById(R.id.categories_default_layout);
        if (isManageDownload) {
            mDownLoadLayout.setVisibility(View.VISIBLE);
        } else {
            mDownLoadLayout.setVisibility(View.INVISIBLE);
            // The final hide is posted, so it runs after the layout has been measured while the
            // view stays INVISIBLE and keeps its space until then.
            mDownLoadLayout.post(new Runnable() {
                @Override
                public void run() {
                    ViewVisibilityUtils.showHideView(mDownLoadLayout, false);
                }
            });
        }
        // Order matters: setParentLyt sets mParentLytWidth, setPlayAllBtn derives mPlayBtnHeight
        // from it, and setDownloadInprogressBtn sizes its tabs from mPlayBtnHeight.
        setParentLyt(parentView);
        setPlayAllBtn(parentView);
        setDownloadInprogressBtn(parentView);
        setDropdownMenu(parentView);
    }

    private void setMyDownloadList(ArrayList<String> myDownloadList, boolean isAllowedForDownload) {
        ViewVisibilityUtils.showHideView(mDownloadVideoNotFoundText, false);
        ViewVisibilityUtils.showHideView(mCustomButtonView, isAllowedForDownload);
        ViewVisibilityUtils.showHideView(mRecyclerView, true);
        if (mAdapter != null)
            mAdapter.refreshPlaylistAdapter(
                    getItemList(myDownloadList), true, !isAllowedForDownload, languageSelectedPos
            );
        // mTotalArrayList is refilled with the new ids but never created here; if it is null the
        // list stays null.
        if (mTotalArrayList != null) {
            if (mTotalArrayList.size() > 0) mTotalArrayList.clear();
            mTotalArrayList.addAll(myDownloadList);
        }
    }

    private void setParentLyt(View parentView) {
        mParentLytWidth = (int) (DeviceConfig.Width * 0.97);
        // The margin is 9% of the width, or the nav bar height plus 1 when the bar is larger. For
        // example, a width of 1000 gives 970 and 87; a 120 px bar makes the margin 121, leaving
        // 849.
        int parentLytwidth = (int) (mParentLytWidth * 0.09);
        int navBarHeight = AppUtils.getNavBarSize(getActivity());
        int margin = (parentLytwidth < navBarHeight) ? (navBarHeight + 1) : parentLytwidth;
        mParentLytWidth = mParentLytWidth - margin;
        int parentLytHeight;

        // The height is 12% of the screen height on ratios below 1.5 and 17% otherwise.
        if (DeviceConfig.DeviceRatio < 1.5) {
            parentLytHeight = (int) (DeviceConfig.Height * 0.12);
        } else {
            parentLytHeight = (int) (DeviceConfig.Height * 0.17);
        }

        LayoutHelper.INSTANCE.setRelativeLayoutParams(mDownLoadLayout, mParentLytWidth, parentLytHeight);
    }

    private void setPlayAllBtn(View parentView) {
        Drawable drawable;
        mCustomButtonView = (CustomButtonView) parentView.findViewById(R.id.customPlayAllBtnView);
        drawable = ContextCompat.getDrawable(AppController.getInstance().getApplicationContext(), R.drawable.global_chuchuplayall);
        // For example, 849 * 0.19 = 161 wide; a 200x80 drawable then gives a height of 64. With no
        // drawable the height becomes 0.
        int playBtnWidth = (int) (mParentLytWidth * 0.19);
        mPlayBtnHeight = (int) (((float) playBtnWidth / (drawable != null ? drawable.getIntrinsicWidth() : 0)) * (drawable != null ? drawable.getIntrinsicHeight() : 0));
        // The label text size is 10% of the button width.
        mCustomButtonView.setAttributes(getActivity(), playBtnWidth, mPlayBtnHeight, this, getString(R.string.download_all), 2130903082, (float) playBtnWidth * 0.1f);
        LayoutHelper.INSTANCE.setRelativeLayoutParams(mCustomButtonView, playBtnWidth, mPlayBtnHeight);

    }




    private void setPlaylistRecycleParams(boolean categoriesChanged) {
        // The bottom offset is the full CategoriesViewHeight, or half of it when the categories
        // changed.
        LayoutHelper.INSTANCE.setRelativeParams(mCatListRecyclerLyt, 0, 0, 0, (!categoriesChanged) ? CategoriesViewHeight : CategoriesViewHeight / 2);
        setRecyclerViewParams((int) (mIndicatorDrawable.getIntrinsicHeight() / 1.4f));

    }

    private void setRecyclerViewParams(int bottomMargin) {
        LayoutHelper.INSTANCE.setRelativeParams(mRecyclerView, 0, 0, 0, bottomMargin);

    }

    private void setRecyclerViewScroll() {
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // mScrollUp keeps each collapse or expand from replaying on every scroll event;
                // the list only reacts while the category row is visible on the category page.
                int firstVisibleItem = mLayoutManager.findFirstVisibleItemPosition();

                if (isCatLytVisible) {
                    if (isCategorpage) {
                        // It expands only when scrolling up with item 0 at the top, and collapses
                        // only when scrolling down past the first item.
                        if (dy < 0 && firstVisibleItem == 0) {
                            if (mScrollUp) {
                                mScrollUp = false;
                                AnimationHelper.getInstance().setAnimDown(mViewContainer, mCatItemsLyt);
                            }
                        } else if (dy > 0) {
                            if (!mScrollUp && firstVisibleItem > 0) {
                                mScrollUp = true;
                                // The lift is the icon width divided by 1.15. For example, 115 px
                                // moves the container up 100 px.
                                AnimationHelper.getInstance().setTranslateAnim(mViewContainer, -(int) (mCateIconWidth / 1.15f));
                                mViewContainer.animate()
                                        .translationY(-(int) (mCateIconWidth / 1.15f))
                                        .setDuration(600)
                                        .withStartAction(new Runnable() {
                                            @Override
                                            public void run() {
                                                AnimationHelper.getInstance().setScaleView(mCatItemsLyt, 0.1f);
                                            }
                                        })
                                        .start();
                            }
                        }
                    }
                }
            }
        });
    }




    /**
     * Set Search Icon
     **/
    private void setSearchIcon(boolean searchOnOff) {
        // These guards skip redundant background changes when the icon is already in the requested
        // state.
        if (searchOnOff) {
            if (mSearchOnOff) return;
            mSearchOnOff = true;
            mSearchClearBtn.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.btn_close, null));
        } else {
            if (!mSearchOnOff) return;
            mSearchOnOff = false;
            mSearchClearBtn.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.mic_icon, null));
        }
    }

    /**
     * category Name
     **/
    private void setSelectedCat(int pos) {
        // An empty list returns early and keeps the previous names; otherwise pos must be in
        // range.
        if (mCategoriesList.size() == 0) return;
        mCurrentCategoryName = mCategoriesList.get(pos);
        // The raw category name is used when the display-name lookup is null or empty.
        mCurrentCategoryDisplayName = AppUtils.isNullOrEmpty(
                VideoCatalog.INSTANCE.getCategoryDisplayName(
                        ActiveUserType.getLanguage(), mCurrentCategoryName)
        )
                ? mCurrentCategoryName :
                VideoCatalog.INSTANCE.getCategoryDisplayName(
                        ActiveUserType.getLanguage(), mCurrentCategoryName);
    }

    //category icon, active or normal
    @Nullable
    private Drawable setSelectorForCategory(int pos, boolean isLocked, boolean isSelected) {
        Drawable drawable;
        // A negative pos gives null without any lookup.
        if (pos < 0) return null;
        try {
            String catName;
            if(freeUserWithPopular(pos)){
                catName = "free";
            }else {
                // The resource name is the lowercased name with spaces removed. For example,
                // "Animal Songs" becomes "animalsongs_active" or "animalsongs_normal".
                catName = mCategoriesList.get(pos).toLowerCase().replace(" ", "").trim();
            }
            String resourceName;
            if (isSelected) {
                resourceName = catName + "_active";
            } else {
                resourceName = catName + "_normal";
            }

            // getIdentifier returns 0 for a missing resource, and loading id 0 throws, so the
            // catch returns null for a missing icon or a bad index.
            int imageResId = getResources().getIdentifier(resourceName, "drawable", AppController.getInstance().getPackageName());
            drawable = ResourcesCompat.getDrawable(getResources(), imageResId, null);
            return drawable;
        } catch (Exception e) {
            return null;
        }


    }

}
