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
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.util.TypedValue;
import android.view.WindowManager;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import com.syvinor.nurseryrhymespro.model.AppConfig;
import com.syvinor.nurseryrhymespro.model.CategoryProperty;
import com.syvinor.nurseryrhymespro.model.VideoDataClass;
import com.syvinor.nurseryrhymespro.utility.GlideImageLoader;
import com.syvinor.nurseryrhymespro.utility.LockedVideoFilter;
import com.syvinor.nurseryrhymespro.utility.NetworkInfoHelper;
import com.syvinor.nurseryrhymespro.utility.CategoryRepository;
import com.syvinor.nurseryrhymespro.volley.ServerConfig;
import app.layout.LayoutHelper;
import app.layout.NavigationManager;
import app.layout.SubscriptionManager;
import java.util.Arrays;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import org.json.JSONException;
import org.json.JSONObject;
import android.view.ViewTreeObserver;
import com.syvinor.nurseryrhymespro.roomdb.MyListModel;
import com.syvinor.nurseryrhymespro.utility.RecommendedVideo;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Set;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import com.syvinor.nurseryrhymespro.roomdb.progressreportdb.TrackUploadTask;
import com.syvinor.nurseryrhymespro.utility.MusicPlayerManager;
import com.syvinor.nurseryrhymespro.games.Utility.SoundManager;
import common.ShapeDrawableFactory;
import app.layout.AnalyticsTracker;
import app.layout.DisplayHelper;
import app.ui.ResourceManager;
import android.graphics.drawable.StateListDrawable;
import android.util.StateSet;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import androidx.annotation.Nullable;
import androidx.core.graphics.ColorUtils;
import com.syvinor.nurseryrhymespro.animation.AnimationHelper;
import com.syvinor.nurseryrhymespro.utility.DownloadQualityHelper;
import androidx.appcompat.widget.AppCompatImageView;
import com.syvinor.nurseryrhymespro.service.SoundService;
import com.syvinor.nurseryrhymespro.utility.DrawableUtils;
import static state.AppState.OriginalVideoCurrentlyDownloading;
import static state.AppState.catSelectPos;
import static state.AppState.cicularProgressBarKeyMap;
import static state.AppState.mDownloadVideoTaskAsync;
import static state.AppState.mVideoDownloadProgressMap;
import android.view.Gravity;
import com.syvinor.nurseryrhymespro.utility.StorageUtils;
import com.syvinor.nurseryrhymespro.utility.SearchRecord;
import android.app.Activity;
import android.text.Editable;
import com.syvinor.nurseryrhymespro.games.Utility.ThreadHelper;
import listener.DownloadProgressListener;
import java.util.Iterator;
import android.Manifest;
import android.view.LayoutInflater;
import com.syvinor.nurseryrhymespro.activity.ManageSettingsActivity;
import com.syvinor.nurseryrhymespro.AsyncTask.WatchCountSyncTask;
import com.syvinor.nurseryrhymespro.model.LanguageDataHelper;
import androidx.core.view.MotionEventCompat;
import com.syvinor.nurseryrhymespro.learning.customview.AnimatedRelativeLayout;
import android.graphics.PorterDuff;
import androidx.lifecycle.ViewModelProviders;
import android.speech.RecognitionListener;
import com.syvinor.nurseryrhymespro.activity.CategoryActivity;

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

    /**
     * Request code for the delete confirmation opened in OnDeleteBtnClickedListener.
     * onDialogDownloadBtnClickListener and onCancelBtnClickListener match it as the literal 201,
     * to delete the video or to resume its download.
     */
    public static final int DELETE_DOWNLOAD_DIALOG_ID = 201;
    /**
     * Request code for the notice shown in OnBaseAPIUpdated. The same value, 1029, is passed
     * literally to many other one-button notices that have no listener.
     */
    public static final int UPGRADE_URL_DIALOG_ID = 1029;
    /**
     * Request code for the offline notice raised by MicClicked; onClick passes the same value,
     * 8201, literally for its own offline voice notice.
     */
    public static final int MIC_ICON_PERMISSION_CHECK = 8201;
    /**
     * Milliseconds that hide_search_Box waits after a finger lifts over the grid in search mode
     * before it hides the keyboard and the suggestion panel.
     */
    private static final int DELAY_TO_CLOSE_SEARCH = 600;

    // UI IDs
    private static final int CAT_INDICATOR_LYT_ID = R.id.cat_indicator_lyt;
    private static final int CAT_INDICATOR_IMG_ID = R.id.categories_ind_img;

    /**
     * Log tag used by DownloadResumeDeleteBtnClickedVideo; other methods pass the class name as a
     * literal.
     */
    private static final String LOG = "CategoryFragment";
    private static final String log = "CategoryFragment";
    /**
     * Created lazily by the first setMyAdapter call and set back to null in onDestroyView, so
     * callers check it before use.
     */
    public CategoryAdapter mAdapter = null;
    public RecyclerView mRecyclerView = null;
    /**
     * Localized label of the selected category, set by setSelectedCat; it feeds the analytics
     * variant and the player's "playing from" text.
     */
    public String mCurrentCategoryDisplayName;
    /**
     * Internal category key such as "Search", "Recent" or "Popular", compared against string
     * literals throughout. It starts empty so those comparisons work before the first selection.
     */
    public String mCurrentCategoryName = "";
    /**
     * True while the search bar is collapsed, so horizontal swipes on the grid change category.
     * playIconVisibility(false) clears it when search opens; swiping then stops, and a finger lift
     * on the grid schedules hide_search_Box instead.
     */
    public boolean isSwipe = true;
    /**
     * True on the category browser, false on the downloads view; setCategoryPage keeps it the
     * inverse of myDownloadSelected.
     */
    public boolean isCategorpage = true;
    public TextView mDownloadVideoNotFoundText;
    public ParentalControlDialog2 mParentalControlFragment;
    /**
     * Which downloads tab is open. assignDownloadList and assignInProgress always set this flag
     * and mDownloadChoosed to opposite values.
     */
    public boolean mInprogressChoosed = false;
    public boolean myDownloadSelected = false;
    /**
     * Video chosen for deletion. OnDeleteBtnClickedListener sets it and the delete or resume path
     * clears it to "". While it is non-empty, checkNextDownloadQueue skips that id and
     * scheduleNext leaves the in-progress order unchanged.
     */
    public String mMyDownloadDeleteVideoId;
    /**
     * Header height plus most of the category row, computed in InitializeDrawable; editTextClick
     * moves the background up by this amount when search opens.
     */
    private int mAnimHeaderHeight;
    /**
     * Card holder from the last download tap. downloadInitiate and the 1044 storage dialog reuse
     * it, because their callbacks carry no holder of their own.
     */
    private CategoryAdapter.VideoViewHolder viewHolder = null;
    /**
     * Holds the icon views of the row, one per category in position order. setCategoriesParams
     * rebuilds it together with mRectList and mCatIndicatorXPosList.
     */
    private ArrayList<ImageView> mCatImgList = new ArrayList<>();
    /**
     * Hit rectangles that onTouch tests finger positions against. getRect appends them
     * asynchronously, after each item's first layout.
     */
    private ArrayList<RectF> mRectList = new ArrayList<>();
    /**
     * X offset the indicator slides to for each position; setIndAnimation reads it by index.
     */
    private ArrayList<Integer> mCatIndicatorXPosList = new ArrayList<>();
    /**
     * Category keys for the active language, filled by ResetCategoryList and kept in the icon
     * row's order. The last index, mTotalCategorySize, is the one clickCategories treats as
     * search.
     */
    private ArrayList<String> mCategoriesList = new ArrayList<>();
    /**
     * Video ids of the selected category, before getItemList turns them into adapter rows.
     */
    private ArrayList<String> mPlayList = new ArrayList<>();
    /**
     * Ids that OnUpdatingProgressBar saw downloading while a different id was held in
     * mDownloadingVideoId. ResetPlaylistAndWriteVideoQuality removes an id once its download
     * finishes.
     */
    private ArrayList<String> mCurrentDownloadCollection = new ArrayList<>();
    /**
     * Ids that play-all sends to the player through navigatePlayScreen; setMyDownloadList and
     * setMyAdapter refresh it.
     */
    private ArrayList<String> mTotalArrayList = new ArrayList<>();
    /**
     * Unlocked downloaded ids for the Downloaded tab, rebuilt by FilterLockedVideos for the chosen
     * language.
     */
    private ArrayList<String> mDownloadVideos = new ArrayList<>();
    /**
     * Cache filled by getSortedYouTubeVideoList. ClearValue and onDestroyView drop it together
     * with mSortedPopular, so the next call rebuilds both lists.
     */
    private ArrayList<String> mSortedRecent;
    private ArrayList<String> mSortedPopular;
    /**
     * Icon height in pixels. It keeps the nursery icon drawable's aspect ratio at mCateIconWidth,
     * which is the slot width divided by 1.4.
     */
    private int mCateIconHeight;
    private int mCateIconWidth;
    private int mCatSearchHeight;
    private int mParentLytWidth;
    /**
     * Width of one category slot, an eighth of the screen scaled by 0.95. Items sit side by side
     * at position times this width.
     */
    private int mCatIconLayoutWidth;
    /**
     * Distance from the row top to the indicator, derived from the trimmed row height in
     * InitializeDrawable.
     */
    private int mIndicatorTopMargin;
    /**
     * Search bar height, 13 percent of the screen height; the search panel, mic button and grid
     * margin are sized from it.
     */
    private int mCatSearchLayoutHeight;
    /**
     * Set by setPlayAllBtn from the play-all drawable's aspect ratio. setDownloadInprogressBtn
     * reads it, so setPlayAllBtn must run first.
     */
    private int mPlayBtnHeight;
    private Drawable mIndicatorDrawable;
    // variables for swipe
    private float mLastTouchX = 0.0F;
    /**
     * Raw touch origin that OnSwipeHorizontal records on ACTION_DOWN; each ACTION_MOVE measures
     * its travel from this point.
     */
    private float mLastTouchY = 0.0F;
    /**
     * Search panel width, 60 percent of the screen. It is evaluated when the fragment object is
     * constructed, so DeviceConfig.Width must be set before then.
     */
    private int mCatSearchWidth = (int) (DeviceConfig.Width * 0.6f);
    /**
     * Set by userSearchTextClicked so that the next userSearchResult does not reopen the
     * suggestion panel; userSearchResult clears it once it has been used.
     */
    private boolean searchListItemClicked = false;
    /**
     * Height of the category row. InitializeDrawable computes it as the icon height times 1.9 and
     * then trims it by the indicator height divided by 4.5.
     */
    private int CategoriesViewHeight;
    private View mCatIndBottomGreyLineView;
    /**
     * Makes checkOfflineVideo scan downloaded files once per fragment instance. The flag only
     * flips after a scan over a non-empty list.
     */
    private boolean singleTimeChecked;
    /**
     * True while microphone search is active. The mic button toggles it; keyboardMode,
     * onEditTouched and the collapsing branch of editTextClick clear it.
     */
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
    /**
     * Time of the last accepted card tap, used by the 200 ms download debounce and the 500 ms play
     * debounce.
     */
    private long mLastClickTime;
    /**
     * True when the user chose typing over voice. It makes userSearchResult reopen suggestions and
     * upScrollEnd focus the box.
     */
    private boolean mKeyBoardMode = false;
    /**
     * Copy of a cancelled in-progress task, built in OnDeleteBtnClickedListener. If the delete is
     * declined, DownloadResumeDeleteBtnClickedVideo requeues this copy or finishes it.
     */
    private DownloadVideoTask mDownloadVideoTask;
    private RelativeLayout editLayout;
    /**
     * Text of the last search that found nothing, kept by eraseCharacter so that a backspace from
     * it still stores the full text in the search history.
     */
    private String noSearchFoundStr;
    /**
     * Video id from the latest download or play tap, or from scheduleNext; onDownloaded clears it
     * when that video finishes.
     */
    private String mDownloadingVideoId;
    /**
     * Whether this fragment believes a download is running; scheduleNext, pause and delete keep it
     * in step with AppState.OriginalVideoCurrentlyDownloading.
     */
    private boolean isVideoDownloading;

    /**
     * Set when a download starts directly from setDownloadInitiate or is picked up in onCreate.
     * onDownloadingStart shows the progress bar only when this is false, and scheduleNext clears
     * it.
     */
    private boolean isDownloadStartFirstVideo;

    /**
     * Remembers that setMyAdapter disabled search for an empty list, so search and the mic
     * listener are restored only once, when a later list is non-empty.
     */
    private boolean mSearchBannerDisabled = false;

    private CustomDropDownTextView mCustomDropDownTxt;
    /**
     * Index of the selected category, -1 when none. previousClick ignores a request for this same
     * index, so setting it to -1 forces a reload.
     */
    private int mPrevClick = -1;
    /**
     * Index of the category under the finger during a touch on the icon row, -1 between touches;
     * ACTION_UP selects it.
     */
    private int tempId = -1;
    private RelativeLayout mCatItemsLyt, mDownLoadLayout;
    /**
     * Last valid index of mCategoriesList (its size minus one). The right-swipe bound and the
     * search check in clickCategories compare against it directly.
     */
    private int mTotalCategorySize;
    private SearchViewAdapter searchTxtAdapter;
    private SearchDbHelper searchDbHelper;
    private PopupWindow popupWindow;
    /**
     * True while the category row is collapsed because the grid scrolled down. Each path that
     * restores the row with setAnimDown resets this flag first.
     */
    private boolean mScrollUp;
    /**
     * Cleared once a move becomes a swipe, so the lift of that same gesture is not also taken as a
     * card tap; the next ACTION_DOWN sets it again.
     */
    private boolean isOnClick = true;
    private boolean keyboardShown = false;
    private boolean isGlideImageLoadError = false;
    /**
     * False while search is open. The grid's scroll listener collapses or restores the category
     * row only when this is true.
     */
    private boolean isCatLytVisible = true;
    /**
     * Grid column count: two on screens under 4 inches, three otherwise, set in onViewCreated.
     * Full-width rows use it as their span.
     */
    private int mRowCount;
    /**
     * Time of the latest search edit. input_finish_checker filters only when more than 300 ms have
     * passed since it.
     */
    private long last_text_edit = 0;
    /**
     * Main-thread handler for the search debounce and the delayed hide; onDestroyView removes
     * every callback it holds.
     */
    private final Handler handler = new Handler();
    /**
     * Lowercase category keys, compared against names that have been lowercased and stripped of
     * spaces.
     */
    private String recent = "recent";
    private String popular = "popular";
    /**
     * Debounced search. onAfterTextChanged posts it 600 ms after each edit and onTextChanged
     * removes it on the next edit, so the grid is filtered with the trimmed text only after typing
     * pauses. A further 300 ms later it runs eraseCharacter on the text present at that time.
     */
    private final Runnable input_finish_checker = new Runnable() {
        @Override
        public void run() {
            Logger.debug("BasePermissionFragment", "filterPublishResult itemList input_finish_checker");
            // Stale-post guard. Example: an edit at 1000 ms posts this for 1600 ms; if another
            // edit at 1500 ms moved last_text_edit, then 1600 is not above 1800 and nothing is
            // filtered.
            if (SystemClock.elapsedRealtime() > last_text_edit + 300L) {
                if (mAdapter != null) {
                    String searchText = mSearchEditText.getText().toString().trim();
                    mAdapter.getFilter().filter(searchText);
                    try {
                        // Delayed 300 ms so that eraseCharacter reads the not-found text's
                        // visibility after the filter has had time to update it.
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
    /**
     * Speech recognizer created anew on each mic activation in onClick, after the previous one is
     * destroyed; onDestroyView destroys the last one.
     */
    private SpeechRecognizer sr;
    /**
     * True after a partial voice result filled the box. onAfterTextChanged skips the debounced
     * filter while it is set; a final result or an error clears it.
     */
    private boolean partialResult;
    private CustomButtonView mCustomButtonView;
    private TextView mVideoNotFoundText;
    private boolean isFlagIndicatorMargin = true;
    private CategoryFragmentListener onViewCreatedListener;
    private int mCount;
    /**
     * Handshake flag for ScrollDown. The immediate part sets it to 1, and the delayed part
     * collapses search only if it is still 1, then sets it back to 0.
     */
    private int searchBackBtnClicked;
    private DataUsageDialogFragment mDownloadSizeDialogFragment;
    /**
     * True when hosted by ManageSettingsActivity. In that case no search or category row is built,
     * and searchDbHelper, mSearchEditText and the related views stay null.
     */
    private boolean isManageDownload = false;
    private boolean mDownloadChoosed = false;
    private final long delay = 600;
    /**
     * Position in the downloads language menu. 0 means all languages; any other value filters by
     * languageIdsList[pos - 1].
     */
    private int languageSelectedPos;
    /**
     * Set when a subscription refresh reaches the downloads view; the next
     * RefreshFreeCategoryLabel repaints the category background once and clears it.
     */
    boolean resetBG;
    /**
     * Set by ReSetSearchValue before it clears the box, so the text callbacks that follow skip
     * searching; onAfterTextChanged clears it again.
     */
    private boolean noNeedToSearch;
    /**
     * Blocks a second player launch from quick taps. It is set when navigation starts and cleared
     * in onResume.
     */
    private boolean isPlayerCalled = false;
    /**
     * Video the player should start on. Card taps set it, and navigatePlayerScreen clears it after
     * launching.
     */
    private String playVideoId = "";

    /**
     * View model holding the saved lists that deleteVideoFromDb edits; onViewCreated creates it
     * and onDestroyView releases it.
     */
    private MyListViewModel viewModel;
    /**
     * Tracks which drawable the clear button shows, so setSearchIcon swaps it only on a change:
     * true shows btn_close and false shows mic_icon.
     */
    private boolean mSearchOnOff = true;

    /**
     * Hides the keyboard and the suggestion panel. It is posted with a delay so a grid tap is
     * handled first, and it does nothing once the activity is finishing.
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
    /**
     * Set by onSocketException. triggerRateDialogBox uses it to show a retry notice when offline,
     * then clears it.
     */
    private boolean isDownloadingDisturbed = false;

    // Forwards the list handed to the onViewCreated callback to the fragment
    public static void notifyViewCreatedListLoaded(CategoryFragment fragment, List list) {
        // The observer in onViewCreated calls this, and the handler then removes the observers, so
        // only the first list delivered reaches it.
        fragment.onItemAndPersonListChanged(list);
    }

    /**
     * Stores the current search box text in the search history.
     */
    private void insertSearchText() {
        insertSearchText("");
    }

    /**
     * Keeps a search in the search history: the given text, else the search box's. A stored text
     * counts one search more; the result is 0 while the not-found message shows, else 1.
     */
    private void insertSearchText(String text) {
        if (searchDbHelper == null) return; // no search box while downloads are managed
        if (text.isEmpty()) text = mSearchEditText.getText().toString().trim();
        if (text.isEmpty()) return;
        int result = mVideoNotFoundText.getVisibility() == View.VISIBLE ? 0 : 1;
        SearchRecord row = searchDbHelper.getSearchRow(text);
        if (row != null) {
            searchDbHelper.updateSearch(text, result, row.getSearchCount() + 1);
        } else {
            // New history rows are tagged with the active language code.
            searchDbHelper.insertSearch(text, result, ActiveUserType.getLanguage());
        }
    }

    /**
     * Entry point for a swipe decided elsewhere: true moves to the next category and false to the
     * previous one.
     */
    public void OnSwipeHorizontal(boolean isOnClick) {
        onSwipeListener(isOnClick);
    }

    /**
     * Turns raw grid touches into category swipes. A move counts once its horizontal travel
     * exceeds xOffset pixels while its vertical travel stays below the same value. Example with
     * xOffset 150: a finger going from x=400 to x=220 travels -180, beyond 150, so
     * onSwipeListener(true) selects the next category.
     */
    public void OnSwipeHorizontal(int eventType, MotionEvent event, int xOffset) {
        if (isSwipe) {
            float xOffset_ = 0.0f, yOffset = 0.0f;
            switch (eventType) {
                case MotionEvent.ACTION_DOWN:
                    // A new gesture may again count as a tap or as a swipe.
                    isOnClick = true;
                    mLastTouchX = event.getRawX();
                    mLastTouchY = event.getRawY();
                    break;

                case MotionEvent.ACTION_UP:
                    // Only the X origin is reset here; the next ACTION_DOWN overwrites both
                    // coordinates.
                    mLastTouchX = 0.0f;
                    break;

                case MotionEvent.ACTION_MOVE:
                    xOffset_ = (event.getRawX() - mLastTouchX);
                    yOffset = (event.getRawY() - mLastTouchY);
                    // Once isOnClick is false this gesture has already switched category, so a
                    // long drag moves the selection by one only.
                    if (isOnClick) {
                        if (Math.abs(xOffset_) > xOffset && Math.abs(yOffset) < xOffset) {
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

    /**
     * Implemented by the host activity, as onAttach requires. The fragment tells it when the view
     * is ready and asks it to add a video to a playlist.
     */
    public interface CategoryFragmentListener {
        void onCategoryFragmentViewCreated();

        void onAddToPlaylistCallback(String playListId, String vidURL);
    }

    /**
     * Paints the area behind the grid with a top-to-bottom gradient for the category at position,
     * matched by its name lowercased with spaces removed. Popular takes the language colours only
     * for free-forever users who have free videos; Recent takes them for everyone else; the other
     * known names use fixed colour pairs. An unknown name keeps the initial array of eight zero
     * ints, a fully transparent gradient, and any failure is only printed.
     */
    private void ChangeSelectedCategoryBackground(int position) {
        try {
            String mCateName = mCategoriesList.get(position).replace(" ", "").toLowerCase();
            int[] mGrabientColorArray = new int[8];
            switch (mCateName) {
                case "popular":
                    // For free-forever users this slot is their free category, so it takes the
                    // language theme only when there are free videos to show.
                    if (ActiveUserType.isFREE_FOR_EVER()) {
                        if (AppDataStore.getInstance().getmOnlyForFreeUserVideoList().size() > 0) {
                            int Primary = ContextCompat.getColor(getActivity(), LanguageVO.getInstance().mLangPrimaryColor);
                            int gradient = ContextCompat.getColor(getActivity(), LanguageVO.getInstance().mLangGradientColor);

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

    /**
     * Undoes a delete that was declined or cancelled for an in-progress video, using the task copy
     * made in OnDeleteBtnClickedListener. An unfinished download goes back into the task map and
     * either starts now, when nothing else is downloading, or moves to the second queue slot. A
     * finished one has its temp file sent to encryption and is recorded as downloaded. It returns
     * early when no progress is stored for the video.
     */
    private void DownloadResumeDeleteBtnClickedVideo() {
        // checking the current downloading video
        if (mDownloadVideoTask != null) {
            String mVideoId = mDownloadVideoTask.getmVideoId();
            mMyDownloadDeleteVideoId = "";
            // Progress map key; for video id "abc" this is "abc-%-original".
            String mVideoURL = mVideoId + "-%-original";
            if (!AppState.mVideoDownloadProgressMap.containsKey(mVideoURL)) {
                return;
            }
            int mProgressValue;
            mProgressValue = AppState.mVideoDownloadProgressMap.get(mVideoURL);
            // The next condition treats progress as unfinished when it is not PERCENTAGE_VALUE and
            // is either above it or below 98. A value from 98 up to PERCENTAGE_VALUE counts as
            // finished and takes the else branch.
            Logger.debug(LOG, "AppState.mDownloadVideoTaskAsync start " + mVideoId + ", " + mProgressValue);
            // if current downloadVideoTask is not completed then
            // start again
            if (mProgressValue != AppState.PERCENTAGE_VALUE
                    && (mProgressValue > AppState.PERCENTAGE_VALUE || mProgressValue < 98)) {
                // The copy replaces the cancelled task, since an AsyncTask instance can execute
                // only once.
                AppState.mDownloadVideoTaskAsync.remove(mVideoId);
                if (!AppState.mDownloadVideoTaskAsync.containsValue(mVideoId)) {
                    AppState.mDownloadVideoTaskAsync.put(mVideoId, mDownloadVideoTask);
                    // The map now owns the task; the field is cleared so that the next delete
                    // builds a fresh copy.
                    mDownloadVideoTask = null;
                }
                Logger.debug(LOG, "AppState.mDownloadVideoTaskAsync start " + isVideoDownloading + ", "
                        + AppState.OriginalVideoCurrentlyDownloading);

                // Nothing is downloading, so the video moves to the head of the in-progress list
                // and its task runs now.
                if (AppUtils.isNullOrEmpty(AppState.OriginalVideoCurrentlyDownloading)) {
                    AppDataStore.getInstance().getInProgressVideoList().remove(mVideoId);
                    AppDataStore.getInstance().addInProgressVideoList(0, mVideoId);
                    try {
                        InProgressVideoStore.getInstance().UpdateInProgressVideoList(getActivity());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    AppState.mDownloadVideoTaskAsync.get(mVideoId)
                            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
                    AppState.OriginalVideoCurrentlyDownloading = mVideoId;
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
                    String[] filesList = PlistManager.getInstance()
                            .getOriginalVideoTempDir(AppController.getInstance().getApplicationContext())
                            .list();
                    // Only the first file in the temp folder is checked, and its name with the
                    // temp extension removed must equal this video's id.
                    if (filesList != null && filesList.length > 0) {
                        // Grab the first one of file list
                        String saveFileName = filesList[0];
                        if (saveFileName.replace(getString(R.string.tempfileformat), "").equals(mVideoId)) {
                            File encryptSourceFile = new File(PlistManager.getInstance()
                                    .getOriginalVideoTempDir(AppController.getInstance().getApplicationContext())
                                    + "/"
                                    + saveFileName),
                                    encryptTargetFile = new File(
                                            PlistManager.getInstance().getOriginalVideoDir(getActivity()),
                                            saveFileName);
                            // Encrypts the temp file into the original video folder on the thread
                            // pool; the lists below are updated without waiting for it to finish.
                            new StartEncryption(encryptSourceFile, encryptTargetFile)
                                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);

                            String mActualVideoName = saveFileName;
                            if (mActualVideoName.endsWith(getString(R.string.tempfileformat))) {
                                mActualVideoName = mActualVideoName.replaceFirst("[.][^.]+$", "");

                                /**
                                 * Write the video to Sharedpreference &
                                 * ArrayList
                                 */
                                if (!AppUtils.isNullOrEmpty(mVideoId)) {

                                    AppState.mVideoDownloadProgressMap.put(mVideoURL,
                                            AppState.PERCENTAGE_VALUE);
                                    PreferenceData.getInstance().setData(mVideoURL,
                                            AppState.PERCENTAGE_VALUE);

                                    if (!AppDataStore.getInstance().getDownloadedVideoList().contains(mVideoId)) {
                                        AppDataStore.getInstance().addDownloadedVideo(mVideoId);
                                    }
                                    Logger.debug("BasePermissionFragment", "PREFERENCE_DATA_PLAYLIST_KEY postInit "
                                            + AppDataStore.getInstance().getDownloadedVideoList().size() + ", "
                                            + AppDataStore.getInstance().getDownloadedVideoList().toString());

                                    if (AppDataStore.getInstance().getDownloadedVideoList().size() > 0) {
                                        PlistManager.getInstance().writeVideoIdArrayFile(getActivity(),
                                                AppDataStore.getInstance().getDownloadedVideoList().toString(),
                                                PlistManager.getInstance().mDownloadVideoIdList);
                                    }
                                }
                            }

                        }
                    }

                    // Whether or not a temp file was found, the video is now treated as finished:
                    // its task is cancelled and dropped, it moves from the in-progress list to the
                    // downloaded list, and both lists are persisted.
                    if (AppState.mDownloadVideoTaskAsync.containsKey(mVideoId)) {
                        AppState.mDownloadVideoTaskAsync.get(mVideoId).cancel(true);
                        AppState.mDownloadVideoTaskAsync.remove(mVideoId);
                    }

                    if (!AppDataStore.getInstance().getDownloadedVideoList().contains(mVideoId)) {
                        AppDataStore.getInstance().addDownloadedVideo(mVideoId);
                    }

                    AppDataStore.getInstance().getInProgressVideoList().remove(mVideoId);
                    InProgressVideoStore.getInstance().UpdateInProgressVideoList(getActivity());

                    if (AppDataStore.getInstance().getDownloadedVideoList().size() > 0) {
                        PlistManager.getInstance().writeVideoIdArrayFile(
                                AppController.getInstance().getApplicationContext(),
                                AppDataStore.getInstance().getDownloadedVideoList().toString(),
                                PlistManager.getInstance().mDownloadVideoIdList);
                    }

                    AppState.mVideoDownloadProgressMap.put(mVideoURL, AppState.PERCENTAGE_VALUE);
                    PreferenceData.getInstance().setData(mVideoURL, AppState.PERCENTAGE_VALUE);
                    // 2 marks the card as downloaded, the same state onDownloaded sets.
                    AppState.cicularProgressBarKeyMap.put(mVideoId, 2);

                    ResetPlaylistAndWriteVideoQuality(mVideoId);
                    // Starts the next queued download, if there is one.
                    scheduleNext();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Hides the shared progress bar when the given holder still shows the finished video's title.
     * Holders are recycled, so the title check confirms the holder still belongs to that video.
     */
    private void DownloadedBounceAnimation(String videoId, CategoryAdapter.VideoViewHolder videoViewHolder) {
        String temp_tittle = AppDataStore.getInstance().getVideoPropertyList(videoId).getmDisplayName();
        if (videoViewHolder != null && temp_tittle.equals(videoViewHolder.getVideoTittleTxt().getText().toString())) {
            if (AppState.mSingletonViewHolder == null) {
                return;
            }
            AppState.mSingletonViewHolder.getProgressBar().setVisibility(View.GONE);
        }
    }

    /**
     * Replaces the download grid and play-all button with a message. isOffline true picks the
     * offline text, which the Downloaded tab uses; false picks the not-found text, which the
     * In-progress tab uses.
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

    /**
     * Rebuilds mDownloadVideos and removes locked ids from it. Position 0 takes every downloaded
     * id; any other position asks the repository for the downloads of languageIdsList[pos - 1].
     * Example: languageSelectedPos 2 filters by languageIdsList[1].
     */
    private void FilterLockedVideos() {
        mDownloadVideos.clear();

        if (languageSelectedPos == 0) {
            if (AppDataStore.getInstance().getDownloadedVideoList().size() > 0) {
                mDownloadVideos.addAll(AppDataStore.getInstance().getDownloadedVideoList());
            }
        } else {
            if (AppDataStore.getInstance().getDownloadedVideoList().size() > 0) {
                mDownloadVideos.addAll(CategoryRepository.INSTANCE.getFilterDownload(LanguageVO.getInstance().languageIdsList[languageSelectedPos - 1]));
            }
        }

        mDownloadVideos = LockedVideoFilter.INSTANCE.removeLockedVideos(mDownloadVideos);
    }

    /**
     * Cleans the stored in-progress list: drops blank or one-character ids and ids already
     * downloaded, strips spaces and skips repeats. It saves the result back to AppDataStore and to
     * its file, then returns the unlocked ids to show for the selected language.
     */
    private ArrayList<String> FilterLockedVideosFromInProgress() {
        ArrayList<String> removeDownloadedVideo = new ArrayList<>();

        for (String videoId : AppDataStore.getInstance().getInProgressVideoList()) {
            if ((videoId.length() > 1) && (!AppUtils.isNullOrEmpty(videoId))) {
                if (!removeDownloadedVideo.contains(videoId)) {
                    removeDownloadedVideo.add(videoId.trim().replaceAll(" ", ""));
                }
            }
        }

        Logger.log("setCategoryPage1", "1  " + removeDownloadedVideo.toString());

        if (AppDataStore.getInstance().getDownloadedVideoList().size() > 0) {
            for (String videoId : AppDataStore.getInstance().getDownloadedVideoList()) {
                if (removeDownloadedVideo.contains(videoId)) {
                    removeDownloadedVideo.remove(videoId);
                }
            }
        }

        // The cleaned list replaces the shared one before the file is written, so later readers
        // see the same order.
        AppDataStore.getInstance().setInProgressVideoList(removeDownloadedVideo);

        Logger.log("setCategoryPage1", "3  " + AppDataStore.getInstance().getInProgressVideoList().toString());

        try {
            InProgressVideoStore.getInstance().UpdateInProgressVideoList(getActivity());
            Logger.log("setCategoryPage2", "4  " + InProgressVideoStore.getInstance().GetInProgressVideoListFromFile(getActivity()));
        } catch (Exception exe) {
            exe.printStackTrace();
        }

        ArrayList<String> inProgressVideoList;

        // Position 0 shows the cleaned list; other positions ask AppDataStore for that language's
        // in-progress ids.
        if (languageSelectedPos == 0) {
            inProgressVideoList = LockedVideoFilter.INSTANCE.removeLockedVideos(removeDownloadedVideo);
        } else {
            inProgressVideoList = LockedVideoFilter.INSTANCE.removeLockedVideos(AppDataStore.getInstance().getCurrentInProgressVideos(LanguageVO.getInstance().languageIdsList[languageSelectedPos - 1]));
        }

        Logger.log("setCategoryPage2", "5  " + inProgressVideoList.toString());

        return inProgressVideoList;
    }

    /**
     * Label for the free-or-recent slot. Free-forever users with free videos get the entry of
     * list_free_category_txt at the active language's index in languageIdsList, so that array must
     * follow the same order; an unknown language gives index -1 and get throws. Everyone else gets
     * the display name of mCategoriesList[1].
     */
    private String FreeOrRecentCategoryTxt() {
        ArrayList<String> arrayList = new ArrayList<>();
        arrayList.addAll(Arrays.asList(getActivity().getResources().getStringArray(R.array.list_free_category_txt)));
        int index = Arrays.asList(LanguageVO.getInstance().languageIdsList).indexOf(ActiveUserType.getLanguage());
        return (ActiveUserType.isFREE_FOR_EVER() && AppDataStore.getInstance().getmOnlyForFreeUserVideoList().size() > 0) ? arrayList.get(index) : CategoryRepository.INSTANCE.getCategoryDisplayName(ActiveUserType.getLanguage(), mCategoriesList.get(1));
    }

    /**
     * Computes the pixel sizes that every layout method reads, which is why onCreate calls it
     * before onViewCreated builds the views. Example on a 1920 px wide screen: the slot is
     * (int)(1920 / 8) * 0.95 = 228 and the icon 228 / 1.4 = 162 wide. With a square icon drawable
     * the icon is 162 tall, and CategoriesViewHeight starts at 162 + 145.8 = 307 before the
     * indicator trim.
     */
    private void InitializeDrawable() {
        mIndicatorDrawable = ResourcesCompat.getDrawable(AppController.getInstance().getResources(), R.drawable.white_indicator, null);

        mCatIconLayoutWidth = (int) (((int) (DeviceConfig.Width / 8f)) * 0.95f);

        int[] ratios = GlideImageLoader.getInstance().getDrawableSize(getActivity(), R.drawable.nursery_playlist_icon_normal);

        mCateIconWidth = (int) (mCatIconLayoutWidth / 1.4f);

        mCateIconHeight = (int) ((mCateIconWidth / (float) ratios[0]) * ratios[1]);

        CategoriesViewHeight = (int) (mCateIconHeight + (mCateIconHeight * 0.9));

        mAnimHeaderHeight = (int) (LayoutHelper.INSTANCE.headerHeight() + (CategoriesViewHeight * 0.95));

        // Screens with an aspect ratio from 1.4 up to 1.5 get a header 10 percent shorter; below
        // 1.4 it stays as computed.
        if (DeviceConfig.DeviceRatio < 1.5) {
            mAnimHeaderHeight = (int) (mAnimHeaderHeight * ((DeviceConfig.DeviceRatio < 1.4) ? 1 : 0.9));
        }

        // Trims the row by a fraction of the indicator's height; the indicator's top margin below
        // is taken from this trimmed height.
        CategoriesViewHeight = (int) (CategoriesViewHeight - (mIndicatorDrawable.getIntrinsicHeight() / 4.5f));

        mIndicatorTopMargin = (int) (CategoriesViewHeight - (mIndicatorDrawable.getIntrinsicHeight() / 4.4f));

        mCatSearchLayoutHeight = (int) (DeviceConfig.Height * 0.13);

    }

    /**
     * Opens the player on the downloaded list. Free-forever users get the repository's downloaded
     * free videos instead of mDownloadVideos. Locked ids are removed, and if none remain the
     * subscription screen opens. The player starts at selectedVideo when it survived filtering,
     * otherwise at the first unlocked id.
     */
    private void PlayDownloadedVideoList(String selectedVideo) {
        Logger.log("CategoryFragment", "Call Player PlayDownloadedVideoList -> " + isPlayerCalled());
        // Allows one player launch until onResume clears the flag.
        if (isPlayerCalled()) return;

        setPlayerCalled(true);

        if (mDownloadVideos.size() >= 1) {
            ArrayList<String> myPlaylist = new ArrayList<>();

            if (ActiveUserType.isFREE_FOR_EVER()) {
                myPlaylist.addAll(CategoryRepository.INSTANCE.getDownloadFreeVideo());
            } else {
                myPlaylist.addAll(mDownloadVideos);
            }

            ArrayList<String> UnlockedVideoList = LockedVideoFilter.INSTANCE.removeLockedVideos(myPlaylist);

            if (UnlockedVideoList.size() >= 1) {
                Bundle bundle = new Bundle();

                String playingFrom = String.format(Locale.ENGLISH, getActivity().getString(R.string.playing_from_alphabetically), getActivity().getString(R.string.play_list_txt));

                bundle.putStringArrayList("myPlaylist", UnlockedVideoList);

                bundle.putString("videoId", !(UnlockedVideoList.contains(selectedVideo)) ? UnlockedVideoList.get(0) : selectedVideo);

                bundle.putString("playingFromKey", playingFrom);

                bundle.putBoolean("isRecommendedList", false);

                bundle.putString("player_language", ActiveUserType.getLanguage());

                NavigationManager.getInstance().setVideoPlayerActivity(getActivity(), bundle);
            } else {
                NavigationManager.getInstance().setSubscriptionActivity(getActivity(), true);
            }
        }
    }

    /**
     * Copies the quality chosen for videoId from preferences into the JSON file that PlistManager
     * keeps, under the bare id: the key "abc@selected_video_quality" splits at "@" into "abc". An
     * existing file is read, updated and rewritten; with no file, a one-entry object is written. A
     * JSON error stops before anything is written.
     */
    private void ReadAndWriteVideoQuality(String videoId) {// Read video quality and write it to file

        try {
            String videoQualityKey = videoId + "@selected_video_quality";

            String qualityValue = PreferenceData.getInstance().getStringData(videoId + "@selected_video_quality");

            Logger.log("VIDEO_QUALITY 1 ", videoQualityKey + ", " + qualityValue + ", " + videoId);

            String[] myKey = videoQualityKey.split("@");

            if (PlistManager.getInstance().readFile(getActivity()) != null) {
                JSONObject jsonObject = new JSONObject(PlistManager.getInstance().readFile(getActivity()));

                jsonObject.put(myKey[0], qualityValue);

                PlistManager.getInstance().writeFile(getActivity(), jsonObject.toString());

            } else {
                JSONObject obj = new JSONObject();

                obj.put(myKey[0], qualityValue);

                Logger.log("VIDEO_QUALITY 2 ", obj.toString());

                PlistManager.getInstance().writeFile(getActivity(), obj.toString());
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Bookkeeping after a download finishes. It drops the task from the shared map, reloads the
     * recommended list when mPlayList is empty, saves the video's quality to file and removes the
     * id from mCurrentDownloadCollection.
     */
    private void ResetPlaylistAndWriteVideoQuality(String videoId) { // resets the play list and writes the video quality to file

        try {
            // Remove Task from asyncMapTask
            AppState.mDownloadVideoTaskAsync.remove(videoId);

            // reset the mPlayList
            if ((mPlayList != null) && (mPlayList.size() <= 0)) {
                getMyPlaylist(true, true);
            }

            ReadAndWriteVideoQuality(videoId);// Read video quality and write it to file

            if (mCurrentDownloadCollection != null && mCurrentDownloadCollection.size() > 0 && mCurrentDownloadCollection.contains(videoId)) {
                mCurrentDownloadCollection.remove(videoId);
            }

        } catch (Exception exe) {
            exe.printStackTrace();
        }

    }

    /**
     * Sizes the suggestion panel and its list from mCatSearchWidth: height is the width divided by
     * 2.85 and text is 8.5 percent of the height. It also creates the search history helper. It
     * runs only outside manage mode, so searchDbHelper stays null there, which insertSearchText
     * checks for.
     */
    private void SetSearchEditTxtParams(View itemView) {
        mCatSearchHeight = (int) (mCatSearchWidth / 2.85f);
        int mTxtSize = (int) (mCatSearchHeight * 0.085f);

        autoCompleteView = itemView.findViewById(R.id.autoCompleteTxt);
        autoCompleteView.setAttributes(mCatSearchWidth, mCatSearchHeight, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        LayoutHelper.INSTANCE.setRelativeParams(autoCompleteView, 0, 0, 0, (int) (-mCatSearchLayoutHeight * ((DeviceConfig.DeviceRatio < 1.5) ? 0.4f : 0.35f)));

        mMostWatchedTxt = itemView.findViewById(R.id.most_watched_txt);
        mMostWatchedTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTxtSize);

        // Padding is 13 percent of the panel height. Example: a height of 195 gives padding 25,
        // with the list inset 12 px from the side.
        int padding = (int) (mCatSearchHeight * 0.13f);
        LayoutHelper.INSTANCE.setRelativeParams(mMostWatchedTxt, (mCatSearchWidth - padding), padding, (padding / 2), (padding / 3));

        // search sub category view
        searchTxtRecyclerView = itemView.findViewById(R.id.search_txt_recycler);
        LayoutHelper.INSTANCE.setRelativeParams(searchTxtRecyclerView, (mCatSearchWidth - padding), (int) (mCatSearchHeight - (mCatSearchHeight * 0.16f)), (padding / 2), padding / 4);
        searchTxtRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        searchTxtAdapter = new SearchViewAdapter(getActivity(), this, mTxtSize, padding);
        searchTxtRecyclerView.setAdapter(searchTxtAdapter);
        searchDbHelper = new SearchDbHelper(getActivity());
    }

    /**
     * Refreshes the In-progress tab from the cleaned list, or shows the not-found message when
     * nothing is in progress.
     */
    private void UserPauseOrDownload() {
        ArrayList<String> mInProgressVideoList = FilterLockedVideosFromInProgress();

        if (mInProgressVideoList != null && mInProgressVideoList.size() > 0) {
            // false hides the play-all button for in-progress rows.
            setMyDownloadList(mInProgressVideoList, false);
        } else {
            EmptyDownloadMessage(false);
        }
    }

    /**
     * Appends one VideoDataClass row for each id that has known properties, skipping unknown ids,
     * and returns the same list it was given. Progress comes from the shared map, which is filled
     * from preferences on first read; ids with no stored progress get 0.
     */
    private ArrayList<VideoDataClass> addVideoDataFormat(ArrayList<String> mVideoList, ArrayList<VideoDataClass> mVideoDataList) {

        for (String id : mVideoList) {

            if (AppDataStore.getInstance().getVideoPropertyKeyValid(id)) {
                CategoryProperty mCategoryProperty;

                mCategoryProperty = AppDataStore.getInstance().getVideoPropertyList(id);

                String mVideoThumbUrl = AppDataStore.getInstance().getVideoThumbUrl(id);
                boolean mIsFree = AppDataStore.getInstance().getmOnlyForFreeUserVideoList().contains(id);
                boolean mIsLatest = ServerConfig.getInstance().getLatest_Video().contains(id);
                boolean mIsDownloading = false;
                String type = "-%-";

                int mDownloadSize = 0;

                String key = id + type + "original";

                if (PreferenceData.getInstance().IsKeyContains(key)) {
                    // Caches the stored value so that later reads and progress updates share one
                    // map entry.
                    if (!AppState.mVideoDownloadProgressMap.containsKey(key)) {
                        AppState.mVideoDownloadProgressMap.put(key, PreferenceData.getInstance().getData(key));
                    }

                    mDownloadSize = AppState.mVideoDownloadProgressMap.get(key);
                }

                mVideoDataList.add(new VideoDataClass(id, mCategoryProperty.getmDisplayName(), mCategoryProperty.getVideoCategoryName(), mVideoThumbUrl, mCategoryProperty.getVideoSizes(), mCategoryProperty.getmYoutubeId(),
                        mCategoryProperty.getmCompilationYoutubeId(), mCategoryProperty.getSearchTag(), mDownloadSize, mIsFree, mIsLatest, mIsDownloading));
            }

        }
        return mVideoDataList;
    }

    /**
     * Clears the window-wide no-touch flag that onCreate and editTextClick set.
     */
    private void allowUserTouch() {
        if (getActivity() != null) {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
    }

    /**
     * Closes search: records the typed text in the history, then collapses the search UI. It does
     * nothing in manage mode, where the search views are absent.
     */
    private void backMethod() {
        if (!isManageDownload) {
            insertSearchText(); // After press the back from search view
            ScrollDown();
            mBackgroundView.clearFocus();
        }
    }

    /**
     * Runs the guarded action directly when parental control is off (stored value 0). Otherwise it
     * shows the gate dialog, and the dialog's submit callback runs the action.
     */
    private void callParentalDialog(int index) {
        if (PreferenceData.getInstance().getData("parental_control") == 0) {
            parentalResult(index);
        } else {
            mParentalControlFragment = SubscriptionManager.getInstance().getParentalControlDialog();

            FragmentManager fm = getFragmentManager();

            if (mParentalControlFragment != null) {
                mParentalControlFragment.setDialogListener(this, index);

                Objects.requireNonNull(mParentalControlFragment).show(fm, "ParentalControlFragment");
            }
        }
    }

    /**
     * Starts listening in the active app language. When the device locale shares the first two
     * letters of that language's speech code, the full device tag is sent; otherwise the speech
     * code itself is sent. Example: a speech code "en-IN" on an "en-US" device sends "en-US". The
     * position stays 0 when the language is missing from languageIdsList. sr must already exist;
     * onClick creates it.
     */
    private void callSpeechMethod() {
        Intent i = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        i.putExtra("calling_package", getClass().getPackage().getName());
        i.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);

        int pos = 0;

        String[] languages = LanguageVO.getInstance().languageIdsList;

        String language = ActiveUserType.getLanguage();

        for (int j = 0; j < languages.length; j++) {
            if (language.equals(languages[j])) {
                pos = j;
                break;
            }

        }

        String lang;
        Locale def = Locale.getDefault();

        if (def.getLanguage().equals(LanguageVO.getInstance().languageSpeechCode[pos].substring(0, 2))) {
            i.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault().toLanguageTag());
        } else {
            lang = LanguageVO.getInstance().languageSpeechCode[pos];
            i.putExtra(RecognizerIntent.EXTRA_LANGUAGE, lang);
        }

        // Partial results let the box fill while the child is still speaking; one match is enough
        // because only the first one is used.
        i.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true);
        i.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);
        sr.startListening(i);

        rippleBackground.setText(false);
        rippleBackground.startRippleAnimation();
    }

    /**
     * Colours every category label: the selected one in its own colour (the language colour for
     * the free slot, otherwise the string resource "<key>_color", e.g. "nurseryrhymes_color"), the
     * rest grey. languageselected then colours the recent-or-popular slot's label with the
     * language colour when that category is selected, and grey otherwise.
     */
    private void changeColor(int itemPos) {
        if (mCatItemsLyt != null) {

            if (mCatItemsLyt.getChildCount() > 0) {
                for (int i = 0; i < mCatItemsLyt.getChildCount(); i++) {
                    LinearLayout itemLyt = (LinearLayout) mCatItemsLyt.getChildAt(i);
                    // Each item is a LinearLayout whose first child holds the icon at index 0 and
                    // the label at index 1, the shape setCategoriesParams inflates.
                    TextView videoItemTxt = (TextView) ((LinearLayout) itemLyt.getChildAt(0)).getChildAt(1);

                    videoItemTxt.setTextColor((itemPos == i) ? (freeUserWithPopular(itemPos) ? ContextCompat.getColor(getActivity(), LanguageVO.getInstance().mLangGradientColor) : Color.parseColor(getStringResourceByName(mCategoriesList.get(itemPos).toString().trim().replace(" ", "").toLowerCase() + "_color"))) : Color.parseColor("#B7B1CB"));
                }
            }
        }

        languageselected((mCategoriesList != null && mCategoriesList.get(itemPos).toString().trim().toLowerCase().equals(recentOrPopular())) ? ContextCompat.getColor(getActivity(), LanguageVO.getInstance().mLangGradientColor) : Color.parseColor("#B7B1CB"));
    }

    /**
     * Picks the next video to download: the first in-progress id, in list order, that has a queued
     * task and is not the one being deleted. When the in-progress list is empty it takes the first
     * map key in iteration order instead. It returns an empty string when nothing qualifies.
     */
    private String checkNextDownloadQueue() {
        if (AppDataStore.getInstance().getInProgressVideoList().size() > 0) {
            Logger.log("CategoryFragment", "checNextkDownloadQueue from inProgress " + AppState.mDownloadVideoTaskAsync.size() + ", " + mMyDownloadDeleteVideoId);

            for (String inProgressVideoId : AppDataStore.getInstance().getInProgressVideoList()) {
                if (AppState.mDownloadVideoTaskAsync.containsKey(inProgressVideoId)) {
                    if (!AppUtils.isNullOrEmpty(mMyDownloadDeleteVideoId)) {
                        if (!mMyDownloadDeleteVideoId.equals(inProgressVideoId)) {
                            return inProgressVideoId;
                        }
                    } else {
                        return inProgressVideoId;
                    }
                }
            }
        } else {
            Logger.log("CategoryFragment", "checNextkDownloadQueue from hashmap " + AppState.mDownloadVideoTaskAsync.size() + ", " + mMyDownloadDeleteVideoId);

            for (Map.Entry<String, DownloadVideoTask> entry : AppState.mDownloadVideoTaskAsync.entrySet()) {
                if (!AppUtils.isNullOrEmpty(mMyDownloadDeleteVideoId)) {
                    if (!mMyDownloadDeleteVideoId.equals(entry.getKey())) {
                        return entry.getKey();
                    }
                } else {
                    return entry.getKey();
                }
            }
        }

        return "";
    }

    /**
     * Sends watch counts when online: once per session in session mode, otherwise at most once per
     * whole day since the last send. Example: a stamp 30 hours old gives 108000000 / 86400000 = 1,
     * so the counts are sent and the stamp renewed; 20 hours gives 0 and nothing is sent. The
     * first run stores a stamp and sends at once.
     */
    private void checkAndUpdateVideoWatchCountToServer() {

        if (!NetworkInfoHelper.getInstance().checkInternetConnection(getActivity()))
            return;

        if (AppConfig.getInstance().isVideoAnanlyticsBySession()) {
            sendDataToMostViewedCountServerBySession();
        } else {
            if (!PreferenceData.getInstance().IsKeyContains("***viewedcounttimestamkey*&&&*")) {
                PreferenceData.getInstance().setTimeStamp("***viewedcounttimestamkey*&&&*", System.currentTimeMillis());
                VolleyRequestManager.getInstance().sendWatchCountToServer();
            } else {
                long mTimeDiff = (System.currentTimeMillis() - PreferenceData.getInstance().getTimeStamp("***viewedcounttimestamkey*&&&*")) / 86400000L;
                if (mTimeDiff > 0L) {
                    PreferenceData.getInstance().setTimeStamp("***viewedcounttimestamkey*&&&*", System.currentTimeMillis());
                    VolleyRequestManager.getInstance().sendWatchCountToServer();
                }
            }
        }
    }

    /**
     * Once per instance, checks each downloaded video of the active language against the file
     * system. A missing file resets the video's progress and button state, clears its size and
     * quality keys, flags it as deleted and removes it from the downloaded list. It always ends by
     * rebuilding the adapter, so callers use it as the refresh step after filling mPlayList.
     */
    private void checkOfflineVideo() {
        if (!singleTimeChecked) {
            ArrayList<String> mAllDownloadedVideoList = CategoryRepository.INSTANCE.getFilterDownload(ActiveUserType.getLanguage());

            if (mAllDownloadedVideoList.size() > 0) {
                singleTimeChecked = true;

                for (String id : mAllDownloadedVideoList) {
                    if (!PlistManager.getInstance().IsFileExist(getActivity(), AppDataStore.getInstance().getVideoPropertyList(id).getmVideoUrl())) {
                        if (!PlistManager.getInstance().IsFileExist(getActivity(), AppDataStore.getInstance().getVideoPropertyList(id).getmVideoUrl())) {
                            PreferenceData.getInstance().setStringData(id + "_deleted_video_playlist_key", "deleted_video_playlist_key");

                            AppState.cicularProgressBarKeyMap.put(id, 0);
                            AppState.mVideoDownloadProgressMap.put(id + "-%-original", 0);
                            PreferenceData.getInstance().removeKey(id + "-%-downloading-mb-int");
                            PreferenceData.getInstance().removeKey(id + "@selected_video_quality");

                            AppDataStore.getInstance().getDownloadedVideoList().remove(id);
                        }
                    }
                }
            }
        }

        setMyAdapter();
    }

    private void checkParentMode() {
    }

    /**
     * Loads the videos for the category at position. The last index is search: the recommended
     * list, then the typed filter applied again. Popular uses the free list for free-forever users
     * with free videos, Recent uses the recent list, and any other key loads by category. Leaving
     * search collapses the search box and clears text that found nothing. It ends with a 240 ms
     * fade-in of the grid and the label recolouring.
     */
    private void clickCategories(int position, long id) {
        String mTitle = null;

        if (mCategoriesList != null) {
            if (mCategoriesList.size() > 0) {
                if (position < mCategoriesList.size()) {
                    mTitle = mCategoriesList.get(position);
                }
            }
        }

        if (position == mTotalCategorySize) {
            // Grows the search bar from zero height; the animation listener shows the bar as it
            // starts.
            scaleSearchEditText(1, 1, 0, 1, false);
            getMyPlaylist(true, true);
            // filter
            if (mSearchEditText.length() > 0) {
                // A subscriber whose filter text is still "free" gets an empty filter instead.
                if (ActiveUserType.isSubscribedUser() && mSearchEditText.getText().toString().trim().toLowerCase().equals("free")) {
                    mSearchEditText.setText("");
                }
                if (mAdapter != null) {
                    mAdapter.getFilter().filter(mSearchEditText.getText());
                }

            }
        } else {
            // Clicked on Other Categories
            if (editLayout.getVisibility() == View.VISIBLE) {
                if (mVideoNotFoundText.getVisibility() == View.VISIBLE && mSearchEditText.length() > 0) {
                    mSearchEditText.setText("");
                    setSearchIcon(true);
                }
                if (!AppUtils.isNullOrEmpty(AppState.catSearchString)) {
                    AppState.catSearchString = "";
                }
                // Shrinks the search bar to zero height; the animation listener hides it when the
                // animation ends.
                scaleSearchEditText(1, 1, 1, 0, true);
            }


            mTitle = mCategoriesList.get(position);
            mTitle = mTitle.replace(" ", "");

            // mTitle is a category key with its spaces removed, compared case-insensitively.
            if ("Popular".equalsIgnoreCase(mTitle.toLowerCase())) {

                if (ActiveUserType.isFREE_FOR_EVER()) {
                    if (AppDataStore.getInstance()
                            .getmOnlyForFreeUserVideoList().size() > 0) {
                        if (mPlayList.size() > 0) {
                            mPlayList.clear();
                        }
                        mPlayList.addAll(AppDataStore.getInstance().getmOnlyForFreeUserVideoList());
                        setMyAdapter();
                        if (mAdapter != null) {
                            mAdapter.notifyDataSetChanged();
                        }
                    } else {
                        getMyPlaylist(false, true);
                    }
                } else {
                    getMyPlaylist(false, true);
                }
            } else if ("Recent".toLowerCase().equals(mTitle.toLowerCase())) {
                getMyPlaylist(false, false);
            } else {
                getVideoRelatedToCat(position);
            }


        }
        // The grid starts transparent and fades in over 240 ms, so the list switch shows as a fade
        // rather than a jump.
        mRecyclerView.setAlpha(0.0f);
        // Start the animation
        mRecyclerView.animate()
                .setDuration(240)
                .alpha(1.0f);
        changeColor(position);

    }

    /**
     * Opens the player, starting at playVideoId. Free-forever users always get the downloaded free
     * list with isRecommendedList false. For everyone else videoList is sent as given; the search
     * and category path passes null with true.
     */
    private void createBundleAndNavigatePlayerScreen(ArrayList<String> videoList, String playingFromKey, boolean isRecommendedList) {

        Bundle bundle = new Bundle();

        if (ActiveUserType.isFREE_FOR_EVER()) {
            isRecommendedList = false;
            videoList = CategoryRepository.INSTANCE.getDownloadFreeVideo();
        }
        bundle.putStringArrayList("myPlaylist", videoList);
        bundle.putString("videoId", playVideoId);
        bundle.putString("playingFromKey", playingFromKey);
        bundle.putBoolean("isRecommendedList", isRecommendedList);
        bundle.putString("player_language", ActiveUserType.getLanguage());

        NavigationManager.getInstance().setVideoPlayerActivity(getActivity(), bundle);

    }

    /**
     * Removes mMyDownloadDeleteVideoId from every saved list in the view model, walking the lists
     * from last to first. Within a list only the first match is removed, and the changed list is
     * then written back through viewModel.update. The LiveData must already hold a value.
     */
    private void deleteVideoFromDb() {
        List<MyListModel> mList = new ArrayList<>();
        ArrayList<String> mVideosList = new ArrayList<>();
        mList.addAll(viewModel.getItemAndPersonList().getValue());
        Logger.log("deleteVideoFromDb", "mList.size:" + mList.size());
        for (int i = mList.size() - 1; i >= 0; i--) {
            mVideosList = viewModel.getItemAndPersonList().getValue().get(i).getVideoListName();
            for (int j = 0; j < mVideosList.size(); j++) {
                if (mMyDownloadDeleteVideoId.equals(mVideosList.get(j))) {
                    mVideosList.remove(j); // delete item from list
                    viewModel.getItemAndPersonList().getValue().get(i).setVideoListName(mVideosList); // update
                    viewModel.update(viewModel.getItemAndPersonList().getValue().get(i));
                    Logger.log("deleteVideoFromDb", "mMyPlaylist: " + mMyDownloadDeleteVideoId);
                    break;
                }
                Logger.log("deleteVideoFromDb", "mVideoList: " + mVideosList.size());
            }
            Logger.log("deleteVideoFromDb", "update: " + viewModel.getItemAndPersonList().getValue().size());
        }
    }

    /**
     * previousClick calls this with true only for the search category, so the box takes touch
     * focus there alone.
     */
    private void disableEditText(boolean enable) {
        if (enable) {
            mSearchEditText.setFocusableInTouchMode(true);
        } else {
            mSearchEditText.setFocusable(false);
        }
    }

    /**
     * Turns typing on or off and shows the clear button only when it is on. Disabling also drops
     * focus, so the box no longer receives key input.
     */
    private void enableSearch(boolean enableSearch) {
        if (enableSearch) {
            mSearchEditText.setEnabled(true);
            mSearchEditText.setFocusable(true);
            mSearchEditText.setFocusableInTouchMode(true);
        } else {
            mSearchEditText.setEnabled(false);
            mSearchEditText.setFocusable(false);
            mSearchEditText.clearFocus();
        }
        ViewVisibilityUtils.showHideView(mSearchClearBtn, enableSearch);
    }

    /**
     * Returns the map's entries sorted by value, largest first, because the comparator compares
     * the second entry to the first. Example: {a=3, b=7} gives b=7, a=3. The map itself is left
     * unchanged.
     */
    private static <K, V extends Comparable<? super V>> List<Map.Entry<K, V>> entriesSortedByValues(Map<K, V> map) {

        List<Map.Entry<K, V>> sortedEntries = new ArrayList<Map.Entry<K, V>>(map.entrySet());

        Collections.sort(sortedEntries,
                new Comparator<Map.Entry<K, V>>() {
                    @Override
                    public int compare(Map.Entry<K, V> e1, Map.Entry<K, V> e2) {
                        return e2.getValue().compareTo(e1.getValue());
                    }
                }
        );

        return sortedEntries;
    }

    /**
     * Non-subscribers keep only ids found in the free list, in the given order; subscribers get a
     * copy of the whole list.
     */
    private ArrayList<String> filterArray(ArrayList<String> gettingPlaylist) {
        ArrayList<String> resulted_Playlist = new ArrayList<>();

        if (!ActiveUserType.isSubscribedUser()) {
            // filter
            ArrayList<String> freeVideos = AppDataStore.getInstance().getmOnlyForFreeUserVideoList();
            for (String current : gettingPlaylist) {
                if (AppDataStore.getInstance().getmOnlyForFreeUserVideoList()
                        .contains(current) && freeVideos.contains(current)) {
                    resulted_Playlist.add(current);
                }
            }
        } else {
            resulted_Playlist.addAll(gettingPlaylist);
        }
        return resulted_Playlist;
    }

    /**
     * For each YouTube id in order, appends the first video in finalPlaylist whose main or
     * compilation YouTube id matches and that resulted_Playlist does not yet hold, so the output
     * follows the YouTube id order. A null tempYoutubeIds leaves the list unchanged.
     */
    private void filterYoutubeId(ArrayList<String> resulted_Playlist, ArrayList<String> tempYoutubeIds, ArrayList<String> finalPlaylist) {
        if (tempYoutubeIds != null) {
            for (int i = 0; i < tempYoutubeIds.size(); i++) {
                for (int vi = 0; vi < finalPlaylist.size(); vi++) {
                    CategoryProperty mCategory = AppDataStore.getInstance().getVideoPropertyList(finalPlaylist.get(vi));
                    if (mCategory != null) {
                        String youtubeId = mCategory.getmYoutubeId();
                        String mCompilationYoutubeId = mCategory.getmCompilationYoutubeId();
                        if ((youtubeId.equals(tempYoutubeIds.get(i)) || mCompilationYoutubeId.equals(tempYoutubeIds.get(i)))
                                && !resulted_Playlist.contains(finalPlaylist.get(vi))) {
                            resulted_Playlist.add(finalPlaylist.get(vi));
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * True when position shows the free category: a free-forever user who has free videos, outside
     * manage mode, on the Popular key. It decides the free icon, label and colour, the grouped
     * rows and the full-width spans.
     */
    private boolean freeUserWithPopular(int position) {
        return ActiveUserType.isFREE_FOR_EVER() && AppDataStore.getInstance().getmOnlyForFreeUserVideoList().size() > 0 && !isManageDownload && mCategoriesList.get(position).toLowerCase().trim().equals(popular);
    }

    /**
     * Entries for the downloads language menu. Normally this is the first language_list entry,
     * matching position 0, followed by the videoListings entry at each saved index. In parent
     * mode, or when nothing is saved, it is the whole language_list. Saved values are parsed as
     * integers, so each must be a numeric index, and a string set has no defined order.
     */
    private ArrayList<String> getDropDownlist() {
        ArrayList<String> mDropDownContent = new ArrayList<>();
        Set<String> int_array_video_langauage = PreferenceData.getInstance().getStringSet("choosed_video_lag", new HashSet<String>());
        if (int_array_video_langauage.size() > 0 && !ActiveUserType.isParentMode()) {
            List<String> getStringArray = Arrays.asList(getResources().getStringArray(R.array.videoListings));
            mDropDownContent.add(Arrays.asList(getResources().getStringArray(R.array.language_list)).get(0));
            for (String poi : int_array_video_langauage) {
                mDropDownContent.add(getStringArray.get(Integer.parseInt(poi)));
            }
        } else {
            mDropDownContent.addAll(Arrays.asList(getResources().getStringArray(R.array.language_list)));
        }
        return mDropDownContent;
    }

    /**
     * Builds adapter rows. Normally there is one row per id. On the free category outside the
     * downloads page, it instead walks the free video details: for each entry holding a
     * "VideoListing-<language>" list (e.g. "VideoListing-en"), it adds a header row that carries
     * the entry's CategoriesId as its id, followed by that entry's videos.
     */
    private ArrayList<VideoDataClass> getItemList(ArrayList<String> resulted_Playlist) {
        ArrayList<VideoDataClass> mPlayListTrack = new ArrayList<>();
        // On the downloads page the free grouping is skipped, even when the saved category is the
        // free one.
        if (!freeUserWithPopular(AppState.catSelectPos) || myDownloadSelected) {
            addVideoDataFormat(resulted_Playlist, mPlayListTrack);
        } else {
            int size = AppDataStore.getInstance().getFreeVideosDetails().size();

            for (int i = 0; i < size; i++) {
                String videoListing = "VideoListing" + "-" + ActiveUserType.getLanguage();
                // Each details entry must be a LinkedHashMap; any other type makes this cast
                // throw.
                LinkedHashMap<String, Object> item = (LinkedHashMap<String, Object>) AppDataStore.getInstance().getFreeVideosDetails().get(i);
                if (item.containsKey(videoListing)) {
                    ArrayList<String> mVideos = (ArrayList<String>) item.get(videoListing);
                    String categoryName = item.get("CategoriesId").toString();
                    VideoDataClass videoDataClass = new VideoDataClass(categoryName, "", "", "", "", "", "", "", 0, false, false, true);
                    mPlayListTrack.add(videoDataClass);
                    addVideoDataFormat(mVideos, mPlayListTrack);
                }
            }
        }
        return mPlayListTrack;
    }

    /**
     * Refills mPlayList. isRecommendedList takes the ranked list for the active language and
     * clears the adapter filter; otherwise isPopular picks the popular or the recent list.
     * checkOfflineVideo then rebuilds the adapter. A failure is only printed, leaving mPlayList as
     * far as it had been filled.
     */
    private void getMyPlaylist(boolean isRecommendedList, boolean isPopular) {

        try {

            mPlayList.clear();
            if (isRecommendedList) {

                if (mAdapter != null) {
                    mAdapter.setFilterNull();
                }
                mPlayList.addAll(RecommendedVideo.INSTANCE.getRankMatchedVideoLanguage(ActiveUserType.getLanguage()));
            } else {
                mPlayList.addAll(getSortedYouTubeVideoList(isPopular));
            }

            checkOfflineVideo();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Records an item's bounds once its first layout is done; the listener then removes itself, so
     * each visible item adds exactly one rectangle, appended in layout order. Left, top, right and
     * bottom are relative to the parent, matching the coordinates onTouch receives on
     * mCatItemsLyt.
     */
    private void getRect(LinearLayout mViewList) {
        mViewList.getViewTreeObserver().addOnGlobalLayoutListener
                (new ViewTreeObserver.OnGlobalLayoutListener() {
                    public void onGlobalLayout() {
                        if (mViewList.getVisibility() == View.VISIBLE) {
                            int[] location = new int[2];
                            mViewList.getLocationOnScreen(location);

                            int x = mViewList.getLeft();
                            int y = mViewList.getRight();
                            int z = mViewList.getTop();
                            int w = mViewList.getBottom();
                            // RectF takes left, top, right, bottom, hence the x, z, y, w order.
                            RectF storeBound = new RectF(x, z, y, w);
                            mRectList.add(storeBound);
                        }
                        mViewList.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });
    }

    /**
     * Returns the cached recent or popular ids when present; otherwise builds both caches. Recent
     * is the server's latest videos followed by the repository's recent ones, with duplicates
     * removed. Popular is the repository's popular ones with duplicates and locked ids removed.
     */
    private ArrayList<String> getSortedYouTubeVideoList(boolean isPopular) {

        if (mSortedRecent != null && !isPopular && mSortedRecent.size() > 0) {
            // A cached recent list is merged with the latest videos again whenever the server has
            // any.
            if (ServerConfig.getInstance().getLatest_Video().size() > 0) {
                return CategoryRepository.INSTANCE.recentRemoveDuplicate(ServerConfig.getInstance().getLatest_Video(), mSortedRecent);
            }
            return mSortedRecent;
        }
        if (mSortedPopular != null && isPopular && mSortedPopular.size() > 0) {
            return mSortedPopular;
        }

        ArrayList<String> mTempPlayList;

        mSortedRecent = new ArrayList<>();
        if (ServerConfig.getInstance().getLatest_Video().size() > 0) {
            mSortedRecent.addAll(ServerConfig.getInstance().getLatest_Video());
        }
        mSortedRecent.addAll(CategoryRepository.INSTANCE.getPopularRecentVideos(ActiveUserType.getLanguage(), "Recent"));
        mSortedRecent = RecommendedVideo.INSTANCE.removeDuplicate(mSortedRecent);

        mSortedPopular = new ArrayList<>();
        mSortedPopular.addAll(CategoryRepository.INSTANCE.getPopularRecentVideos(ActiveUserType.getLanguage(), "Popular"));
        mTempPlayList = RecommendedVideo.INSTANCE.removeDuplicate(mSortedPopular);
        // Remove locked videos from the list
        mSortedPopular = LockedVideoFilter.INSTANCE.removeLockedVideos(mTempPlayList);

        if (isPopular) {
            return mSortedPopular;
        }
        return mSortedRecent;
    }

    /**
     * Looks up a string resource by name. A missing name gives id 0 and getString throws
     * Resources.NotFoundException, so every category key needs a matching "<key>_color" string.
     */
    private String getStringResourceByName(String aString) {
        String packageName = getActivity().getPackageName();
        int resId = getResources()
                .getIdentifier(aString, "string", packageName);
        return getString(resId);
    }

    private String getVideoQuality(String mCurrentVideoId, int mPercentageVal) {

        String mVideoQualityBaseUrl = null;

        String mAlreadyDownloadQualityUrl = mCurrentVideoId + "@selected_video_quality";
        Logger.log("CategoryFragment", "getVideoQuality getVideoQuality " + mAlreadyDownloadQualityUrl + ", mPercentageVal " + mPercentageVal);

        if (PreferenceData.getInstance()
                .IsKeyContains(mAlreadyDownloadQualityUrl)) {

            mAlreadyDownloadQualityUrl = PreferenceData.getInstance()
                    .getStringData(mAlreadyDownloadQualityUrl);
            Logger.log("CategoryFragment", "getVideoQuality mAlreadyDownloadQualityUrl " + mAlreadyDownloadQualityUrl);

            if (!AppUtils.isNullOrEmpty(mAlreadyDownloadQualityUrl)) {

                switch (mAlreadyDownloadQualityUrl) {
                    case "SD":

                        Logger.log("CategoryFragment",
                                "getVideoQuality SAVE_VIDEO_QUALITY_SD "
                                        + AppDataStore.getInstance().getmBaseMobileVideoUrl());
                        mVideoQualityBaseUrl = AppDataStore.getInstance().getmBaseMobileVideoUrl();

                        break;
                    case "HD":
                        Logger.log("CategoryFragment",
                                "getVideoQuality SAVE_VIDEO_QUALITY_HD "
                                        + AppDataStore.getInstance().getmBaseTabVideoUrl());
                        mVideoQualityBaseUrl = AppDataStore.getInstance().getmBaseTabVideoUrl();
                        break;
                    case "LD":
                        Logger.log("CategoryFragment",
                                "getVideoQuality SAVE_VIDEO_QUALITY_LD "
                                        + AppDataStore.getInstance().getmBaseLowQualityUrl());
                        mVideoQualityBaseUrl = AppDataStore.getInstance().getmBaseLowQualityUrl();
                        break;
                }
            }
        } else {
            // A partly downloaded video with no stored quality on a large screen is recorded as HD
            // and resumed from the tab URL.
            if (DeviceConfig.DeviceScreenSize.equals("large") && mPercentageVal > 0) {
                mAlreadyDownloadQualityUrl = mCurrentVideoId + "@selected_video_quality";
                PreferenceData.getInstance()
                        .setStringData(mAlreadyDownloadQualityUrl, "HD");
                Logger.log("CategoryFragment",
                        "getVideoQuality SAVE_VIDEO_QUALITY_HD large old user "
                                + AppDataStore.getInstance().getmBaseTabVideoUrl());
                return AppDataStore.getInstance().getmBaseTabVideoUrl();

            } else {
                String selectedVideoQuality = PreferenceData.getInstance().getStringData("@selected_video_quality");
                if (selectedVideoQuality == null) {
                    PreferenceData.getInstance().setStringData("@selected_video_quality", "SD");
                }

                // The default was set to SD above when missing, so the switch reads a stored
                // value.
                switch (PreferenceData.getInstance().getStringData("@selected_video_quality")) {
                    case "SD":
                        mAlreadyDownloadQualityUrl = mCurrentVideoId + "@selected_video_quality";
                        PreferenceData.getInstance().setStringData(mAlreadyDownloadQualityUrl, "SD");
                        Logger.log("CategoryFragment",
                                "getVideoQuality SAVE_VIDEO_QUALITY_SD1 "
                                        + AppDataStore.getInstance().getmBaseMobileVideoUrl());
                        mVideoQualityBaseUrl = AppDataStore.getInstance().getmBaseMobileVideoUrl();
                        break;
                    case "HD":
                        mAlreadyDownloadQualityUrl = mCurrentVideoId + "@selected_video_quality";
                        PreferenceData.getInstance().setStringData(mAlreadyDownloadQualityUrl, "HD");
                        Logger.log("CategoryFragment",
                                "getVideoQuality SAVE_VIDEO_QUALITY_HD1 "
                                        + AppDataStore.getInstance().getmBaseTabVideoUrl());
                        mVideoQualityBaseUrl = AppDataStore.getInstance().getmBaseTabVideoUrl();
                        break;
                    case "LD":
                        mAlreadyDownloadQualityUrl = mCurrentVideoId + "@selected_video_quality";
                        PreferenceData.getInstance().setStringData(mAlreadyDownloadQualityUrl, "LD");
                        Logger.log("CategoryFragment",
                                "getVideoQuality SAVE_VIDEO_QUALITY_LD1 "
                                        + AppDataStore.getInstance().getmBaseLowQualityUrl());
                        mVideoQualityBaseUrl = AppDataStore.getInstance().getmBaseLowQualityUrl();
                        break;
                }
            }
        }
        Logger.log("CategoryFragment", "getVideoQuality mVideoQualityBaseUrl final " + mVideoQualityBaseUrl);

        return mVideoQualityBaseUrl;
    }

    /**
     * Loads the ranked videos for the category key at pos, then rebuilds the adapter through
     * checkOfflineVideo.
     */
    private void getVideoRelatedToCat(int pos) {
        try {
            String mTitle = mCategoriesList.get(pos);
            Logger.log("CategoryFragment", "getVideoRelatedToCat :" + mTitle);
            mPlayList.clear();
            mPlayList.addAll(RecommendedVideo.INSTANCE.getRankMatchedVideoCategory(mTitle));
            checkOfflineVideo();

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Logs a play event with variant "Search" or the category's display name, then opens the
     * player with the adapter's current ids, narrowed to free ones for non-subscribers. It also
     * records the search text in the history.
     */
    private void goToVideoPlayerActivity(String videoId) {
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
            // If the adapter's id list is empty, or null while searching, the search text is
            // cleared and mPlayList is sent instead.
            if (!AppUtils.isNullOrEmpty(mCurrentCategoryName) && mCurrentCategoryName.toLowerCase()
                    .equals("search")
                    && mAdapter.getMyPlaylistId() == null
                    || mAdapter.getMyPlaylistId().size() == 0) {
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

    /**
     * Hides the keyboard; skipped in manage mode, where mSearchEditText is null.
     */
    private void hideKeyBoard() {
        if (isManageDownload) {
            return;
        }
        mSearchEditText.hideKeyboardLogic(-1, false);
    }

    /**
     * Only some category sets include Recent; ResetCategoryList uses this to choose the theme.
     */
    private boolean isNewCategoryAvailable() {
        return mCategoriesList.contains("Recent");
    }

    private boolean isSearchCat() {
        return mCurrentCategoryName.toLowerCase().equals("search");
    }

    /**
     * Leaves voice search for typing: resumes background music, re-enables the box, restores the
     * mic icon, stops speech (destroying the recognizer while it listens) and hides the ripple.
     * With flag false it also clears the text and, when nothing shows not-found, opens the
     * suggestion panel; the voice result path passes true to keep the recognized text.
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

    /**
     * Removes every observer this fragment registered on the list, so the observer from
     * onViewCreated handles a single delivery.
     */
    private void onItemAndPersonListChanged(List list) {
        viewModel.getItemAndPersonList().removeObservers(this);
    }

    /**
     * Sets the label colour of the recent-or-popular slot, index 0 for free-forever users and 1
     * for others.
     */
    private void languageselected(int color) {
        if (mCatItemsLyt != null) {
            if (mCatItemsLyt.getChildCount() > 0) {
                LinearLayout snapLinLyt = (LinearLayout) mCatItemsLyt.getChildAt(recentOrPopularPos());
                LinearLayout relLyt = (LinearLayout) snapLinLyt.getChildAt(0);
                CustomTextView tv2 = (CustomTextView) relLyt.getChildAt(1);
                if (tv2 != null)
                    tv2.setTextColor(color);
            }
        }
    }

    /**
     * Play-all path: opens the player with mTotalArrayList, narrowed to free ids for
     * non-subscribers, with a guard against a double launch.
     */
    private void navigatePlayScreen() {
        Logger.log("CategoryFragment", "play button pressed navigatePlayScreen " + mCurrentCategoryName);
        if (isPlayerCalled()) return;
        setPlayerCalled(true);
        navigatePlayerScreen(filterArray(mTotalArrayList));
    }

    /**
     * On the recent-or-popular category it sends list_obj, which the free-forever Popular slot
     * replaces with the downloaded free list, with the category name as source. Every other
     * category goes through createBundleAndNavigatePlayerScreen with a null list and the
     * recommended flag. playVideoId is cleared afterwards, so each launch must set it again.
     */
    private void navigatePlayerScreen(ArrayList<String> list_obj) {
        Logger.log("CategoryFragment", "Call Player navigatePlayerScreen -> " + isPlayerCalled());
        if (mCurrentCategoryName.toLowerCase().equals(recentOrPopular())) {
            Bundle bundle = new Bundle();
            if (ActiveUserType.isFREE_FOR_EVER() && mCurrentCategoryName.toLowerCase().equals(popular)) {
                list_obj = CategoryRepository.INSTANCE.getDownloadFreeVideo();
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
        playVideoId = "";
    }

    /**
     * Shows the no-network notice, skipped when the activity is gone or finishing, so no dialog is
     * attached to a dead window.
     */
    private void offLineDialog() {
        if (getActivity() == null || getActivity().isFinishing() || getActivity().isDestroyed())
            return;

        SubscriptionManager.getInstance().getSubscriptionValidation().setActiveInternetView(
                getActivity(), getString(R.string.no_network), "", getString(R.string.faq_ok_ans_text),
                getString(R.string.internet), "", null, 1029);
    }

    /**
     * Confirmed delete: logs the event, clears the video's files and state through
     * saveDeletedVideoInManageList, then has the host show a removal message. The category name
     * and the analytics id are read first because saveDeletedVideoInManageList clears
     * mMyDownloadDeleteVideoId.
     */
    private void onDeleteVideo() {
        String mVideoTitle = AppDataStore.getInstance().getVideoPropertyList(mMyDownloadDeleteVideoId).getVideoCategoryName();

        AnalyticsTracker.Companion.getInstance()
                .setEventName("Videos_Action")
                .setId(mMyDownloadDeleteVideoId)
                .setCategory("Delete")
                .setVariant("My Downloads")
                .startTracking();

        saveDeletedVideoInManageList();

        if (myDownloadSelected && mDownloadChoosed && !mInprogressChoosed) {
            // On the Downloaded tab a second notice with request code 200 also opens, with this
            // fragment as its listener.
            SubscriptionManager.getInstance().getSubscriptionValidation().setActiveInternetView(
                    getActivity(), getResources().getString(R.string.delete_msg), "",
                    String.format(Locale.ENGLISH, getString(R.string.remove_download), mVideoTitle),
                    getResources().getString(R.string.internet), "", this, 200);
        }


        // The host shows the message with type 1 here; onDownloaded uses type 0.
        mPublishListener.PublishDialog(String.format(Locale.ENGLISH, getString(R.string.remove_download), mVideoTitle), 1);

    }

    /**
     * Moves the selection one category right (isRightSwipe) or left, within 0..mTotalCategorySize,
     * and does nothing on the downloads page. Example: at the last index a right swipe returns
     * without change.
     */
    private void onSwipeListener(boolean isRightSwipe) {
        if (!isCategorpage) {
            return;
        }

        if (isRightSwipe) {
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

    /**
     * Syncs the clear button with the text and switches swipe mode. true (search collapsed) hides
     * the cursor and enables swiping; false shows the cursor and disables swiping.
     */
    private void playIconVisibility(Boolean flag) {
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

    /**
     * Key of the category that takes the language colour: popular for free-forever users, recent
     * for everyone else.
     */
    private String recentOrPopular() {
        return (ActiveUserType.isFREE_FOR_EVER()) ? popular : recent;
    }

    /**
     * Position of that slot in the icon row.
     */
    private int recentOrPopularPos() {
        return ActiveUserType.isFREE_FOR_EVER() ? 0 : 1;
    }

    /**
     * Writes every progress entry in the shared map into preferences, key for key.
     */
    private void saveConstantData2Preference() {
        if (AppState.mVideoDownloadProgressMap != null && AppState.mVideoDownloadProgressMap.size() > 0) {
            for (Map.Entry<String, Integer> map : AppState.mVideoDownloadProgressMap.entrySet()) {
                PreferenceData.getInstance().setData(map.getKey(), map.getValue());
                Logger.log("BasePermissionFragment", "fileEncrypt mVideoDownloadProgressMap " + map.getKey() + ", " + map.getValue());
            }
        }
    }

    /**
     * Performs the delete of mMyDownloadDeleteVideoId. It clears the video's progress, size and
     * quality keys, drops its task and removes it from the downloaded list, deleting the list file
     * when the list empties. It then flags the video as deleted, removes its file and refreshes
     * whichever downloads tab is open. It also clears OriginalVideoCurrentlyDownloading, so the
     * in-progress branch below starts the next queued task.
     */
    private void saveDeletedVideoInManageList() {
        try {
            String mVideoId = mMyDownloadDeleteVideoId;
            // Cleared before the work, so checkNextDownloadQueue and scheduleNext stop skipping
            // this id.
            mMyDownloadDeleteVideoId = "";

            Logger.log("CategoryFragment", "saveDeletedVideoInManageList mVideoId " + mVideoId + ", " + AppDataStore.getInstance().getVideoPropertyList(mVideoId).getmDisplayName());
            AppState.cicularProgressBarKeyMap.put(mVideoId, 0);

            AppState.mVideoDownloadProgressMap.put(mVideoId + "-%-original", 0);
            PreferenceData.getInstance().removeKey(mVideoId + "-%-original");
            PreferenceData.getInstance().removeKey(mVideoId + "-%-downloading-mb-int");
            PreferenceData.getInstance().removeKey(mVideoId + "@selected_video_quality");
            AppState.OriginalVideoCurrentlyDownloading = "";

            if (AppState.mDownloadVideoTaskAsync.containsKey(mVideoId)) {
                AppState.mDownloadVideoTaskAsync.remove(mVideoId);
            }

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
                    if (AppUtils.isNullOrEmpty(AppState.OriginalVideoCurrentlyDownloading))
                        scheduleNext();
                } else
                    EmptyDownloadMessage(false);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Scales the search bar about its top-left corner over 200 ms. Growing (isAlpha false) shows
     * the bar and sets the grid margin to the search height as the animation starts. Shrinking
     * (isAlpha true) hides the bar and sets the indicator-based margin when it ends.
     */
    private void scaleSearchEditText(int fX, int tX, int fY, int tY, final boolean isAlpha) {
        ScaleAnimation anim = new ScaleAnimation(fX, tX, fY, tY, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
        anim.setInterpolator(new AccelerateInterpolator());
        anim.setDuration(200L);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (!isAlpha) {
                    setRecyclerViewParams(mCatSearchLayoutHeight);
                    editLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (isAlpha) {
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

    /**
     * Per session, watch counts are sent first, but only when "LocalStockUpload" is stored. On a
     * later call, or when that key is absent, learning analytics are uploaded instead. Each flag
     * makes its branch run once per session.
     */
    private void sendDataToMostViewedCountServerBySession() {

        try {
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

    /**
     * Sets a popup entry's text and a left drawable scaled to width by height; a null view is
     * ignored.
     */
    private void setBind(TextView item, String value, int drawable, int width, int height) {
        if (item == null) return;
        item.setText(value);
        ResourceManager.ResourceHelper helper = ResourceManager.helper;
        helper.setCompoundDrawables(item, helper.getDrawableScaled(item.getContext(), drawable, width, height), null, null, null);
    }

    /**
     * Sizes the search bar. The inner row is 60 percent of mCatSearchLayoutHeight (55 on squarer
     * screens), and the clear and mic buttons keep their drawables' aspect ratios at that height.
     * Example: a layout height of 140 gives an 84 px row and 0.5 * 84 = 42 px text on phones.
     */
    private void setCategorySearchParams(View view) {
        RelativeLayout searchLyt = view.findViewById(R.id.search_lyt);
        mSearchClearBtn = view.findViewById(R.id.search_clear_button);
        mSearchClearBtn.setOnClickListener(this);
        mMicImgBtn = view.findViewById(R.id.mic_img_btn);
        mMicImgBtn.setOnClickListener(this);
        mSearchBackButton = view.findViewById(R.id.search_back_button);

        // With no recognition service the mic is hidden and its listener removed, so voice search
        // cannot start.
        if (!SpeechRecognizer.isRecognitionAvailable(getActivity())) {
            mMicImgBtn.setVisibility(View.GONE);
            mMicImgBtn.setOnClickListener(null);
        }
        int microphoneViewHeight = (int) (mCatSearchLayoutHeight * 0.6f);
        if (DeviceConfig.DeviceRatio < 1.5) {
            microphoneViewHeight = (int) (mCatSearchLayoutHeight * 0.55f);
        }

        LayoutHelper.INSTANCE.setRelativeParams(editLayout, -1, mCatSearchLayoutHeight, 0, (int) (CategoriesViewHeight + (microphoneViewHeight * 0.5f)));
        LayoutHelper.INSTANCE.setRelativeParams(searchLyt, mCatSearchWidth, microphoneViewHeight, 0, 0);
        Drawable mSearchClrBtnDraw = ContextCompat.getDrawable(getActivity(), R.drawable.white_shadow_cross_icon);
        int mSearchClrBtnW = (int) (microphoneViewHeight / (float) (mSearchClrBtnDraw != null ? mSearchClrBtnDraw.getIntrinsicHeight() : 0) * mSearchClrBtnDraw.getIntrinsicWidth());
        mSearchEditText.setPadding((int) (mCatSearchWidth * 0.02f), 0, 0, 0);
        LayoutHelper.INSTANCE.setRelativeParams(mSearchClearBtn, mSearchClrBtnW, microphoneViewHeight);
        if (DisplayHelper.INSTANCE.isTablet()) {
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
        LayoutHelper.INSTANCE.setRelativeParams(mSearchBackButton, micImageWidth, microphoneViewHeight, (int) (micImageWidth * 1.6), 0);

        searchLyt.setBackground(ShapeDrawableFactory.createShape(Color.WHITE, (int) (microphoneViewHeight * 0.25f)));
        mSearchClearBtn.setOnClickListener(this);
    }
    /**
     * Queues a download for clickedId. Only intentAction 40002 is handled; any other value does
     * nothing. A new task is given the quality base URL plus the file name and stored in the
     * shared map under the id. If it is the only task, it goes to the head of the in-progress list
     * and starts at once. Otherwise it waits at index n, n being the map size before this add, and
     * its card shows the stored progress. The list is then saved and a snackbar confirms.
     */
    private void setDownloadInitiate(final CategoryAdapter.VideoViewHolder viewHolder, int intentAction, String clickedId, int selectedVideoQuality, boolean isFromPreferenceScreen) {

        switch (intentAction) {
            // download initiated
            case 40002:

                //Video size
                float videoSize = DownloadQualityHelper.INSTANCE.getDownloadVideoSize(clickedId);

                //Keep the view holder when no original video is downloading
                if (AppUtils.isNullOrEmpty(AppState.OriginalVideoCurrentlyDownloading)) {
                    // Only the running download's card goes into the shared holder, so a tap that
                    // merely queues a video does not take it over.
                    AppState.mSingletonViewHolder = viewHolder;
                }


                AppState.cicularProgressBarKeyMap.put(clickedId, 1);

                DownloadVideoTask downloadVideoTask = DownloadVideoTask.getInstance();
                downloadVideoTask.setListener(this);
                downloadVideoTask.setViewHolder(viewHolder);
                downloadVideoTask.setVideoDisplayName(AppDataStore.getInstance().getVideoPropertyList(clickedId).getmDisplayName());
                downloadVideoTask.setUrl(getVideoQuality(clickedId, selectedVideoQuality) + AppDataStore.getInstance().getVideoPropertyList(clickedId).getmVideoUrl());
                downloadVideoTask.setFileDir(PlistManager.getInstance().getOriginalVideoDir(getActivity()));
                downloadVideoTask.setFileName(AppDataStore.getInstance().getVideoPropertyList(clickedId).getmVideoUrl());
                downloadVideoTask.setVideoId(clickedId);
                downloadVideoTask.setVideoSize(videoSize);

                // Only calls with 0 in selectedVideoQuality are logged. downloadInitiate passes 0,
                // and the tap path passes the stored progress, which is 0 for a new video. The
                // medium records whether the quality dialog is turned off.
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

                // Example: with two tasks already queued this is 2, so the new id goes to index 2
                // of the in-progress list.
                int mDownloadTaskQueueInt = 0;
                if (AppState.mDownloadVideoTaskAsync.size() >= 1) {
                    mDownloadTaskQueueInt = AppState.mDownloadVideoTaskAsync.size();
                }
                Logger.log("CategoryFragment", "InProgressQueueInt " + mDownloadTaskQueueInt);


                AppState.mDownloadVideoTaskAsync.put(clickedId,downloadVideoTask);
                Logger.log("CategoryFragment", "AppState.mDownloadVideoTaskAsync " + AppState.mDownloadVideoTaskAsync.size() + ", " + clickedId);
                // A size of 1 after the put means no other download is queued or running, so this
                // one runs now.
                if (AppState.mDownloadVideoTaskAsync.size() == 1) {
                    AppDataStore.getInstance().addInProgressVideoList(0, clickedId);
                    isDownloadStartFirstVideo = true;
                    isVideoDownloading = true;
                    Logger.log("CategoryFragment","isVideoDownloading setDownloadInitiate "+isVideoDownloading);
                    downloadVideoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    Logger.log("CategoryFragment", "Download button pressed nothing to do " + clickedId);
                    Logger.log("CategoryFragment", "getInProgressVideoList mDownloadVideoTaskAsync size " + AppState.mDownloadVideoTaskAsync.size() + ", " + AppState.mDownloadVideoTaskAsync.keySet());
                    Logger.log("CategoryFragment", "getInProgressVideoList getInProgressVideoList size " + AppDataStore.getInstance().getInProgressVideoList().size() + ", " + AppDataStore.getInstance().getInProgressVideoList().toString());
                    if (mDownloadTaskQueueInt > 0) {
                        AppDataStore.getInstance().addInProgressVideoList(mDownloadTaskQueueInt, clickedId);
                    } else {
                        AppDataStore.getInstance().addInProgressVideoList(clickedId);
                    }
                    // A queued card shows the progress reached so far, read from the shared map.
                    viewHolder.getProgressBar().setProgress(AppState.mVideoDownloadProgressMap.get(clickedId + "-%-original").intValue());
                    viewHolder.getProgressBar().setVisibility(View.VISIBLE);

                }



                Logger.log("CategoryFragment", "getInProgressVideoList " + AppDataStore.getInstance().getInProgressVideoList().toString());

                try {
                    InProgressVideoStore.getInstance().UpdateInProgressVideoList(getActivity());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                //Refresh the downloads view when the in progress tab is open
                if (myDownloadSelected && mInprogressChoosed) {
                    UserPauseOrDownload();
                }

                showSnackBar(getString(R.string.download_inprogress_message), ContextCompat.getColor(getActivity(), LanguageVO.getInstance().mLangGradientColor));
                break;
        }
    }

    /**
     * Builds the two downloads tabs over one background whose selected state shows the active
     * image; assignDownloadList selects it and assignInProgress deselects it. The tab's width
     * follows its drawable's aspect ratio at mPlayBtnHeight, and each button gets half of it.
     */
    private void setDownloadInprogressBtn(View parentView) {
        mDownloadsTabLayout = (LinearLayout) parentView.findViewById(R.id.downloadTab);

        StateListDrawable listDrawable = new StateListDrawable();
        listDrawable.addState(new int[]{android.R.attr.state_selected},
                ContextCompat.getDrawable(getActivity(), R.drawable.fantasy_top_tab_active));
        listDrawable.addState(StateSet.WILD_CARD,
                ContextCompat.getDrawable(getActivity(), R.drawable.fantasy_top_tab_normal));
        mDownloadsTabLayout.setBackground(listDrawable);

        Drawable drawable;
        drawable = ContextCompat.getDrawable(getActivity(), R.drawable.fantasy_top_tab_normal);
        int tabWidth = (int) (((float) mPlayBtnHeight / (drawable != null ? drawable.getIntrinsicHeight() : 0)) * (drawable != null ? drawable.getIntrinsicWidth() : 0));
        LayoutHelper.INSTANCE.setRelativeLayoutParams(mDownloadsTabLayout, tabWidth, mPlayBtnHeight);

        int linearParams = tabWidth / 2;

        mDownloadBtn = (CustomTextView) parentView.findViewById(R.id.download_btn);
        mDownloadBtn.setOnClickListener(this);
        mDownloadBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (mPlayBtnHeight * 0.31f));
        mDownloadBtn.setMaxLines(1);
        LayoutHelper.INSTANCE.setLinearLayoutParams(mDownloadBtn, linearParams, mPlayBtnHeight);

        mInProgressBtn = (CustomTextView) parentView.findViewById(R.id.inprogress_btn);
        mInProgressBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (mPlayBtnHeight * 0.31f));
        mInProgressBtn.setOnClickListener(this);
        mInProgressBtn.setMaxLines(1);
        LayoutHelper.INSTANCE.setLinearLayoutParams(mInProgressBtn, linearParams, mPlayBtnHeight);

    }

    /**
     * Builds the downloads language menu, sized from the header height. Item text is 22 percent of
     * that height on tablets and 16 or 18 percent on phones, and the box is 66 percent tall. It
     * starts on position 0 with that entry's flag, then applies the language theme. It returns
     * early without a context.
     */
    private void setDropdownMenu(View view) {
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
        mCustomDropDownTxt.setYOffSet(-(int) (folderHeight * 0.66f));
        refreshTheme();

    }




    /**
     * Thin divider under the category row, one eleventh of the indicator's height tall, placed at
     * the row height minus its own thickness.
     */
    private void setGreyLineView(View parentView) {
        mCatIndBottomGreyLineView = parentView.findViewById(R.id.categories_bottom_grey_line_view);
        LayoutHelper.INSTANCE.setRelativeParams(mCatIndBottomGreyLineView, ViewGroup.LayoutParams.MATCH_PARENT, (int) (mIndicatorDrawable.getIntrinsicHeight() / 11f), 0, (int) (CategoriesViewHeight - mIndicatorDrawable.getIntrinsicHeight() / 11f));
        mCatIndBottomGreyLineView.setBackgroundColor(Color.parseColor("#E0D9E8"));

    }

    /**
     * Slides the indicator to the X offset stored for pos with a 500 ms overshoot. When
     * isRecyclerScrolling is true and the row is not collapsed, it also gives the icon a short
     * 1.1x bounce. mCatIndicatorXPosList must already hold an entry for pos.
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

        if (!isRecyclerScrolling) return;

        int viewChildCount = mCatItemsLyt.getChildCount();
        if (viewChildCount > 0 && viewChildCount >= pos) {
            if (!mScrollUp) {
                LinearLayout linearLayout = ((LinearLayout) (mCatItemsLyt.getChildAt(pos)));
                final ImageView imageView = ((ImageView) (((LinearLayout) linearLayout.getChildAt(0)).getChildAt(0)));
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
        // Finds the downloads header. In manage mode it is visible at once; otherwise it is made
        // invisible and then hidden through ViewVisibilityUtils after the first layout pass.
        mDownLoadLayout = (RelativeLayout) parentView.findViewById(R.id.play_all_layout);
        mCategoryLayout = (RelativeLayout) parentView.findViewById(R.id.categories_default_layout);
        if (isManageDownload) {
            mDownLoadLayout.setVisibility(View.VISIBLE);
        } else {
            mDownLoadLayout.setVisibility(View.INVISIBLE);
            mDownLoadLayout.post(new Runnable() {
                @Override
                public void run() {
                    ViewVisibilityUtils.showHideView(mDownLoadLayout, false);
                }
            });
        }
        // The order matters: setParentLyt computes mParentLytWidth, setPlayAllBtn uses it to
        // compute mPlayBtnHeight, and setDownloadInprogressBtn uses that.
        setParentLyt(parentView);
        setPlayAllBtn(parentView);
        setDownloadInprogressBtn(parentView);
        setDropdownMenu(parentView);
    }

    /**
     * Shows the grid with the given ids. isAllowedForDownload true (Downloaded tab) shows
     * play-all; false (In-progress) hides it. The same ids become mTotalArrayList, the list
     * play-all sends.
     */
    private void setMyDownloadList(ArrayList<String> myDownloadList, boolean isAllowedForDownload) {
        ViewVisibilityUtils.showHideView(mDownloadVideoNotFoundText, false);
        ViewVisibilityUtils.showHideView(mCustomButtonView, isAllowedForDownload);
        ViewVisibilityUtils.showHideView(mRecyclerView, true);
        if (mAdapter != null)
            mAdapter.refreshPlaylistAdapter(
                    getItemList(myDownloadList), true, !isAllowedForDownload, languageSelectedPos
            );
        if (mTotalArrayList != null) {
            if (mTotalArrayList.size() > 0) mTotalArrayList.clear();
            mTotalArrayList.addAll(myDownloadList);
        }
    }

    /**
     * Downloads header width: 97 percent of the screen minus a side margin, which is 9 percent of
     * that width or, when larger, the navigation bar plus one pixel. Example: a 1920 px screen
     * with a 130 px bar gives 1862 - 167 = 1695 px. The height is 12 percent of the screen on
     * squarer screens and 17 percent otherwise.
     */
    private void setParentLyt(View parentView) {
        mParentLytWidth = (int) (DeviceConfig.Width * 0.97);
        int parentLytwidth = (int) (mParentLytWidth * 0.09);
        int navBarHeight = AppUtils.getNavBarSize(getActivity());
        int margin = (parentLytwidth < navBarHeight) ? (navBarHeight + 1) : parentLytwidth;
        mParentLytWidth = mParentLytWidth - margin;
        int parentLytHeight;

        if (DeviceConfig.DeviceRatio < 1.5) {
            parentLytHeight = (int) (DeviceConfig.Height * 0.12);
        } else {
            parentLytHeight = (int) (DeviceConfig.Height * 0.17);
        }

        LayoutHelper.INSTANCE.setRelativeLayoutParams(mDownLoadLayout, mParentLytWidth, parentLytHeight);
    }

    /**
     * The play-all button is 19 percent of the header width wide, and its height follows the
     * drawable's aspect ratio; the tabs reuse that height.
     */
    private void setPlayAllBtn(View parentView) {
        Drawable drawable;
        mCustomButtonView = (CustomButtonView) parentView.findViewById(R.id.customPlayAllBtnView);
        drawable = ContextCompat.getDrawable(AppController.getInstance().getApplicationContext(), R.drawable.global_chuchuplayall);
        int playBtnWidth = (int) (mParentLytWidth * 0.19);
        mPlayBtnHeight = (int) (((float) playBtnWidth / (drawable != null ? drawable.getIntrinsicWidth() : 0)) * (drawable != null ? drawable.getIntrinsicHeight() : 0));
        mCustomButtonView.setAttributes(getActivity(), playBtnWidth, mPlayBtnHeight, this, getString(R.string.download_all), R.array.btn_download_states, (float) playBtnWidth * 0.1f);
        LayoutHelper.INSTANCE.setRelativeLayoutParams(mCustomButtonView, playBtnWidth, mPlayBtnHeight);

    }




    /**
     * false (category browser) offsets the grid area by the full row height; true (downloads view)
     * by half of it.
     */
    private void setPlaylistRecycleParams(boolean categoriesChanged) {
        LayoutHelper.INSTANCE.setRelativeParams(mCatListRecyclerLyt, 0, 0, 0, (!categoriesChanged) ? CategoriesViewHeight : CategoriesViewHeight / 2);
        setRecyclerViewParams((int) (mIndicatorDrawable.getIntrinsicHeight() / 1.4f));

    }

    private void setRecyclerViewParams(int bottomMargin) {
        LayoutHelper.INSTANCE.setRelativeParams(mRecyclerView, 0, 0, 0, bottomMargin);

    }

    /**
     * Collapses the category row when the grid scrolls down past its first item, and restores it
     * when scrolling up reaches item 0. mScrollUp makes each change happen once, and nothing moves
     * while search is open or on the downloads page.
     */
    private void setRecyclerViewScroll() {
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int firstVisibleItem = mLayoutManager.findFirstVisibleItemPosition();

                if (isCatLytVisible) {
                    if (isCategorpage) {
                        if (dy < 0 && firstVisibleItem == 0) {
                            if (mScrollUp) {
                                mScrollUp = false;
                                AnimationHelper.getInstance().setAnimDown(mViewContainer, mCatItemsLyt);
                            }
                        } else if (dy > 0) {
                            if (!mScrollUp && firstVisibleItem > 0) {
                                mScrollUp = true;
                                // Both calls move the container up by the icon width divided by
                                // 1.15; an icon width of 162 gives 140 px.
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
        if (searchOnOff) {
            // Already in this state, so the drawable is not reloaded.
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
        // Sets the current key and its localized name, falling back to the key itself when the
        // language has no display name for it. An empty category list leaves both unchanged.
        if (mCategoriesList.size() == 0) return;
        mCurrentCategoryName = mCategoriesList.get(pos);
        mCurrentCategoryDisplayName = AppUtils.isNullOrEmpty(
                CategoryRepository.INSTANCE.getCategoryDisplayName(
                        ActiveUserType.getLanguage(), mCurrentCategoryName)
        )
                ? mCurrentCategoryName :
                CategoryRepository.INSTANCE.getCategoryDisplayName(
                        ActiveUserType.getLanguage(), mCurrentCategoryName);
    }

    //category icon, active or normal
    @Nullable
    private Drawable setSelectorForCategory(int pos, boolean isLocked, boolean isSelected) {
        // Finds the icon drawable by name: the key lowercased with spaces removed, or "free" for
        // the free slot, plus "_active" or "_normal". Example: "Nursery Rhymes" when selected
        // looks up "nurseryrhymes_active". A negative pos or a failed lookup returns null, which
        // clears the icon background.
        Drawable drawable;
        if (pos < 0) return null;
        try {
            String catName;
            if(freeUserWithPopular(pos)){
                catName = "free";
            }else {
                catName = mCategoriesList.get(pos).toLowerCase().replace(" ", "").trim();
            }
            String resourceName;
            if (isSelected) {
                resourceName = catName + "_active";
            } else {
                resourceName = catName + "_normal";
            }

            int imageResId = getResources().getIdentifier(resourceName, "drawable", AppController.getInstance().getPackageName());
            drawable = ResourcesCompat.getDrawable(getResources(), imageResId, null);
            return drawable;
        } catch (Exception e) {
            return null;
        }


    }


    /**
     * This method finds the category views and sets their font size and
     * layout params.
     *
     * @param v the root view of the fragment
     */
    private void setUpCategoryViews(View v) {
        // Message text is 5 percent of the screen height, or 3 percent for the Tamil locale ("ta")
        // on screens with an aspect ratio under 1.5.
        float textSize = DeviceConfig.Height * 0.05f;
        //reduce textsize when in 4:3 and Tamil Language
        if ((DeviceConfig.DeviceRatio < 1.5) && ActiveUserType.getLocaleLanguage() != null && ActiveUserType.getLocaleLanguage().equals("ta")) {
            textSize = DeviceConfig.Height * 0.03f;
        }

        // Manage Msg
        mManageMsg = v.findViewById(R.id.manage_msg_txt);
        mManageMsg.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        LayoutHelper.INSTANCE.setRelativeLayoutParams(mManageMsg, 0, 0, (int) (DeviceConfig.Height * 0.02f), (int) (DeviceConfig.Height * 0.12f), ((int) (DeviceConfig.Height * 0.02f)), 0);

        // Manage Btn
        Drawable d = ContextCompat.getDrawable(AppController.getInstance().getApplicationContext(), R.drawable.bg_selected);
        int manage_btn_lyParams_width = (int) (DeviceConfig.Width * 0.25f);
        // The manage button is a quarter of the screen width wide, with its height following the
        // bg_selected drawable's aspect ratio.
        int manage_btn_lyParams_height = (int) (((float) manage_btn_lyParams_width / DrawableUtils.setDrawableWidth(d)) * DrawableUtils.setDrawableHeight(d));
        mManageBtn = v.findViewById(R.id.manage_btn_stext);
        mManageBtn.setAttributes(getActivity(), manage_btn_lyParams_width, manage_btn_lyParams_height, this, getResources().getString(R.string.manage), R.array.btn_primary_states, ((float) manage_btn_lyParams_width * 0.09f));

        // Recycler View
        mRecyclerView = v.findViewById(R.id.category_recycler_view);

        // Categories List And Background rele layout.
        mCatItemsLyt = v.findViewById(R.id.category_items_lyt);
        mCatListRecyclerLyt = v.findViewById(R.id.category_list_recycler_view_lyt);

        // Category Indication.
        mCatIndicatorLyt = v.findViewById(CAT_INDICATOR_LYT_ID);

        mCategoriesIndImg = v.findViewById(CAT_INDICATOR_IMG_ID);

        mViewContainer = getActivity().findViewById(R.id.view_container);
        // Manage mode skips the search views entirely, so every search field stays null there.
        if (!isManageDownload) {
            editLayout = v.findViewById(R.id.search_edit_layout);
            mSearchEditText = v.findViewById(R.id.search_edit_text);
            v.findViewById(R.id.search_back_btn).setOnClickListener(this);

            ImageButton mSearchImageButton = v.findViewById(R.id.search_img_btn);
            mSearchImageButton.setOnClickListener(this);

            rippleBackground = v.findViewById(R.id.speech_layout);
            rippleBackground.setListener(this);

            enableSearch(true);
            mSearchEditText.init(getActivity(), this);
            // Video Not Found.
            mVideoNotFoundText = v.findViewById(R.id.videos_not_found_text);
            mVideoNotFoundText.setText(getString(R.string.videos_not_found) + "!");
            mVideoNotFoundText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            LayoutHelper.INSTANCE.setRelativeParams(mVideoNotFoundText, 0, 0, (int) (DeviceConfig.Height * 0.02f), (int) (DeviceConfig.Height * 0.4f), (int) (DeviceConfig.Height * 0.02f), 0);
        }
        mDownloadVideoNotFoundText = v.findViewById(R.id.downloaded_video_not_found);
        mDownloadVideoNotFoundText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        LayoutHelper.INSTANCE.setRelativeParams(mDownloadVideoNotFoundText, 0, 0, 0, (int) (DeviceConfig.Height * 0.3f));
        LayoutHelper.INSTANCE.setRelativeParams(mDownloadVideoNotFoundText, (int) (DeviceConfig.Width * 0.9f), 0, 0, (int) (DeviceConfig.Height * 0.3f));
        setUpItemTouchHelper();
    }

    /**
     * we will have a separate method for setup touch listener on mRecyclerView
     * when user touches RecyclerView we need
     * to get the swipe event and find out whether the event is
     * RIGHT 2 LEFT or LEFT 2 RIGHT
     */
    private void setUpItemTouchHelper() {
        // Swipe handling is added only when the fragment starts on the category page. Returning
        // false lets the grid still scroll and deliver taps.
        if (isCategorpage) {
            mRecyclerView.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {

                @Override
                public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent event) {

                    int touchAction = event.getActionMasked();
                    if (isSwipe) {
                        // we will check the direction of swipe and defined the int value accordingly
                        OnSwipeHorizontal(touchAction, event, 150);
                    } else {
                        // With search open, a finger lift hides the keyboard 600 ms later; earlier
                        // pending hides are cancelled, so only the last lift counts.
                        if (mCurrentCategoryName.toLowerCase().equals("search") && touchAction == MotionEvent.ACTION_UP) {
                            handler.removeCallbacks(hide_search_Box);
                            handler.postDelayed(hide_search_Box, DELAY_TO_CLOSE_SEARCH);
                        }
                    }
                    return false;
                }
            });

        }
    }

    /**
     * Opens the video player when online, otherwise shows the offline dialog.
     *
     * @param videoId
     */
    private void showDataUsageDialog(String videoId) {
        if (!NetworkInfoHelper.getInstance().checkInternetConnection(getActivity())) {
            offLineDialog();
        } else {
            goToVideoPlayerActivity(videoId);
        }
    }

    /**
     * Tracks the rating prompt impression and shows the rate this app dialog.
     */
    private void showRateThisDialog() {
        try {
            AnalyticsTracker.Companion.getInstance().setEventName("App_Rating_Notification").setId("Impression").startTracking();
            // Request code 211 comes back through onDialogDownloadBtnClickListener, which opens
            // the store page.
            SubscriptionManager.getInstance()
                    .getSubscriptionValidation()
                    .setActiveInternetView(getActivity(), getString(R.string.rate_app_title).toUpperCase(), "",
                            getString(R.string.rate_app_msg), getString(R.string.rate_app_later), getString(R.string.rate_app_now), this, 211);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops listening; when flag is true the recognizer is also destroyed
     */
    private void stopSpeech(boolean flag) {
        // Acts only while the ripple is animating, so a recognizer that is not listening is
        // neither stopped nor destroyed here.
        if (sr != null) {
            if (rippleBackground != null && rippleBackground.isRippleAnimationRunning()) {
                try {
                    rippleBackground.stopRippleAnimation();
                    sr.stopListening();
                    if (flag) {
                        sr.destroy();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Finishes opening search. Voice mode shows the ripple, hides the grid and starts listening;
     * typing mode shows the most-searched panel when it has entries and nothing says not-found.
     * Then the back button replaces the indicator, touches on the icon row are detached, and an
     * empty box loads the most-searched list.
     */
    private void upScrollEnd() {
        if (mVoiceMode) {
            ViewVisibilityUtils.showHideView(rippleBackground, true);
            mRecyclerView.setVisibility(View.INVISIBLE);
            callSpeechMethod();
        } else {
            if (!ViewVisibilityUtils.WidgetVisible(mVideoNotFoundText)) {
                if (ServerConfig.getInstance().getMostSearchList().size() > 0) {
                    ViewVisibilityUtils.showHideView(autoCompleteView, true);
                }
            }
        }
        if (mKeyBoardMode) {
            mSearchEditText.requestFocus();
        }
        ViewVisibilityUtils.showHideView(mSearchBackButton, true);
        ViewVisibilityUtils.showHideView(mCategoriesIndImg, false);
        mCatItemsLyt.setOnTouchListener(null);
        if (mSearchEditText.getText().toString().trim().length() == 0) {
            userSearchResult(ServerConfig.getInstance().getMostSearchList(), false);
        }
    }

    /**
     * Rewrites common recognizer spellings before searching; example: "old mcdonald had a form"
     * becomes "old macdonald had a farm". Replacement is a plain substring replace. Setting the
     * text triggers the text callbacks and so the debounced search.
     */
    private void setStringFromVoice(String catName) {
        String newName = catName;
        if (catName.contains("johnny")) {
            newName = catName.replace("johnny", "johny");
        }
        if (newName.contains("jaani")) {
            newName = newName.replace("jaani", "johny");
        }
        if (newName.contains("form")) {
            newName = newName.replace("form", "farm");
        }
        if (newName.contains("spyder")) {
            newName = newName.replace("spyder", "spider");
        }
        if (newName.contains("mcdonald")) {
            newName = newName.replace("mcdonald", "macdonald");
        }
        Logger.log("sakti", ">filterPublishResult> " + newName);
        mSearchEditText.setText(newName);
        mSearchEditText.requestFocus();

    }

    /**
     * Forgets the selection (mPrevClick -1) and the cached recent and popular lists, so the next
     * selection reloads them.
     */
    public void ClearValue(boolean inhaleClear) {
        isFlagIndicatorMargin = true;
        mPrevClick = -1;
        if (mSortedPopular != null && mSortedPopular.size() > 0) {
            mSortedPopular.clear();
            mSortedPopular = null;
        }

        if (mSortedRecent != null && mSortedRecent.size() > 0) {
            mSortedRecent.clear();
            mSortedRecent = null;
        }
    }

    /**
     * After a subscription change, closes search if it is open and redraws the first two slots for
     * the new user type. Free-forever users get the free label and language tint on Popular and
     * the red tint on Recent; others get the reverse. The selection moves to 0 when slot 0 is
     * Popular, then to 1 when slot 1 is Recent. The category view then reloads, or on the
     * downloads page the list refreshes.
     */
    public void FromSubscribeRefresh() {
        try {
            if (isSearchCat() && !isSwipe) {
                backMethod();
            }
            if (mCatItemsLyt != null && mCatItemsLyt.getChildCount() > 0) {
                if (mCategoriesList.get(0).equals("Popular")) {
                    LinearLayout currentChild_lyt = (LinearLayout) mCatItemsLyt.getChildAt(0);
                    LinearLayout inner_lyt = (LinearLayout) currentChild_lyt.getChildAt(0);
                    AppCompatImageView img_cat = (AppCompatImageView) inner_lyt.getChildAt(0);
                    img_cat.setBackground(setSelectorForCategory(0, true, false));
                    CustomTextView txt_cat = (CustomTextView) inner_lyt.getChildAt(1);
                    AppCompatImageView img = (AppCompatImageView) inner_lyt.getChildAt(0);
                    if (ActiveUserType.isFREE_FOR_EVER()) {
                        txt_cat.setText(FreeOrRecentCategoryTxt());
                        img.setSupportBackgroundTintList(ContextCompat.getColorStateList(getActivity(), LanguageVO.getInstance().mLangGradientColor));
                    } else {
                        txt_cat.setText(CategoryRepository.INSTANCE.getCategoryDisplayName(com.syvinor.nurseryrhymespro.user.ActiveUserType.getLanguage(), mCategoriesList.get(0)));
                        img.setSupportBackgroundTintList(ContextCompat.getColorStateList(getActivity(), R.color.popular_bg));
                    }
                    txt_cat.setTextColor(Color.parseColor("#B7B1CB"));
                    img.setBackground(setSelectorForCategory(0, true, false));
                    catSelectPos = 0;
                }
                // Runs after the Popular block, so when both keys are present the selection ends
                // on Recent.
                if (mCategoriesList.get(1).equals("Recent")) {
                    LinearLayout currentChild_lyt = (LinearLayout) mCatItemsLyt.getChildAt(1);
                    LinearLayout inner_lyt = (LinearLayout) currentChild_lyt.getChildAt(0);
                    AppCompatImageView img_cat = (AppCompatImageView) inner_lyt.getChildAt(0);
                    img_cat.setBackground(setSelectorForCategory(1, true, catSelectPos == 1));
                    CustomTextView txt_cat = (CustomTextView) inner_lyt.getChildAt(1);
                    AppCompatImageView img = (AppCompatImageView) inner_lyt.getChildAt(0);
                    if (ActiveUserType.isFREE_FOR_EVER()) {
                        img.setSupportBackgroundTintList(ContextCompat.getColorStateList(getActivity(), getResources().getIdentifier("recent_red", "color", AppController.getInstance().getPackageName())));
                        txt_cat.setText(CategoryRepository.INSTANCE.getCategoryDisplayName(com.syvinor.nurseryrhymespro.user.ActiveUserType.getLanguage(), mCategoriesList.get(1)));
                    } else {
                        img.setSupportBackgroundTintList(ContextCompat.getColorStateList(getActivity(), LanguageVO.getInstance().mLangGradientColor));
                        txt_cat.setText(FreeOrRecentCategoryTxt());
                    }
                    txt_cat.setTextColor(ContextCompat.getColor(getActivity(), LanguageVO.getInstance().mLangGradientColor));
                    catSelectPos = 1;
                }
                if (!myDownloadSelected) {
                    ChangeSelectedCategoryBackground(catSelectPos);
                    swipeCategorySelector(catSelectPos);
                    previousClick(catSelectPos, 0, false, true, false);

                } else if (myDownloadSelected) {
                    resetBG = true;
                    RefreshMyDownloadList();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When Clicking MicIcon from AutoCompleteText
     */
    @Override
    public void MicClicked() {
        // Mic inside the suggestion panel: offline it shows a notice with request code 8201;
        // online it disables typing and starts listening.
        if (!NetworkInfoHelper.getInstance().checkInternetConnection(getActivity())) {
            SubscriptionManager.getInstance()
                    .getSubscriptionValidation()
                    .setActiveInternetView(getActivity(), getResources().getString(R.string.speech_title),
                            "", getResources().getString(R.string.speech_offline_error), getString(R.string.ok_text), "",
                            this, MIC_ICON_PERMISSION_CHECK);
        } else {
            enableSearch(false);
            callSpeechMethod();
        }
    }

    /**
     * Plays a click and forwards the video to the host's add-to-playlist callback, if a host is
     * attached.
     */
    @Override
    public void OnAdd2PlaylistClicked(String videoId, String videoName) {
        SoundService.Companion.playSound(getContext(), R.raw.button_clicked);
        Logger.log("onAttachFragment ", "onCategoryFragmentViewCreated");
        if (onViewCreatedListener != null) {
            onViewCreatedListener.onAddToPlaylistCallback(videoId, videoName);
            Logger.log("onAttachFragment ", "onCategoryFragmentViewCreated");
        }
    }

    /**
     * After the base URLs are refreshed, redraws the grid so the cards load their images again,
     * then tells the user.
     */
    @Override
    public void OnBaseAPIUpdated() {
        if (mRecyclerView != null && mRecyclerView.getAdapter() != null) {
            mRecyclerView.getAdapter().notifyDataSetChanged();
        }
        SubscriptionManager.getInstance()
                .getSubscriptionValidation()
                .setActiveInternetView(getActivity(), "", "", getResources().getString(R.string.upgrading_url),
                        getResources().getString(R.string.ok_text), "", null, UPGRADE_URL_DIALOG_ID);
    }

    @Override
    public void OnClickLockedVideo() {
        NavigationManager.getInstance().setSubscriptionActivity(getActivity(), true);
    }


    /**
     * Called when the delete button of a downloaded video is clicked;
     * cancels a running download of it and asks the user to confirm the delete.
     **/

    @Override
    public void OnDeleteBtnClickedListener(com.syvinor.nurseryrhymespro.adapter.CategoryAdapter.VideoViewHolder videoViewHolder, String video_id) {
        // An in-progress video whose button state is 1 and whose progress is 98 or more is left
        // alone and no dialog opens. In every other case the delete is confirmed by dialog first.
        if (mInprogressChoosed && cicularProgressBarKeyMap.containsKey(video_id) && cicularProgressBarKeyMap.get(video_id) == 1 && mVideoDownloadProgressMap.get(video_id + "-%-original") >= 98) {
            return;
        } else {
            com.syvinor.nurseryrhymespro.games.Utility.SoundManager.playSound(R.raw.button_clicked);
            if (mInprogressChoosed && mDownloadVideoTaskAsync.containsKey(video_id) && mDownloadVideoTaskAsync.get(video_id) != null) {
                // A copy is needed because a cancelled AsyncTask cannot run again. If the user
                // declines the delete, DownloadResumeDeleteBtnClickedVideo requeues this copy.
                mDownloadVideoTask = new DownloadVideoTask();
                mDownloadVideoTask.setListener(mDownloadVideoTaskAsync.get(video_id).getListener());
                mDownloadVideoTask.setViewHolder(mDownloadVideoTaskAsync.get(video_id).getViewHolder());
                mDownloadVideoTask.setVideoDisplayName(mDownloadVideoTaskAsync.get(video_id).getVideoDisplayName());
                mDownloadVideoTask.setUrl(mDownloadVideoTaskAsync.get(video_id).getBaseUrl());
                mDownloadVideoTask.setFileDir(mDownloadVideoTaskAsync.get(video_id).getVideoDir());
                mDownloadVideoTask.setFileName(mDownloadVideoTaskAsync.get(video_id).getFileName());
                mDownloadVideoTask.setVideoId(video_id);
                mDownloadVideoTask.setVideoSize(mDownloadVideoTaskAsync.get(video_id).getDownloadVideoFileSize());
                mDownloadVideoTaskAsync.get(video_id).cancel(true);
                if (OriginalVideoCurrentlyDownloading.equals(video_id)) {
                    OriginalVideoCurrentlyDownloading = "";
                    isVideoDownloading = false;
                }
                Logger.log(CategoryFragment.class.getSimpleName(), "isVideoDownloading OnDeleteBtnClickedListener " + isVideoDownloading);
                Logger.log(CategoryFragment.class.getSimpleName(), "AppState.mDownloadVideoTaskAsync " + mDownloadVideoTaskAsync.size() + ", " + video_id + ", " + mDownloadVideoTaskAsync.get(video_id).getVideoId());

            }

            // Remembered so the dialog's answer, request code 201, acts on this video.
            mMyDownloadDeleteVideoId = video_id;
            String dialogText = mInprogressChoosed ? getString(R.string.inprogress_delete_text) :
                    getString(R.string.delete_text);
            SubscriptionManager.getInstance()
                    .getSubscriptionValidation()
                    .setActiveInternetView(getActivity(), getResources().getString(R.string.delete_title),
                            "", dialogText,
                            getResources().getString(R.string.yes_text),
                            getResources().getString(R.string.no_text),
                            CategoryFragment.this, DELETE_DOWNLOAD_DIALOG_ID);
        }
    }

    /**
     * Download button. Taps are ignored during encryption, within 200 ms of the last one, or while
     * the search keyboard is up, and non-subscribers tapping a paid video go to subscription. For
     * a video not yet downloaded the button state decides: 0 starts a download after network and
     * storage checks, 1 pauses it, and any other value drops it from the in-progress list.
     */
    @Override
    public void OnDownloadBtnClickedListener(CategoryAdapter.VideoViewHolder holder, String mVideoId) {
        Logger.log(
                "CategoryFragment",
                "mVideoIdmVideoId OnDownloadBtnClickedListener stream play button " + mVideoId
        );
        SoundManager.playSound(R.raw.button_tap_down);
        viewHolder = holder;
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
        mLastClickTime = SystemClock.elapsedRealtime();
        if (mCurrentCategoryName.equals("Search") && !isSwipe && keyboardShown)
            return;
        mDownloadingVideoId = mVideoId;
        playVideoId = mDownloadingVideoId;
        Logger.log(
                "CategoryFragment",
                "mVideoId " + mVideoId + ", freeid... Name " + AppDataStore.getInstance().getmOnlyForFreeUserVideoList()
        );
        if (!ActiveUserType.isFreeUser() && isCategorpage && !ActiveUserType.isSubscribedUser()
                && !AppDataStore.getInstance().getmOnlyForFreeUserVideoList().contains(mVideoId)) {
            NavigationManager.getInstance().setSubscriptionActivity(getActivity(), true);
            return;
        }
        Logger.log(
                "CategoryFragment",
                "mVideoId " + mVideoId + ", " + holder.getVideoTittleTxt().getText()
        );
        // Loads stored progress into the shared map, or 0 for a video never started, so the
        // unboxing below always has a value.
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
            // A video already queued, or the current download with a stale state of 0, is marked
            // running so that this tap pauses it.
            if ((AppState.OriginalVideoCurrentlyDownloading.equals(mVideoId)
                    && (AppState.cicularProgressBarKeyMap.get(mVideoId) == 0))
                    || (AppState.mDownloadVideoTaskAsync.containsKey(mVideoId))) {
                AppState.cicularProgressBarKeyMap.put(mVideoId, 1);
            }

            if (AppState.cicularProgressBarKeyMap.get(mVideoId) == 0) {
                if (!NetworkInfoHelper.getInstance().checkInternetConnection(getActivity())) {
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

                    // Free space in whole megabytes of 1048576 bytes.
                    int megAvailable = (int) (StorageUtils.getInstance().getAvailableMemory() / 1048576L);

                    // With a storage location to choose, 0 MB free offers only cancel. Otherwise
                    // request code 1044 lets the user pick a folder, and
                    // onDialogDownloadBtnClickListener resumes the download from there.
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
                    // No quality saved for this video and the quality dialog turned on: the user
                    // is asked first, and the dialog's listener starts the download later.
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
                    AppState.mDownloadVideoTaskAsync.get(mVideoId).cancel(true);
                    AppState.mDownloadVideoTaskAsync.remove(mVideoId);
                }
                mDownloadingVideoId = "";
                AppDataStore.getInstance().getInProgressVideoList().remove(mVideoId);
                // Removing and then inserting at size() moves the paused video to the end of the
                // in-progress list.
                AppDataStore.getInstance().addInProgressVideoList(AppDataStore.getInstance().getInProgressVideoList().size(), mVideoId);
                try {
                    InProgressVideoStore.getInstance().UpdateInProgressVideoList(getActivity());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Logger.log("CategoryFragment", "Download video paused, mAdapter.mMyPlaylistId.indexOf(mVideoId) " + mVideoId + ", Adapter Pos " + mAdapter.getMyPlaylistId().indexOf(mVideoId));

                // On the In-progress tab, rows 0 to n-1 are redrawn, n being the list size for the
                // chosen language; elsewhere only this card is redrawn.
                if (myDownloadSelected && mInprogressChoosed) {
                    if (languageSelectedPos == 0)
                        mAdapter.notifyItemRangeChanged(0, AppDataStore.getInstance().getInProgressVideoList().size());
                    else
                        mAdapter.notifyItemRangeChanged(0, AppDataStore.getInstance().getCurrentInProgressVideos(LanguageVO.getInstance().languageIdsList[languageSelectedPos - 1]).size());
                } else
                    mAdapter.notifyItemChanged(mAdapter.getMyPlaylistId().indexOf(mVideoId));

                AppState.cicularProgressBarKeyMap.put(mVideoId, 0);

                // If the paused card is the one tracked as downloading, the tracking is cleared so
                // scheduleNext can start another task.
                if (holder.getVideoTittleTxt() != null && AppState.mSingletonViewHolder != null && holder.getVideoTittleTxt().getText().toString().equals(AppState.mSingletonViewHolder.getVideoTittleTxt().getText().toString())) {
                    AppState.OriginalVideoCurrentlyDownloading = "";
                    AppState.mSingletonViewHolder = null;
                }

                if (AppUtils.isNullOrEmpty(AppState.OriginalVideoCurrentlyDownloading)) {
                    isVideoDownloading = false;
                }
                scheduleNext();
            } else {
                AppDataStore.getInstance().getInProgressVideoList().remove(mVideoId);
            }
        }
    }

    /**
     * The first image host failure starts a base URL refresh; later failures are ignored for the
     * life of this instance.
     */
    @Override
    public void OnGlideImageLoadUnKnownHostError() {
        if (!isGlideImageLoadError) {
            isGlideImageLoadError = true;
            new BaseUrlUpdater(getActivity(), this);
        }
    }

    @Override
    public void OnExclusiveTouch() {
    }

    /**
     * Request id 9 succeeding removes the stored "searchTable" entry.
     */
    @Override
    public void OnSuccessResponse(String successResponse, int downloadVolleyId) {
        Logger.log("CategoryFragment", "OnSuccessResponse " + successResponse);
        VolleyRequestManager.getInstance().setClearInstance();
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

    /**
     * Card tap. While the search box has focus the tap only hides the search UI 200 ms later.
     * Otherwise, after the swipe and 500 ms guards: a downloaded video plays (from the download
     * list on the downloads page), a free-forever user's undownloaded free video starts
     * downloading, and anything else opens the player when online. On the category page,
     * non-subscribers are sent to subscription first for paid videos.
     */
    @Override
    public void OnPlayBtnClickedListener(CategoryAdapter.VideoViewHolder holder, String mVideoId) {

        Logger.log(
                "CategoryFragment",
                "OnPlayBtnClickedListener mVideoId isOnClick11 " + isOnClick
        );

        if (holder.getVideoTittleTxt() == null)
            return;

        if (mSearchEditText != null && mSearchEditText.isFocused()) {
            handler.removeCallbacks(hide_search_Box);
            handler.postDelayed(hide_search_Box, 200);
            return;
        }

        Logger.log(
                "CategoryFragment",
                "OnPlayBtnClickedListener mVideoId isOnClick22" + isOnClick
        );
        // A gesture that became a swipe is not also a tap.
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
        if (!ActiveUserType.isFreeUser() && isCategorpage) {
            if (!ActiveUserType.isSubscribedUser() && !AppDataStore.getInstance().getmOnlyForFreeUserVideoList().contains(mVideoId)) {
                NavigationManager.getInstance().setSubscriptionActivity(getActivity(), true);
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
                    // Resets the debounce so that the download handler, which has its own 200 ms
                    // check, accepts this forwarded tap.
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
                mLastClickTime = 0;
                OnDownloadBtnClickedListener(holder, mVideoId);
            } else
                showDataUsageDialog(mVideoId);
        }
    }

    /**
     * Opens a card's menu. The download entry is hidden for downloaded videos, reads pause or
     * resume for in-progress ones by button state, and offers download otherwise after clearing
     * stale progress, size and quality keys. The favorite entry toggles its text and icon. Tablets
     * drop the popup from the card; phones show it at the bottom, taller when the download entry
     * shows. The background is then dimmed (0.5 on tablets, 0.75 on phones).
     */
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
        CustomTextView mDeleteDownload = popupWindow.getContentView().findViewById(R.id.down_txt);
        CustomTextView mAddToFav = popupWindow.getContentView().findViewById(R.id.fav_txt);

        int popWidth;
        if (DisplayHelper.INSTANCE.isTablet()) {
            // Menu icons are 12 percent of the popup width on tablets and 9 percent on phones.
            popWidth = (int) (popupWindow.getWidth() * 0.12f);
            Logger.log("TextIssue", "::Popwindow::Mi tab ");
        } else
            popWidth = (int) (popupWindow.getWidth() * 0.09f);

        if (isDownloadedVideo)
            ViewVisibilityUtils.showHideView(mDeleteDownload, false);
        else {
            if (isInProgressVideo) {
                if (AppState.cicularProgressBarKeyMap.get(mVideoId) == 1)
                    setBind(mDeleteDownload, getString(R.string.pause_download), R.drawable.pause_circle, popWidth, popWidth);
                else
                    setBind(mDeleteDownload, getString(R.string.resume_download), R.drawable.play_circle, popWidth, popWidth);
            } else {
                // Reset any stale download state for this video
                AppState.cicularProgressBarKeyMap.put(mVideoId, 0);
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
                int entirePopVisibleView = (int) (holder.getTittleBarHeight() * 2.475F);
                // The negative Y offset lifts the popup over the card: 2.475 title bar heights
                // times 1.47 with the download entry, and 2.73 without it.
                popupWindow.showAsDropDown(holder.getCardView(), 0, (int) (-entirePopVisibleView * 1.47), Gravity.END);
            } else {
                int entirePopVisibleView = (int) (holder.getTittleBarHeight() * 2.73);//because here there is no delete btn
                popupWindow.showAsDropDown(holder.getCardView(), 0, (int) -entirePopVisibleView, Gravity.END);
            }
        } else {
            popupWindow.setAnimationStyle(R.style.PopupAnimation);
            if (mDeleteDownload.getVisibility() == View.GONE) {
                popupWindow.setHeight((int) (holder.getMPanelViewHeight() + (holder.getMPanelViewHeight() * 0.7)));
            } else {
                popupWindow.setHeight((int) (holder.getMPanelViewHeight() + (holder.getMPanelViewHeight() * 1)));
            }
            popupWindow.showAtLocation(holder.getCardView(), Gravity.BOTTOM, 0, 0);
        }

        float mDimPopSize = 0.5F;
        if (isTablet) {
            mDimPopSize = 0.5F;
        } else {
            mDimPopSize = 0.75F;
        }

        DisplayHelper.INSTANCE.setDimBackground(popupWindow, mDimPopSize);
    }

    /**
     * Toggles the favorite and saves the list, deleting its file when the list empties. It logs
     * the add or remove with kid or parent mode, then shows the matching message.
     */
    @Override
    public void OnItemFavoriteClicked(CategoryAdapter.VideoViewHolder holder, String mVideoId) {
        Logger.log(
                "CategoryFragment",
                "OnItemFavoriteClicked CATEGORY_FIRST_TIME_KEY " + PreferenceData.getInstance().getBooleanData("CategoryFirstTime")
        );

        SoundManager.playSound(R.raw.button_tap_down);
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

    /**
     * Submit callback by request code: 0 resumes an in-progress video after a declined delete, 100
     * confirms a delete, and the manage button's id runs the gated action.
     */
    @Override
    public void OnSubmitBtnClickListener(int requestCode) {
        switch (requestCode){
            case 0:
                if(mInprogressChoosed)
                    DownloadResumeDeleteBtnClickedVideo();
                break;
            case 100:
                Logger.log(" Download", " delete::OnSubmitBtnClickListener");
                onDeleteVideo();
                break;
            case R.id.id_manage_video_btn:
                parentalResult(requestCode);
                break;
        }
    }

    /**
     * Opens search (b true) or collapses it. Window touches are blocked while the layout changes
     * and released in both branches. Opening restores a collapsed row without animation, hides the
     * divider, moves the background up by mAnimHeaderH and finishes through upScrollEnd.
     * Collapsing leaves voice mode, restores the divider, indicator and row touch listener, resets
     * the background and scrolls the grid to the top when there are videos.
     */
    public void editTextClick(final RelativeLayout backGroundViewLyt, final int mAnimHeaderH, boolean b) {
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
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

            if (mPlayList != null && mPlayList.size() > 0) {
                mRecyclerView.scrollToPosition(0);
            }
        }
    }

    /**
     * Clears a search that found nothing, setting noNeedToSearch first so the text change does not
     * trigger another search.
     */
    public void ReSetSearchValue() {
        if (mVideoNotFoundText.getVisibility() == View.VISIBLE && mSearchEditText.getText().length() > 0) {
            noNeedToSearch = true;
            mSearchEditText.setText("");
        }

    }

    /**
     * Adjusts the saved selection after the category list changes. With Recent present the value
     * is kept as it is; without Recent, any nonzero value becomes 0.
     */
    public void ResetSelectedCategoryPosition() {
        int tempPos = AppState.catSelectPos;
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

    /**
     * Reselects the saved category and lights its icon; an empty category list shows the empty
     * background and the manage message instead. With b true the box is cleared; otherwise, on the
     * search slot, the saved search string is put back.
     */
    public void SetCategoryValue(boolean b) {
        if (mCategoriesList != null && mCategoriesList.size() > AppState.catSelectPos) {
            Logger.debug("onLanguageClick", "called SetCategoryValue:: " + mCategoriesList.toString());
            previousClick(AppState.catSelectPos, 0, false, false, true);
            // With isMsgNeedToSend true, previousClick always ends with mPrevClick equal to the
            // saved position, so the icon lit here is that one.
            mCatImgList.get(mPrevClick).setBackground(setSelectorForCategory(mPrevClick, true, true));
        }else if(mCategoriesList.size() == 0) {
            mCatListRecyclerLyt.setBackgroundResource(R.color.NoVideoFoundBgColor2);
            ViewVisibilityUtils.showHideView(mManageMsg,true);
            return;
        }
        // Only a non-empty box is cleared, so an empty one triggers no text callbacks.
        if(b && mSearchEditText.getText().length() > 0)
        mSearchEditText.setText("");
        else if (AppState.catSelectPos == mTotalCategorySize)
            if(!AppUtils.isNullOrEmpty(AppState.catSearchString))
            mSearchEditText.setText(AppState.catSearchString+"");

    }

    /**
     * True once the view has been built; onDestroyView sets mCatItemsLyt back to null.
     */
    public boolean ValueIsAvailable() {
        return mCatItemsLyt != null;
    }

    /**
     * Subscribers get the download queue restarted; others have the parental and active dialogs
     * closed.
     */
    public void RefreshMyDownloadList() {
        if (ActiveUserType.isSubscribedUser()) {

            mMyDownloadDeleteVideoId = "";
            scheduleNext();
        } else {
            if (mParentalControlFragment != null && mParentalControlFragment.isVisible()) {
                mParentalControlFragment.dismiss();
            }
            SubscriptionManager.getInstance().getSubscriptionValidation().closeActiveDialogView(getActivity());
        }

        // The open tab is rebuilt. Its flag is cleared first because assignDownloadList and
        // assignInProgress do nothing when their tab is already chosen.
        if (mDownloadChoosed) {
            mDownloadChoosed = false;
            assignDownloadList();
        } else{
            mInprogressChoosed = false;
            assignInProgress();
        }

    }

    /**
     * Reloads category keys for the active language, sets mTotalCategorySize to the last index,
     * adjusts the selection and applies the theme. When languageIdsList[1] is active and Recent is
     * present, the "tamil" theme is used. An empty repository list leaves mCategoriesList empty
     * and mTotalCategorySize unchanged.
     */
    public void ResetCategoryList() {
        if (mCategoriesList != null) {
            mCategoriesList.clear();
        }
        ArrayList<String> temp = CategoryRepository.INSTANCE.getCategoryNameList(ActiveUserType.getLanguage());
        ArrayList<String> updateList = CategoryRepository.INSTANCE.getResetCategoriesList(ActiveUserType.getLanguage(),temp);
        if (updateList != null && updateList.size() > 0) {
            Logger.debug("onLanguageClick", "called ResetCategoryList:: " + updateList.toString());
            mTotalCategorySize = updateList.size() - 1;
            mCategoriesList.addAll(updateList);

        }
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

    /**
     * Keeps the last not-found search for the history. While not-found shows, a text that is not
     * contained in the stored one replaces it, and a text exactly one character shorter causes the
     * stored one to be saved. Example: "spiderx" found nothing, a backspace gives "spider", the
     * difference is 1, so "spiderx" is recorded. While results show, the stored text resets to
     * null.
     */
    public void eraseCharacter(String text) {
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
            text = null;
        }
        noSearchFoundStr = text;
    }

    /**
     * Saves the typed text in AppState.catSearchString when it found results, or "" for an empty
     * box; a not-found text leaves the saved value as it was. SetCategoryValue restores it.
     */
    public void getSearchString() {
        if( mVideoNotFoundText.getVisibility() == View.GONE
                && mSearchEditText.getText().length() > 0)
            AppState.catSearchString = mSearchEditText.getText().toString();
        else if(mSearchEditText.getText().length() == 0)
            AppState.catSearchString = "";
    }

    public boolean isPlayerCalled() {
        return this.isPlayerCalled;
    }

    /**
     * Closes the search UI in two steps. At once it stops speech (clearing leftover voice text),
     * resumes music and hides the panel and keyboard; 250 ms later it collapses the layout.
     * searchBackBtnClicked makes a second call within those 250 ms skip both steps.
     */
    public void ScrollDown() {

        stopSpeech(true);
        if(mVoiceMode && rippleBackground != null && ViewVisibilityUtils.WidgetVisible(rippleBackground) && mSearchEditText.length() > 0) {
            mSearchEditText.setText("");
            setSearchIcon(true);
        }
        Logger.info("CategoryFragment","searchBackBtnClicked "+searchBackBtnClicked);
            if (searchBackBtnClicked == 0) {
                searchBackBtnClicked = 1;
                if(!AppState.IsStartBgMusic){
                    AppState.IsStartBgMusic = true;
                    MusicPlayerManager.getInstance().resumeMusic(getActivity());
                }
                ViewVisibilityUtils.showHideView(autoCompleteView, false);
                hideKeyBoard();
            }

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

    /**
     * The host must implement both CategoryFragmentListener and PublishListener; otherwise
     * attaching fails with a ClassCastException.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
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

    /**
     * Search typing: updates the not-found history, ignores text starting with a space, swaps the
     * clear button by content in keyboard mode, and schedules input_finish_checker 600 ms out
     * unless a partial voice result is arriving. Outside search, or when noNeedToSearch is set,
     * only that flag is cleared.
     */
    @Override
    public void onAfterTextChanged(View view, Editable editable) {
        Logger.debug("BasePermissionFragment", "filterPublishResult onAfterTextChanged noNeedToSearch "+noNeedToSearch);
        if (!noNeedToSearch && mCurrentCategoryName != null && mCurrentCategoryName.equals("Search")) {
            eraseCharacter(editable.toString().trim());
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
            last_text_edit = SystemClock.elapsedRealtime();
            if (partialResult) return;
            Logger.debug("BasePermissionFragment", "filterPublishResult onAfterTextChanged called input_finish_checker");
            handler.postDelayed(input_finish_checker, 600);
        } else {
            if (noNeedToSearch)
                noNeedToSearch = false;
        }
    }

    /**
     * The play icon starts the first downloaded video unless the player is already opening; the
     * settings button opens the parental screen with request code 1802.
     */
    @Override
    public void onButtonClick(int id) {
        SoundManager.playSound(R.raw.btn_press);
        switch (id) {
            case R.id.play_icon_download_btn:
                Logger.debug("CategoryFragment", "Call Player id_manage_play -> " + isPlayerCalled());
                if (!isPlayerCalled()) {
                    PlayDownloadedVideoList(mDownloadVideos.get(0));
                }
                break;

            case R.id.settings_btn_download:
                NavigationManager.getInstance().setParentalActivity(getActivity(), false, 1802);
                break;
        }


    }

    /**
     * Starts a download with progress 0 on the holder saved by the last download tap.
     */
    @Override
    public void downloadInitiate(CategoryProperty videoItem) {
        setDownloadInitiate(viewHolder, 40002, videoItem.getmVideoId(), 0, false);
    }

    /**
     * Progress tick from a task. If the shared holder shows this video's title, its bar is updated
     * and the size text stored under "<id>-%-downloading-mb". Otherwise the tick may make this id
     * the tracked download, and a tick for the tracked id binds the shared holder to the one sent.
     * progressValue must parse as an integer.
     */
    @Override
    public void OnUpdatingProgressBar(String progressValue, String dataSize, String videoId, final CategoryAdapter.VideoViewHolder viewHando) {
        String displayName;
        if(AppDataStore.getInstance().getVideoPropertyList(videoId) == null) {
            return;
        }

        displayName = AppDataStore.getInstance().getVideoPropertyList(videoId).getmDisplayName();
        if(AppState.mSingletonViewHolder == null)AppState.mSingletonViewHolder = viewHando;
        if(AppState.mSingletonViewHolder != null && AppState.mSingletonViewHolder.getVideoTittleTxt() != null &&
                AppState.mSingletonViewHolder.getVideoTittleTxt().getText().toString().equals(displayName)){
            AppState.mSingletonViewHolder.getProgressBar().setVisibility(View.VISIBLE);
            AppState.mSingletonViewHolder.getProgressBar().setProgress(Integer.parseInt(progressValue));
            AppState.downloadingDataSizeStrMap.put(videoId + "-%-" + "downloading-mb", dataSize);

        }else {
            // Downloading is on but no id is tracked, so this id becomes the tracked download.
            if(isVideoDownloading && AppState.OriginalVideoCurrentlyDownloading.equals("")) {
                AppState.OriginalVideoCurrentlyDownloading = videoId;
                AppState.mSingletonViewHolder = viewHando;
            }
            if(AppState.OriginalVideoCurrentlyDownloading.equals(videoId)){
                Logger.debug("CategoryFragment","OnUpdatingProgressBar ProgressVal-- " + progressValue + ", " + mDownloadingVideoId + ", " + AppState.OriginalVideoCurrentlyDownloading);
                // When the id saved from the tap differs from the tracked one, the tracked id is
                // added to mCurrentDownloadCollection once.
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

    /**
     * Download failed: every queued task is dropped and its button reset, not only id's. On the UI
     * thread a failure notice shows when online and in the foreground; the grid redraws unless the
     * foreground check returned first.
     */
    public void onCancel(String id) {

        Logger.debug("CategoryFragment", "fileEncrypt Downloading onCancel");
        Iterator<Map.Entry<String, DownloadVideoTask>> item = AppState.mDownloadVideoTaskAsync.entrySet().iterator();
        while (item.hasNext()) {
            Map.Entry<String, DownloadVideoTask> entry = item.next();
            AppState.cicularProgressBarKeyMap.put(entry.getKey(), 0);
            item.remove();

        }
        AppState.OriginalVideoCurrentlyDownloading = "";
        ThreadHelper.invokeOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!NetworkInfoHelper.getInstance().checkInternetConnection(getActivity())) {
                    Logger.debug("CategoryFragment", "fileEncrypt Downloading onCancel2");
                } else {
                    if(!AppState.IsAppInForeground) return;
                    SubscriptionManager.getInstance().getSubscriptionValidation().
                            setActiveInternetView(getActivity(), getResources().getString(R.string.download_failed),
                                    "", getResources().getString(R.string.fail_to_complete),
                                    getResources().getString(R.string.ok), "",
                                    null, 1029);
                }
                if(mRecyclerView != null && mRecyclerView.getAdapter() != null)
                mRecyclerView.getAdapter().notifyDataSetChanged();
            }}, 10);
    }

    /**
     * Shows the Downloaded tab unless it is already chosen: selects the tab background, swaps the
     * text colours, rebuilds mDownloadVideos and shows it or the offline message.
     */
    public void assignDownloadList() {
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

    /**
     * Shows the In-progress tab unless it is already chosen: deselects the tab background, swaps
     * the text colours and loads the cleaned in-progress list.
     */
    public void assignInProgress() {
        if (!mInprogressChoosed) {
                mDownloadsTabLayout.setSelected(false);
                mDownloadBtn.setTextColor(ContextCompat.getColor(getActivity(), LanguageVO.getInstance().mLangAccentColor));
                mInProgressBtn.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.white));
                mDownloadChoosed = false;
                mInprogressChoosed = true;
            UserPauseOrDownload();

        }
    }

    /**
     * Reloads the selected category's videos 100 ms later on the UI thread.
     */
    public void RefreshAdapterWhen() {
        ThreadHelper.invokeOnUiThread(new Runnable() {
            @Override
            public void run() {
                clickCategories(mPrevClick,100);
            }
        },100);
    }

    public void RefreshPlaylistAdapter() {
        checkAndUpdateVideoWatchCountToServer();
    }

    /**
     * Redraws the free-or-recent slot's icon and label after a change. The label takes the
     * language colour when that slot is selected on the category page, and a pending resetBG
     * repaints the background once.
     */
    public void RefreshFreeCategoryLabel() {
        if (mCategoriesList.size() == 0){
            return;

        }
        ViewGroup layoutView = (LinearLayout) ((LinearLayout) mCatItemsLyt.getChildAt(recentOrPopularPos())).getChildAt(0);
        layoutView.getChildAt(0).setBackground(setSelectorForCategory(recentOrPopularPos(), true, (AppState.catSelectPos == recentOrPopularPos())));
        CustomTextView textView = (CustomTextView) layoutView.getChildAt(1);
        textView.setText(FreeOrRecentCategoryTxt());
        Logger.debug("CategoryFragment","Category Activity FromSubscribeRefresh ---> ");
        if (mCategoriesList.get(AppState.catSelectPos).toString().trim().toLowerCase().equals(recentOrPopular()) && !myDownloadSelected) {
            textView.setTextColor(ContextCompat.getColor(getActivity(), LanguageVO.getInstance().mLangGradientColor));
        }
        if(resetBG){
            resetBG=false;
            ChangeSelectedCategoryBackground(AppState.catSelectPos);


        }
    }

    /**
     * Rebuilds the open downloads tab, for example after a language is picked; the flag is cleared
     * first to get past the assign methods' already-chosen check.
     */
    public void RefreshListFromBottomPop(String s) {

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

    /**
     * Without loaded catalog data, setup stops here. Otherwise it detects manage mode from the
     * host, blocks touches until onViewCreated releases them, and binds a download that is already
     * running to this instance so its callbacks arrive here. On the category page it also loads
     * categories, adjusts the selection and syncs watch counts.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (null == AppDataStore.getInstance().getPlistData()) return;
        SoundManager.getCategorySound(getActivity());
        if (getActivity()!=null){
            if (getActivity() instanceof ManageSettingsActivity){
                isManageDownload=true;

            }

        }
        getActivity().getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        AppDataStore.getInstance().clearCategoryValue();
        LanguageDataHelper.getInstance().ReSetValue(ActiveUserType.getLanguage());
        if (!AppUtils.isNullOrEmpty(AppState.OriginalVideoCurrentlyDownloading)) {
            mDownloadingVideoId = AppState.OriginalVideoCurrentlyDownloading;
            isDownloadStartFirstVideo = true;
            isVideoDownloading = true;
            if (AppState.mDownloadVideoTaskAsync.containsKey(mDownloadingVideoId))
                AppState.mDownloadVideoTaskAsync.get(mDownloadingVideoId).setListener(this);
        }
        if (!isManageDownload) {
            ResetCategoryList();
            ResetSelectedCategoryPosition();
            checkAndUpdateVideoWatchCountToServer();
            // WatchCountSyncTask runs only when a "LocalStock" entry is stored.
            if (PreferenceData.getInstance().IsKeyContains("LocalStock"))
                new WatchCountSyncTask().execute();

        }
        // Runs last because every layout step in onViewCreated depends on these sizes.
        InitializeDrawable();
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_category, container, false);
    }

    /**
     * Releases the view tree. Pending handler posts are removed so none of them touch the views
     * afterwards, the recognizer is destroyed, observers are removed, and the view and list fields
     * are set to null. Later callbacks on this instance therefore check for null, as the download
     * callbacks do for mRecyclerView.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (null != mSearchEditText) mSearchEditText.destroy();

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
        if (sr != null) sr.destroy();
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
        // The list fields become null too, so methods that use mPlayList or mCategoriesList must
        // not run again until a new view is created.
        mPlayList = null;
        mCategoriesList = null;
        mCurrentDownloadCollection = null;
        mTotalArrayList = null;

        mCatIndicatorXPosList = null;
        mRectList = null;
        mCatImgList = null;
        if (viewModel != null && viewModel.getItemAndPersonList() != null) {
            viewModel.getItemAndPersonList().removeObservers(this);
        }
        viewModel = null;
        mBackgroundView = null;
        mSearchBackButton = null;
        onViewCreatedListener = null;
        mCustomDropDownTxt = null;
        mDownloadsTabLayout = null;


    }

    /**
     * Positive button by request code: 1044 resumes a tap that waited on storage (asking for
     * quality first when needed), 109 and 1030 open subscription, 900 opens app settings, 201
     * confirms a delete, and 211 opens the store rating page.
     */
    @Override
    public void onDialogDownloadBtnClickListener(int requestCode) {
        switch (requestCode) {
            case 1044:
                if (AppState.mVideoDownloadProgressMap != null
                        && AppState.mVideoDownloadProgressMap.containsKey(mDownloadingVideoId + "-%-" + "original")) {
                    int getPercent = AppState.mVideoDownloadProgressMap.get(mDownloadingVideoId + "-%-" + "original");
                    String requiedVideoQuality = mDownloadingVideoId + "@" + "selected_video_quality";
                    Logger.log("CategoryFragment", "DownloadingFileSize rightSpace " + viewHolder.getVideoTittleTxt().getText().toString());
                    if (!PreferenceData.getInstance().IsKeyContains(requiedVideoQuality) && PreferenceData.getInstance().getBooleanData("show_download_dialog_preference_key")) {
                        showDownloadDialog(mDownloadingVideoId, viewHolder.getVideoTittleTxt().getText().toString());
                    } else {
                        setDownloadInitiate(viewHolder, 40002, mDownloadingVideoId, getPercent, true);
                        insertSearchText();
                        // The saved holder is used up here so that a later callback cannot reuse
                        // it.
                        viewHolder = null;
                    }
                }
                break;
            case 109:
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

    /**
     * Negative button: 201, a declined delete, resumes the in-progress video; 1034 and 1035 open
     * the player with the play-all list; 210 stores "NO" under the free-download prompt key.
     */
    @Override
    public void onCancelBtnClickListener(int requestCode) {
        switch (requestCode) {
            case 201:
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
                PreferenceData.getInstance().setStringData("Download_new_free_videos", "NO");
                break;
        }
    }


    /**
     * Same recovery as the other network failures: every task is dropped and reset, no download
     * stays tracked, and in the foreground an error notice shows and the grid redraws.
     */
    @Override
    public void onConnectionTimeOut(String status) {
        Logger.log("CategoryFragment", "fileEncrypt Downloading onConnectionTimeOut");
        for (Iterator<Map.Entry<String, DownloadVideoTask>> iterator = AppState.mDownloadVideoTaskAsync.entrySet().iterator(); iterator.hasNext(); ) {
            Map.Entry<String, DownloadVideoTask> entry = iterator.next();
            //Resetting circular Progress bar
            AppState.cicularProgressBarKeyMap.put(entry.getKey(), 0);
            iterator.remove();
        }
        AppState.OriginalVideoCurrentlyDownloading = "";
        if (AppState.IsAppInForeground) {
            ThreadHelper.invokeOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The post runs 10 ms later, when the fragment may already be detached.
                    if (!isAdded() || getActivity() == null) return;
                    SubscriptionManager
                            .getInstance()
                            .getSubscriptionValidation()
                            .setActiveInternetView(
                                    getActivity(),
                                    getResources().getString(R.string.dlg_error_title),
                                    "",
                                    getResources().getString(R.string.dlg_error_msg),
                                    getResources().getString(R.string.dlg_btn_okay),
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
        // The bar is shown only when isDownloadStartFirstVideo is false, which scheduleNext
        // ensures for the tasks it starts.
        if (!isDownloadStartFirstVideo && mAdapter != null && holder != null &&
                holder.getProgressBar() != null)
            holder.getProgressBar().setVisibility(View.VISIBLE);
    }

    // Video downloaded: update the stored lists, dismiss a bounce clip popup showing the same video and refresh its row
    @Override
    public void onDownloaded(final DownloadVideoTask downloadTask, final String videoId, final String videoDisplayName, CategoryAdapter.VideoViewHolder holder) {

        // The tracked id is cleared only when it matches, so a newer tap's id is kept.
        if (mDownloadingVideoId.equals(videoId))
            mDownloadingVideoId = "";

        try {
            AppDataStore.getInstance().getInProgressVideoList().remove(videoId);
            InProgressVideoStore.getInstance().UpdateInProgressVideoList(getActivity());
            if (!AppDataStore.getInstance().getDownloadedVideoList().contains(videoId))
                AppDataStore.getInstance().addDownloadedVideo(videoId);
            if (AppDataStore.getInstance().getDownloadedVideoList().size() > 0)
                PlistManager.getInstance()
                        .writeVideoIdArrayFile(getActivity(), AppDataStore.getInstance().getDownloadedVideoList().toString(),
                                PlistManager.getInstance().mDownloadVideoIdList);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Full progress is stored in memory and in preferences, so the card reads as done after a
        // restart.
        AppState.mVideoDownloadProgressMap.put(videoId + "-%-original", AppState.PERCENTAGE_VALUE);
        PreferenceData.getInstance().setData(videoId + "-%-original", AppState.PERCENTAGE_VALUE);

        AppState.cicularProgressBarKeyMap.put(videoId, 2);

        if (AppDataStore.getInstance().getVideoPropertyKeyValid(videoId)) {
            if (null != popupWindow) {
                CustomTextView mCustomTextView = popupWindow.getContentView().findViewById(R.id.title);
                String popUpTittle = mCustomTextView.getText().toString();
                Logger.log("CategoryFragment", "popupWindow not null popUpTittle " + popUpTittle + ", " + videoDisplayName);
                if (popUpTittle.equalsIgnoreCase(videoDisplayName)) {
                    Logger.log("CategoryFragment", "popupWindow equalsIgnoreCase " + popUpTittle + ", " + videoDisplayName);
                    popupWindow.dismiss();
                    popupWindow = null;
                }
            }

            DownloadedBounceAnimation(videoId, viewHolder);

            // videoRow becomes the id's index when the adapter lists the id and a tap holder is
            // saved; otherwise it stays 0.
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

        // The task is cancelled and removed from the map, so checkNextDownloadQueue cannot pick it
        // again.
        downloadTask.cancel(true);

        if (AppState.mDownloadVideoTaskAsync.containsKey(videoId)) {
            AppState.mDownloadVideoTaskAsync.get(videoId).cancel(true);
            AppState.mDownloadVideoTaskAsync.remove(videoId);
        }

        // After 750 ms on the UI thread: save the quality, have the host show the done message,
        // and start the next queued download.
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



    /**
     * Routes clicks by view id; any other view, such as the background, only hides the keyboard.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.search_back_btn:
                SoundManager.playSound(R.raw.sfx_close);
                backMethod();
                break;

            case R.id.inprogress_btn:
                SoundManager.playSound(R.raw.sfx_click);
                assignInProgress();
                break;

            case R.id.download_btn:
                SoundManager.playSound(R.raw.sfx_click);
                assignDownloadList();
                break;
            // The default label sits mid-switch; placement does not change matching, and its break
            // keeps it from falling into the clear button's case. Any unmatched click hides the keyboard.
            default:
                if (null != mSearchEditText)
                    mSearchEditText.hideKeyboardLogic(-1);
                break;
            case R.id.search_clear_button:
                SoundManager.playSound(R.raw.sfx_click);
                int count = mSearchEditText.getText().toString().length();
                // Clear button in search. With the voice ripple showing it returns to typing.
                // While search is collapsed and in the mSearchOnOff state it opens search with the
                // keyboard. Otherwise non-empty text is saved to the history and cleared.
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
            case R.id.mic_img_btn:
                SoundManager.playSound(R.raw.sfx_click);
                // Record-audio permission is requested with code 900; onPermissionsGranted then
                // clicks btn_grid_view.
                if (!arePermissionsGranted(Manifest.permission.RECORD_AUDIO)) {
                    requestPermissions(900, new String[]{Manifest.permission.RECORD_AUDIO});
                    return;
                }
                if (!NetworkInfoHelper.getInstance().checkInternetConnection(getActivity())) {
                    SubscriptionManager
                            .getInstance()
                            .getSubscriptionValidation()
                            .setActiveInternetView(
                                    getActivity(),
                                    getString(R.string.dlg_no_connection_title),
                                    "",
                                    getString(R.string.dlg_no_connection_voice_msg),
                                    getString(R.string.dlg_btn_okay),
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
                // A second mic tap leaves voice mode for typing.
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
                    mMicImgBtn.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.mic_active_btn));
                    mVoiceMode = true;
                    enableSearch(false);
                    // A fresh recognizer is made each time, after the previous one is destroyed.
                    if (sr != null) sr.destroy();
                    sr = SpeechRecognizer.createSpeechRecognizer(getActivity());
                    sr.setRecognitionListener(new VoiceRecognitionListener());
                    mSearchEditText.hideKeyboardLogic(-1);
                    // On the search category, collapsed search opens first; open search goes
                    // straight to upScrollEnd. Either way upScrollEnd starts listening, since
                    // mVoiceMode is now true.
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

        // A touch in the box switches to typing. It leaves voice mode when the ripple shows, opens
        // collapsed search on the search category, or, with search open, re-enables typing and
        // shows the most-searched panel.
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
                if (!ViewVisibilityUtils.WidgetVisible(mVideoNotFoundText)) {
                    if (ServerConfig.getInstance().getMostSearchList().size() > 0)
                        ViewVisibilityUtils.showHideView(autoCompleteView, true);
                }
            }
        }
    }


    /**
     * Drops only this video's task, resets its state and progress, and tells the user when the app
     * is in the foreground.
     */
    @Override
    public void onFileNotFound(String videoId) {
        Logger.debug("CategoryFragment", "fileEncrypt Downloading onFileNotFound");
        AppState.mDownloadVideoTaskAsync.get(videoId).cancel(true);
        AppState.mDownloadVideoTaskAsync.remove(videoId);
        AppState.cicularProgressBarKeyMap.put(videoId, 0);
        AppState.OriginalVideoCurrentlyDownloading = "";
        AppState.mVideoDownloadProgressMap.put(videoId + "-%-original", 0);
        String name = AppDataStore.getInstance().getVideoPropertyList(videoId).getmDisplayName();
        String mDialogMsg = String.format(Locale.ENGLISH,
                getString(R.string.active_connection_dialog_description), name);

        if (AppState.IsAppInForeground) {

            ThreadHelper.invokeOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SubscriptionManager.getInstance().getSubscriptionValidation()
                            .setActiveInternetView(getActivity(), getResources().getString(R.string.active_connection_dialog_title),
                                    "", mDialogMsg, getResources().getString(R.string.btn_ok), "",
                                    null, 1029);
                    if (mRecyclerView != null && mRecyclerView.getAdapter() != null) {
                        mRecyclerView.getAdapter().notifyDataSetChanged();
                    }

                }
            }, 10);

        }
    }

    /**
     * On gaining focus: enter keyboard mode, open collapsed search on the search category, or
     * leave voice mode when search is open with the ripple showing.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        Logger.debug("CustomCognitoEditTexView", "onFocusChange " + hasFocus);
        if (hasFocus) {
            mKeyBoardMode = true;
            if (isSwipe && mCurrentCategoryName.toLowerCase().equals("search")) {
                editTextClick(mBackgroundView, mAnimHeaderHeight,true);
            }
            if (!isSwipe && ViewVisibilityUtils.WidgetVisible(rippleBackground)) {
                keyboardMode(false);
            }
        }
    }

    /**
     * Language picked in the downloads menu: it is stored in languageSelectedPos, the flag icon is
     * updated and the open tab is rebuilt with the filter.
     */
    @Override
    public void onItemChanged(int itemPosition, int languageSelectedPos, String searchString) {
        SoundManager.playSound(R.raw.menu_select_sound);
        Logger.debug("tesss", ">>> " + searchString + "---" + languageSelectedPos);
        this.languageSelectedPos = languageSelectedPos;
        mCustomDropDownTxt.setDrawableLeft(LanguageVO.getInstance()
                        .getLangFlag(getActivity(), LanguageVO.getInstance().languageNamesWithAll[languageSelectedPos],"oval"),
                0.6f);
        RefreshListFromBottomPop("");
    }

    /**
     * Keyboard type 6 closes search entirely; any other type only hides the suggestions.
     */
    @Override
    public void onKeyboardHide(int keyboardType, int notificationSource) {
        if (keyboardType != 6) {
            ViewVisibilityUtils.showHideView(autoCompleteView, false);
        } else {
            backMethod();
        }

    }

    @Override
    public void onKeyboardShow(int keyboardType, int notificationSource) {

    }

    /**
     * Hides the keyboard when a suggestion row is picked.
     */
    @Override
    public void onListItemClicked(int position) {
        if (mSearchEditText != null)
            mSearchEditText.hideKeyboardLogic(-1);
    }

    /**
     * Out of space: every task is dropped and reset, and the notice shows the free space in whole
     * MB.
     */
    @Override
    public void onNoSpaceException(String videoId, long availableSpaceInLong) {

        Logger.debug("CategoryFragment", "DownloadingFileSize onNoSpaceException");
        Iterator<Map.Entry<String, DownloadVideoTask>> iterator = AppState.mDownloadVideoTaskAsync.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, DownloadVideoTask> entry = iterator.next();
            AppState.cicularProgressBarKeyMap.put(entry.getKey(), 0);
            iterator.remove();
        }
        AppState.OriginalVideoCurrentlyDownloading = "";

        if (AppState.IsAppInForeground) {
            ThreadHelper.invokeOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Example: 52428800 bytes available gives 52428800 / 1048576 = 50 MB.
                    int mb = (int) (availableSpaceInLong / (1024L * 1024L));
                    Logger.debug("CategoryFragment", "DownloadingFileSize onNoSpaceException " + mb);
                    if (getActivity() != null && isAdded()) {
                        SubscriptionManager.getInstance().getSubscriptionValidation()
                                .setActiveInternetView(getActivity(), getResources().getString(R.string.dialog_no_space_title), "",
                                        String.format(Locale.ENGLISH, getString(R.string.dialog_no_space_description), mb), getResources().getString(R.string.btn_ok), "",
                                        null, 1029);
                    }
                    if (mRecyclerView != null && mRecyclerView.getAdapter() != null) {
                        mRecyclerView.getAdapter().notifyDataSetChanged();
                    }

                }
            }, 10);

        }
    }

    /**
     * A progress parse failed for videoId. If its progress equals PERCENTAGE_VALUE, or lies from
     * 95 up to it, the download is treated as complete. The temp file is encrypted when it is
     * first in the folder and named for this id, and the video moves from in-progress to
     * downloaded with full progress. Lower progress is left alone.
     */
    @Override
    public void onNumberFormatException(String videoId) {
        try {

            mMyDownloadDeleteVideoId = "";
            String fileKey = videoId + "-%-original";
            int Progress = AppState.mVideoDownloadProgressMap.get(fileKey);

            Logger.debug("CategoryFragment", "AppState.mDownloadVideoTaskAsync start " + videoId + ", " + Progress);

            // Example: progress 97 counts as complete whenever PERCENTAGE_VALUE is 97 or more;
            // progress 90 does not.
            if (Progress == AppState.PERCENTAGE_VALUE || (Progress <= AppState.PERCENTAGE_VALUE && Progress >= 95)) {
                try {

                    String[] files = PlistManager.getInstance().getOriginalVideoTempDir(AppController.getInstance().getApplicationContext()).list();

                    if (files != null && files.length > 0) {
                        String fileName = files[0];
                        if (fileName.replace(getResources().getString(R.string.ziplok_extn), "").equals(videoId)) {

                            File enc_file = new File(PlistManager.getInstance().getOriginalVideoTempDir(AppController.getInstance().getApplicationContext()) + "/" + fileName);
                            File dec_file = new File(PlistManager.getInstance().getOriginalVideoDir(getActivity()), fileName);
                            StartEncryption task = new StartEncryption(enc_file, dec_file);
                            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                            if (fileName.endsWith(getString(R.string.ziplok_extn))) {
                                fileName = fileName.replaceFirst("[.][^.]+$", "");
                                if (!AppUtils.isNullOrEmpty(videoId)) {
                                    AppState.mVideoDownloadProgressMap.put(fileKey, AppState.PERCENTAGE_VALUE);
                                    PreferenceData.getInstance().setData(fileKey, AppState.PERCENTAGE_VALUE);
                                    if (!AppDataStore.getInstance().getDownloadedVideoList().contains(videoId))
                                        AppDataStore.getInstance().addDownloadedVideo(videoId);
                                    Logger.debug("BasePermissionFragment", "PREFERENCE_DATA_PLAYLIST_KEY postInit " +
                                            AppDataStore.getInstance().getDownloadedVideoList().size() + ", "
                                            + AppDataStore.getInstance().getDownloadedVideoList().toString());
                                    // update play list
                                    if (AppDataStore.getInstance().getDownloadedVideoList().size() > 0) {
                                        PlistManager.getInstance().writeVideoIdArrayFile(getActivity(),
                                                AppDataStore.getInstance().getDownloadedVideoList().toString(),
                                                PlistManager.getInstance().mDownloadVideoIdList);
                                    }
                                }
                            }

                        }
                    }

                    if (AppState.mDownloadVideoTaskAsync.containsKey(videoId)) {
                        AppState.mDownloadVideoTaskAsync.get(videoId).cancel(true);
                        AppState.mDownloadVideoTaskAsync.remove(videoId);
                    }
                    if (!AppDataStore.getInstance().getDownloadedVideoList().contains(videoId))
                        AppDataStore.getInstance().addDownloadedVideo(videoId);

                    AppDataStore.getInstance().getInProgressVideoList().remove(videoId);
                    InProgressVideoStore.getInstance().UpdateInProgressVideoList(getActivity());
                    if (AppDataStore.getInstance().getDownloadedVideoList().size() > 0) {
                        PlistManager.getInstance().writeVideoIdArrayFile(AppController.getInstance().getApplicationContext(),
                                AppDataStore.getInstance().getDownloadedVideoList().toString(),
                                PlistManager.getInstance().mDownloadVideoIdList);
                    }
                    AppState.mVideoDownloadProgressMap.put(fileKey, AppState.PERCENTAGE_VALUE);
                    PreferenceData.getInstance().setData(fileKey, AppState.PERCENTAGE_VALUE);
                    AppState.cicularProgressBarKeyMap.put(videoId, 2);
                    ResetPlaylistAndWriteVideoQuality(videoId);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dismisses an open card menu and, outside manage mode, hides the keyboard. With search open
     * (isSwipe false) speech stops without destroying the recognizer, so onResume can listen
     * again.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        if (!isManageDownload) {
            if (mSearchEditText != null)
                mSearchEditText.hideKeyboardLogic(-1);
            if (!isSwipe)
                stopSpeech(false);
        }

    }

    /**
     * Mic permission denied: offers settings with request code 900, which
     * onDialogDownloadBtnClickListener opens.
     */
    @Override
    public void onPermissionsFailed(int requestCode) {
        if (requestCode == 900) {
            SubscriptionManager.getInstance().getSubscriptionValidation()
                    .setActiveInternetView(getActivity(), getResources().getString(R.string.permission_failed_ok_title), "",
                            getResources().getString(R.string.permission_failed_ok_description),
                            getResources().getString(R.string.permission_failed_allow),
                            getString(R.string.permission_failed_not_now), this, 900);
        }
    }

    /**
     * After mic permission is granted, clicks btn_grid_view 100 ms later when the view has one.
     */
    @Override
    public void onPermissionsGranted(int requestCode) {
        if (requestCode == 900) {
            if (getView() != null && getView().findViewById(R.id.btn_grid_view) != null) {
                ThreadHelper.invokeOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getView().findViewById(R.id.btn_grid_view).callOnClick();
                    }
                }, 100);
            }
        }
    }


    /**
     * Allows a player launch again, redraws the grid when nothing is downloading and
     * "CategoryFirstTime" is not set, and resumes listening if voice mode was on, pausing music 50
     * ms later.
     */
    @Override
    public void onResume() {
        super.onResume();
        setPlayerCalled(false);

        if (AppUtils.isNullOrEmpty(AppState.OriginalVideoCurrentlyDownloading)
                && mRecyclerView != null && mRecyclerView.getAdapter() != null) {
            if (!PreferenceData.getInstance().getBooleanData("CategoryFirstTime"))
                mRecyclerView.getAdapter().notifyDataSetChanged();
        }

        if (!isManageDownload && mVoiceMode) {
            callSpeechMethod();
            ThreadHelper.invokeOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MusicPlayerManager.getInstance().pauseMusic();
                }
            }, 50);
        }
    }

    /**
     * Every task is dropped; the server-limit notice and the grid redraw happen only when this
     * fragment's activity is still the app's current one.
     */
    @Override
    public void onSSLException(String videoId) {
        Logger.debug("CategoryFragment", "fileEncrypt Downloading onSSLException");
        Iterator<Map.Entry<String, DownloadVideoTask>> iterator = AppState.mDownloadVideoTaskAsync.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, DownloadVideoTask> entry = iterator.next();
            AppState.cicularProgressBarKeyMap.put(entry.getKey(), 0);
            iterator.remove();
        }
        AppState.OriginalVideoCurrentlyDownloading = "";
        if (AppState.IsAppInForeground) {
            ThreadHelper.invokeOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (AppController.getInstance().getCurrentActivity() == getActivity()) {
                        SubscriptionManager.getInstance().getSubscriptionValidation()
                                .setActiveInternetView(getActivity(), getResources().getString(R.string.dialog_server_limit_title),
                                        "", getResources().getString(R.string.dialog_server_limit_description), getResources().getString(R.string.btn_ok), "",
                                        null, 1029);
                        if (mRecyclerView != null && mRecyclerView.getAdapter() != null) {
                            mRecyclerView.getAdapter().notifyDataSetChanged();
                        }
                    }
                }
            }, 10);

        }
    }

    /**
     * Every task is dropped and isDownloadingDisturbed is set for triggerRateDialogBox. The notice
     * is shown directly rather than posted; only the grid redraw is delayed.
     */
    @Override
    public void onSocketException(String videoId) {
        Logger.debug("CategoryFragment", "fileEncrypt Downloading onSocketException");
        Iterator<Map.Entry<String, DownloadVideoTask>> iterator = AppState.mDownloadVideoTaskAsync.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, DownloadVideoTask> entry = iterator.next();
            AppState.cicularProgressBarKeyMap.put(entry.getKey(), 0);
            iterator.remove();
        }
        AppState.OriginalVideoCurrentlyDownloading = "";
        isDownloadingDisturbed = true;
        if (AppState.IsAppInForeground) {
            if (getActivity() != null && isAdded()) {
                SubscriptionManager.getInstance().getSubscriptionValidation()
                        .setActiveInternetView(getActivity(), getResources().getString(R.string.dialog_server_limit_title),
                                "", getResources().getString(R.string.dialog_server_limit_description), getResources().getString(R.string.btn_ok), "",
                                null, 1029);
            }
            ThreadHelper.invokeOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mRecyclerView != null && mRecyclerView.getAdapter() != null) {
                        mRecyclerView.getAdapter().notifyDataSetChanged();
                    }

                }
            }, 10);
        }
    }

    @Override
    public void onStateChange(int state, boolean intent) {

    }

    @Override
    public void onTapped(int text) {
        SoundManager.playSound(R.raw.menu_select_sound);
    }

    /**
     * Runs on every edit: cancels the pending debounced search (onAfterTextChanged posts a new
     * one), clears text starting with a space, and restores the close icon for an empty box while
     * search is collapsed.
     */
    @Override
    public void onTextChanged(View v, CharSequence s, int start, int before, int count) {
        Logger.debug("BasePermissionFragment", "filterPublishResult onTextChanged noNeedToSearch " + noNeedToSearch);
        if (noNeedToSearch) {
            return;
        }
        if (s.toString().startsWith(" "))
            mSearchEditText.setText("");
        if (isSwipe && s.length() == 0)
            setSearchIcon(true);


        handler.removeCallbacks(input_finish_checker);
    }

    /**
     * Touch on the category row. While the finger is down or moving, the icon under it lights up
     * and plays its sound on entry, and the others dim; lifting selects it. Touches are ignored
     * while the player opens or an animation runs. With search open, the lift is consumed without
     * selecting.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (MotionEventCompat.getActionMasked(event)) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                if (isPlayerCalled() || AnimatedRelativeLayout.Companion.isAnimating()) {
                    return false;
                }

                float xLocation = event.getX();
                float yLocation = event.getY();
                for (int i = 0; i < mRectList.size(); i++) {
                    // tempId makes the sound play only when the finger enters a new icon, not on
                    // every move.
                    if (mRectList.get(i).contains((int) xLocation, (int) yLocation)) {
                        if (tempId != i) {
                            if (mCatImgList != null && mCatImgList.size() > 0)
                                mCatImgList.get(i).setBackground(setSelectorForCategory(i, true, true));

                            playCategorySound(i);
                        }
                        tempId = i;
                    } else {
                        if (mCatImgList != null && mCatImgList.size() > 0)
                            mCatImgList.get(i).setBackground(setSelectorForCategory(i, true, false));
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // A tempId of -1 passes this check, and previousClick ignores negative positions.
                if (tempId < mCatImgList.size()) {
                    if (!isSwipe) {
                        return true;
                    }

                    if (isPlayerCalled() || AnimatedRelativeLayout.Companion.isAnimating()) {
                        return false;
                    }

                    if (mCatImgList != null && mCatImgList.size() > 0 && tempId >= 0)
                        mCatImgList.get(tempId).setBackground(setSelectorForCategory(tempId, true, true));

                    previousClick(tempId, 0, false, true, false);
                }
                // fall through: the touched category is reset after release too
            case MotionEvent.ACTION_CANCEL:
                tempId = -1;
                break;
        }
        return true;
    }

    /**
     * Every task is dropped, and a base URL refresh starts instead of a notice.
     */
    @Override
    public void onUnknownHostException(String videoId) {
        Logger.debug("CategoryFragment", "fileEncrypt Downloading onConnectionTimeOut");
        Iterator<Map.Entry<String, DownloadVideoTask>> iterator = AppState.mDownloadVideoTaskAsync.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, DownloadVideoTask> entry = iterator.next();
            AppState.cicularProgressBarKeyMap.put(entry.getKey(), 0);
            iterator.remove();
        }
        AppState.OriginalVideoCurrentlyDownloading = "";

        new BaseUrlUpdater(getActivity(), this);
    }

    /**
     * Verified download request: forwards the holder, action code, id and bit rate to
     * setDownloadInitiate.
     */
    @Override
    public void onVerified(CategoryAdapter.VideoViewHolder holder, int position, String video_id, int bitRate) {
        setDownloadInitiate(holder, position, video_id, bitRate, true);
    }

    /**
     * Builds the views in dependency order: the downloads header, the search panel, the category
     * views (which create mRecyclerView), then row and search sizing. It then loads the saved
     * category (or the downloads list in manage mode), subscribes to the saved lists once and
     * tells the host. 600 ms later it releases the touch block set in onCreate.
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
        // Set before the adapter is built, because the grid layout uses it as its column count.
        mRowCount = DeviceConfig.DeviceInch < 4.0 ? 2 : 3;
        if (!isManageDownload)
            SetCategoryValue(false);
        else
            setMyAdapter();
        viewModel = ViewModelProviders.of(this)
                .get(MyListViewModel.class);
        viewModel.getItemAndPersonList().observe(this, myDownloadItems -> notifyViewCreatedListLoaded(this, myDownloadItems));
        if (onViewCreatedListener != null) {
            onViewCreatedListener.onCategoryFragmentViewCreated();
            Logger.debug("onAttachFragment ", "onCategoryFragmentViewCreated");
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null && !getActivity().isFinishing() && !getActivity().isDestroyed()) {
                    allowUserTouch();
                }
            }
        }, 600);
    }

    public void otherAreaTouch() {
    }

    /**
     * Manage button passed the gate: opens the manage screen with request code 20190, scoped to
     * the current category unless that is Search, Recent or Popular.
     */
    public void parentalResult(int resultCode) {

        if (resultCode == R.id.id_manage_video_btn) {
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

    /**
     * Central category selection. It restores a collapsed row and plays the sound when asked. For
     * a new non-negative position it updates the current category, search focusability, mPrevClick
     * and AppState.catSelectPos, then the background, indicator and videos. Example: with
     * mPrevClick 2, the call (2, 0, false, true, true) clears it to -1 so position 2 reloads; with
     * isMsgNeedToSend false the same call does nothing.
     */
    public synchronized void previousClick(int lastPosition, long time, boolean isCategorySoundNeedToPlay, boolean isScreenNeedToAutoScroll, boolean isMsgNeedToSend) {

        if (mCategoriesList.size() == 0) {
            return;
        }

        if (mScrollUp) {
            mScrollUp = false;
            AnimationHelper.getInstance().setAnimDown(mViewContainer, mCatItemsLyt);
        }
        if (isCategorySoundNeedToPlay) {
            playCategorySound(lastPosition);
        } else {
            if (mPrevClick == lastPosition && isMsgNeedToSend) {
                mPrevClick = -1;
            }
        }

        Logger.debug("appple", ">>" + lastPosition + " mPrevClick " + mPrevClick
                + " isCategorySoundNeedToPlay " + isCategorySoundNeedToPlay);

        if (mPrevClick != lastPosition && lastPosition >= 0) {
            setSelectedCat(lastPosition);
            if (mCurrentCategoryName.toLowerCase().equals("search")) {
                disableEditText(true);
            } else {
                disableEditText(false);
            }
            mPrevClick = lastPosition;
            AppState.catSelectPos = lastPosition;

            Logger.debug("CategoryFragment", "catSelectPos " + AppState.catSelectPos);

            ChangeSelectedCategoryBackground(lastPosition);

            setIndAnimation(lastPosition, isScreenNeedToAutoScroll);

            clickCategories(lastPosition, time);
        }
    }

    /**
     * Recolours the language menu, the tab background and the play-all button with the language's
     * primary and accent colours; several fills use the primary colour at alpha 90 or 30 out of
     * 255. Skipped until setDropdownMenu has created the menu.
     */
    public void refreshTheme() {
        if (mCustomDropDownTxt == null) {
            return;
        }
        int primaryColor = ContextCompat.getColor(getActivity(), LanguageVO.getInstance().mLangPrimaryColor);
        ColorUtils.compositeColors(ColorUtils.setAlphaComponent(primaryColor, 70), -1);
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
        mDownloadsTabLayout.getBackground().setColorFilter(ContextCompat.getColor(getActivity(), LanguageVO.getInstance().mLangAccentColor), PorterDuff.Mode.MULTIPLY);
        mCustomButtonView.setColorFilter(ContextCompat.getColor(getActivity(), LanguageVO.getInstance().mLangAccentColor));
    }

    /**
     * Starts the next queued download when one is pending and has not run or finished. It moves to
     * the head of the in-progress list (unless a delete is pending), binds to its card when
     * visible, and runs with this fragment as listener. With an empty map, nothing is marked as
     * downloading and the grid may redraw. The In-progress tab is rebuilt in both cases.
     */
    public void scheduleNext() {
        Logger.debug("CategoryFragment", "isVideoDownloading scheduleNext " + AppState.mDownloadVideoTaskAsync.size() + ", " + mMyDownloadDeleteVideoId);
        if (AppState.mDownloadVideoTaskAsync.size() > 0) {
            isDownloadStartFirstVideo = false;
            String nextVideoId = checkNextDownloadQueue();
            DownloadVideoTask downloadTask = AppState.mDownloadVideoTaskAsync.get(nextVideoId);
            // start the queued task only if it has not run yet
            if (downloadTask != null && !downloadTask.getStatus().equals(AsyncTask.Status.RUNNING)
                    && !downloadTask.getStatus().equals(AsyncTask.Status.FINISHED)) {
                if (AppUtils.isNullOrEmpty(mMyDownloadDeleteVideoId)) {
                    AppDataStore.getInstance().getInProgressVideoList().remove(nextVideoId);
                    AppDataStore.getInstance().addInProgressVideoList(0, nextVideoId);
                }
                if (mPlayList != null && mPlayList.size() > 0 && mPlayList.contains(nextVideoId)) {
                    int position = mPlayList.indexOf(nextVideoId);
                    Logger.debug("CategoryFragment", "isVideoDownloading scheduleNext " + mPlayList.size() + ", " + nextVideoId + ", " + position);
                    if (mAdapter != null && mAdapter.getMyPlaylistId() != null
                            && mAdapter.getMyPlaylistId().size() > 0
                            && mAdapter.getMyPlaylistId().contains(nextVideoId)) {
                        position = mAdapter.getMyPlaylistId().indexOf(nextVideoId);
                        Logger.debug("CategoryFragment", "isVideoDownloading scheduleNext " + mAdapter.getMyPlaylistId().size() + ", " + nextVideoId + ", " + position);
                    }
                    // findViewHolderForAdapterPosition returns null for a row off screen, so the
                    // task may run without a card.
                    downloadTask.setViewHolder((CategoryAdapter.VideoViewHolder) mRecyclerView.findViewHolderForAdapterPosition(position));
                }
                downloadTask.setListener(this);
                downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
                mDownloadingVideoId = nextVideoId;
                isVideoDownloading = true;
                Logger.debug("CategoryFragment", "isVideoDownloading scheduleNext " + isVideoDownloading);
            }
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
            // The grid redraws only when the quality dialog was created and is now closed.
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
     * Rebuilds the icon row from mCategoriesList. It clears old views and lists, then inflates one
     * item per category at x = position × slot width, sets its label and icon, and records the
     * indicator offset and hit rectangle. isComingAgain hides the indicator for 400 ms. Example: a
     * slot 228 wide and an indicator 60 px wide give lPos = (int)(114 - 30) * 0.48 = 40, so slot
     * 2's offset is 40 + 456 = 496.
     */
    public void setCategoriesParams(boolean isComingAgain) {
        LayoutHelper layoutHelper = LayoutHelper.INSTANCE;
        layoutHelper.setRelativeParams(mCatItemsLyt, 0, CategoriesViewHeight);
        mCatItemsLyt.setOnTouchListener(this);

        layoutHelper.setRelativeParams(mCatIndicatorLyt, mCatIconLayoutWidth * mCategoriesList.size(), mIndicatorDrawable.getIntrinsicHeight(), 0, mIndicatorTopMargin);

        // The inner integer cast comes first: (int)(114.0 - 30) = 84, then 84 * 0.48 = 40.32,
        // truncated to 40.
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
            // The item, its icon and its label all use the position as their view id.
            categoryItems.setId(position);

            AppCompatImageView caticon = categoryItems.findViewById(R.id.cat_icon);
            LinearLayout catLyt = categoryItems.findViewById(R.id.category_icon_layout);
            CustomTextView cattext = categoryItems.findViewById(R.id.cat_textview);

            caticon.setId(position);
            cattext.setId(position);
            cattext.setTextSize(TypedValue.COMPLEX_UNIT_PX, CategoriesViewHeight * 0.125f);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) cattext.getLayoutParams();
            lp.topMargin = (int) (CategoriesViewHeight * 0.02);

            mCatItemsLyt.addView(categoryItems);

            layoutHelper = LayoutHelper.INSTANCE;
            layoutHelper.setRelativeParams(categoryItems, mCatIconLayoutWidth,
                    CategoriesViewHeight, (position * mCatIconLayoutWidth), 0);
            layoutHelper.setLinearLayoutParams(caticon, mCateIconWidth, mCateIconHeight);
            mCatImgList.add(caticon);

            Drawable dr = setSelectorForCategory(position, true, false);
            boolean isNeedToRecentText = freeUserWithPopular(position);
            String categoryName = isNeedToRecentText ? FreeOrRecentCategoryTxt() : CategoryRepository.INSTANCE.getCategoryDisplayName(ActiveUserType.getLanguage(), mCategoriesList.get(position));
            cattext.setText(categoryName);
            String cName = mCategoriesList.get(position);
            cName = cName.replace(" ", "");
            cName = cName.toLowerCase();
            cattext.setTextColor(cName.equals(recentOrPopular()) ? ContextCompat.getColor(getActivity(), LanguageVO.getInstance().mLangGradientColor) : Color.parseColor(getStringResourceByName(mCategoriesList.get(position).toString().trim().replace(" ", "").toLowerCase() + "_color")));
            caticon.setBackground(dr);

            if (cName.equals(recentOrPopular()))
                caticon.setSupportBackgroundTintList(ContextCompat.getColorStateList(getActivity(), LanguageVO.getInstance().mLangGradientColor));

            if (ActiveUserType.isFREE_FOR_EVER() && position == 1 && mCategoriesList.get(position).equals("Recent")) {
                caticon.setSupportBackgroundTintList(ContextCompat.getColorStateList(getActivity(), getResources().getIdentifier("recent_red", "color", AppController.getInstance().getPackageName())));

            }

            mCatIndicatorXPosList.add(position == 0 ? lPos : (lPos + (mCatIconLayoutWidth * position)));
            getRect(categoryItems);

        }

        // Passes the second or third item and the last item to addHelpView.
        if (ActiveUserType.isFREE_FOR_EVER()) {
            AppDataStore.getInstance().addHelpView(mCatItemsLyt.getChildAt(2));
        } else {
            AppDataStore.getInstance().addHelpView(mCatItemsLyt.getChildAt(1));
        }
        AppDataStore.getInstance().addHelpView(mCatItemsLyt.getChildAt(mCatImgList.size() - 1));

    }

    /**
     * Switches between the category browser (true) and the downloads view (false). The downloads
     * view hides the category header, resets the language filter to all, reopens whichever tab was
     * chosen (Downloaded by default) and reloads the menu entries.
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

                    setRecyclerViewParams((int) ((mIndicatorDrawable.getIntrinsicHeight() / 2.2f)));
                }
            }

            if (mScrollUp) {
                mScrollUp = false;
                AnimationHelper.getInstance().setAnimDown(mViewContainer, mCatItemsLyt);
            }

            setPlaylistRecycleParams(true);
            if (languageSelectedPos != 0 && mCustomDropDownTxt != null) {
                languageSelectedPos = 0;
                mCustomDropDownTxt
                        .setTextAtPos(languageSelectedPos)
                        .setDrawableLeft(LanguageVO.getInstance().getLangFlag(getActivity(), LanguageVO.getInstance().languageNamesWithAll[languageSelectedPos], "oval"), 0.6f)
                        .refresh();
            }
            // Each flag is cleared before its assign call, since those calls return early when
            // their tab is already chosen.
            if (mDownloadChoosed && !this.mInprogressChoosed) {
                mDownloadChoosed = false;
                assignDownloadList();
            } else if (!mDownloadChoosed && this.mInprogressChoosed) {
                this.mInprogressChoosed = false;
                assignInProgress();
            } else {
                assignDownloadList();
            }

            if (AppDataStore.getInstance().getDownloadedVideoList().size() > 0) {
                if (mRecyclerView != null) {
                    mRecyclerView.scrollToPosition(0);
                }
            }

            mCustomDropDownTxt.setDDList(getDropDownlist(), 0, false);
        }
    }


    public void setMyDownloadSelected(boolean value) {
        mDownloadChoosed = value;
    }

    public void setPlayerCalled(boolean value) {
        isPlayerCalled = value;
    }

    /**
     * Pushes mPlayList into the grid after removing locked ids. The first call builds the layout
     * with mRowCount columns and the adapter on the UI thread; later calls refresh the rows, and
     * in ManageSettingsActivity switch to the downloads page. In CategoryActivity an empty list
     * shows the manage message and button, shrinks search on the search category, and disables
     * search and the mic until a non-empty list restores them.
     */
    public void setMyAdapter() {
        try {
            if (mPlayList != null && mPlayList.size() > 0) {
                mPlayList = LockedVideoFilter.INSTANCE.removeLockedVideos(mPlayList);
            }
            boolean mEmptyList;
            if (mPlayList != null && mPlayList.size() > 0) {
                mEmptyList = false;
            } else {
                mEmptyList = true;
            }
            Logger.debug("CategoryFragment", "itemList[position] mPlayList.size() " + mPlayList.size());
            if (mAdapter == null) {
                // runOnUiThread runs the block at once when already on the UI thread; from another
                // thread, the code below may still see mAdapter as null.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mLayoutManager = new androidx.recyclerview.widget.GridLayoutManager(getActivity(), mRowCount);
                        mRecyclerView.setLayoutManager(mLayoutManager);
                        mTotalArrayList.addAll(mPlayList);
                        mAdapter = new com.syvinor.nurseryrhymespro.adapter.CategoryAdapter(getActivity(), CategoryFragment.this, getItemList(mPlayList), mVideoNotFoundText, false);
                        mRecyclerView.setAdapter(mAdapter);
                        if (isManageDownload) {
                            setCategoryPage(false);
                        } else {
                            mLayoutManager.setSpanSizeLookup(new androidx.recyclerview.widget.GridLayoutManager.SpanSizeLookup() {
                                @Override
                                public int getSpanSize(int position) {
                                    // On the free category, rows of view type 200 take all
                                    // mRowCount columns, so with 3 columns such a row stands
                                    // alone; all other rows take one column.
                                    if (freeUserWithPopular(AppState.catSelectPos)) {
                                        switch (mAdapter.getItemViewType(position)) {
                                            case 200: // this view type spans the whole row
                                                return mRowCount;
                                            default:
                                                return 1;
                                        }
                                    } else {
                                        return 1;
                                    }
                                }
                            });
                        }
                    }
                });

            } else {
                if (!isManageDownload) {
                    mLayoutManager.setSpanSizeLookup(new androidx.recyclerview.widget.GridLayoutManager.SpanSizeLookup() {
                        @Override
                        public int getSpanSize(int position) {
                            if (freeUserWithPopular(AppState.catSelectPos)) {
                                switch (mAdapter.getItemViewType(position)) {
                                    case 200: // this view type spans the whole row
                                        return mRowCount;
                                    default:
                                        return 1;
                                }
                            } else {
                                return 1;
                            }
                        }
                    });
                }
                if (getActivity() != null && getActivity() instanceof CategoryActivity) {
                    mAdapter.refreshPlaylistAdapter(getItemList(mPlayList), false, false, languageSelectedPos);

                    if (mTotalArrayList.size() > 0) {
                        mTotalArrayList.clear();
                        mTotalArrayList.addAll(mPlayList);
                    }
                } else if (getActivity() != null && getActivity() instanceof ManageSettingsActivity) {
                    setCategoryPage(false);
                }
            }
            Logger.debug("CategoryFragment", "itemList[position] mPlayList.size() " + mPlayList.size());
            if (getActivity() != null && getActivity() instanceof CategoryActivity) {
                mRecyclerView.scrollToPosition(0);
                ViewVisibilityUtils.showHideView(mManageMsg, mEmptyList);
                ViewVisibilityUtils.showHideView(mManageBtn, mEmptyList);
                if (mCurrentCategoryName.toLowerCase().equals("search") && mEmptyList) {
                    scaleSearchEditText(1, 1, 1, 0, true);
                }
                if (mEmptyList) {
                    enableSearch(false);
                    mMicImgBtn.setOnClickListener(null);
                    mSearchBannerDisabled = true;
                } else {
                    if (mSearchBannerDisabled) {
                        mSearchBannerDisabled = false;
                        enableSearch(true);
                        mMicImgBtn.setOnClickListener(this);
                    }
                }
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }


    /**
     * Unless the row is collapsed, scales the whole category row to 0 after 100 ms.
     */
    public void setScaleAnim() {
        if (!mScrollUp) {
            com.syvinor.nurseryrhymespro.games.Utility.ThreadHelper.invokeOnUiThread(new Runnable() {
                @Override
                public void run() {
                    com.syvinor.nurseryrhymespro.animation.AnimationHelper.getInstance().scaleTotalCatView(mCatItemsLyt, 0f);
                }
            }, 100L);

        }
    }

    /**
     * Shows the download quality dialog for videoId with its title and registers this fragment as
     * the dialog's listener; nothing happens without a fragment manager.
     */
    public void showDownloadDialog(java.lang.String videoId, java.lang.String videoTitle) {
        androidx.fragment.app.FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager != null) {
            android.os.Bundle bundle = new android.os.Bundle();
            Logger.debug("durls", "->" + com.syvinor.nurseryrhymespro.model.AppDataStore.getInstance().getmBaseLowQualityUrl() + "," + com.syvinor.nurseryrhymespro.model.AppDataStore.getInstance().getmBaseMobileVideoUrl() + "," + com.syvinor.nurseryrhymespro.model.AppDataStore.getInstance().getmBaseTabVideoUrl());
            Logger.debug("mvideoid", "->" + videoId + ", videotitle->" + videoTitle);
            bundle.putString("videoId", videoId);
            bundle.putString("videoTitle", videoTitle);
            mDownloadSizeDialogFragment = new DataUsageDialogFragment();
            mDownloadSizeDialogFragment.setArguments(bundle);
            mDownloadSizeDialogFragment.show(fragmentManager, "DataUsageDialogFragment");
            mDownloadSizeDialogFragment.setDownloadDialogListener(this);
        }
    }

    /**
     * Dims the icon at mPrevClick and lights the one at pos; a pos outside the list is ignored.
     * Callers run it before previousClick, so mPrevClick still names the old selection.
     */
    public void swipeCategorySelector(int pos) {
        if (mCatImgList != null && mCatImgList.size() > 0) {
            if (pos >= 0 && pos < mCatImgList.size()) {
                Logger.debug("CategoryFragment", " swipeCategorySelector roldan   ");
                mCatImgList.get(mPrevClick).setBackground(setSelectorForCategory(mPrevClick, true, false));
                mCatImgList.get(pos).setBackground(setSelectorForCategory(pos, true, true));

            }
        }
    }

    /**
     * When offline after a socket failure, shows a retry notice 100 ms later; the flag is cleared
     * either way. When the stored view count is a multiple of 5, the count resets to 1 and the
     * rating dialog shows one second later.
     */
    public void triggerRateDialogBox() {
        if(!com.syvinor.nurseryrhymespro.utility.NetworkInfoHelper.getInstance().checkInternetConnection(getActivity())){
            if (isDownloadingDisturbed) {
                new android.os.Handler(android.os.Looper.getMainLooper()).postDelayed(
                        new java.lang.Runnable() {
                            @Override
                            public void run() {
                                if (getActivity() != null && isAdded()) {
                                    app.layout.SubscriptionManager.getInstance().getSubscriptionValidation().setActiveInternetView(getActivity(), getString(R.string.colpsed_the_download), "", getString(R.string.dialog_reetry), getString(R.string.msg_continue_download), "", null, 1029);
                                }
                            }
                        }
                        , 100L);
            }
        }
        isDownloadingDisturbed = false;
        // Example: a count of 10 gives 10 % 5 = 0, so the rating dialog is scheduled; a count of 7
        // gives 2 and nothing happens.
        if (com.syvinor.nurseryrhymespro.utility.PreferenceData.getInstance().getData("NO_OF_TIMES_VIEWED") % 5 == 0) {
            new android.os.Handler(android.os.Looper.getMainLooper()).postDelayed(
                    new java.lang.Runnable() {
                        @Override
                        public void run() {
                            com.syvinor.nurseryrhymespro.utility.PreferenceData.getInstance().setData("NO_OF_TIMES_VIEWED", 1);
                            showRateThisDialog();
                        }
                    }
                    , 1000L);
        }

    }


    /**
     * Updates the suggestion panel from search results, only on the search category outside manage
     * mode. An empty box shows the most-searched list with its heading, or hides the panel when
     * there is none; typed text shows the matching titles without the heading. In open keyboard
     * search the panel reopens unless a suggestion was just picked or voice is active.
     */
    @Override
    public void userSearchResult(ArrayList<String> resultList, boolean mZeroResultStatus) {
        if(isManageDownload){
            return;
        }
        if(!isSearchCat()){
            return;
        }
        if (!isSwipe && mKeyBoardMode) {
            if (autoCompleteView.getVisibility() == android.view.View.GONE) {
                if (!searchListItemClicked && !mVoiceMode) {
                    ViewVisibilityUtils.showHideView(autoCompleteView, true);
                }

            }

            if (searchListItemClicked) {
                searchListItemClicked = false;
            }
        }
        int mtxtLen = mSearchEditText.getText().toString().trim().length();
        if (ViewVisibilityUtils.WidgetVisible(mVideoNotFoundText) && mtxtLen > 0) {
            ViewVisibilityUtils.showHideView(autoCompleteView, false);
        }
        if (mtxtLen == 0) {
            if (!mSearchOnOff) {
                setSearchIcon(true);
            }

            if (ServerConfig.getInstance().getMostSearchList().size() > 0) {
                mMostWatchedTxt.setVisibility(View.VISIBLE);
                searchTxtAdapter.addItem(ServerConfig.getInstance().getMostSearchList(), false);
                // Example with a panel height of 195: (int)(195 * 0.13) = 25, doubled to 50, so
                // the list is 145 px tall.
                app.layout.LayoutHelper.INSTANCE.setRelativeParams(searchTxtRecyclerView, 0,(int) (mCatSearchHeight - (int) (mCatSearchHeight * 0.13f) * 2.0f));
            } else {
                ViewVisibilityUtils.showHideView(autoCompleteView, false);
            }

        } else {
            searchTxtAdapter.addItem(resultList, true);
            app.layout.LayoutHelper.INSTANCE.setRelativeLayoutParams(searchTxtRecyclerView, 0, ((int) (mCatSearchHeight * 0.95f)));
            mMostWatchedTxt.setVisibility(android.view.View.GONE);
        }
    }

    @Override
    public void userSearchResultZero() {
        ViewVisibilityUtils.showHideView(autoCompleteView, false);
    }

    /**
     * A suggestion fills the box with the cursor at the start, swaps the icon, hides the keyboard
     * and panel, and sets searchListItemClicked so the next userSearchResult keeps the panel
     * closed.
     */
    @Override
    public void userSearchTextClicked(String searchTitle) {
        mSearchEditText.setText(searchTitle);
        mSearchEditText.setSelection(0);
        if (mSearchOnOff) {
            setSearchIcon(false);
        }
        hideKeyBoard();
        autoCompleteView.setVisibility(android.view.View.GONE);
        searchListItemClicked = true;
    }

    /**
     * Feeds speech results into the search box while search is open (isSwipe false). Partial
     * results fill the box as they come and set partialResult, which holds back the debounced
     * filter. The final result fills the box again and, one second later, returns to typing mode
     * with the text kept. An error stops the ripple and re-enables typing.
     */
    class VoiceRecognitionListener implements RecognitionListener {

        VoiceRecognitionListener() {
        }

        @Override
        public void onReadyForSpeech(Bundle params) {

        }

        @Override
        public void onBeginningOfSpeech() {

        }

        @Override
        public void onRmsChanged(float v) {

        }

        @Override
        public void onBufferReceived(byte[] buffer) {

        }

        @Override
        public void onEndOfSpeech() {
        }

        @Override
        public void onError(int error) {
            // Clears partialResult so that the next typed edit filters normally.
            if (partialResult)
                partialResult = false;
            rippleBackground.setText(true);
            rippleBackground.stopRippleAnimation();
            enableSearch(true);
        }

        @Override
        public void onResults(Bundle results) {
            ArrayList<String> matches = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
            // Results that arrive after search has collapsed are dropped.
            if (!isSwipe) {
                if (matches != null && matches.size() > 0 && matches.get(0).length() > 0) {
                    partialResult = false;
                    setStringFromVoice(matches.get(0).toLowerCase());
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            keyboardMode(true);
                            if (!isSwipe)
                                setSearchIcon(false);
                        }
                    }, 1000);
                }
            }
        }

        @Override
        public void onPartialResults(Bundle partialResults) {
            ArrayList<String> matches = partialResults.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
            if (!isSwipe) {
                if (matches != null && matches.size() > 0 && matches.get(0).length() > 0) {
                    partialResult = true;
                    setStringFromVoice(matches.get(0).toLowerCase());
                }
            }
        }

        @Override
        public void onEvent(int eventType, Bundle params) {
            Logger.debug("CategoryFragment", "onEvent " + eventType);
        }

    }

}
