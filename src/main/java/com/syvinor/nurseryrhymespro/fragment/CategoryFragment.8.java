package com.syvinor.nurseryrhymespro.fragment;

import android.app.Activity;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Editable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import com.syvinor.nurseryrhymespro.AsyncTask.DownloadVideoTask;
import com.syvinor.nurseryrhymespro.R;
import com.syvinor.nurseryrhymespro.adapter.CategoryAdapter;
import com.syvinor.nurseryrhymespro.adapter.SearchViewAdapter;
import com.syvinor.nurseryrhymespro.animation.AnimationHelper;
import com.syvinor.nurseryrhymespro.customview.CustomDropDownTextView;
import com.syvinor.nurseryrhymespro.customview.CustomEditText;
import com.syvinor.nurseryrhymespro.customview.CustomPanelView;
import com.syvinor.nurseryrhymespro.customview.CustomTextView;
import com.syvinor.nurseryrhymespro.customview.RippleBackground;
import com.syvinor.nurseryrhymespro.dialog.DataUsageDialogFragment;
import com.syvinor.nurseryrhymespro.dialog.ParentalControlDialog2;
import com.syvinor.nurseryrhymespro.games.Utility.SoundManager;
import com.syvinor.nurseryrhymespro.games.Utility.ThreadHelper;
import com.syvinor.nurseryrhymespro.games.Utility.ViewVisibilityUtils;
import com.syvinor.nurseryrhymespro.model.AppDataStore;
import com.syvinor.nurseryrhymespro.model.LanguageVO;
import com.syvinor.nurseryrhymespro.model.CategoryProperty;
import com.syvinor.nurseryrhymespro.user.ActiveUserType;
import com.syvinor.nurseryrhymespro.utility.AppUtils;
import com.syvinor.nurseryrhymespro.utility.MusicPlayerManager;
import com.syvinor.nurseryrhymespro.utility.NetworkInfoHelper;
import com.syvinor.nurseryrhymespro.utility.CategoryRepository;
import com.syvinor.nurseryrhymespro.volley.BaseUrlUpdater;
import com.syvinor.nurseryrhymespro.volley.VolleyRequestManager;

import listener.ButtonClickListener;
import listener.DownloadInitiateListener;
import listener.DownloadListener;
import listener.DownloadListener2;
import listener.DownloadProgressListener;
import listener.PublishListener;
import logging.Logger;
import app.layout.LayoutHelper;
import app.layout.NavigationManager;
import app.layout.SubscriptionManager;
import state.AppState;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public class CategoryFragment extends BasePermissionFragment implements DownloadInitiateListener,
        DownloadListener, DownloadProgressListener, View.OnClickListener,View.OnTouchListener, VolleyRequestManager.VolleyCallback,
        DownloadListener2, BaseUrlUpdater.OnBaseUrlUpdatedListener, SearchViewAdapter.SearchClickListener,
        RippleBackground.MicIconListener, CustomEditText.EditTextListener, DataUsageDialogFragment.DownloadSizeDialogListener,
        ButtonClickListener, ParentalControlDialog2.SubmitListener, CustomDropDownTextView.DropDownListener{
    private final Handler handler = new Handler();
    public RecyclerView mRecyclerView;
    public ParentalControlDialog2 mParentalControlFragment;
    private CategoryFragmentListener onViewCreatedListener;
    private PublishListener mPublishListener;
    private FrameLayout mViewContainer;
    private View mCatIndBottomGreyLineView;
    private CustomEditText mSearchEditText;
    private TextView mVideoNotFoundText;
    private ImageView mCategoriesIndImg;
    private int mTotalCategorySize, mAnimHeaderHeight;
    private boolean isCatLytVisible, mScrollUp, mDownloadChoosed;
    public boolean mInprogressChoosed;
    public  String mCurrentCategoryName;
    private ArrayList<String> mPlayList, mCategoriesList;
    private String mDownloadingVideoId,noSearchFoundStr;
    public  String mMyDownloadDeleteVideoId;
    private boolean isPlayerCalled, partialResult, noNeedToSearch;
    private int mPrevClick;boolean resetBG;
    private CustomPanelView autoCompleteView;
    private long last_text_edit;
    private boolean mVoiceMode;
    private ImageButton mSearchBackButton;
    private boolean mKeyBoardMode;
    // Publishes the search text once typing has paused for 600 ms
    private final Runnable input_finish_checker = new Runnable() {
        public void run() {
            if (SystemClock.elapsedRealtime() - last_text_edit > 600) {
                is_editing = false;
                Logger.debug("BasePermissionFragment", "filterPublishResult onAfterTextChanged called mPublishProgress");
                mPublishListener.mPublishProgress(mSearchEditText.getText().toString().trim(), null, MODE_DEFAULT, true);
            } else {
                // An edit since last_text_edit was set restarts the 600 ms wait, so only a pause
                // of more than 600 ms publishes.
                handler.postDelayed(this, 600);
            }
        }
    };
    private RelativeLayout mCatItemsLyt;
    private boolean isVideoDownloading;
    private ImageButton mMicImgBtn;
    private RippleBackground rippleBackground;
    private LinearLayout mDownloadsTabLayout;
    private RelativeLayout mBackgroundView;
    private CustomTextView mDownloadBtn, mInProgressBtn;
    private CategoryAdapter.VideoViewHolder viewHolder;
    private ArrayList<ImageView> mCatImgList;
    private ArrayList<String> mDownloadVideos;
    private ArrayList<String> mCurrentDownloadCollection;
    public boolean myDownloadSelected;
    private int searchBackBtnClicked;
    private RelativeLayout mCatListRecyclerLyt;
    private CustomTextView mManageMsg;

    public interface CategoryFragmentListener {
        void onAddToPlaylistCallback(String videoId, String playlistName);

        void onCategoryFragmentViewCreated();
    }

    public void editTextClick(final RelativeLayout backGroundViewLyt, final int mAnimHeaderH, boolean b) {
        // The window ignores all touches from here until allowUserTouch() runs, which both
        // branches do.
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        // true expands the search view by shifting the background by -mAnimHeaderH. false
        // collapses it and leaves voice mode.
        if (b) {
            if (mScrollUp) {
                mScrollUp = false;
                AnimationHelper.getInstance().setWithOutAnim(mViewContainer, mCatItemsLyt);
            }

            mCatIndBottomGreyLineView.setVisibility(View.GONE);
            LayoutHelper.INSTANCE.setRelativeParams(backGroundViewLyt, 0, 0, 0, -mAnimHeaderH);
            allowUserTouch();

            upScrollEnd();
            isCatLytVisible = false;
            playIconVisibility(false);
        } else {
            if (mVoiceMode) {
                mVoiceMode = false;
                rippleBackground.setVisibility(View.GONE);
                mRecyclerView.setVisibility(View.VISIBLE);
                mMicImgBtn.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.search_icon));
                enableSearch(true);
            }

            mCatIndBottomGreyLineView.setVisibility(View.VISIBLE);
            allowUserTouch();

            mCatItemsLyt.setOnTouchListener(this);
            LayoutHelper.INSTANCE.setRelativeLayoutParams(backGroundViewLyt).topMargin = 0;
            ViewVisibilityUtils.showHideView(mCategoriesIndImg, true);
            ViewVisibilityUtils.showHideView(mSearchBackButton, false);
            isCatLytVisible = true;
            mScrollUp = false;
            AnimationHelper.getInstance().setAnimDown(mViewContainer, mCatItemsLyt);

            // Only scrolls when the list has items.
            if (mPlayList != null && mPlayList.size() > 0) {
                mRecyclerView.scrollToPosition(0);
            }
        }
    }

    public void ReSetSearchValue() {
        if (mVideoNotFoundText.getVisibility() == View.VISIBLE && mSearchEditText.getText().length() > 0) {
            // Set before clearing the text so the resulting onAfterTextChanged starts no search.
            noNeedToSearch = true;
            mSearchEditText.setText("");
        }

    }

    public void ResetSelectedCategoryPosition() {
        int tempPos = AppState.catSelectPos;
        // With a "Recent" entry the position is left unchanged. Without one, any nonzero position
        // falls back to 0.
        if (mCategoriesList.contains("Recent")) {
            if (tempPos == 1) {
                AppState.catSelectPos = 1;
            }
        }else{
            if(tempPos != 0)
            AppState.catSelectPos = 0;
        }
        Logger.debug("ResetCategories", "ResetSelectedCategoryPosition ---> catSelectPos:: " + AppState.catSelectPos + ", tempPos:: " + tempPos);
    }

    public void SetCategoryValue(boolean b) {
        // Bounds check before selecting AppState.catSelectPos.
        if (mCategoriesList != null && mCategoriesList.size() > AppState.catSelectPos) {
            Logger.debug("onLanguageClick", "called SetCategoryValue:: " + mCategoriesList.toString());
            previousClick(AppState.catSelectPos, 0, false, false, true);
            mCatImgList.get(mPrevClick).setBackground(setSelectorForCategory(mPrevClick, true, true));
        }else if(mCategoriesList.size() == 0) {
            mCatListRecyclerLyt.setBackgroundResource(R.color.NoVideoFoundBgColor2);
            ViewVisibilityUtils.showHideView(mManageMsg,true);
            return;
        }
        // The last index is the one whose saved search text is restored. b instead clears any
        // text.
        if(b && mSearchEditText.getText().length() > 0)
        mSearchEditText.setText("");
        else if (AppState.catSelectPos == mTotalCategorySize)
            if(!AppUtils.isNullOrEmpty(AppState.catSearchString))
            mSearchEditText.setText(AppState.catSearchString+"");

    }

    public boolean ValueIsAvailable() {
        return mCatItemsLyt != null;
    }

    public void RefreshMyDownloadList() {
        // Non-subscribers get the parental dialog dismissed and the active subscription dialog
        // closed.
        if (ActiveUserType.isSubscribedUser()) {

            mMyDownloadDeleteVideoId = "";
            scheduleNext();
        } else {
            if (mParentalControlFragment != null && mParentalControlFragment.isVisible()) {
                mParentalControlFragment.dismiss();
            }
            SubscriptionManager.getInstance().getSubscriptionValidation().closeActiveDialogView(getActivity());
        }

        // Clearing the flag first makes the assign call rebuild the current tab instead of
        // returning early.
        if (mDownloadChoosed) {
            mDownloadChoosed = false;
            assignDownloadList();
        } else{
            mInprogressChoosed = false;
            assignInProgress();
        }

    }

    public void ResetCategoryList() {
        if (mCategoriesList != null) {
            mCategoriesList.clear();
        }
        ArrayList<String> temp = VideoCatalog.INSTANCE.getCategoryNameList(ActiveUserType.getLanguage());
        ArrayList<String> updateList = VideoCatalog.INSTANCE.getResetCategoriesList(ActiveUserType.getLanguage(),temp);
        if (updateList != null && updateList.size() > 0) {
            Logger.debug("onLanguageClick", "called ResetCategoryList:: " + updateList.toString());
            // mTotalCategorySize is the last index: 8 categories give 7. An empty or null list
            // leaves it unchanged and mCategoriesList empty.
            mTotalCategorySize = updateList.size() - 1;
            mCategoriesList.addAll(updateList);

        }
        // A selection past the last index is corrected.
        if (AppState.catSelectPos > mTotalCategorySize) {
            ResetSelectedCategoryPosition();
        }

        if(isNewCategoryAvailable() && ActiveUserType.getLanguage().equalsIgnoreCase(LanguageVO.getInstance().languageIdsList[1])) {
            LanguageVO.getInstance().initTheme(getActivity(),"tamil");
            Logger.debug("ResetCategoryList", "languageIdsList:: " + (ActiveUserType.getLanguage().equalsIgnoreCase(LanguageVO.getInstance().languageIdsList[1])));
        }else{
        LanguageVO.getInstance().initTheme(getActivity(), ActiveUserType.getLanguage());
            Logger.debug("ResetCategoryList", "languageIdsList else:: " + ActiveUserType.getLanguage());}
    }

    public void eraseCharacter(String text) {
        // While the not-found message shows, noSearchFoundStr holds the text that found nothing.
        // Text it doesn't contain replaces it. Hidden message or empty text clears it to null.
        if (mVideoNotFoundText.getVisibility() == View.VISIBLE && text.length() > 0) {
            if (!AppUtils.isNullOrEmpty(noSearchFoundStr) && !noSearchFoundStr.contains(text)) {
                noSearchFoundStr = text;
            }
            // One character was erased from a search that found nothing: restore it
            if (!AppUtils.isNullOrEmpty(noSearchFoundStr) && noSearchFoundStr.length() - text.length() == 1) {
                insertSearchText(noSearchFoundStr);
            }
            if (!AppUtils.isNullOrEmpty(noSearchFoundStr)) {
                return;
            }
        } else {
            // Falls through so noSearchFoundStr becomes null.
            text = null;
        }
        noSearchFoundStr = text;
    }

    public void getSearchString() {
        // The search is saved only while results are shown; a not-found search keeps the earlier
        // value. An empty box clears it.
        if( mVideoNotFoundText.getVisibility() == View.GONE
                && mSearchEditText.getText().length() > 0)
            AppState.catSearchString = mSearchEditText.getText().toString();
        else if(mSearchEditText.getText().length() == 0)
            AppState.catSearchString = "";
    }

    public boolean isPlayerCalled() {
        return this.isPlayerCalled;
    }

    public void ScrollDown() {

        stopSpeech(true);
        if(mVoiceMode && rippleBackground != null && ViewVisibilityUtils.WidgetVisible(rippleBackground) && mSearchEditText.length() > 0) {
            mSearchEditText.setText("");
            setSearchIcon(true);
        }
        Logger.info("CategoryFragment","searchBackBtnClicked "+searchBackBtnClicked);
            // searchBackBtnClicked is a 0/1 handshake with the delayed task below. A second call
            // within 250 ms skips this block, and the later task then sees 0, so the collapse runs
            // once.
            if (searchBackBtnClicked == 0) {
                searchBackBtnClicked = 1;
                if(!AppState.IsStartBgMusic){
                    AppState.IsStartBgMusic = true;
                    MusicPlayerManager.getInstance().resumeMusic(getActivity());
                }
                ViewVisibilityUtils.showHideView(autoCompleteView, false);
                hideKeyBoard();
            }

        // Runs 250 ms later on the UI thread and collapses the search only if the flag is still 1.
        ThreadHelper.invokeOnUiThread(new Runnable() {
            @Override
            public void run() {
                Logger.info("CategoryFragment","searchBackBtnClicked after "+searchBackBtnClicked);
                if (searchBackBtnClicked == 1) {
                    searchBackBtnClicked = 0;
                    editTextClick(mBackgroundView, mAnimHeaderHeight, false);
                    playIconVisibility(true);
                }
            }
        }, 250);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The activity must implement both CategoryFragmentListener and PublishListener, or
        // attaching throws.
        try {
            onViewCreatedListener = (CategoryFragmentListener) activity;
            mPublishListener = (PublishListener) activity;

        } catch (ClassCastException castException) {
            throw new ClassCastException(activity.toString() + " must implement OnViewCreatedListener");
        }
    }

    @Override
    public void onBeforeTextChanged(View view, CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onAfterTextChanged(View view, Editable editable) {
        Logger.debug("BasePermissionFragment", "filterPublishResult onAfterTextChanged noNeedToSearch "+noNeedToSearch);
        // noNeedToSearch is a one-shot flag. It suppresses the search for one text change and is
        // cleared in the else branch.
        if (!noNeedToSearch && mCurrentCategoryName != null && mCurrentCategoryName.equals("Search")) {
            eraseCharacter(editable.toString().trim());
            // Text with a leading space is not searched, but eraseCharacter has already seen the
            // trimmed text.
            if (editable.toString().startsWith(" ")) {
                return;
            }
            if (mKeyBoardMode) {
                if (editable.length() > 0) {
                    setSearchIcon(false);
                } else {
                    setSearchIcon(true);
                }
            }
            // input_finish_checker compares against this timestamp to detect a typing pause.
            last_text_edit = SystemClock.elapsedRealtime();
            // With partialResult set, no publish is scheduled for this edit.
            if (partialResult) return;
            Logger.debug("BasePermissionFragment", "filterPublishResult onAfterTextChanged called input_finish_checker");
            // Posted on every accepted edit. Earlier posts are not removed; the elapsed-time test
            // decides when each one publishes.
            handler.postDelayed(input_finish_checker, 600);
        } else {
            if (noNeedToSearch)
                noNeedToSearch = false;
        }
    }

    @Override
    public void onButtonClick(int id) {
        SoundManager.playSound(R.raw.btn_press);
        switch (id) {
            case R.id.play_icon_download_btn:
                Logger.debug("CategoryFragment", "Call Player id_manage_play -> " + isPlayerCalled());
                // The isPlayerCalled() check stops a second player launch.
                if (!isPlayerCalled()) {
                    PlayDownloadedVideoList(mDownloadVideos.get(0));
                }
                break;

            case R.id.settings_btn_download:
                NavigationManager.getInstance().setParentalActivity(getActivity(), false, 1802);
                break;
        }


    }

    @Override
    public void downloadInitiate(VideoItem videoItem) {
        setDownloadInitiate(viewHolder, 40002, videoItem.getmVideoId(), 0, false);
    }

    @Override
    public void OnUpdatingProgressBar(String progressValue, String dataSize, String videoId, final CategoryAdapter.VideoViewHolder viewHando) {
        String displayName;
        // Progress for a video with no properties is ignored.
        if(AppDataStore.getInstance().getVideoPropertyList(videoId) == null) {
            return;
        }

        displayName = AppDataStore.getInstance().getVideoPropertyList(videoId).getmDisplayName();
        // The first holder reported becomes the shared holder.
        if(AppState.mSingletonViewHolder == null)AppState.mSingletonViewHolder = viewHando;
        // The bar is updated only when the shared holder's title matches this video's display
        // name. progressValue must parse as an int.
        if(AppState.mSingletonViewHolder != null && AppState.mSingletonViewHolder.getVideoTittleTxt() != null &&
                AppState.mSingletonViewHolder.getVideoTittleTxt().getText().toString().equals(displayName)){
            AppState.mSingletonViewHolder.getProgressBar().setVisibility(View.VISIBLE);
            AppState.mSingletonViewHolder.getProgressBar().setProgress(Integer.parseInt(progressValue));
            // Key example: video "v1" gives "v1-%-downloading-mb".
            AppState.downloadingDataSizeStrMap.put(videoId + "-%-" + "downloading-mb", dataSize);

        }else {
            // While a download runs and no video is tracked, this video and holder are adopted.
            if(isVideoDownloading && AppState.OriginalVideoCurrentlyDownloading.equals("")) {
                AppState.OriginalVideoCurrentlyDownloading = videoId;
                AppState.mSingletonViewHolder = viewHando;
            }
            if(AppState.OriginalVideoCurrentlyDownloading.equals(videoId)){
                Logger.debug("CategoryFragment","OnUpdatingProgressBar ProgressVal-- " + progressValue + ", " + mDownloadingVideoId + ", " + AppState.OriginalVideoCurrentlyDownloading);
                // A new id is added to mCurrentDownloadCollection only once.
                if (!mDownloadingVideoId.equals(AppState.OriginalVideoCurrentlyDownloading)) {
                    if (mCurrentDownloadCollection != null && !mCurrentDownloadCollection.contains(videoId)) {
                        mCurrentDownloadCollection.add(videoId);
                        AppState.OriginalVideoCurrentlyDownloading = videoId;
                    }
                }
                AppState.mSingletonViewHolder = viewHando;
            }
        }
    }

    @Override
    public void onCancel(String id) {

        Logger.debug("CategoryFragment", "fileEncrypt Downloading onCancel");
        // Every task entry is removed and its progress reset to 0, not just the cancelled id.
        // Iterator.remove lets entries go during iteration.
        Iterator<Map.Entry<String, DownloadVideoTask>> item = AppState.mDownloadVideoTaskAsync.entrySet().iterator();
        while (item.hasNext()) {
            Map.Entry<String, DownloadVideoTask> entry = item.next();
            AppState.cicularProgressBarKeyMap.put(entry.getKey(), 0);
            item.remove();

        }
        AppState.OriginalVideoCurrentlyDownloading = "";
        // Runs on the UI thread after 10 ms.
        ThreadHelper.invokeOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!NetworkUtils.getInstance().checkInternetConnection(getActivity())) {
                    Logger.debug("CategoryFragment", "fileEncrypt Downloading onCancel2");
                } else {
                    // The failure dialog shows only when online and in the foreground.
                    if(!AppState.IsAppInForeground) return;
                    SubscriptionManager.getInstance().getSubscriptionValidation().
                            setActiveInternetView(getActivity(), getResources().getString(R.string.download_failed),
                                    "", getResources().getString(R.string.fail_to_complete),
                                    getResources().getString(R.string.ok), "",
                                    null, 1029);
                }
                // The list is refreshed in both cases so cancelled items redraw.
                if(mRecyclerView != null && mRecyclerView.getAdapter() != null)
                mRecyclerView.getAdapter().notifyDataSetChanged();
            }}, 10);
    }

    public void assignDownloadList() {
        // A second selection of the same tab does nothing. Callers clear mDownloadChoosed to force
        // a rebuild.
        if (!mDownloadChoosed) {
            mDownloadsTabLayout.setSelected(true);
            mInProgressBtn.setTextColor(ContextCompat.getColor(getActivity(), LanguageVO.getInstance().mLangAccentColor));
            mDownloadBtn.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.white));
            mDownloadChoosed = true;
            mInprogressChoosed =false;
            FilterLockedVideos();
            if (mDownloadVideos.size() > 0) {
                setMyDownloadList(mDownloadVideos, true);
            } else {
                EmptyDownloadMessage(true);

            }
        }
    }

    public void assignInProgress() {
        // Same guard as assignDownloadList, keyed on mInprogressChoosed.
        if (!mInprogressChoosed) {
                mDownloadsTabLayout.setSelected(false);
                mDownloadBtn.setTextColor(ContextCompat.getColor(getActivity(), LanguageVO.getInstance().mLangAccentColor));
                mInProgressBtn.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.white));
                mDownloadChoosed = false;
                mInprogressChoosed = true;
            UserPauseOrDownload();

        }
    }

    public void RefreshAdapterWhen() {
        ThreadHelper.invokeOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Re-selects the previous category 100 ms later.
                clickCategories(mPrevClick,100);
            }
        },100);
    }

    public void RefreshPlaylistAdapter() {
        checkAndUpdateVideoWatchCountToServer();
    }

    public void RefreshFreeCategoryLabel() {
        if (mCategoriesList.size() == 0){
            return;

        }
        // Expects each category item to be a LinearLayout whose first child holds the image at 0
        // and the CustomTextView label at 1.
        ViewGroup layoutView = (LinearLayout) ((LinearLayout) mCatItemsLyt.getChildAt(recentOrPopularPos())).getChildAt(0);
        layoutView.getChildAt(0).setBackground(setSelectorForCategory(recentOrPopularPos(), true, (AppState.catSelectPos == recentOrPopularPos())));
        CustomTextView textView = (CustomTextView) layoutView.getChildAt(1);
        textView.setText(FreeOrRecentCategoryTxt());
        Logger.debug("CategoryFragment","Category Activity FromSubscribeRefresh ---> ");
        // The label is recoloured only when the selected category is the recent/popular one
        // outside My Downloads.
        if (mCategoriesList.get(AppState.catSelectPos).toString().trim().toLowerCase().equals(recentOrPopular()) && !myDownloadSelected) {
            textView.setTextColor(ContextCompat.getColor(getActivity(), LanguageVO.getInstance().mLangGradientColor));
        }
        // resetBG is one-shot and cleared before reapplying the background.
        if(resetBG){
            resetBG=false;
            ChangeSelectedCategoryBackground(AppState.catSelectPos);


        }
    }

    public void RefreshListFromBottomPop(String s) {

        // Only acts while My Downloads is selected.
        if (!myDownloadSelected)
            return;
        if (mDownloadChoosed) {

            mDownloadChoosed = false;
            assignDownloadList();
        } else{
            mInprogressChoosed = false;
            assignInProgress();
        }

    }
}
