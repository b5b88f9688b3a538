package com.syvinor.nurseryrhymespro.fragment;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.speech.SpeechRecognizer;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import com.syvinor.nurseryrhymespro.R;
import com.syvinor.nurseryrhymespro.adapter.CategoryAdapter;
import com.syvinor.nurseryrhymespro.adapter.SearchViewAdapter;
import com.syvinor.nurseryrhymespro.application.AppController;
import com.syvinor.nurseryrhymespro.customview.CustomDropDownTextView;
import com.syvinor.nurseryrhymespro.customview.CustomEditText;
import com.syvinor.nurseryrhymespro.customview.CustomPanelView;
import com.syvinor.nurseryrhymespro.customview.CustomTextView;
import com.syvinor.nurseryrhymespro.customview.RippleBackground;
import com.syvinor.nurseryrhymespro.dialog.DataUsageDialogFragment;
import com.syvinor.nurseryrhymespro.dialog.ParentalControlDialog2;
import com.syvinor.nurseryrhymespro.model.AppDataStore;
import com.syvinor.nurseryrhymespro.roomdb.MyListViewModel;
import com.syvinor.nurseryrhymespro.roomdb.progressreportdb.TrackUploadTask;
import com.syvinor.nurseryrhymespro.user.ActiveUserType;
import com.syvinor.nurseryrhymespro.utility.AppUtils;
import com.syvinor.nurseryrhymespro.utility.DeviceConfig;
import com.syvinor.nurseryrhymespro.utility.MusicPlayerManager;
import com.syvinor.nurseryrhymespro.utility.PreferenceData;
import com.syvinor.nurseryrhymespro.utility.CategoryRepository;
import com.syvinor.nurseryrhymespro.volley.BaseUrlUpdater;
import com.syvinor.nurseryrhymespro.volley.VolleyRequestManager;
import com.syvinor.nurseryrhymespro.games.Utility.SoundManager;
import logging.Logger;
import common.ShapeDrawableFactory;
import app.layout.AnalyticsTracker;
import app.layout.DisplayHelper;
import app.layout.LayoutHelper;
import app.layout.NavigationManager;
import app.layout.PlistManager;
import app.layout.SubscriptionManager;
import listener.ButtonClickListener;
import listener.DialogButtonListener;
import listener.DownloadInitiateListener;
import listener.DownloadListener;
import listener.DownloadListener2;
import listener.PublishListener;
import state.AppState;
import app.ui.ResourceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class CategoryFragment extends BasePermissionFragment implements DownloadInitiateListener, DownloadListener,
        DialogButtonListener, View.OnClickListener, View.OnTouchListener, VolleyRequestManager.VolleyCallback,
        DownloadListener2, BaseUrlUpdater.OnBaseUrlUpdatedListener, SearchViewAdapter.SearchClickListener,
        RippleBackground.MicIconListener, CustomEditText.EditTextListener, DataUsageDialogFragment.DownloadSizeDialogListener
        , ButtonClickListener, ParentalControlDialog2.SubmitListener, CustomDropDownTextView.DropDownListener {

    private MyListViewModel viewModel;

    public RecyclerView mRecyclerView;
    private boolean mDownloadChoosed;
    public CategoryAdapter mAdapter;
    private CustomEditText mSearchEditText;
    private ImageButton mSearchClearBtn;
    public String mMyDownloadDeleteVideoId;
    private Drawable mIndicatorDrawable;
    private CustomPanelView autoCompleteView;
    private TextView mVideoNotFoundText;
    public boolean isCategorpage, isSwipe, mInprogressChoosed;
    private RippleBackground rippleBackground;
    public boolean myDownloadSelected;
    private PublishListener mPublishListener;
    private int languageSelectedPos;
    private int mPrevClick, mTotalCategorySize;
    private ArrayList<String> mDownloadVideos;
    private ArrayList<String> mPlayList;
    private ArrayList<String> mTotalArrayList;
    private ArrayList<String> mCategoriesList;
    public String mCurrentCategoryDisplayName;
    private String playVideoId, popular, recent;
    public String mCurrentCategoryName;
    private int mCatSearchWidth, CategoriesViewHeight, mCatSearchLayoutHeight;

    private RelativeLayout mCatItemsLyt, editLayout;
    private ImageButton mMicImgBtn, mSearchBackButton;
    private boolean mVoiceMode, isManageDownload;
    private boolean isPlayerCalled;

    private void goToVideoPlayerActivity(String videoId) {
        // The flag is set before any tracking or navigation. A second call while it is set returns
        // with no event and no second player launch.
        if (isPlayerCalled()) return;
        setPlayerCalled(true);
        if (isSearchCat()) {
            AnalyticsTracker.Companion.getInstance()
                    .setEventName("Play_Action")
                    .setId(videoId)
                    .setCategory(ActiveUserType.getLanguage())
                    .setVariant("Search")
                    .startTracking();
        } else {
            AnalyticsTracker.Companion.getInstance()
                    .setEventName("Play_Action")
                    .setId(videoId)
                    .setCategory(ActiveUserType.getLanguage())
                    .setVariant(mCurrentCategoryDisplayName)
                    .startTracking();
        }
        if (mAdapter != null) {
            ArrayList<String> itemList;
            // && binds tighter than ||, so this reads as (search category with no playlist) or
            // (playlist empty). An empty playlist takes this branch in any category.
            if (!AppUtils.isNullOrEmpty(mCurrentCategoryName) && mCurrentCategoryName.toLowerCase()
                    .equals("search")
                    && mAdapter.getMyPlaylistId() == null
                    || mAdapter.getMyPlaylistId().size() == 0) {
                // Clearing the text and refiltering with an empty query restores the unfiltered
                // list before mPlayList is handed to the player.
                mSearchEditText.setText("");
                mAdapter.getFilter().filter(mSearchEditText.getText().toString().trim());
                itemList = mPlayList;
            } else {
                itemList = mAdapter.getMyPlaylistId();
            }
            navigatePlayerScreen(filterArray(itemList));
        }
        insertSearchText();
    }

    private void hideKeyBoard() {
        // While downloads are being managed, the keyboard state is left untouched.
        if (isManageDownload) {
            return;
        }
        mSearchEditText.hideKeyboardLogic(-1, false);
    }

    private boolean isNewCategoryAvailable() {
        // The match is exact and case-sensitive on "Recent".
        return mCategoriesList.contains("Recent");
    }

    private boolean isSearchCat() {
        return mCurrentCategoryName.toLowerCase().equals("search");
    }

    /**
     * Leaving voice mode resumes background music, stops speech and hides the ripple. When flag is
     * false, the text is cleared and suggestions are shown unless the not-found message is
     * visible.
     */
    private void keyboardMode(boolean flag) {
        mVoiceMode = false;
        AppState.IsStartBgMusic = true;
        MusicPlayerManager.getInstance().resumeMusic(getActivity());
        enableSearch(true);
        mMicImgBtn.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.mic_dark));
        stopSpeech(true);
        rippleBackground.setVisibility(View.GONE);
        if (!flag) {
            mSearchEditText.setFocusable(true);
            mSearchEditText.setText("");
        }
        if (mVideoNotFoundText.getVisibility() == View.GONE && !flag) {
            autoCompleteView.setVisibility(View.VISIBLE);
        }
        mRecyclerView.setVisibility(View.VISIBLE);
    }

    private void onItemAndPersonListChanged(List list) {
        viewModel.getItemAndPersonList().p(this);
    }

    private void languageselected(int color) {
        if (mCatItemsLyt != null) {
            if (mCatItemsLyt.getChildCount() > 0) {
                // This assumes a fixed layout: the Recent/Popular tab's child is a LinearLayout
                // whose first child is a LinearLayout, and that one's second child holds the label
                // text.
                LinearLayout snapLinLyt = (LinearLayout) mCatItemsLyt.getChildAt(recentOrPopularPos());
                LinearLayout relLyt = (LinearLayout) snapLinLyt.getChildAt(0);
                CustomTextView tv2 = (CustomTextView) relLyt.getChildAt(1);
                if (tv2 != null)
                    tv2.setTextColor(color);
            }
        }
    }

    private void navigatePlayScreen() {
        Logger.log("CategoryFragment", "play button pressed navigatePlayScreen " + mCurrentCategoryName);
        if (isPlayerCalled()) return;
        setPlayerCalled(true);
        navigatePlayerScreen(filterArray(mTotalArrayList));
    }

    private void navigatePlayerScreen(ArrayList<String> list_obj) {
        Logger.log("CategoryFragment", "Call Player navigatePlayerScreen -> " + isPlayerCalled());
        if (mCurrentCategoryName.toLowerCase().equals(recentOrPopular())) {
            Bundle bundle = new Bundle();
            // Free-forever users playing Popular get the free downloadable videos instead of the
            // list passed in.
            if (ActiveUserType.isFREE_FOR_EVER() && mCurrentCategoryName.toLowerCase().equals(popular)) {
                list_obj = VideoCatalog.INSTANCE.getDownloadFreeVideo();
            }
            bundle.putStringArrayList("myPlaylist", list_obj);
            bundle.putString("videoId", playVideoId);
            bundle.putString("playingFromKey", String.format(Locale.ENGLISH, AppController.getInstance().getString(R.string.playing_from), mCurrentCategoryDisplayName));
            bundle.putBoolean("isRecommendedList", false);
            bundle.putString("player_language", ActiveUserType.getLanguage());
            NavigationManager.getInstance().setVideoPlayerActivity(getActivity(), bundle);
        } else {
            createBundleAndNavigatePlayerScreen(null, isSearchCat() ?
                    String.format(Locale.ENGLISH, AppController.getInstance().getString(R.string.search_playing_from), getActivity().getString(R.string.top_search))
                    :
                    String.format(Locale.ENGLISH, AppController.getInstance().getString(R.string.playing_from), mCurrentCategoryDisplayName), true);
        }
        // The id is cleared after the handoff so a later navigation does not start from a stale
        // video.
        playVideoId = "";
    }

    /**
     * The dialog is skipped when there is no live activity to attach it to.
     */
    private void offLineDialog() {
        if (getActivity() == null || getActivity().isFinishing() || getActivity().isDestroyed())
            return;

        SubscriptionManager.getInstance().getSubscriptionValidation().setActiveInternetView(
                getActivity(), getString(R.string.no_network), "", getString(R.string.faq_ok_ans_text),
                getString(R.string.internet), "", null, 1029);
    }

    private void onDeleteVideo() {
        // The category name is read here, and the analytics event below uses
        // mMyDownloadDeleteVideoId, before saveDeletedVideoInManageList clears that field. Moving
        // either after the call would leave them with an empty id.
        String mVideoTitle = AppDataStore.getInstance().getVideoPropertyList(mMyDownloadDeleteVideoId).getVideoCategoryName();

        AnalyticsTracker.Companion.getInstance()
                .setEventName("Videos_Action")
                .setId(mMyDownloadDeleteVideoId)
                .setCategory("Delete")
                .setVariant("My Downloads")
                .startTracking();

        saveDeletedVideoInManageList();

        if (myDownloadSelected && mDownloadChoosed && !mInprogressChoosed) {
            SubscriptionManager.getInstance().getSubscriptionValidation().setActiveInternetView(
                    getActivity(), getResources().getString(R.string.delete_msg), "",
                    String.format(Locale.ENGLISH, getString(R.string.remove_download), mVideoTitle),
                    getResources().getString(R.string.internet), "", this, 200);
        }


        // This dialog is published on every delete, whichever branch the condition above took.
        mPublishListener.PublishDialog(String.format(Locale.ENGLISH, getString(R.string.remove_download), mVideoTitle), 1);

    }

    private void onSwipeListener(boolean isRightSwipe) {
        if (!isCategorpage) {
            return;
        }

        if (isRightSwipe) {
            // Indices run from 0 to mTotalCategorySize inclusive. A right swipe at the upper end
            // or a left swipe at 0 does nothing.
            if (mPrevClick == mTotalCategorySize) return;
            swipeCategorySelector(mPrevClick + 1);
            previousClick(mPrevClick + 1, 0, true, true, true);
        } else {
            if (mPrevClick <= 0) return;
            swipeCategorySelector(mPrevClick - 1);
            previousClick(mPrevClick - 1, 0, true, true, true);
        }
    }

    private void playCategorySound(int pos) {
        SoundManager.playCategorySound(pos, getActivity());
    }

    private void playIconVisibility(Boolean flag) {
        // The search icon shows only while the field is empty.
        if (mSearchEditText.length() > 0)
            setSearchIcon(false);
        else
            setSearchIcon(true);

        if (flag) {
            mSearchEditText.setCursorVisible(false);
            isSwipe = true;
        } else {
            mSearchEditText.setCursorVisible(true);
            isSwipe = false;
        }
    }

    private String recentOrPopular() {
        return (ActiveUserType.isFREE_FOR_EVER()) ? popular : recent;
    }

    private int recentOrPopularPos() {
        // This is the child index of the Recent/Popular tab: 0 for free-forever users and 1
        // otherwise.
        return ActiveUserType.isFREE_FOR_EVER() ? 0 : 1;
    }

    private void saveConstantData2Preference() {
        // Each in-memory progress entry is persisted under its own key. A null or empty map writes
        // nothing.
        if (AppState.mVideoDownloadProgressMap != null && AppState.mVideoDownloadProgressMap.size() > 0) {
            for (Map.Entry<String, Integer> map : AppState.mVideoDownloadProgressMap.entrySet()) {
                PreferenceData.getInstance().setData(map.getKey(), map.getValue());
                Logger.log("BasePermissionFragment", "fileEncrypt mVideoDownloadProgressMap " + map.getKey() + ", " + map.getValue());
            }
        }
    }

    private void saveDeletedVideoInManageList() {
        try {
            // The id is copied and the field cleared first. Every later step uses the local copy,
            // and a repeated call finds an empty id instead of the same video.
            String mVideoId = mMyDownloadDeleteVideoId;
            mMyDownloadDeleteVideoId = "";

            Logger.log("CategoryFragment", "saveDeletedVideoInManageList mVideoId " + mVideoId + ", " + AppDataStore.getInstance().getVideoPropertyList(mVideoId).getmDisplayName());
            // The progress for this id is reset to 0 and its per-video preference keys are
            // removed, so a new download starts from scratch.
            AppState.cicularProgressBarKeyMap.put(mVideoId, 0);

            AppState.mVideoDownloadProgressMap.put(mVideoId + "-%-original", 0);
            PreferenceData.getInstance().removeKey(mVideoId + "-%-original");
            PreferenceData.getInstance().removeKey(mVideoId + "-%-downloading-mb-int");
            PreferenceData.getInstance().removeKey(mVideoId + "@selected_video_quality");
            AppState.OriginalVideoCurrentlyDownloading = "";

            if (AppState.mDownloadVideoTaskAsync.containsKey(mVideoId)) {
                AppState.mDownloadVideoTaskAsync.remove(mVideoId);
            }

            // The stored id file is rewritten from the list's toString() while ids remain. It is
            // deleted once the list becomes empty.
            if (AppDataStore.getInstance().getDownloadedVideoList().contains(mVideoId)) {
                AppDataStore.getInstance().getDownloadedVideoList().remove(mVideoId);
                if (AppDataStore.getInstance().getDownloadedVideoList().size() > 0) {
                    PlistManager.getInstance().writeVideoIdArrayFile(getActivity(),
                            AppDataStore.getInstance().getDownloadedVideoList().toString(),
                            PlistManager.getInstance().mDownloadVideoIdList);

                } else {
                    PlistManager.getInstance().DeleteVideoIdArrayFile(getActivity(), PlistManager.getInstance().mDownloadVideoIdList);
                }
            }

            mAdapter.getMyPlaylistId().remove(mVideoId);
            // This marker key records the id as deleted from the playlist.
            PreferenceData.getInstance().setStringData(mVideoId + "_deleted_video_playlist_key", "deleted_video_playlist_key");

            PlistManager.getInstance().IsFileExistOnDeleteOrgVideo(getActivity(), AppDataStore.getInstance().getVideoPropertyList(mVideoId).getmVideoUrl());

            if (mDownloadChoosed) {
                mDownloadVideos.remove(mVideoId);
                if (mDownloadVideos.size() > 0)
                    mAdapter.refreshPlaylistAdapter(getItemList(mDownloadVideos), true, false, languageSelectedPos);
                else {
                    EmptyDownloadMessage(true);
                }
            } else if (mInprogressChoosed) {
                AppDataStore.getInstance().getInProgressVideoList().remove(mVideoId);
                ArrayList<String> mInProgresList = FilterLockedVideosFromInProgress();
                if (mInProgresList.size() > 0) {
                    mAdapter.refreshPlaylistAdapter(getItemList(mInProgresList), true, true, languageSelectedPos);
                    // The next queued download is scheduled only when no original-quality download
                    // is in progress.
                    if (AppUtils.isNullOrEmpty(AppState.OriginalVideoCurrentlyDownloading))
                        scheduleNext();
                } else
                    EmptyDownloadMessage(false);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void scaleSearchEditText(int fX, int tX, int fY, int tY, final boolean isAlpha) {
        // Pivot is the view's top-left corner. The from/to values are ints, so only whole scale
        // factors such as 0 or 1 can be passed.
        ScaleAnimation anim = new ScaleAnimation(fX, tX, fY, tY, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
        anim.setInterpolator(new AccelerateInterpolator());
        anim.setDuration(200L);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // When showing, the layout is sized and made visible at the start so the grow is
                // seen. When hiding, it is removed only at the end so the shrink plays out.
                if (!isAlpha) {
                    setRecyclerViewParams(mCatSearchLayoutHeight);
                    editLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (isAlpha) {
                    // List height becomes the indicator's intrinsic height divided by 2.2, e.g.
                    // 110 px gives 50.
                    setRecyclerViewParams((int) (mIndicatorDrawable.getIntrinsicHeight() / (float) 2.2));
                    editLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {


            }
        });
        editLayout.startAnimation(anim);
    }

    private void sendDataToMostViewedCountServerBySession() {

        try {
            // At most one upload runs per call. Learning analytics is sent only on a call where
            // the watch-count branch is not taken, and each session flag lets its upload run once.
            if (!AppState.mEverySessionWatchCountUpdated && PreferenceData.getInstance().IsKeyContains("LocalStockUpload")) {
                Logger.log("CategoryFragment", "sendDataToMostViewedCountServer called from category");
                AppState.mEverySessionWatchCountUpdated = true;
                VolleyRequestManager.getInstance().sendWatchCountToServer();
            } else if (!AppState.mEverySessionLearningAnalyticsUpdated) {
                TrackUploadTask trackUploadTask = new TrackUploadTask();
                trackUploadTask.execute();
                AppState.mEverySessionLearningAnalyticsUpdated = true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setBind(TextView item, String value, int drawable, int width, int height) {
        // A null view is ignored.
        if (item == null) return;
        item.setText(value);
        ResourceManager.Companion helper = ResourceManager.Companion;
        helper.setCompoundDrawables(item, helper.getDrawableScaled(item.getContext(), drawable, width, height), null, null, null);
    }

    private void setCategorySearchParams(View view) {
        RelativeLayout searchLyt = view.findViewById(R.id.search_lyt);
        mSearchClearBtn = view.findViewById(R.id.search_clear_button);
        mSearchClearBtn.setOnClickListener(this);
        mMicImgBtn = view.findViewById(R.id.mic_img_btn);
        mSearchBackButton = view.findViewById(R.id.search_back_button);

        // The mic is hidden and its click removed when the device has no speech recognizer.
        if (!SpeechRecognizer.isRecognitionAvailable(getActivity())) {
            mMicImgBtn.setVisibility(View.GONE);
            mMicImgBtn.setOnClickListener(null);
        }
        // Mic row height is 60% of the search layout height, or 55% on ratios below 1.5. For
        // example, 100 px gives 60 or 55.
        int microphoneViewHeight = (int) (mCatSearchLayoutHeight * 0.6f);
        if (DeviceConfig.DeviceRatio < 1.5) {
            microphoneViewHeight = (int) (mCatSearchLayoutHeight * 0.55f);
        }

        // Top margin is the category bar height plus half the mic height, e.g. 200 + 30 = 230.
        LayoutHelper.INSTANCE.setRelativeParams(editLayout, -1, mCatSearchLayoutHeight, 0, (int) (CategoriesViewHeight + (microphoneViewHeight * 0.5f)));
        LayoutHelper.INSTANCE.setRelativeParams(searchLyt, mCatSearchWidth, microphoneViewHeight, 0, 0);
        Drawable mSearchClrBtnDraw = ContextCompat.getDrawable(getActivity(), R.drawable.white_shadow_cross_icon);
        // The width keeps the drawable's aspect ratio at the row height. A 40x30 drawable at
        // height 60 gives 60 / 40 * 30 = 45.
        int mSearchClrBtnW = (int) (microphoneViewHeight / (float) (mSearchClrBtnDraw != null ? mSearchClrBtnDraw.getIntrinsicHeight() : 0) * mSearchClrBtnDraw.getIntrinsicWidth());
        mSearchEditText.setPadding((int) (mCatSearchWidth * 0.02f), 0, 0, 0);
        LayoutHelper.INSTANCE.setRelativeParams(mSearchClearBtn, mSearchClrBtnW, microphoneViewHeight);
        if (DisplayHelper.INSTANCE.isTablet()) {
            // Text size is a fraction of the row height: 37% on tablets, 32% on small or low-ratio
            // screens, 50% otherwise.
            mSearchEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.37f * microphoneViewHeight);
        } else if (DeviceConfig.DeviceRatio < 1.5 || DeviceConfig.DeviceInch < 4) {
            mSearchEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.32f * microphoneViewHeight);
        } else {
            mSearchEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.5f * microphoneViewHeight);
        }
        Drawable micDrawable = ContextCompat.getDrawable(getActivity(), R.drawable.mic_dark);
        int micImageWidth = (int) (microphoneViewHeight / (float) (micDrawable != null ? micDrawable.getIntrinsicHeight() : 0) * micDrawable.getIntrinsicWidth());
        LayoutHelper.INSTANCE.setRelativeParams(mMicImgBtn, microphoneViewHeight, micImageWidth, (int) (micImageWidth * 0.3), 0);
        mMicImgBtn.setBackground(micDrawable);
        // The back button sits 1.6 mic widths from the left, clear of the mic placed at 0.3
        // widths.
        LayoutHelper.INSTANCE.setRelativeParams(mSearchBackButton, micImageWidth, microphoneViewHeight, (int) (micImageWidth * 1.6), 0);

        // Corner radius is a quarter of the row height, e.g. 60 gives 15.
        searchLyt.setBackground(ShapeDrawableFactory.createShape(Color.WHITE, (int) (microphoneViewHeight * 0.25f)));
        mSearchClearBtn.setOnClickListener(this);
    }
}
