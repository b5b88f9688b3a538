package com.syvinor.nurseryrhymespro.fragment;

import notification.InProgressVideoStore;
import logging.Logger;
import state.AppState;
import app.layout.PlistManager;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.SystemClock;
import android.speech.SpeechRecognizer;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvinor.nurseryrhymespro.R;
import com.syvinor.nurseryrhymespro.AsyncTask.DownloadVideoTask;
import com.syvinor.nurseryrhymespro.AsyncTask.StartEncryption;
import com.syvinor.nurseryrhymespro.adapter.CategoryAdapter;
import com.syvinor.nurseryrhymespro.adapter.SearchViewAdapter;
import com.syvinor.nurseryrhymespro.application.AppController;
import com.syvinor.nurseryrhymespro.customview.CustomButtonView;
import com.syvinor.nurseryrhymespro.customview.CustomDropDownTextView;
import com.syvinor.nurseryrhymespro.customview.CustomEditText;
import com.syvinor.nurseryrhymespro.customview.CustomPanelView;
import com.syvinor.nurseryrhymespro.customview.CustomTextView;
import com.syvinor.nurseryrhymespro.customview.RippleBackground;
import com.syvinor.nurseryrhymespro.dialog.DataUsageDialogFragment;
import com.syvinor.nurseryrhymespro.dialog.ParentalControlDialog2;
import com.syvinor.nurseryrhymespro.games.Utility.SearchDbHelper;
import com.syvinor.nurseryrhymespro.games.Utility.ViewVisibilityUtils;
import com.syvinor.nurseryrhymespro.model.AppDataStore;
import com.syvinor.nurseryrhymespro.model.LanguageVO;
import com.syvinor.nurseryrhymespro.roomdb.MyListViewModel;
import com.syvinor.nurseryrhymespro.user.ActiveUserType;
import com.syvinor.nurseryrhymespro.utility.AppUtils;
import com.syvinor.nurseryrhymespro.utility.DeviceConfig;
import com.syvinor.nurseryrhymespro.utility.PreferenceData;
import com.syvinor.nurseryrhymespro.volley.BaseUrlUpdater;
import com.syvinor.nurseryrhymespro.volley.VolleyRequestManager;

import listener.ButtonClickListener;
import listener.DialogButtonListener;
import listener.DownloadInitiateListener;
import listener.DownloadListener;
import listener.DownloadListener2;
import listener.PublishListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * this class is used to create the Category view and show the videos of the
 * selected category
 */
public class CategoryFragment extends BasePermissionFragment implements DownloadInitiateListener, DownloadListener,
        DialogButtonListener, View.OnClickListener, View.OnTouchListener, VolleyRequestManager.VolleyCallback,
        DownloadListener2, BaseUrlUpdater.OnBaseUrlUpdatedListener, SearchViewAdapter.SearchClickListener,
        RippleBackground.MicIconListener,
        CustomEditText.EditTextListener, DataUsageDialogFragment.DownloadSizeDialogListener, ButtonClickListener,
        ParentalControlDialog2.SubmitListener, CustomDropDownTextView.DropDownListener {

    private static final String LOG = "CategoryFragment";
    private static final String log = "CategoryFragment";
    public CategoryAdapter mAdapter = null;
    public RecyclerView mRecyclerView = null;
    public String mCurrentCategoryDisplayName;
    public String mCurrentCategoryName = "";
    public boolean isSwipe = true;
    public boolean isCategorpage = true;
    public TextView mDownloadVideoNotFoundText;
    public ParentalControlDialog2 mParentalControlFragment;
    public boolean mInprogressChoosed = false;
    public boolean myDownloadSelected = false;
    public String mMyDownloadDeleteVideoId;
    private int mAnimHeaderHeight;
    private CategoryAdapter.VideoViewHolder viewHolder = null;
    private ArrayList<ImageView> mCatImgList = new ArrayList<>();
    private ArrayList<RectF> mRectList = new ArrayList<>();
    private ArrayList<Integer> mCatIndicatorXPosList = new ArrayList<>();
    private ArrayList<String> mCategoriesList = new ArrayList<>();
    private ArrayList<String> mPlayList = new ArrayList<>();
    private ArrayList<String> mCurrentDownloadCollection = new ArrayList<>();
    private ArrayList<String> mTotalArrayList = new ArrayList<>();
    private ArrayList<String> mDownloadVideos = new ArrayList<>();
    private ArrayList<String> mSortedRecent;
    private ArrayList<String> mSortedPopular;
    private int mCateIconHeight;
    private int mCateIconWidth;
    private int mCatSearchHeight;
    private int mParentLytWidth;
    private int mCatIconLayoutWidth;
    private int mIndicatorTopMargin;
    private int mCatSearchLayoutHeight;
    private int mPlayBtnHeight;
    private Drawable mIndicatorDrawable;
    // variables for swipe
    private float mLastTouchX = 0.0F;
    private float mLastTouchY = 0.0F;
    /**
     * Computed once when the fragment is constructed, as 60% of DeviceConfig.Width. For example,
     * 1080 gives 648. Later changes to Width are not reflected.
     */
    private int mCatSearchWidth = (int) (DeviceConfig.Width * 0.6f);
    private boolean searchListItemClicked = false;
    private int CategoriesViewHeight;
    private View mCatIndBottomGreyLineView;
    private boolean singleTimeChecked;
    private boolean mVoiceMode;

    private FrameLayout mViewContainer;
    private LinearLayout mDownloadsTabLayout;
    private CustomTextView mDownloadBtn;
    private CustomTextView mMostWatchedTxt;
    private RelativeLayout mCatIndicatorLyt, mCatListRecyclerLyt;
    private RelativeLayout mBackgroundView;
    private RelativeLayout mCategoryLayout;
    private ImageView mCategoriesIndImg;
    private CustomTextView mInProgressBtn;
    private CustomButtonView mManageBtn;
    private CustomTextView mManageMsg;
    private CustomPanelView autoCompleteView;
    private CustomEditText mSearchEditText;
    private ImageButton mSearchClearBtn;
    private ImageButton mSearchBackButton;
    private ImageButton mMicImgBtn;
    private RippleBackground rippleBackground;
    private RecyclerView searchTxtRecyclerView;
    private GridLayoutManager mLayoutManager = null;
    private PublishListener mPublishListener = null;
    private long mLastClickTime;
    private boolean mKeyBoardMode = false;
    private DownloadVideoTask mDownloadVideoTask;
    private RelativeLayout editLayout;
    private String noSearchFoundStr;
    private String mDownloadingVideoId;
    private boolean isVideoDownloading;

    private boolean isDownloadStartFirstVideo;

    private boolean mSearchBannerDisabled = false;

    private CustomDropDownTextView mCustomDropDownTxt;
    private int mPrevClick = -1;
    private int tempId = -1;
    private RelativeLayout mCatItemsLyt, mDownLoadLayout;
    private int mTotalCategorySize;
    private SearchViewAdapter searchTxtAdapter;
    private SearchDbHelper searchDbHelper;
    private PopupWindow popupWindow;
    private boolean mScrollUp;
    private boolean isOnClick = true;
    private boolean keyboardShown = false;
    private boolean isGlideImageLoadError = false;
    private boolean isCatLytVisible = true;
    private int mRowCount;
    /**
     * Time of the last search edit in elapsedRealtime milliseconds, compared against by
     * input_finish_checker.
     */
    private long last_text_edit = 0;
    private final Handler handler = new Handler();
    private String recent = "recent";
    private String popular = "popular";
    private final Runnable input_finish_checker = new Runnable() {
        @Override
        public void run() {
            Logger.debug("BasePermissionFragment", "filterPublishResult itemList input_finish_checker");
            // This is a debounce and acts only when no edit was recorded in the last 300 ms. For
            // example, with the last edit at 1000 ms, a run at 1250 ms does nothing and a run at
            // 1301 ms filters.
            if (SystemClock.elapsedRealtime() > last_text_edit + 300L) {
                if (mAdapter != null) {
                    String searchText = mSearchEditText.getText().toString().trim();
                    mAdapter.getFilter().filter(searchText);
                    try {
                        // Filter.filter works asynchronously, so eraseCharacter is deferred
                        // another 300 ms. It then reads the text field again rather than reusing
                        // searchText.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Logger.debug("BasePermissionFragment",
                                        "filterPublishResult eraseCharacter input_finish_checker");
                                eraseCharacter(mSearchEditText.getText().toString().trim());
                            }
                        }, 300L);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };
    private SpeechRecognizer sr;
    private boolean partialResult;
    private CustomButtonView mCustomButtonView;
    private TextView mVideoNotFoundText;
    private boolean isFlagIndicatorMargin = true;
    private CategoryFragmentListener onViewCreatedListener;
    private int mCount;
    private int searchBackBtnClicked;
    private DataUsageDialogFragment mDownloadSizeDialogFragment;
    private boolean isManageDownload = false;
    private boolean mDownloadChoosed = false;
    private final long delay = 600;
    private int languageSelectedPos;
    boolean resetBG;
    private boolean noNeedToSearch;
    private boolean isPlayerCalled = false;
    private String playVideoId = "";

    private MyListViewModel viewModel;
    private boolean mSearchOnOff = true;

    /**
     * Hides the keyboard and the autocomplete panel unless the activity is finishing. It also
     * re-arms isOnClick so the next touch counts as a click again.
     */
    private final Runnable hide_search_Box = new Runnable() {
        public void run() {
            if (!getActivity().isFinishing()) {
                mSearchEditText.hideKeyboardLogic(-1);
                ViewVisibilityUtils.showHideView(autoCompleteView, false);
                if (!isOnClick) {
                    isOnClick = true;
                }
            }
        }
    };
    private boolean isDownloadingDisturbed = false;

    // Forwards the list handed to the onViewCreated callback to the fragment
    public static void notifyViewCreatedListLoaded(CategoryFragment fragment, List list) {
        fragment.onViewCreatedListLoaded(list);
    }

    private void insertSearchText() {
        insertSearchText("");
    }

    private void insertSearchText(String text) {
    }

    @Override
    public void OnSwipeHorizontal(boolean isOnClick) {
        onSwipeListener(isOnClick);
    }

    @Override
    public void OnSwipeHorizontal(int eventType, MotionEvent event, int xOffset) {
        if (isSwipe) {
            float xOffset_ = 0.0f, yOffset = 0.0f;
            switch (eventType) {
                case MotionEvent.ACTION_DOWN:
                    isOnClick = true;
                    mLastTouchX = event.getRawX();
                    mLastTouchY = event.getRawY();
                    break;

                case MotionEvent.ACTION_UP:
                    // Only the x origin is reset here; the y origin stays until the next
                    // ACTION_DOWN.
                    mLastTouchX = 0.0f;
                    break;

                case MotionEvent.ACTION_MOVE:
                    xOffset_ = (event.getRawX() - mLastTouchX);
                    yOffset = (event.getRawY() - mLastTouchY);
                    if (isOnClick) {
                        if (Math.abs(xOffset_) > xOffset && Math.abs(yOffset) < xOffset) {
                            // Clearing isOnClick stops later MOVE events in the same gesture from
                            // firing again. Only the next ACTION_DOWN sets it back.
                            isOnClick = false;
                            if (xOffset_ > 0) {
                                onSwipeListener(false);
                            } else {
                                onSwipeListener(true);
                            }
                        }
                    }
                    break;
            }
        }
    }

    public interface CategoryFragmentListener {
        void onCategoryFragmentViewCreated();

        void onAddToPlaylistCallback(String playListId, String vidURL);
    }

    /**
     * Sets a top-to-bottom gradient behind the category list for the category at position. The
     * name is normalised first, so "Nursery Rhymes" becomes "nurseryrhymes". An unmatched name
     * keeps an eight-entry array of zeros, which are fully transparent colours. Any exception,
     * such as a bad position or a detached fragment, is printed and leaves the background
     * unchanged.
     */
    private void ChangeSelectedCategoryBackground(int position) {
        try {
            String mCateName = mCategoriesList.get(position).replace(" ", "").toLowerCase();
            int[] mGrabientColorArray = new int[8];
            switch (mCateName) {
                case "popular":
                    // For popular, free-for-ever users get the language colours only while the
                    // free-only video list is non-empty. Everyone else gets the fixed orange pair.
                    if (ActiveUserType.isFREE_FOR_EVER()) {
                        if (AppDataStore.getInstance().getmOnlyForFreeUserVideoList().size() > 0) {
                            int Primary = ContextCompat.getColor(getActivity(), LanguageVO.getInstance().mLangPrimaryColor);
                            int gradient = ContextCompat.getColor(getActivity(), LanguageVO.getInstance().mLangGradientColor);

                            // The gradient colour comes first, so with TOP_BOTTOM it is drawn at
                            // the top and the primary colour at the bottom.
                            mGrabientColorArray = new int[]{
                                    gradient,
                                    Primary
                            };
                        } else {
                            mGrabientColorArray = new int[]{
                                    0xFFECB03D,
                                    0xFFE58C37
                            };
                        }
                    } else {
                        mGrabientColorArray = new int[]{
                                0xFFECB03D,
                                0xFFE58C37
                        };
                    }
                    break;
                case "recent":

                    // For recent the rule is reversed: free-for-ever users get a fixed single
                    // colour and others get the language colours.
                    if (ActiveUserType.isFREE_FOR_EVER()) {
                        mGrabientColorArray = new int[]{
                                0xFFC84E42,
                                0xFFC84E42
                        };
                    } else {
                        int Primary = ContextCompat.getColor(getActivity(), LanguageVO.getInstance().mLangPrimaryColor);
                        int gradient = ContextCompat.getColor(getActivity(), LanguageVO.getInstance().mLangGradientColor);

                        mGrabientColorArray = new int[]{
                                gradient,
                                Primary
                        };

                    }


                    break;
                case "nurseryrhymes":
                    mGrabientColorArray = new int[]{
                            0xFF4A91FF,
                            0xFF276FDE
                    };
                    break;
                case "surpriseeggs":
                    mGrabientColorArray = new int[]{
                            0xFF5EC86D,
                            0xFF30AB41
                    };
                    break;
                case "police":
                    mGrabientColorArray = new int[]{
                            0xFF516AFF,
                            0xFF2C45DC
                    };
                    break;
                case "cartoonshows":
                    mGrabientColorArray = new int[]{
                            0xFFF162CF,
                            0xFFD32FAC
                    };
                    break;
                case "funzone":
                    mGrabientColorArray = new int[]{
                            0xFFFF7E69,
                            0xFFED4A2F
                    };
                    break;
                case "search":
                    mGrabientColorArray = new int[]{
                            0xFF4EC2C1,
                            0xFF139897
                    };
                    break;
            }
            GradientDrawable mDeviceIcon = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, mGrabientColorArray);
            mCatListRecyclerLyt.setBackground(mDeviceIcon);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void DownloadResumeDeleteBtnClickedVideo() {
        // checking the current downloading video
        if (mDownloadVideoTask != null) {
            String mVideoId = mDownloadVideoTask.getmVideoId();
            mMyDownloadDeleteVideoId = "";
            // Progress entries are keyed by video id plus a suffix. For example, id "abc" gives
            // key "abc-%-original".
            String mVideoURL = mVideoId + "-%-original";
            if (!ConstantData.mVideoDownloadProgressMap.containsKey(mVideoURL)) {
                // With no recorded progress nothing more happens, but mMyDownloadDeleteVideoId has
                // already been cleared to "".
                return;
            }
            int mProgressValue;
            mProgressValue = ConstantData.mVideoDownloadProgressMap.get(mVideoURL);
            Logger.debug(LOG, "ConstantData.mDownloadVideoTaskAsync start " + mVideoId + ", " + mProgressValue);
            // if current downloadVideoTask is not completed then
            // start again
            if (mProgressValue != ConstantData.PERCENTAGE_VALUE
                    && (mProgressValue > ConstantData.PERCENTAGE_VALUE || mProgressValue < 98)) {
                // Re-registers the current task under its video id. The fragment's own reference
                // is cleared only when that put happens.
                ConstantData.mDownloadVideoTaskAsync.remove(mVideoId);
                if (!ConstantData.mDownloadVideoTaskAsync.containsValue(mVideoId)) {
                    ConstantData.mDownloadVideoTaskAsync.put(mVideoId, mDownloadVideoTask);
                    mDownloadVideoTask = null;
                }
                Logger.debug(LOG, "ConstantData.mDownloadVideoTaskAsync start " + isVideoDownloading + ", "
                        + ConstantData.OriginalVideoCurrentlyDownloading);

                // When nothing is downloading, the video moves to index 0 of the in-progress list,
                // the list is persisted, and the task starts on the thread pool. Otherwise the
                // video is queued at index 1, behind the active one, unless it already sits at
                // index 0.
                if (AppUtils.isNullOrEmpty(ConstantData.OriginalVideoCurrentlyDownloading)) {
                    AppDataStore.getInstance().getInProgressVideoList().remove(mVideoId);
                    AppDataStore.getInstance().addInProgressVideoList(0, mVideoId);
                    try {
                        InProgressVideoStore.getInstance().UpdateInProgressVideoList(getActivity());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    ConstantData.mDownloadVideoTaskAsync.get(mVideoId)
                            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
                    ConstantData.OriginalVideoCurrentlyDownloading = mVideoId;
                    isVideoDownloading = true;
                } else if (AppDataStore.getInstance().getInProgressVideoList().indexOf(mVideoId) != 0) {
                    AppDataStore.getInstance().getInProgressVideoList().remove(mVideoId);
                    AppDataStore.getInstance().addInProgressVideoList(1, mVideoId);
                    try {
                        InProgressVideoStore.getInstance().UpdateInProgressVideoList(getActivity());

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            } else {
                try {

                    /**
                     * Search the temp file of this video and start its Encryption here
                     */
                    String[] filesList = FileStorage.getInstance()
                            .getOriginalVideoTempDir(AppController.getInstance().getApplicationContext())
                            .list();
                    // Only the first file in the temp directory is examined. It is encrypted only
                    // if its name, with the temp format text removed, equals this video id.
                    if (filesList != null && filesList.length > 0) {
                        // Grab the first one of file list
                        String saveFileName = filesList[0];
                        if (saveFileName.replace(getString(R.string.tempfileformat), "").equals(mVideoId)) {
                            File encryptSourceFile = new File(FileStorage.getInstance()
                                    .getOriginalVideoTempDir(AppController.getInstance().getApplicationContext())
                                    + "/"
                                    + saveFileName),
                                    encryptTargetFile = new File(
                                            FileStorage.getInstance().getOriginalVideoDir(getActivity()),
                                            saveFileName);
                            // The encrypted target keeps the temp file's name but is placed in the
                            // original-video directory.
                            new StartEncryption(encryptSourceFile, encryptTargetFile)
                                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);

                            String mActualVideoName = saveFileName;
                            // The progress and downloaded-list writes below happen only when the
                            // temp file name ends with the temp format text.
                            if (mActualVideoName.endsWith(getString(R.string.tempfileformat))) {
                                // Strips the last extension, e.g. "abc.tmp" becomes "abc".
                                mActualVideoName = mActualVideoName.replaceFirst("[.][^.]+$", "");

                                /**
                                 * Write the video to Sharedpreference &
                                 * ArrayList
                                 */
                                if (!AppUtils.isNullOrEmpty(mVideoId)) {

                                    ConstantData.mVideoDownloadProgressMap.put(mVideoURL,
                                            ConstantData.PERCENTAGE_VALUE);
                                    PreferenceData.getInstance().setData(mVideoURL,
                                            ConstantData.PERCENTAGE_VALUE);

                                    if (!AppDataStore.getInstance().getDownloadedVideoList().contains(mVideoId)) {
                                        AppDataStore.getInstance().addDownloadedVideo(mVideoId);
                                    }
                                    Logger.debug("BasePermissionFragment", "PREFERENCE_DATA_PLAYLIST_KEY postInit "
                                            + AppDataStore.getInstance().getDownloadedVideoList().size() + ", "
                                            + AppDataStore.getInstance().getDownloadedVideoList().toString());

                                    if (AppDataStore.getInstance().getDownloadedVideoList().size() > 0) {
                                        FileStorage.getInstance().writeVideoIdArrayFile(getActivity(),
                                                AppDataStore.getInstance().getDownloadedVideoList().toString(),
                                                FileStorage.getInstance().mDownloadVideoIdList);
                                    }
                                }
                            }

                        }
                    }

                    // Cancels with interruption and unregisters the task, so a later lookup by
                    // this id finds nothing.
                    if (ConstantData.mDownloadVideoTaskAsync.containsKey(mVideoId)) {
                        ConstantData.mDownloadVideoTaskAsync.get(mVideoId).cancel(true);
                        ConstantData.mDownloadVideoTaskAsync.remove(mVideoId);
                    }

                    // Add-if-absent keeps the downloaded list free of duplicate ids.
                    if (!AppDataStore.getInstance().getDownloadedVideoList().contains(mVideoId)) {
                        AppDataStore.getInstance().addDownloadedVideo(mVideoId);
                    }

                    AppDataStore.getInstance().getInProgressVideoList().remove(mVideoId);
                    InProgressVideoStore.getInstance().UpdateInProgressVideoList(getActivity());

                    // The id file is rewritten only for a non-empty list. An empty list leaves the
                    // previous file as it was.
                    if (AppDataStore.getInstance().getDownloadedVideoList().size() > 0) {
                        FileStorage.getInstance().writeVideoIdArrayFile(
                                AppController.getInstance().getApplicationContext(),
                                AppDataStore.getInstance().getDownloadedVideoList().toString(),
                                FileStorage.getInstance().mDownloadVideoIdList);
                    }

                    ConstantData.mVideoDownloadProgressMap.put(mVideoURL, ConstantData.PERCENTAGE_VALUE);
                    PreferenceData.getInstance().setData(mVideoURL, ConstantData.PERCENTAGE_VALUE);
                    ConstantData.cicularProgressBarKeyMap.put(mVideoId, 2);

                    // Runs only after the video is recorded as complete in memory, in preferences
                    // and in the id file.
                    ResetPlaylistAndWriteVideoQuality(mVideoId);
                    scheduleNext();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Hides the progress bar of the shared singleton holder only when the given holder shows this
     * video's display name. Matching is by title, so two videos with the same title both match.
     */
    private void DownloadedBounceAnimation(String videoId, CategoryAdapter.VideoViewHolder videoViewHolder) {
        String temp_tittle = AppDataStore.getInstance().getVideoPropertyList(videoId).getmDisplayName();
        if (videoViewHolder != null && temp_tittle.equals(videoViewHolder.getVideoTittleTxt().getText().toString())) {
            if (ConstantData.mSingletonViewHolder == null) {
                return;
            }
            ConstantData.mSingletonViewHolder.getProgressBar().setVisibility(View.GONE);
        }
    }

    /**
     * Shows the offline text when isOffline is true, otherwise the not-found text. It also hides
     * the button and the list. It does nothing while the fragment has no activity, since getString
     * and the colour lookup need one.
     */
    private void EmptyDownloadMessage(boolean isOffline) {
        if (getActivity() != null) {
            String errorMsg = "";
            if (isOffline) {
                errorMsg = getString(R.string.offline_Txt);
            } else {
                errorMsg = getString(R.string.download_notfound_Txt);
            }

            mDownloadVideoNotFoundText.setText(errorMsg);
            mDownloadVideoNotFoundText.setTextColor(ContextCompat.getColor(getActivity(), LanguageVO.getInstance().mLangTxtColor));
            ViewVisibilityUtils.showHideView(mDownloadVideoNotFoundText, true);
            ViewVisibilityUtils.showHideView(mCustomButtonView, false);
            ViewVisibilityUtils.showHideView(mRecyclerView, false);
        }

    }

}
