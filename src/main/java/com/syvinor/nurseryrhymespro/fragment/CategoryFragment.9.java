package com.syvinor.nurseryrhymespro.fragment;

import android.Manifest;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.speech.SpeechRecognizer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.syvinor.nurseryrhymespro.R;
import com.syvinor.nurseryrhymespro.activity.ManageSettingsActivity;
import com.syvinor.nurseryrhymespro.adapter.SearchViewAdapter;
import com.syvinor.nurseryrhymespro.customview.CustomButtonView;
import com.syvinor.nurseryrhymespro.customview.CustomDropDownTextView;
import com.syvinor.nurseryrhymespro.customview.CustomEditText;
import com.syvinor.nurseryrhymespro.customview.CustomPanelView;
import com.syvinor.nurseryrhymespro.customview.CustomTextView;
import com.syvinor.nurseryrhymespro.customview.RippleBackground;
import com.syvinor.nurseryrhymespro.dialog.ParentalControlDialog2;
import com.syvinor.nurseryrhymespro.games.Utility.ViewVisibilityUtils;
import com.syvinor.nurseryrhymespro.games.Utility.SoundManager;
import com.syvinor.nurseryrhymespro.games.Utility.ThreadHelper;
import com.syvinor.nurseryrhymespro.user.ActiveUserType;
import com.syvinor.nurseryrhymespro.utility.PreferenceData;
import com.syvinor.nurseryrhymespro.utility.NetworkInfoHelper;
import com.syvinor.nurseryrhymespro.utility.MusicPlayerManager;
import com.syvinor.nurseryrhymespro.utility.AppUtils;
import com.syvinor.nurseryrhymespro.adapter.CategoryAdapter;
import com.syvinor.nurseryrhymespro.roomdb.MyListViewModel;
import com.syvinor.nurseryrhymespro.dialog.DataUsageDialogFragment;
import com.syvinor.nurseryrhymespro.AsyncTask.DownloadVideoTask;
import com.syvinor.nurseryrhymespro.AsyncTask.WatchCountSyncTask;
import com.syvinor.nurseryrhymespro.games.Utility.SearchDbHelper;
import com.syvinor.nurseryrhymespro.model.AppDataStore;
import com.syvinor.nurseryrhymespro.model.LanguageDataHelper;
import com.syvinor.nurseryrhymespro.volley.BaseUrlUpdater;
import com.syvinor.nurseryrhymespro.volley.ServerConfig;
import com.syvinor.nurseryrhymespro.volley.VolleyRequestManager;
import app.layout.AnalyticsTracker;
import app.layout.NavigationManager;
import app.layout.PlistManager;
import app.layout.SubscriptionManager;
import notification.InProgressVideoStore;
import state.AppState;
import logging.Logger;

import listener.ButtonClickListener;
import listener.DialogButtonListener;
import listener.DownloadInitiateListener;
import listener.DownloadListener;
import listener.DownloadListener2;
import listener.PublishListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

/**
 * Lists the videos of a category, runs and tracks their downloads, and offers keyboard and voice
 * search; when hosted by ManageSettingsActivity it skips the category resets and watch count sync.
 */
public class CategoryFragment extends BasePermissionFragment implements DownloadInitiateListener, DownloadListener,
        DialogButtonListener, View.OnClickListener, View.OnTouchListener, VolleyRequestHelper.VolleyCallback, DownloadListener2,
        BaseUrlHelper.OnBaseUrlUpdatedListener, SearchViewAdapter.SearchClickListener, RippleBackground.MicIconListener,
        CustomEditText.EditTextListener, DataUsageDialogFragment.DownloadSizeDialogListener, ButtonClickListener,
        ParentalControlDialog2.SubmitListener, CustomDropDownTextView.DropDownListener {
    private CustomPanelView autoCompleteView;
    private RelativeLayout editLayout;
    private boolean isDownloadStartFirstVideo;
    private boolean isVideoDownloading;
    private int mAnimHeaderHeight;
    private RelativeLayout mBackgroundView;
    private RelativeLayout mCatIndicatorLyt;
    private RelativeLayout mCatItemsLyt;
    private RelativeLayout mCatListRecyclerLyt;
    private ImageView mCategoriesIndImg;
    private RelativeLayout mCategoryLayout;
    public String mCurrentCategoryDisplayName;
    private CustomButtonView mCustomButtonView;
    private CustomDropDownTextView mCustomDropDownTxt;
    private RelativeLayout mDownLoadLayout;
    private CustomTextView mDownloadBtn;
    private DataUsageDialogFragment mDownloadSizeDialogFragment;
    public TextView mDownloadVideoNotFoundText;
    private DownloadVideoTask mDownloadVideoTask;
    private String mDownloadingVideoId;
    private LinearLayout mDownloadsTabLayout;
    private CustomTextView mInProgressBtn;
    private Drawable mIndicatorDrawable;
    private CustomButtonView mManageBtn;
    private CustomTextView mManageMsg;
    private ImageButton mMicImgBtn;
    private CustomTextView mMostWatchedTxt;
    public ParentalControlDialog2 mParentalControlFragment;
    private ImageButton mSearchBackButton;
    private ImageButton mSearchClearBtn;
    private CustomEditText mSearchEditText;
    private ArrayList<String> mSortedPopular;
    private ArrayList<String> mSortedRecent;
    private TextView mVideoNotFoundText;
    private CategoryFragmentListener onViewCreatedListener;
    private PopupWindow popupWindow;
    private RippleBackground rippleBackground;
    private SearchDbHelper searchDbHelper;
    private SearchViewAdapter searchTxtAdapter;
    private RecyclerView searchTxtRecyclerView;
    private SpeechRecognizer sr;
    private CategoryAdapter.VideoViewHolder viewHolder;
    private MyListViewModel viewModel;
    private final Handler handler;
    public CategoryAdapter mAdapter;
    public RecyclerView mRecyclerView;
    public String mCurrentCategoryName;
    public boolean isSwipe;
    public boolean mInprogressChoosed;
    private PublishListener mPublishListener;
    private GridLayoutManager mLayoutManager;
    private FrameLayout mViewContainer;
    private ArrayList<String> mPlayList;
    private ArrayList<String> mCategoriesList;
    private ArrayList<String> mCurrentDownloadCollection;
    private ArrayList<String> mTotalArrayList;
    private ArrayList<Integer> mCatIndicatorXPosList;
    private ArrayList<RectF> mRectList;
    private ArrayList<ImageView> mCatImgList;
    private boolean mSearchOnOff;
    private boolean isManageDownload;
    private boolean mKeyBoardMode;
    private boolean mVoiceMode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no plist data, onCreate stops here, so the touch block, the download listener
        // reattach and the list resets below never happen.
        if (null == AppDataStore.getInstance().getPlistData()) return;
        SoundManager.getCategorySound(getActivity());
        if (getActivity()!=null){
            if (getActivity() instanceof ManageSettingsActivity){
                isManageDownload=true;

            }

        }
        // The whole window stops taking touches from here until something clears
        // FLAG_NOT_TOUCHABLE, so every path that finishes setup must clear it or the screen stays
        // frozen.
        getActivity().getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        AppDataStore.getInstance().clearCategoryValue();
        LanguageDataHelper.getInstance().ReSetValue(ActiveUserType.getLanguage());
        // A download that was running before this instance was created is adopted: its id is kept
        // and this fragment becomes the running task's listener, so progress callbacks reach the
        // new fragment.
        if (!AppUtils.isNullOrEmpty(AppState.OriginalVideoCurrentlyDownloading)) {
            mDownloadingVideoId = AppState.OriginalVideoCurrentlyDownloading;
            // Being true, this stops onDownloadingStart from showing a row progress bar again for
            // the adopted download.
            isDownloadStartFirstVideo = true;
            isVideoDownloading = true;
            if (AppState.mDownloadVideoTaskAsync.containsKey(mDownloadingVideoId))
                AppState.mDownloadVideoTaskAsync.get(mDownloadingVideoId).setListener(this);
        }
        // Inside ManageSettingsActivity the category list, selected position and watch count sync
        // are left alone; only the plain category screen resets them.
        if (!isManageDownload) {
            ResetCategoryList();
            ResetSelectedCategoryPosition();
            checkAndUpdateVideoWatchCountToServer();
            // The sync task runs only when a "LocalStock" key has been saved.
            if (PreferenceData.getInstance().IsKeyContains("LocalStock"))
                new WatchCountSyncTask().execute();

        }
        InitializeDrawable();
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(2131624092, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The edit text is destroyed before its reference is dropped further down.
        if (null != mSearchEditText) mSearchEditText.destroy();

        // A null token removes every pending runnable and message, so none runs against the views
        // nulled below.
        if (null != handler) handler.removeCallbacksAndMessages(null);

        if (mRecyclerView != null) mRecyclerView.removeAllViews();
        mRecyclerView = null;
        mAdapter = null;
        mCurrentCategoryDisplayName = null;

        mDownloadVideoNotFoundText = null;
        mParentalControlFragment = null;
        mDownloadSizeDialogFragment = null;
        mCustomButtonView = null;
        mDownloadVideoTask = null;
        mManageMsg = null;
        mManageBtn = null;

        autoCompleteView = null;

        searchTxtRecyclerView = null;
        searchTxtAdapter = null;

        mSearchClearBtn = null;
        rippleBackground = null;
        sr = null;
        mMostWatchedTxt = null;
        searchDbHelper = null;
        mSortedPopular = null;
        mSortedRecent = null;
        mPublishListener = null;
        mLayoutManager = null;
        viewHolder = null;
        editLayout = null;
        mSearchEditText = null;

        mIndicatorDrawable = null;
        mCategoriesIndImg = null;
        mViewContainer = null;
        mCatItemsLyt = null;
        mCatIndicatorLyt = null;
        mCatListRecyclerLyt = null;
        mDownLoadLayout = null;
        mCategoryLayout = null;
        mDownloadBtn = null;
        mInProgressBtn = null;
        mPlayList = null;
        mCategoriesList = null;
        mCurrentDownloadCollection = null;
        mTotalArrayList = null;

        mCatIndicatorXPosList = null;
        mRectList = null;
        mCatImgList = null;
        // This is called with the fragment before viewModel is nulled on the next lines; after
        // that it can no longer be reached.
        if (viewModel != null && viewModel.getItemAndPersonList() != null) {
            viewModel.getItemAndPersonList().p(this);
        }
        viewModel = null;
        mBackgroundView = null;
        mSearchBackButton = null;
        onViewCreatedListener = null;
        mCustomDropDownTxt = null;
        mDownloadsTabLayout = null;


    }

    @Override
    public void onDialogDownloadBtnClickListener(int requestCode) {
        switch (requestCode) {
            case 1044:
                // Progress is looked up under "<id>-%-original" and the saved quality under
                // "<id>@selected_video_quality", so "abc" reads "abc-%-original" and
                // "abc@selected_video_quality".
                if (AppState.mVideoDownloadProgressMap != null
                        && AppState.mVideoDownloadProgressMap.containsKey(mDownloadingVideoId + "-%-" + "original")) {
                    int getPercent = AppState.mVideoDownloadProgressMap.get(mDownloadingVideoId + "-%-" + "original");
                    String requiedVideoQuality = mDownloadingVideoId + "@" + "selected_video_quality";
                    Logger.log("CategoryFragment", "DownloadingFileSize rightSpace " + viewHolder.getVideoTittleTxt().getText().toString());
                    // The size dialog appears only when no quality is saved for this video and the
                    // show-dialog preference is on; otherwise the download starts at the stored
                    // percent and viewHolder is cleared.
                    if (!PreferenceData.getInstance().IsKeyContains(requiedVideoQuality) && PreferenceData.getInstance().getBooleanData("show_download_dialog_preference_key")) {
                        showDownloadDialog(mDownloadingVideoId, viewHolder.getVideoTittleTxt().getText().toString());
                    } else {
                        setDownloadInitiate(viewHolder, 40002, mDownloadingVideoId, getPercent, true);
                        insertSearchText();
                        viewHolder = null;
                    }
                }
                break;
            case 109:
            // Request codes 109 and 1030 both open the subscription screen.
            case 1030:
                NavigationManager.getInstance().setSubscriptionActivity(getActivity(), true);
                break;
            case 900:
                startActivityForResult(NavigationManager.getInstance().settingsIntent(getActivity()), requestCode);
                break;
            case 201:
                onDeleteVideo();
                break;
            case 211:
                AnalyticsTracker.Companion
                        .getInstance()
                        .setEventName("App_Rating_Notification")
                        .setId("Open Play Store")
                        .startTracking();
                NavigationManager.getInstance().rateIntentForUrl(getActivity(), false);
                break;
        }
    }

    @Override
    public void onCancelBtnClickListener(int requestCode) {
        switch (requestCode) {
            case 201:
                // Cancelling code 201 resumes or deletes only when the in-progress tab is chosen.
                if (mInprogressChoosed) {
                    DownloadResumeDeleteBtnClickedVideo();
                }
                break;
            case 1034:
            case 1035:
                navigatePlayScreen();
                break;
            case 210:
                PreferenceData.getInstance().IsKeyContains("Download_new_free_videos");
                // Cancelling code 210 saves "NO" for new free video downloads.
                PreferenceData.getInstance().setStringData("Download_new_free_videos", "NO");
                break;
        }
    }


    @Override
    public void onConnectionTimeOut(String status) {
        Logger.log("CategoryFragment", "fileEncrypt Downloading onConnectionTimeOut");
        // iterator.remove empties the shared task map while iterating without a
        // ConcurrentModificationException; each key's circular progress is reset to 0 first.
        for (Iterator<Map.Entry<String, DownloadVideoTask>> iterator = AppState.mDownloadVideoTaskAsync.entrySet().iterator(); iterator.hasNext(); ) {
            Map.Entry<String, DownloadVideoTask> entry = iterator.next();
            //Resetting circular Progress bar
            AppState.cicularProgressBarKeyMap.put(entry.getKey(), 0);
            iterator.remove();
        }
        // No download is marked as current after a timeout, so a new fragment will not adopt one.
        AppState.OriginalVideoCurrentlyDownloading = "";
        // The no-internet view is posted only while the app is in the foreground.
        if (AppState.IsAppInForeground) {
            ThreadHelper.invokeOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The runnable runs after a delay, by which time the fragment may be detached,
                    // so it checks before using resources or the activity.
                    if (!isAdded() || getActivity() == null) return;
                    SubscriptionManager
                            .getInstance()
                            .getSubscriptionValidation()
                            .setActiveInternetView(
                                    getActivity(),
                                    getResources().getString(2131951717),
                                    "",
                                    getResources().getString(2131951718),
                                    getResources().getString(2131951732),
                                    "",
                                    null,
                                    1029
                            );
                    if (mRecyclerView != null && mRecyclerView.getAdapter() != null)
                        mRecyclerView.getAdapter().notifyDataSetChanged();
                }
            }, 10);
        }

    }



    // Marks the video as currently downloading and shows the holder's progress bar
    @Override
    public void onDownloadingStart(String videoId, CategoryAdapter.VideoViewHolder holder) {
        if (mAdapter != null && mAdapter.getMyPlaylistId().contains(videoId))
            mAdapter.getMyPlaylistId().indexOf(videoId);
        AppState.OriginalVideoCurrentlyDownloading = videoId;
        // The progress bar shows only for downloads that were not adopted in onCreate.
        if (!isDownloadStartFirstVideo && mAdapter != null && holder != null &&
                holder.getProgressBar() != null)
            holder.getProgressBar().setVisibility(View.VISIBLE);
    }

    // Video downloaded: update the stored lists, dismiss a bounce clip popup showing the same video and refresh its row
    @Override
    public void onDownloaded(final DownloadVideoTask downloadTask, final String videoId, final String videoDisplayName, CategoryAdapter.VideoViewHolder holder) {

        if (mDownloadingVideoId.equals(videoId))
            mDownloadingVideoId = "";

        // A failure while updating the stored lists is only printed, so the progress maps, popup
        // and row refresh below still run.
        try {
            AppDataStore.getInstance().getInProgressVideoList().remove(videoId);
            InProgressVideoStore.getInstance().UpdateInProgressVideoList(getActivity());
            // The video is added at most once; the id file is written only for a non-empty list,
            // using the list's toString form.
            if (!AppDataStore.getInstance().getDownloadedVideoList().contains(videoId))
                AppDataStore.getInstance().addDownloadedVideo(videoId);
            if (AppDataStore.getInstance().getDownloadedVideoList().size() > 0)
                PlistManager.getInstance()
                        .writeVideoIdArrayFile(getActivity(), AppDataStore.getInstance().getDownloadedVideoList().toString(),
                                PlistManager.getInstance().mDownloadVideoIdList);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Memory and preferences both get PERCENTAGE_VALUE for this id, so the finished state is
        // still there after a restart.
        AppState.mVideoDownloadProgressMap.put(videoId, AppState.PERCENTAGE_VALUE);
        PreferenceData.getInstance().setData(videoId, AppState.PERCENTAGE_VALUE);

        // The circular progress state becomes 2 here, whereas a connection timeout resets every
        // key to 0.
        AppState.cicularProgressBarKeyMap.put(videoId, 2);

        if (AppDataStore.getInstance().getVideoPropertyKeyValid(videoId)) {
            // The bounce clip popup is dismissed only when its title matches the finished video's
            // display name, ignoring case.
            if (null != popupWindow) {
                CustomTextView mCustomTextView = popupWindow.getContentView().findViewById(R.id.bounce_clip_tittle_name);
                String popUpTittle = mCustomTextView.getText().toString();
                Logger.log("CategoryFragment", "popupWindow not null popUpTittle " + popUpTittle + ", " + videoDisplayName);
                if (popUpTittle.equalsIgnoreCase(videoDisplayName)) {
                    Logger.log("CategoryFragment", "popupWindow equalsIgnoreCase " + popUpTittle + ", " + videoDisplayName);
                    popupWindow.dismiss();
                    popupWindow = null;
                }
            }

            DownloadedBounceAnimation(videoId, viewHolder);

            // videoRow stays 0 unless the video is in the adapter's playlist and viewHolder is
            // set; otherwise it is that index, for example 3 for the fourth id.
            int videoRow = 0;
            if (mAdapter != null) {
                if (mAdapter.getMyPlaylistId().contains(videoId) && viewHolder != null)
                    videoRow = mAdapter.getMyPlaylistId().indexOf(videoId);
            }

            if (videoRow == -1 && AppState.mSingletonViewHolder != null) {
                videoRow = AppState.mSingletonViewHolder.getAdapterPosition();
            }

            if (mAdapter != null) {
                if (videoRow == -1)
                    mAdapter.notifyDataSetChanged();
                else mAdapter.notifyItemChanged(videoRow);
            }
        }

        AnalyticsTracker.Companion
                .getInstance()
                .setEventName("Videos_Action")
                .setId(videoId)
                .setCategory("Downloaded")
                .setVariant(ActiveUserType.getLanguage())
                .startTracking();

        // The finished task and any task registered under the same id are cancelled and removed
        // from the shared map, so a later onCreate will not adopt it and a timeout will not sweep
        // it.
        downloadTask.cancel(true);

        if (AppState.mDownloadVideoTaskAsync.containsKey(videoId)) {
            AppState.mDownloadVideoTaskAsync.get(videoId).cancel(true);
            AppState.mDownloadVideoTaskAsync.remove(videoId);
        }

        // The playlist reset and quality write run before the publish dialog and scheduleNext,
        // after a 750 delay on the UI thread.
        ThreadHelper.invokeOnUiThread(new Runnable() {
            @Override
            public void run() {
                ResetPlaylistAndWriteVideoQuality(videoId);
                if (mPublishListener != null)
                    mPublishListener.PublishDialog(videoDisplayName, 0);
                scheduleNext();
            }
        }, 750);
    }



    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backBtn:
                SoundManager.playSound(2131886106);
                backMethod();
                break;

            case R.id.inProgressBtn:
                SoundManager.playSound(2131886109);
                assignInProgress();
                break;

            case R.id.downloadBtn:
                SoundManager.playSound(2131886109);
                assignDownloadList();
                break;
            // The default label sits mid-switch; placement does not change matching, and its break
            // keeps it from falling into clearBtn. Any unmatched click hides the keyboard.
            default:
                if (null != mSearchEditText)
                    mSearchEditText.hideKeyboardLogic(-1);
                break;
            case R.id.clearBtn:
                SoundManager.playSound(2131886109);
                int count = mSearchEditText.getText().toString().length();
                // Clear acts only in the "search" category, matched case-insensitively. A visible
                // ripple switches to keyboard, a swiped header with search on is expanded and
                // focused, and otherwise non-empty text is saved and then cleared.
                if (mCurrentCategoryName.toLowerCase().equals("search")) {
                    if (ViewVisibilityUtils.WidgetVisible(rippleBackground)) {
                        keyboardMode(false);
                        mSearchEditText.SetShowKeyboard();
                    } else {
                        if (isSwipe && mSearchOnOff) {
                            editTextClick(mBackgroundView,mAnimHeaderHeight,true);
                            mSearchEditText.requestFocus();
                            mSearchEditText.setCursorVisible(true);
                            mSearchEditText.SetShowKeyboard();
                        } else {
                            if (count > 0) {
                                insertSearchText();
                                mSearchEditText.setText("");
                                setSearchIcon(true);
                            }
                        }
                    }
                }
                break;
            case R.id.micBtn:
                SoundManager.playSound(2131886109);
                // Without microphone permission the click only requests it under code 900 and
                // stops.
                if (!arePermissionsGranted(Manifest.permission.RECORD_AUDIO)) {
                    requestPermissions(900, new String[]{Manifest.permission.RECORD_AUDIO});
                    return;
                }
                // Without a connection the no-internet view is shown with this fragment as
                // listener under code 8201, and no recognizer is created.
                if (!NetworkUtils.getInstance().checkInternetConnection(getActivity())) {
                    SubscriptionManager
                            .getInstance()
                            .getSubscriptionValidation()
                            .setActiveInternetView(
                                    getActivity(),
                                    getString(2131951665),
                                    "",
                                    getString(2131951707),
                                    getString(2131951732),
                                    "",
                                    this,
                                    8201
                            );
                    return;
                }
                // microphone
                if (mSearchEditText.length() > 0) {
                    mSearchEditText.setText("");
                    setSearchIcon(true);
                }
                // The mic toggles. Leaving voice mode stops speech and resumes background music,
                // while entering it pauses music, hides suggestions and creates a new
                // SpeechRecognizer on every start.
                if (mVoiceMode) {
                    stopSpeech(true);
                    AppState.IsStartBgMusic = true;
                    MusicPlayerManager.getInstance().resumeMusic(getActivity());
                    mKeyBoardMode = true;

                    keyboardMode(false);
                } else {
                    AppState.IsStartBgMusic = false;
                    MusicPlayerManager.getInstance().pauseMusic();
                    mKeyBoardMode = false;
                    ViewVisibilityUtils.showHideView(autoCompleteView, false);
                    mMicImgBtn.setBackground(ContextCompat.getDrawable(getActivity(), 2131231338));
                    mVoiceMode = true;
                    enableSearch(false);
                    sr = SpeechRecognizer.createSpeechRecognizer(getActivity());
                    sr.setRecognitionListener(new VoiceRecognitionListener());
                    mSearchEditText.hideKeyboardLogic(-1);
                    // Swiped headers expand only in the search category; unswiped ones scroll up
                    // instead.
                    if (isSwipe) {
                        if (mCurrentCategoryName.toLowerCase().equals("search")) {
                            editTextClick(mBackgroundView, mAnimHeaderHeight, true);
                        }
                    } else {
                        upScrollEnd();
                    }
                }
                break;
        }
    }

    @Override
    public void onEditTouched(View view) {
        // Ignore touches while voice search is listening
        if (rippleBackground != null && rippleBackground.isRippleAnimationRunning() && mVoiceMode)
            return;

        // Touching the edit text always leaves voice mode for keyboard mode.
        mKeyBoardMode = true;
        mVoiceMode = false;
        if (ViewVisibilityUtils.WidgetVisible(rippleBackground)) {
            keyboardMode(false);
        } else {
            if (isSwipe) {
                if (mCurrentCategoryName.toLowerCase().equals("search"))
                    editTextClick(mBackgroundView, mAnimHeaderHeight, true);
            } else {
                enableSearch(true);
                // Suggestions show only while the not-found text is hidden and the most-search
                // list is non-empty.
                if (!ViewVisibilityUtils.WidgetVisible(mVideoNotFoundText)) {
                    if (ServerConfig.getInstance().getMostSearchList().size() > 0)
                        ViewVisibilityUtils.showHideView(autoCompleteView, true);
                }
            }
        }
    }

}
