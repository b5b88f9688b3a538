package com.syvinor.nurseryrhymespro.fragment;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;
import com.syvinor.nurseryrhymespro.R;
import com.syvinor.nurseryrhymespro.adapter.CategoryAdapter;
import com.syvinor.nurseryrhymespro.adapter.SearchViewAdapter;
import com.syvinor.nurseryrhymespro.animation.AnimationHelper;
import com.syvinor.nurseryrhymespro.application.AppController;
import com.syvinor.nurseryrhymespro.AsyncTask.DownloadVideoTask;
import com.syvinor.nurseryrhymespro.customview.CustomButtonView;
import com.syvinor.nurseryrhymespro.customview.CustomDropDownTextView;
import com.syvinor.nurseryrhymespro.customview.CustomEditText;
import com.syvinor.nurseryrhymespro.customview.CustomTextView;
import com.syvinor.nurseryrhymespro.customview.RippleBackground;
import com.syvinor.nurseryrhymespro.dialog.DataUsageDialogFragment;
import com.syvinor.nurseryrhymespro.dialog.ParentalControlDialog2;
import com.syvinor.nurseryrhymespro.games.Utility.ThreadHelper;
import com.syvinor.nurseryrhymespro.games.Utility.ViewVisibilityUtils;
import com.syvinor.nurseryrhymespro.model.AppDataStore;
import com.syvinor.nurseryrhymespro.model.LanguageVO;
import com.syvinor.nurseryrhymespro.roomdb.MyListViewModel;
import com.syvinor.nurseryrhymespro.user.ActiveUserType;
import com.syvinor.nurseryrhymespro.utility.AppUtils;
import com.syvinor.nurseryrhymespro.utility.DeviceConfig;
import com.syvinor.nurseryrhymespro.utility.CategoryRepository;
import com.syvinor.nurseryrhymespro.volley.BaseUrlUpdater;
import com.syvinor.nurseryrhymespro.volley.VolleyRequestManager;

import logging.Logger;
import state.AppState;
import app.layout.LayoutHelper;
import app.layout.NavigationManager;
import listener.ButtonClickListener;
import listener.DialogButtonListener;
import listener.DownloadInitiateListener;
import listener.DownloadListener;
import listener.DownloadListener2;
import java.util.ArrayList;

public class CategoryFragment extends BasePermissionFragment implements DownloadInitiateListener, DownloadListener, DialogButtonListener, View.OnClickListener, View.OnTouchListener, VolleyRequestManager.VolleyCallback, DownloadListener2, BaseUrlUpdater.OnBaseUrlUpdatedListener, SearchViewAdapter.SearchClickListener, RippleBackground.MicIconListener, CustomEditText.EditTextListener, DataUsageDialogFragment.DownloadSizeDialogListener, ButtonClickListener, ParentalControlDialog2.SubmitListener, CustomDropDownTextView.DropDownListener {
    private int CategoriesViewHeight;
    private boolean isDownloadStartFirstVideo;
    private boolean isVideoDownloading;
    private RelativeLayout mBackgroundView;
    private int mCatIconLayoutWidth;
    private RelativeLayout mCatIndicatorLyt;
    private RelativeLayout mCatItemsLyt;
    private RelativeLayout mCatListRecyclerLyt;
    private int mCateIconHeight;
    private int mCateIconWidth;
    private ImageView mCategoriesIndImg;
    private RelativeLayout mCategoryLayout;
    private int mCount;
    private CustomButtonView mCustomButtonView;
    private CustomDropDownTextView mCustomDropDownTxt;
    private RelativeLayout mDownLoadLayout;
    private DataUsageDialogFragment mDownloadSizeDialogFragment;
    public TextView mDownloadVideoNotFoundText;
    private String mDownloadingVideoId;
    private LinearLayout mDownloadsTabLayout;
    private Drawable mIndicatorDrawable;
    private int mIndicatorTopMargin;
    private CustomButtonView mManageBtn;
    private CustomTextView mManageMsg;
    public String mMyDownloadDeleteVideoId;
    private TextView mVideoNotFoundText;
    private CategoryFragmentListener onViewCreatedListener;
    private PopupWindow popupWindow;
    private MyListViewModel viewModel;
    private final Handler handler;
    public CategoryAdapter mAdapter;
    public RecyclerView mRecyclerView;
    public String mCurrentCategoryName;
    public boolean isCategorpage;
    public boolean mInprogressChoosed;
    public boolean myDownloadSelected;
    private FrameLayout mViewContainer;
    private boolean mScrollUp;
    private int mRowCount;
    private int mPrevClick;
    private ArrayList<String> mPlayList;
    private ArrayList<String> mCategoriesList;
    private ArrayList<Integer> mCatIndicatorXPosList;
    private ArrayList<RectF> mRectList;
    private ArrayList<ImageView> mCatImgList;
    private boolean isManageDownload;
    private boolean mDownloadChoosed;
    private int languageSelectedPos;

    /**
     * In manage-download mode the search box and category strip are not built, and the adapter is
     * set directly.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mBackgroundView = getActivity().findViewById(R.id.container);
        mCatItemsLyt = view.findViewById(R.id.categories_item_layout);
        setMyDownloadLayout(view);
        if (!isManageDownload)
            SetSearchEditTxtParams(view);
        setUpCategoryViews(view);
        setPlaylistRecycleParams(false);

        if (!isManageDownload) {

            setCategoriesParams(false);
            setGreyLineView(view);
            setCategorySearchParams(view);
        }

        setRecyclerViewScroll();
        if (mBackgroundView != null) {
            mBackgroundView.setOnClickListener(this);
        }

        checkParentMode();

        mRecyclerView.setHasFixedSize(true);
        // Devices under 4.0 inches use 2 rows, others 3; exactly 4.0 gives 3.
        mRowCount = DeviceConfig.DeviceInch < 4.0 ? 2 : 3;
        if (!isManageDownload)
            SetCategoryValue(false);
        else
            setMyAdapter();
        viewModel = ViewModelProviders.of(this)
                .get(MyListViewModel.class);
        // The observer is bound to this fragment's lifecycle, so updates stop when the fragment is
        // destroyed.
        viewModel.getItemAndPersonList().observe(this, myDownloadItems -> onItemAndPersonListChanged(this, myDownloadItems));
        if (onViewCreatedListener != null) {
            onViewCreatedListener.onCategoryFragmentViewCreated();
            Logger.debug("onAttachFragment ", "onCategoryFragmentViewCreated");
        }
        // This runs 600 ms later and may fire after the activity is closing. The activity is
        // checked first so allowUserTouch only runs on a live screen.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null && !getActivity().isFinishing() && !getActivity().isDestroyed()) {
                    allowUserTouch();
                }
            }
        }, 600);
    }

    @Override
    public void otherAreaTouch() {
    }

    public void parentalResult(int resultCode) {

        // Only this result code navigates. Search, Recent and Popular, compared
        // case-insensitively, pass null instead of a category name. mCurrentCategoryName must be
        // non-null here.
        if (resultCode == 2131428099) {
            if (!mCurrentCategoryName.equalsIgnoreCase("Search")
                    && !mCurrentCategoryName.equalsIgnoreCase("Recent")
                    && !mCurrentCategoryName.equalsIgnoreCase("Popular")) {
                NavigationManager.getInstance().callFromCategoryFragment(getActivity(), 20190,
                        mCurrentCategoryName);
            } else {
                NavigationManager.getInstance().callFromCategoryFragment(getActivity(), 20190,
                        null);
            }
        }
    }

    public interface CategoryFragmentListener {

        void onAddToPlaylistCallback(String videoId, String playlistName);

        void onCategoryFragmentViewCreated();
    }

    /**
     * Synchronized on the fragment. Does nothing while the category list is empty.
     */
    public synchronized void previousClick(int lastPosition, long time, boolean isCategorySoundNeedToPlay, boolean isScreenNeedToAutoScroll, boolean isMsgNeedToSend) {

        if (mCategoriesList.size() == 0) {
            return;
        }

        // Slides a scrolled-up strip back down before switching.
        if (mScrollUp) {
            mScrollUp = false;
            AnimationHelper.getInstance().setAnimDown(mViewContainer, mCatItemsLyt);
        }
        if (isCategorySoundNeedToPlay) {
            playCategorySound(lastPosition);
        } else {
            // Without sound, a repeated click on the current position with a message request
            // resets mPrevClick to -1. The check below then runs the selection again.
            if (mPrevClick == lastPosition && isMsgNeedToSend) {
                mPrevClick = -1;
            }
        }

        Logger.debug("appple", ">>" + lastPosition + " mPrevClick " + mPrevClick
                + " isCategorySoundNeedToPlay " + isCategorySoundNeedToPlay);

        // Negative positions are ignored, and so is the position already selected unless it was
        // reset just above.
        if (mPrevClick != lastPosition && lastPosition >= 0) {
            setSelectedCat(lastPosition);
            // lowercases the name before comparing, so "Search" matches in any case.
            if (mCurrentCategoryName.toLowerCase().equals("search")) {
                disableEditText(true);
            } else {
                disableEditText(false);
            }
            // mPrevClick and AppState.catSelectPos are stored before the background, indicator and
            // click handlers run.
            mPrevClick = lastPosition;
            AppState.catSelectPos = lastPosition;

            Logger.debug("CategoryFragment", "catSelectPos " + AppState.catSelectPos);

            ChangeSelectedCategoryBackground(lastPosition);

            setIndAnimation(lastPosition, isScreenNeedToAutoScroll);

            clickCategories(lastPosition, time);
        }
    }

    /**
     * Returns early while the drop-down is not yet built. An alpha of 90 is about 35% of 255 and
     * 30 about 12%. A colour of -1 is opaque white.
     */
    public void refreshTheme() {
        if (mCustomDropDownTxt == null) {
            return;
        }
        int primaryColor = ContextCompat.getColor(getActivity(), LanguageVO.getInstance().mLangPrimaryColor);
        ColorUtils.j(ColorUtils.setAlphaComponent(primaryColor, 70), -1);
        mCustomDropDownTxt.setIndicatorColor(primaryColor)
                .setBgColor(ColorUtils.setAlphaComponent(primaryColor, 90))
                .setStrokeWidth(1)
                .setStrokeColor(primaryColor)
                .setTextColor(primaryColor)
                .setItemTextColor(primaryColor)
                .setItemBgColor(-1)
                .setTickBgColor(primaryColor)
                .setItemTextSelColor(-1)
                .setItemHighlightColor(ColorUtils.setAlphaComponent(primaryColor, 90))
                .setItemBgSelColor(ColorUtils.setAlphaComponent(primaryColor, 90))
                .setDividerColor(ColorUtils.setAlphaComponent(primaryColor, 30))
                .refreshIndicator()
                .refreshBg()
                .refresh();
        // MULTIPLY tints the tab background with the accent colour.
        mDownloadsTabLayout.getBackground().setColorFilter(ContextCompat.getColor(getActivity(), LanguageVO.getInstance().mLangAccentColor), PorterDuff.Mode.MULTIPLY);
        mCustomButtonView.setColorFilter(ContextCompat.getColor(getActivity(), LanguageVO.getInstance().mLangAccentColor));
    }

    /**
     * Starts the next queued download and keeps the in-progress tab and flags in step. With an
     * empty queue it clears isVideoDownloading.
     */
    public void scheduleNext() {
        Logger.debug("CategoryFragment", "isVideoDownloading scheduleNext " + AppState.mDownloadVideoTaskAsync.size() + ", " + mMyDownloadDeleteVideoId);
        if (AppState.mDownloadVideoTaskAsync.size() > 0) {
            isDownloadStartFirstVideo = false;
            String nextVideoId = checNextkDownloadQueue();
            DownloadVideoTask downloadTask = AppState.mDownloadVideoTaskAsync.get(nextVideoId);
            // start the queued task only if it has not run yet
            if (downloadTask != null && !downloadTask.getStatus().equals(AsyncTask.Status.RUNNING)
                    && !downloadTask.getStatus().equals(AsyncTask.Status.FINISHED)) {
                // With no delete pending, the id is removed before being inserted at index 0. It
                // ends up first in the in-progress list without appearing twice.
                if (AppUtils.isNullOrEmpty(mMyDownloadDeleteVideoId)) {
                    AppDataStore.getInstance().getInProgressVideoList().remove(nextVideoId);
                    AppDataStore.getInstance().addInProgressVideoList(0, nextVideoId);
                }
                // The row position comes from mPlayList, but the adapter's own playlist ids win
                // when they contain the id. findViewHolderForAdapterPosition returns null for a
                // row not laid out, so the task may get a null holder.
                if (mPlayList != null && mPlayList.size() > 0 && mPlayList.contains(nextVideoId)) {
                    int position = mPlayList.indexOf(nextVideoId);
                    Logger.debug("CategoryFragment", "isVideoDownloading scheduleNext " + mPlayList.size() + ", " + nextVideoId + ", " + position);
                    if (mAdapter != null && mAdapter.getMyPlaylistId() != null
                            && mAdapter.getMyPlaylistId().size() > 0
                            && mAdapter.getMyPlaylistId().contains(nextVideoId)) {
                        position = mAdapter.getMyPlaylistId().indexOf(nextVideoId);
                        Logger.debug("CategoryFragment", "isVideoDownloading scheduleNext " + mAdapter.getMyPlaylistId().size() + ", " + nextVideoId + ", " + position);
                    }
                    downloadTask.setViewHolder((CategoryAdapter.ViewHolder) mRecyclerView.findViewHolderForAdapterPosition(position));
                }
                downloadTask.setListener(this);
                // THREAD_POOL_EXECUTOR lets this task run in parallel rather than on AsyncTask's
                // serial default executor.
                downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
                mDownloadingVideoId = nextVideoId;
                isVideoDownloading = true;
                Logger.debug("CategoryFragment", "isVideoDownloading scheduleNext " + isVideoDownloading);
            }
            // The in-progress tab is refreshed after a start attempt, closing any open popup
            // first.
            if (myDownloadSelected && mInprogressChoosed) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                UserPauseOrDownload();
            }
        } else {
            if (myDownloadSelected && mInprogressChoosed) {
                UserPauseOrDownload();
            }
            // An empty queue refreshes the list only when the size dialog exists and is hidden.
            // With no dialog instance, no refresh happens here.
            if (mDownloadSizeDialogFragment != null && !mDownloadSizeDialogFragment.isVisible()) {
                if (mRecyclerView != null && mRecyclerView.getAdapter() != null) {
                    mRecyclerView.getAdapter().notifyDataSetChanged();
                }
            }
            isVideoDownloading = false;
            Logger.debug("CategoryFragment", "isVideoDownloading scheduleNext else " + isVideoDownloading);
        }
    }

    /**
     * Rebuilds the category strip from scratch. Children and the icon, rect and x-position lists
     * are cleared first so their indices match mCategoriesList.
     */
    public void setCategoriesParams(boolean isComingAgain) {
        LayoutHelper layoutHelper = LayoutHelper.INSTANCE;
        layoutHelper.setRelativeParams(mCatItemsLyt, 0, CategoriesViewHeight);
        mCatItemsLyt.setOnTouchListener(this);

        // The indicator row spans every slot: slot width times the category count.
        layoutHelper.setRelativeParams(mCatIndicatorLyt, mCatIconLayoutWidth * mCategoriesList.size(), mIndicatorDrawable.getIntrinsicHeight(), 0, mIndicatorTopMargin);

        // Indicator x offset inside an icon slot: half the slot minus half the drawable, scaled by
        // 0.48 and truncated. For a slot of 200 and a drawable 40 wide, (100 - 20) * 0.48 = 38.4,
        // so 38. The drawable half-width uses integer division, so a 41 wide drawable also gives
        // 20.
        int lPos = (int) ((int) ((mCatIconLayoutWidth / 2.0f) - (mIndicatorDrawable.getIntrinsicWidth() / 2)) * 0.48f);
        layoutHelper.setRelativeParams(mCategoriesIndImg, mIndicatorDrawable.getIntrinsicWidth(), mIndicatorDrawable.getIntrinsicHeight(), lPos, 0);

        ViewVisibilityUtils.showHideView(mVideoNotFoundText,false);
        if (mCatItemsLyt.getChildCount() > 0) {
            mCatItemsLyt.removeAllViews();
        }

        if (mCatImgList.size() > 0) {
            mCatImgList.clear();
        }
        if (mRectList.size() > 0) {
            mRectList.clear();
        }

        if (mCatIndicatorXPosList.size() > 0) {
            mCatIndicatorXPosList.clear();
        }

        if (mCatIndicatorXPosList.size() > 0) {
            mCatIndicatorXPosList.clear();
        }

        // On a rebuild the indicator is hidden for 400 ms, then shown again.
        if (isComingAgain) {
            mCategoriesIndImg.setVisibility(View.INVISIBLE);
            ThreadHelper.invokeOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mCategoriesIndImg.setVisibility(View.VISIBLE);
                }
            }, 400);
        }

        mCount = 0;
        for (int position = 0; position < mCategoriesList.size(); position++) {
            LinearLayout categoryItems = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.category, null);
            // The item, its icon and its text all take the position as id.
            categoryItems.setId(position);

            AppCompatImageView caticon = categoryItems.findViewById(R.id.cat_icon);
            LinearLayout catLyt = categoryItems.findViewById(R.id.category_icon_layout);
            CustomTextView cattext = categoryItems.findViewById(R.id.cat_textview);

            caticon.setId(position);
            cattext.setId(position);
            // Text size is 12.5% and top margin 2% of the strip height, e.g. 160 gives 20 px text
            // and a 3 px margin.
            cattext.setTextSize(TypedValue.COMPLEX_UNIT_PX, CategoriesViewHeight * 0.125f);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) cattext.getLayoutParams();
            lp.topMargin = (int) (CategoriesViewHeight * 0.02);

            mCatItemsLyt.addView(categoryItems);

            layoutHelper = LayoutHelper.INSTANCE;
            // Slots sit side by side, each offset by position times the slot width.
            layoutHelper.setRelativeParams(categoryItems, mCatIconLayoutWidth,
                    CategoriesViewHeight, (position * mCatIconLayoutWidth), 0);
            layoutHelper.setLinearLayoutParams(caticon, mCateIconWidth, mCateIconHeight);
            mCatImgList.add(caticon);

            Drawable dr = setSelectorForCategory(position, true, false);
            boolean isNeedToRecentText = freeUserWithPopular(position);
            String categoryName = isNeedToRecentText ? FreeOrRecentCategoryTxt() : VideoCatalog.INSTANCE.getCategoryDisplayName(ActiveUserType.getLanguage(), mCategoriesList.get(position));
            cattext.setText(categoryName);
            String cName = mCategoriesList.get(position);
            cName = cName.replace(" ", "");
            cName = cName.toLowerCase();
            // The colour string is looked up by the category name with spaces removed, lowercased,
            // plus "_color", e.g. "Animal Songs" gives "animalsongs_color". The looked-up string
            // must parse with Color.parseColor, which throws IllegalArgumentException otherwise.
            // The recent/popular slot uses the language gradient colour instead.
            cattext.setTextColor(cName.equals(recentOrPopular()) ? ContextCompat.getColor(getActivity(), LanguageVO.getInstance().mLangGradientColor) : Color.parseColor(getStringResourceByName(mCategoriesList.get(position).toString().trim().replace(" ", "").toLowerCase() + "_color")));
            caticon.setBackground(dr);

            if (cName.equals(recentOrPopular()))
                caticon.setSupportBackgroundTintList(ContextCompat.getColorStateList(getActivity(), LanguageVO.getInstance().mLangGradientColor));

            // For free-forever users with Recent at index 1, a red tint replaces any tint set
            // above.
            if (ActiveUserType.isFREE_FOR_EVER() && position == 1 && mCategoriesList.get(position).equals("Recent")) {
                caticon.setSupportBackgroundTintList(ContextCompat.getColorStateList(getActivity(), getResources().getIdentifier("recent_red", "color", AppController.getInstance().getPackageName())));

            }

            // Indicator x for each slot is lPos shifted by whole slot widths, e.g. 38 + 200 * 2 =
            // 438 for position 2. The list is indexed like mCategoriesList.
            mCatIndicatorXPosList.add(position == 0 ? lPos : (lPos + (mCatIconLayoutWidth * position)));
            getRect(categoryItems);

        }

        // Help views are the child at index 2 for free-forever users, else index 1, plus the last
        // child. ViewGroup.getChildAt returns null for an index past the end, so a short category
        // list registers null.
        if (ActiveUserType.isFREE_FOR_EVER()) {
            AppDataStore.getInstance().addHelpView(mCatItemsLyt.getChildAt(2));
        } else {
            AppDataStore.getInstance().addHelpView(mCatItemsLyt.getChildAt(1));
        }
        AppDataStore.getInstance().addHelpView(mCatItemsLyt.getChildAt(mCatImgList.size() - 1));

    }

    /**
     * true shows the category page; false shows downloads, and myDownloadSelected is always the
     * inverse.
     */
    public void setCategoryPage(boolean isClicked) {
        Logger.debug("setCategoryPage", ">>>" + isClicked);
        myDownloadSelected = !isClicked;
        isCategorpage = isClicked;
        if (isCategorpage) {
            mDownloadChoosed = false;
            this.mInprogressChoosed = false;
            ViewVisibilityUtils.showHideView(mDownLoadLayout,false);
            ViewVisibilityUtils.showHideView(mCategoryLayout,true);
            ViewVisibilityUtils.showHideView(mDownloadVideoNotFoundText,false);
            ViewVisibilityUtils.showHideView(mRecyclerView,true);
            setPlaylistRecycleParams(false);

        } else {

            ViewVisibilityUtils.showHideView(mDownLoadLayout,true);
            ViewVisibilityUtils.showHideView(mCategoryLayout,false);

            if(mCatListRecyclerLyt!=null)
                mCatListRecyclerLyt.setBackground(null);

            ViewVisibilityUtils.showHideView(mManageMsg,false);
            ViewVisibilityUtils.showHideView(mManageBtn,false);


            if (!isManageDownload) {
                if (mCurrentCategoryName.equals("Search")) {

                    // In Search, the list is offset by the indicator height / 2.2, e.g. 44 gives
                    // 20.
                    setRecyclerViewParams((int) ((mIndicatorDrawable.getIntrinsicHeight() / 2.2f)));
                }
            }

            if (mScrollUp) {
                mScrollUp = false;
                AnimationHelper.getInstance().setAnimDown(mViewContainer, mCatItemsLyt);
            }

            setPlaylistRecycleParams(true);
            // Leaving categories resets the language drop-down to its first entry.
            if (languageSelectedPos != 0 && mCustomDropDownTxt != null) {
                languageSelectedPos = 0;
                mCustomDropDownTxt
                        .setTextAtPos(languageSelectedPos)
                        .setDrawableLeft(LanguageVO.getInstance().getLangFlag(getActivity(), LanguageVO.getInstance().languageNamesWithAll[languageSelectedPos], "oval"), 0.6f)
                        .refresh();
            }
            // Each choice flag is cleared once used. If both or neither are set, the downloaded
            // list is shown.
            if (mDownloadChoosed && !this.mInprogressChoosed) {
                mDownloadChoosed = false;
                assignDownloadList();
            } else if (!mDownloadChoosed && this.mInprogressChoosed) {
                this.mInprogressChoosed = false;
                assignInProgress();
            } else {
                assignDownloadList();
            }

            // Scrolls to the top only when there are downloaded videos.
            if (AppDataStore.getInstance().getDownloadedVideoList().size() > 0) {
                if (mRecyclerView != null) {
                    mRecyclerView.scrollToPosition(0);
                }
            }

            mCustomDropDownTxt.setDDList(getDropDownlist(), 0, false);
        }
    }

}
