package com.syvinor.nurseryrhymespro.fragment;

import notification.InProgressVideoStore;
import android.os.Handler;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;
import androidx.core.content.ContextCompat;
import com.syvinor.nurseryrhymespro.R;
import com.syvinor.nurseryrhymespro.adapter.CategoryAdapter;
import com.syvinor.nurseryrhymespro.adapter.SearchViewAdapter;
import com.syvinor.nurseryrhymespro.customview.CustomDropDownTextView;
import com.syvinor.nurseryrhymespro.customview.CustomEditText;
import com.syvinor.nurseryrhymespro.customview.CustomTextView;
import com.syvinor.nurseryrhymespro.customview.RippleBackground;
import com.syvinor.nurseryrhymespro.dialog.DataUsageDialogFragment;
import com.syvinor.nurseryrhymespro.dialog.ParentalControlDialog2;
import com.syvinor.nurseryrhymespro.games.Utility.SoundManager;
import com.syvinor.nurseryrhymespro.games.Utility.ViewVisibilityUtils;
import com.syvinor.nurseryrhymespro.model.AppDataStore;
import com.syvinor.nurseryrhymespro.model.LanguageVO;
import com.syvinor.nurseryrhymespro.user.ActiveUserType;
import com.syvinor.nurseryrhymespro.utility.AppUtils;
import com.syvinor.nurseryrhymespro.utility.NetworkInfoHelper;
import com.syvinor.nurseryrhymespro.utility.PreferenceData;
import com.syvinor.nurseryrhymespro.utility.StorageUtils;
import com.syvinor.nurseryrhymespro.volley.BaseUrlUpdater;
import com.syvinor.nurseryrhymespro.volley.VolleyRequestManager;

import listener.ButtonClickListener;
import listener.DownloadListener;
import listener.DownloadInitiateListener;
import listener.DownloadListener2;
import listener.DialogButtonListener;

import app.layout.AnalyticsTracker;
import app.layout.DisplayHelper;
import app.layout.NavigationManager;
import app.layout.PlistManager;
import app.layout.SubscriptionManager;
import logging.Logger;
import state.AppState;
import java.util.Locale;

/**
 * Fragment listing the videos of a category, search results or downloads. It routes play,
 * download, menu and favorite taps from CategoryAdapter rows and receives callbacks from dialogs,
 * network requests and the search and drop-down views.
 */
public class CategoryFragment extends BasePermissionFragment implements DownloadInitiateListener,
        DownloadListener,
        DialogButtonListener, View.OnClickListener, View.OnTouchListener, VolleyRequestManager.VolleyCallback,
        DownloadListener2, BaseUrlUpdater.OnBaseUrlUpdatedListener, SearchViewAdapter.SearchClickListener, RippleBackground.MicIconListener, CustomEditText.EditTextListener, DataUsageDialogFragment.DownloadSizeDialogListener, ButtonClickListener, ParentalControlDialog2.SubmitListener, CustomDropDownTextView.DropDownListener {


    private CategoryAdapter.VideoViewHolder viewHolder;
    private boolean isVideoDownloading;
    public String mCurrentCategoryName;
    private String playVideoId;
    private PopupWindow popupWindow;
    private String mDownloadingVideoId;
    private int languageSelectedPos;

    private CustomEditText mSearchEditText;
    private final Handler handler;
    public CategoryAdapter mAdapter;
    public boolean isSwipe;
    public boolean isCategorpage;
    public boolean mInprogressChoosed;
    public boolean myDownloadSelected;
    private boolean isOnClick;
    private final Runnable hide_search_Box;
    private boolean keyboardShown;
    private boolean isGlideImageLoadError;
    private long mLastClickTime;

    /**
     * Toggles a video's download by its cicularProgressBarKeyMap state. State 0 starts the
     * download after network, storage and quality checks. State 1 pauses it and requeues the video
     * at the end. Any other value drops the video from the in-progress list. Videos already
     * downloaded are left alone.
     */
    @Override
    public void OnDownloadBtnClickedListener(CategoryAdapter.VideoViewHolder holder, String mVideoId) {
        Logger.log(
                "CategoryFragment",
                "mVideoIdmVideoId OnDownloadBtnClickedListener stream play button " + mVideoId
        );
        SoundManager.playSound(R.raw.button_tap_down);
        viewHolder = holder;
        // Returns only when the title text is null and the id is null or empty together. Either
        // condition alone lets the tap through.
        if (holder.getVideoTittleTxt().getText() == null
                && AppUtils.isNullOrEmpty(mVideoId)) {
            return;
        }
        if (AppState.isDownloadVideoEncryption) {
            return;
        }
        // Ignore repeated taps
        if (SystemClock.elapsedRealtime() - mLastClickTime < 200) {
            return;
        }
        // This handler uses a 200 ms window, and the play handler uses 500 ms on the same
        // mLastClickTime. A play tap therefore also swallows a download tap that follows within
        // 200 ms.
        mLastClickTime = SystemClock.elapsedRealtime();
        if (mCurrentCategoryName.equals("Search") && !isSwipe && keyboardShown)
            return;
        mDownloadingVideoId = mVideoId;
        playVideoId = mDownloadingVideoId;
        Logger.log(
                "CategoryFragment",
                "mVideoId " + mVideoId + ", freeid... Name " + AppDataStore.getInstance().getmOnlyForFreeUserVideoList()
        );
        // Same entitlement rule as the play handler: on the category page, users that are neither
        // free nor subscribed may only download free-list videos.
        if (!ActiveUserType.isFreeUser() && isCategorpage && !ActiveUserType.isSubscribedUser()
                && !AppDataStore.getInstance().getmOnlyForFreeUserVideoList().contains(mVideoId)) {
            NavigationManager.getInstance().setSubscriptionActivity(getActivity(), true);
            return;
        }
        Logger.log(
                "CategoryFragment",
                "mVideoId " + mVideoId + ", " + holder.getVideoTittleTxt().getText()
        );
        // The progress map is keyed by id plus "-%-original". It is seeded from preferences, or
        // with 0, so the unboxing get below always finds an entry.
        if (!AppState.mVideoDownloadProgressMap.containsKey(mVideoId + "-%-original")) {
            if (PreferenceData.getInstance().IsKeyContains(mVideoId + "-%-original")) {
                AppState.mVideoDownloadProgressMap.put(
                        mVideoId + "-%-original",
                        PreferenceData.getInstance().getData(mVideoId + "-%-original")
                );
            } else {
                AppState.mVideoDownloadProgressMap.put(
                        mVideoId + "-%-original",
                        0
                );
            }
        }
        int mPercentageVal = AppState.mVideoDownloadProgressMap.get(mVideoId + "-%-original");

        Logger.log(
                "CategoryFragment",
                "mPercentageVal  " + mPercentageVal + ", " + mVideoId + ", " + AppState.cicularProgressBarKeyMap.get(mVideoId)
        );
        if (!AppDataStore.getInstance().getDownloadedVideoList().contains(mVideoId)) {
            // A video that is already the active original download, or that still has a task in
            // mDownloadVideoTaskAsync, is forced to state 1. This makes the tap pause it rather
            // than start a second download of the same video.
            if ((AppState.OriginalVideoCurrentlyDownloading.equals(mVideoId)
                    && (AppState.cicularProgressBarKeyMap.get(mVideoId) == 0))
                    || (AppState.mDownloadVideoTaskAsync.containsKey(mVideoId))) {
                AppState.cicularProgressBarKeyMap.put(mVideoId, 1);
            }

            if (AppState.cicularProgressBarKeyMap.get(mVideoId) == 0) {
                if (!NetworkUtils.getInstance().checkInternetConnection(getActivity())) {
                    SubscriptionManager.getInstance().getSubscriptionValidation().setActiveInternetView(
                            getActivity(),
                            getString(R.string.offline_popup),
                            "",
                            getString(R.string.wifi),
                            getString(R.string.cancel),
                            "",
                            null,
                            1029
                    );
                } else if (StorageUtils.getInstance().checkForStorageLocation(getActivity())) {

                    // Converts bytes to whole MiB, truncating. For example, 5,767,168 bytes gives
                    // 5, and anything under 1,048,576 bytes gives 0.
                    int megAvailable = (int) (StorageUtils.getInstance().getAvailableMemory() / 1048576L);

                    // With no whole MiB free, the popup has no listener (code 1029). Otherwise it
                    // offers choose-folder and permissions with this fragment as listener (code
                    // 1044).
                    if (megAvailable <= 0) {
                        SubscriptionManager.getInstance().getSubscriptionValidation().setActiveInternetView(
                                getActivity(),
                                getString(R.string.allocate_popup),
                                "",
                                String.format(Locale.ENGLISH, getString(R.string.mb_message), megAvailable),
                                getString(R.string.cancel),
                                "",
                                null,
                                1029
                        );
                    } else {
                        SubscriptionManager.getInstance().getSubscriptionValidation().setActiveInternetView(
                                getActivity(),
                                getString(R.string.allocate_popup),
                                "",
                                String.format(Locale.ENGLISH, getString(R.string.mb_message), megAvailable),
                                getString(R.string.choose_folder),
                                getString(R.string.permissions),
                                this,
                                1044
                        );
                    }
                } else {
                    String mVideoQualityKey = mVideoId + "@selected_video_quality";
                    Logger.log(
                            "CategoryFragment",
                            "mVideoQualityKey  " + mVideoQualityKey
                    );
                    // Before the first download of a video, with the dialog preference on, the
                    // quality dialog is shown and nothing starts yet. Otherwise the download
                    // starts at the stored percentage.
                    if (!PreferenceData.getInstance().IsKeyContains(mVideoQualityKey)
                            && (PreferenceData.getInstance().getBooleanData("show_download_dialog_preference_key"))) {
                        showDownloadDialog(mVideoId, AppDataStore.getInstance().getVideoPropertyList(mVideoId).getmDisplayName());
                        return;
                    } else {
                        setDownloadInitiate(holder, 40002, mVideoId, mPercentageVal, true);
                        insertSearchText();
                    }
                }
            } else if (AppState.cicularProgressBarKeyMap.get(mVideoId) == 1) {
                // Pause the running download and move the video to the end of the queue
                if ((AppState.mDownloadVideoTaskAsync.containsKey(mVideoId)) && (AppState.mDownloadVideoTaskAsync.get(mVideoId) != null)) {
                    // The task is cancelled and also removed from the map. Otherwise the running
                    // check above would flag the video as downloading again on the next tap.
                    AppState.mDownloadVideoTaskAsync.get(mVideoId).cancel(true);
                    AppState.mDownloadVideoTaskAsync.remove(mVideoId);
                }
                mDownloadingVideoId = "";
                // Removing before inserting at the list size moves the video to the end without
                // leaving a duplicate.
                AppDataStore.getInstance().getInProgressVideoList().remove(mVideoId);
                AppDataStore.getInstance().addInProgressVideoList(AppDataStore.getInstance().getInProgressVideoList().size(), mVideoId);
                try {
                    // A persistence failure is only printed. The in-memory order has already
                    // changed.
                    InProgressVideoStore.getInstance().UpdateInProgressVideoList(getActivity());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Logger.log("CategoryFragment", "Download video paused, mAdapter.mMyPlaylistId.indexOf(mVideoId) " + mVideoId + ", Adapter Pos " + mAdapter.getMyPlaylistId().indexOf(mVideoId));

                // On the in-progress tab, the visible range is rebound. Position 0 uses the whole
                // in-progress list. Position n uses the videos of languageIdsList[n - 1].
                // Elsewhere only the row at the video's playlist index is rebound.
                if (myDownloadSelected && mInprogressChoosed) {
                    if (languageSelectedPos == 0)
                        mAdapter.notifyItemRangeChanged(0, AppDataStore.getInstance().getInProgressVideoList().size());
                    else
                        mAdapter.notifyItemRangeChanged(0, AppDataStore.getInstance().getCurrentInProgressVideos(LanguageVO.getInstance().languageIdsList[languageSelectedPos - 1]).size());
                } else
                    mAdapter.notifyItemChanged(mAdapter.getMyPlaylistId().indexOf(mVideoId));

                // Back to state 0 so the next tap resumes the download.
                AppState.cicularProgressBarKeyMap.put(mVideoId, 0);

                // The paused video is taken to be the global active download when its title
                // matches the singleton holder's title. Only then is the global download slot
                // cleared.
                if (holder.getVideoTittleTxt() != null && AppState.mSingletonViewHolder != null && holder.getVideoTittleTxt().getText().toString().equals(AppState.mSingletonViewHolder.getVideoTittleTxt().getText().toString())) {
                    AppState.OriginalVideoCurrentlyDownloading = "";
                    AppState.mSingletonViewHolder = null;
                }

                // isVideoDownloading turns false only once no original download remains active.
                if (AppUtils.isNullOrEmpty(AppState.OriginalVideoCurrentlyDownloading)) {
                    isVideoDownloading = false;
                }
                // Runs after the state reset, so the queue can move on to the next video.
                scheduleNext();
            } else {
                AppDataStore.getInstance().getInProgressVideoList().remove(mVideoId);
            }
        }
    }

    @Override
    public void OnGlideImageLoadUnKnownHostError() {
        // Only the first unknown-host image error per fragment instance creates a BaseUrlUpdater.
        if (!isGlideImageLoadError) {
            isGlideImageLoadError = true;
            new BaseUrlUpdater(getActivity(), this);
        }
    }

    @Override
    public void OnExclusiveTouch() {
    }

    @Override
    public void OnSuccessResponse(String successResponse, int downloadVolleyId) {
        Logger.log("CategoryFragment", "OnSuccessResponse " + successResponse);
        VolleyRequestManager.getInstance().setClearInstance();
        // Request id 9 also drops the cached "searchTable" preference.
        if (downloadVolleyId == 9) {
            PreferenceData.getInstance().removeKey("searchTable");
        }
    }

    @Override
    public void OnErrorResponse(int downloadVolleyId) {
        VolleyRequestManager.getInstance().setClearInstance();
        Logger.log("CategoryFragment", "OnErrorResponse ");
    }

    @Override
    public int OnTimeOutResponse() {
        return 0;
    }

    @Override
    public void OnPlayBtnClickedListener(CategoryAdapter.VideoViewHolder holder, String mVideoId) {

        Logger.log(
                "CategoryFragment",
                "OnPlayBtnClickedListener mVideoId isOnClick11 " + isOnClick
        );

        if (holder.getVideoTittleTxt() == null)
            return;

        // While the search field has focus, a tap only reschedules hiding the search box 200 ms
        // later. removeCallbacks keeps a single hide pending.
        if (mSearchEditText != null && mSearchEditText.isFocused) {
            handler.removeCallbacks(hide_search_Box);
            handler.postDelayed(hide_search_Box, 200);
            return;
        }

        Logger.log(
                "CategoryFragment",
                "OnPlayBtnClickedListener mVideoId isOnClick22" + isOnClick
        );
        if (!isOnClick)
            return;

        // Ignore repeated taps
        if (SystemClock.elapsedRealtime() - mLastClickTime < 500) {
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();

        Logger.log(
                "CategoryFragment",
                "OnPlayBtnClickedListener mVideoId " + mVideoId
        );

        if (mCurrentCategoryName.equals("Search") && !isSwipe && keyboardShown)
            return;

        playVideoId = mVideoId;
        // Users that are neither free nor subscribed on the category page can only use videos in
        // the free-user list. Other videos send them to the subscription screen.
        if (!ActiveUserType.isFreeUser() && isCategorpage) {
            if (!ActiveUserType.isSubscribedUser() && !AppDataStore.getInstance().getmOnlyForFreeUserVideoList().contains(mVideoId)) {
                NavigationManager.getInstance().setSubscriptionActivity(getActivity(), true);
            } else {
                // Downloaded videos play from the downloads list on that tab and in the player
                // elsewhere. Free-forever users start a download of a free-list video. Everyone
                // else sees the data usage dialog first.
                if (AppDataStore.getInstance().getDownloadedVideoList().contains(mVideoId)) {
                    mDownloadingVideoId = mVideoId;
                    if (myDownloadSelected)
                        PlayDownloadedVideoList(playVideoId);
                    else
                        goToVideoPlayerActivity(mVideoId);
                } else if (ActiveUserType.isFREE_FOR_EVER()
                        && AppDataStore.getInstance().getmOnlyForFreeUserVideoList().contains(mVideoId)
                        && !AppDataStore.getInstance().getDownloadedVideoList().contains(mVideoId)) {
                    // The play tap has just set mLastClickTime. Clearing it lets the chained
                    // download call pass its own repeated-tap check.
                    mLastClickTime = 0;
                    OnDownloadBtnClickedListener(holder, mVideoId);
                } else
                    showDataUsageDialog(mVideoId);
            }
        } else {
            if (AppDataStore.getInstance().getDownloadedVideoList().contains(mVideoId)) {
                mDownloadingVideoId = mVideoId;
                if (myDownloadSelected)
                    PlayDownloadedVideoList(playVideoId);
                else
                    goToVideoPlayerActivity(mVideoId);
            } else if (ActiveUserType.isFREE_FOR_EVER()
                    && AppDataStore.getInstance().getmOnlyForFreeUserVideoList().contains(mVideoId)
                    && !AppDataStore.getInstance().getDownloadedVideoList().contains(mVideoId)) {
                // Cleared for the same reason as in the branch above, so the chained download call
                // is not dropped.
                mLastClickTime = 0;
                OnDownloadBtnClickedListener(holder, mVideoId);
            } else
                showDataUsageDialog(mVideoId);
        }
    }

    @Override
    public void OnItemMenuClicked(CategoryAdapter.VideoViewHolder holder, String mVideoId) {
        SoundManager.playSound(R.raw.button_tap_down);

        boolean isDownloadedVideo = AppDataStore.getInstance().getDownloadedVideoList().contains(mVideoId);
        boolean isInProgressVideo = AppDataStore.getInstance().getInProgressVideoList().contains(mVideoId);
        boolean isFavVideo = AppDataStore.getInstance().getFavVideoList().contains(mVideoId);

        Logger.log("CategoryFragment",
                "OnItemMenuClicked " + mVideoId + ", isDownloadedVideo = " + isDownloadedVideo + ",isInProgressVideo = " + isInProgressVideo
                        + ", isFavVideo = " + isFavVideo
        );

        popupWindow = holder.getPopupWindow();
        CustomTextView mDeleteDownload = popupWindow.getContentView().findViewById(R.id.delete_download);
        CustomTextView mAddToFav = popupWindow.getContentView().findViewById(R.id.add_to_favorite);

        int popWidth;
        if (DisplayHelper.INSTANCE.isTablet()) {
            // Icon size is 12% of the popup width on tablets and 9% on phones. For a 1000 px popup
            // that is 120 px or 90 px, passed as both dimensions.
            popWidth = (int) (popupWindow.getWidth() * 0.12f);
            Logger.log("TextIssue", "::Popwindow::Mi tab ");
        } else
            popWidth = (int) (popupWindow.getWidth() * 0.09f);

        if (isDownloadedVideo)
            ViewVisibilityUtils.showHideView(mDeleteDownload, false);
        else {
            if (isInProgressVideo) {
                // State 1 means the download is running, so the item offers pause. Any other state
                // offers resume.
                if (AppState.cicularProgressBarKeyMap.get(mVideoId) == 1)
                    setBind(mDeleteDownload, getString(R.string.pause_download), R.drawable.pause_circle, popWidth, popWidth);
                else
                    setBind(mDeleteDownload, getString(R.string.resume_download), R.drawable.play_circle, popWidth, popWidth);
            } else {
                // Reset any stale download state for this video
                AppState.cicularProgressBarKeyMap.put(mVideoId, 0);
                // For a video neither downloaded nor in progress, the stored percentage, size and
                // quality are wiped. A new download then starts from 0 and asks for quality again
                // when the dialog preference is on.
                AppState.mVideoDownloadProgressMap.put(mVideoId + "-%-original", 0);
                if (PreferenceData.getInstance().IsKeyContains(mVideoId + "-%-original")) {
                    PreferenceData.getInstance().removeKey(mVideoId + "-%-original");
                }
                if (PreferenceData.getInstance().IsKeyContains(mVideoId + "-%-downloading-mb-int")) {
                    PreferenceData.getInstance().removeKey(mVideoId + "-%-downloading-mb-int");
                }

                if (PreferenceData.getInstance().IsKeyContains(mVideoId + "@selected_video_quality")) {
                    PreferenceData.getInstance().removeKey(mVideoId + "@selected_video_quality");
                }

                setBind(mDeleteDownload, getString(R.string.download), R.drawable.play_circle, popWidth, popWidth);
            }
            ViewVisibilityUtils.showHideView(mDeleteDownload, true);
        }

        setBind(mAddToFav, getString(isFavVideo ? R.string.remove_from_favorite : R.string.add_to_favorite), isFavVideo ? R.drawable.like_filled : R.drawable.like_circle, popWidth, popWidth);

        setBind(popupWindow.getContentView().findViewById(R.id.share), getString(R.string.share), R.drawable.share_circle, popWidth, popWidth);

        boolean isTablet = DisplayHelper.INSTANCE.isTablet();
        if (isTablet) {
            if (mDeleteDownload.getVisibility() == View.VISIBLE) {
                // Tablet offset with the download item: 2.475 × title bar height, shifted up by
                // 1.47 × that. A 100 px bar gives 247 and an offset of -363. Without the item,
                // 2.73 × 100 gives -273.
                int entirePopVisibleView = (int) (holder.getTittleBarHeight() * 2.475F);
                popupWindow.showAsDropDown(holder.getCardView(), 0, (int) (-entirePopVisibleView * 1.47), Gravity.END);
            } else {
                int entirePopVisibleView = (int) (holder.getTittleBarHeight() * 2.73);//because here there is no delete btn
                popupWindow.showAsDropDown(holder.getCardView(), 0, (int) -entirePopVisibleView, Gravity.END);
            }
        } else {
            popupWindow.setAnimationStyle(R.style.PopupAnimation);
            if (mDeleteDownload.getVisibility() == View.GONE) {
                // Phone popup height is 1.7 × the panel height without the download item and 2 ×
                // with it. A 200 px panel gives 340 or 400.
                popupWindow.setHeight((int) (holder.getMPanelViewHeight() + (holder.getMPanelViewHeight() * 0.7)));
            } else {
                popupWindow.setHeight((int) (holder.getMPanelViewHeight() + (holder.getMPanelViewHeight() * 1)));
            }
            popupWindow.showAtLocation(holder.getCardView(), Gravity.BOTTOM, 0, 0);
        }

        // Background dims to 0.5 on tablets and 0.75 on phones.
        float mDimPopSize = 0.5F;
        if (isTablet) {
            mDimPopSize = 0.5F;
        } else {
            mDimPopSize = 0.75F;
        }

        DisplayHelper.INSTANCE.setDimBackground(popupWindow, mDimPopSize);
    }

    @Override
    public void OnItemFavoriteClicked(CategoryAdapter.VideoViewHolder holder, String mVideoId) {
        Logger.log(
                "CategoryFragment",
                "OnItemFavoriteClicked CATEGORY_FIRST_TIME_KEY " + PreferenceData.getInstance().getBooleanData("CategoryFirstTime")
        );

        SoundManager.playSound(R.raw.button_tap_down);
        // The "added" message is the default. It is replaced only when the video was already a
        // favorite and gets removed.
        String mMessage = String.format(Locale.ENGLISH, getString(R.string.fav_added), holder.getVideoTittleTxt().getText().toString());
        String eventAction;
        if (AppDataStore.getInstance().getFavVideoList().contains(mVideoId)) {
            AppDataStore.getInstance().removeFavVideo(mVideoId);
            mMessage = String.format(Locale.ENGLISH, getString(R.string.fav_removed), holder.getVideoTittleTxt().getText().toString());
            eventAction = "Removed From Favourite";
        } else {
            AppDataStore.getInstance().addFavVideo(mVideoId);
            eventAction = "Add To Favourite";
        }

        Logger.log("CategoryFragment",
                "OnItemFavoriteClicked getFavVideoList size = " + AppDataStore.getInstance().getFavVideoList().size()
        );
        try {
            // A non-empty favorites list is written to the file. An empty list deletes the file
            // instead. Failures are only logged after the in-memory list has changed.
            if (AppDataStore.getInstance().getFavVideoList().size() > 0)
                PlistManager.getInstance().writeVideoIdArrayFile(getActivity(), AppDataStore.getInstance().getFavVideoList().toString(), PlistManager.getInstance().mFavVideoIdList);
            else
                PlistManager.getInstance().DeleteVideoIdArrayFile(getActivity(), PlistManager.getInstance().mFavVideoIdList);

        } catch (Exception e) {
            e.printStackTrace();
            Logger.log("CategoryFragment",
                    "OnItemFavoriteClicked <>" + AppDataStore.getInstance().getFavVideoList().size()
            );
        }

        AnalyticsTracker.Companion.getInstance().setEventName("Videos_Action").setId(mVideoId).setCategory(eventAction).setVariant(ActiveUserType.getLanguage())
                .setLocation(ActiveUserType.isParentMode() ? "ParentMode" : "KidMode")
                .startTracking();

        int colorId = LanguageVO.getInstance().mLangGradientColor;
        int color = ContextCompat.getColor(getActivity(), colorId);
        showSnackBar(mMessage, color);
    }

    @Override
    public void OnSubmitBtnClickListener(int requestCode) {
        // Code 0 acts only on the in-progress tab, and code 100 deletes a video. Codes not listed
        // are ignored.
        switch (requestCode){
            case 0:
                if(mInprogressChoosed)
                    DownloadResumeDeleteBtnClickedVideo();
                break;
            case 100:
                Logger.log(" Download", " delete::OnSubmitBtnClickListener");
                onDeleteVideo();
                break;
            case 2131428099:
                parentalResult(requestCode);
                break;
        }
    }

}
