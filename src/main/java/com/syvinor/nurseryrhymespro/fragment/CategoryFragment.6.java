package com.syvinor.nurseryrhymespro.fragment;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.speech.SpeechRecognizer;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import com.syvinor.nurseryrhymespro.AsyncTask.DownloadVideoTask;
import com.syvinor.nurseryrhymespro.R;
import com.syvinor.nurseryrhymespro.adapter.SearchViewAdapter;
import com.syvinor.nurseryrhymespro.application.AppController;
import com.syvinor.nurseryrhymespro.customview.CustomButtonView;
import com.syvinor.nurseryrhymespro.customview.CustomDropDownTextView;
import com.syvinor.nurseryrhymespro.customview.CustomEditText;
import com.syvinor.nurseryrhymespro.customview.CustomPanelView;
import com.syvinor.nurseryrhymespro.customview.CustomTextView;
import com.syvinor.nurseryrhymespro.customview.RippleBackground;
import com.syvinor.nurseryrhymespro.dialog.ParentalControlDialog2;
import com.syvinor.nurseryrhymespro.games.Utility.ViewVisibilityUtils;
import com.syvinor.nurseryrhymespro.model.LanguageVO;
import com.syvinor.nurseryrhymespro.service.SoundService;
import com.syvinor.nurseryrhymespro.user.ActiveUserType;
import com.syvinor.nurseryrhymespro.utility.DeviceConfig;
import com.syvinor.nurseryrhymespro.utility.DrawableUtils;
import com.syvinor.nurseryrhymespro.utility.NetworkInfoHelper;
import com.syvinor.nurseryrhymespro.utility.CategoryRepository;
import com.syvinor.nurseryrhymespro.volley.ServerConfig;

import app.layout.AnalyticsTracker;
import app.layout.LayoutHelper;
import app.layout.NavigationManager;
import app.layout.SubscriptionManager;
import listener.ButtonClickListener;
import listener.DownloadListener;
import logging.Logger;
import java.util.ArrayList;

import static state.AppState.OriginalVideoCurrentlyDownloading;
import static state.AppState.catSelectPos;
import static state.AppState.cicularProgressBarKeyMap;
import static state.AppState.mDownloadVideoTaskAsync;
import static state.AppState.mVideoDownloadProgressMap;

public class CategoryFragment extends BasePermissionFragment implements listeners.DownloadInitiateListener, DownloadListener, listeners.DialogButtonListener, View.OnClickListener, View.OnTouchListener, com.syvinor.nurseryrhymespro.volley.VolleyRequestManager.VolleyCallback, listeners.DownloadListener2, com.syvinor.nurseryrhymespro.volley.BaseUrlUpdater.OnBaseUrlUpdatedListener, SearchViewAdapter.SearchClickListener, RippleBackground.MicIconListener, CustomEditText.EditTextListener, com.syvinor.nurseryrhymespro.dialog.DataUsageDialogFragment.DownloadSizeDialogListener, ButtonClickListener, ParentalControlDialog2.SubmitListener, CustomDropDownTextView.DropDownListener {

    /**
     * These ids tell apart which dialog reports back through the shared dialog listener.
     */
    public static final int DELETE_DOWNLOAD_DIALOG_ID = 201;
    public static final int UPGRADE_URL_DIALOG_ID = 1029;
    public static final int MIC_ICON_PERMISSION_CHECK = 8201;
    /**
     * Milliseconds, used with Handler.postDelayed.
     */
    private static final int DELAY_TO_CLOSE_SEARCH = 600;

    // UI IDs
    private static final int CAT_INDICATOR_LYT_ID = R.id.cat_indicator_lyt;
    private static final int CAT_INDICATOR_IMG_ID = R.id.categories_ind_img;

    private final Handler handler;
    private final Runnable hide_search_Box;
    // UI Stuffs
    public TextView mDownloadVideoNotFoundText;
    // RecyclerView.
    public RecyclerView mRecyclerView;
    // Category Indicator
    private RelativeLayout mCatIndicatorLyt;
    private ImageView mCategoriesIndImg;


    private boolean isVideoDownloading;
    // Flags
    private boolean isFlagIndicatorMargin;


    private TextView mVideoNotFoundText;
    private ArrayList<String> mCategoriesList;
    private RelativeLayout mCatItemsLyt;
    private RelativeLayout mCatListRecyclerLyt;
    private RelativeLayout editLayout;
    private ImageButton mSearchBackButton;
    private CustomEditText mSearchEditText;
    private FrameLayout mViewContainer;
    private ArrayList<String> mSortedRecent;
    private ArrayList<String> mSortedPopular;

    // Manage Downloads
    private CustomTextView mManageMsg;
    private CustomButtonView mManageBtn;
    private DownloadVideoTask mDownloadVideoTask;
    public boolean mInprogressChoosed;
    public String mMyDownloadDeleteVideoId;
    public String mCurrentCategoryName;
    public boolean isCategorpage;
    public boolean isSwipe;
    public boolean myDownloadSelected;
    /**
     * Position of the previously selected category.
     */
    private int mPrevClick;
    private boolean isManageDownload;
    private RippleBackground rippleBackground;
    private boolean mKeyBoardMode;
    private boolean mVoiceMode;


    private SpeechRecognizer sr;
    private CategoryFragmentListener onViewCreatedListener;
    boolean resetBG = false;
    private CustomPanelView autoCompleteView;


    /**
     * This method finds the category views and sets their font size and
     * layout params.
     *
     * @param v the root view of the fragment
     */
    private void setUpCategoryViews(View v) {
        // Text size is a share of screen height. At a height of 1080 px this gives 54 px, or 32.4
        // px in the reduced case.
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
        // The button height keeps the drawable's aspect ratio. With a width of 1920 the button is
        // 480 wide; for a 200x80 drawable the height is 480 / 200 * 80 = 192. The float cast keeps
        // the division from truncating.
        int manage_btn_lyParams_height = (int) (((float) manage_btn_lyParams_width / DrawableUtils.setDrawableWidth(d)) * DrawableUtils.setDrawableHeight(d));
        mManageBtn = v.findViewById(R.id.manage_btn_stext);
        // The label size is 9% of the button width, e.g. 43.2 px for a 480 px button.
        mManageBtn.setAttributes(getActivity(), manage_btn_lyParams_width, manage_btn_lyParams_height, this, getResources().getString(R.string.manage), 2130903070, ((float) manage_btn_lyParams_width * 0.09f));

        // Recycler View
        mRecyclerView = v.findViewById(R.id.category_recycler_view);

        // Categories List And Background rele layout.
        mCatItemsLyt = v.findViewById(R.id.category_items_lyt);
        mCatListRecyclerLyt = v.findViewById(R.id.category_list_recycler_view_lyt);

        // Category Indication.
        mCatIndicatorLyt = v.findViewById(CAT_INDICATOR_LYT_ID);

        mCategoriesIndImg = v.findViewById(CAT_INDICATOR_IMG_ID);

        // This view is looked up in the activity, not the fragment view, so the fragment must
        // already be attached.
        mViewContainer = getActivity().findViewById(R.id.view_container);
        // In manage-download mode the search views, ripple view and "not found" text are never
        // looked up and stay null.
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
        // This must run after mRecyclerView is assigned above.
        setUpItemTouchHelper();
    }

    /**
     * we will have a separate method for setup touch listener on mRecyclerView
     * when user touches RecyclerView we need
     * to get the swipe event and find out whether the event is
     * RIGHT 2 LEFT or LEFT 2 RIGHT
     */
    private void setUpItemTouchHelper() {
        // The swipe and auto-hide listener is attached only on the category page.
        if (isCategorpage) {
            mRecyclerView.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {

                @Override
                public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent event) {

                    int touchAction = event.getActionMasked();
                    if (isSwipe) {
                        // we will check the direction of swipe and defined the int value accordingly
                        OnSwipeHorizontal(touchAction, event, 150);
                    } else {
                        // On the search page, lifting a finger reschedules hiding the search box.
                        // The old callback is removed first, so only one hide is ever pending and
                        // each new tap pushes it DELAY_TO_CLOSE_SEARCH ms later.
                        if (mCurrentCategoryName.toLowerCase().equals("search") && touchAction == MotionEvent.ACTION_UP) {
                            handler.removeCallbacks(hide_search_Box);
                            handler.postDelayed(hide_search_Box, DELAY_TO_CLOSE_SEARCH);
                        }
                    }
                    // Returning false only observes the touch, so the RecyclerView still scrolls
                    // and its items still get clicks.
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
        // Only connectivity is checked here. Offline shows the offline dialog; online opens the
        // player directly.
        if (!NetworkUtils.getInstance().checkInternetConnection(getActivity())) {
            offLineDialog();
        } else {
            goToVideoPlayerActivity(videoId);
        }
    }

    /**
     * Tracks the rating prompt impression and shows the rate this app dialog.
     */
    private void showRateThisDialog() {
        // Any failure while tracking or building the rating dialog is caught, so the caller
        // carries on.
        try {
            EventTracker.Companion.getInstance().setEventName("App_Rating_Notification").setId("Impression").startTracking();
            SubscriptionManager.getInstance()
                    .getSubscriptionValidation()
                    .setActiveInternetView(getActivity(), getString(2131952364).toUpperCase(), "",
                            getString(2131951746), getString(2131951748), getString(2131951747), this, 211);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops listening; when flag is true the recognizer is also destroyed
     */
    private void stopSpeech(boolean flag) {
        // The recognizer is stopped, or destroyed when flag is true, only while the ripple
        // animation is running. Otherwise nothing happens, even with flag set.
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

    private void upScrollEnd() {
        // Voice mode hides the list behind the ripple view and starts listening. Otherwise
        // suggestions appear only when the "not found" text is hidden and the most-searched list
        // has entries.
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
        // The category strip stops reacting to touches while search is open.
        mCatItemsLyt.setOnTouchListener(null);
        // An empty or blank query shows the most-searched list as the result.
        if (mSearchEditText.getText().toString().trim().length() == 0) {
            userSearchResult(ServerConfig.getInstance().getMostSearchList(), false);
        }
    }

    /**
     * Recognized words are mapped to the catalog's spellings. Matching is case-sensitive and works
     * on substrings, so any text containing "form" also becomes "farm". The replacements run in
     * order, so "jaani" and "johnny" both end as "johny".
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

    public interface CategoryFragmentListener {
        void onCategoryFragmentViewCreated();

        void onAddToPlaylistCallback(String playlistId, String playListName);
    }

    /**
     * -1 marks that no category was clicked before. The sorted lists are dropped only when they
     * hold items; an empty list stays as it is.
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
     * This refreshes the first two category tiles after a subscription change and closes search
     * unless it is in swipe mode. It expects Popular at index 0 and Recent at index 1. Each tile
     * is a LinearLayout holding a LinearLayout with the image at 0 and the text at 1. Any
     * exception, such as a list shorter than two, is caught and the refresh stops.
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
                    // For free-forever users the first tile shows the free/recent label in the
                    // language color. Otherwise it shows its catalog name on the popular color.
                    if (ActiveUserType.isFREE_FOR_EVER()) {
                        txt_cat.setText(FreeOrRecentCategoryTxt());
                        img.setSupportBackgroundTintList(ContextCompat.getColorStateList(getActivity(), LanguageVO.getInstance().mLangGradientColor));
                    } else {
                        txt_cat.setText(VideoCatalog.INSTANCE.getCategoryDisplayName(com.syvinor.nurseryrhymespro.user.ActiveUserType.getLanguage(), mCategoriesList.get(0)));
                        img.setSupportBackgroundTintList(ContextCompat.getColorStateList(getActivity(), R.color.popular_bg));
                    }
                    txt_cat.setTextColor(Color.parseColor("#B7B1CB"));
                    img.setBackground(setSelectorForCategory(0, true, false));
                    catSelectPos = 0;
                }
                if (mCategoriesList.get(1).equals("Recent")) {
                    LinearLayout currentChild_lyt = (LinearLayout) mCatItemsLyt.getChildAt(1);
                    LinearLayout inner_lyt = (LinearLayout) currentChild_lyt.getChildAt(0);
                    AppCompatImageView img_cat = (AppCompatImageView) inner_lyt.getChildAt(0);
                    img_cat.setBackground(setSelectorForCategory(1, true, catSelectPos == 1));
                    CustomTextView txt_cat = (CustomTextView) inner_lyt.getChildAt(1);
                    AppCompatImageView img = (AppCompatImageView) inner_lyt.getChildAt(0);
                    // The labels of the two tiles swap for free-forever users, mirroring the
                    // Popular branch.
                    if (ActiveUserType.isFREE_FOR_EVER()) {
                        img.setSupportBackgroundTintList(ContextCompat.getColorStateList(getActivity(), getResources().getIdentifier("recent_red", "color", AppController.getInstance().getPackageName())));
                        txt_cat.setText(VideoCatalog.INSTANCE.getCategoryDisplayName(com.syvinor.nurseryrhymespro.user.ActiveUserType.getLanguage(), mCategoriesList.get(1)));
                    } else {
                        img.setSupportBackgroundTintList(ContextCompat.getColorStateList(getActivity(), LanguageVO.getInstance().mLangGradientColor));
                        txt_cat.setText(FreeOrRecentCategoryTxt());
                    }
                    txt_cat.setTextColor(ContextCompat.getColor(getActivity(), LanguageVO.getInstance().mLangGradientColor));
                    // When Recent exists it overrides the 0 set above, so Recent ends up selected.
                    catSelectPos = 1;
                }
                // Without the downloads tab, the selection is redrawn at catSelectPos. With it,
                // only the download list is refreshed, and resetBG is flagged.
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
        // Offline, a message is shown under MIC_ICON_PERMISSION_CHECK and speech does not start.
        if (!NetworkUtils.getInstance().checkInternetConnection(getActivity())) {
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

    @Override
    public void OnAdd2PlaylistClicked(String videoId, String videoName) {
        // The click sound plays even when no listener is set. The callback fires only when one is.
        SoundService.Companion.playSound(getContext(), R.raw.button_clicked);
        Logger.log("onAttachFragment ", "onCategoryFragmentViewCreated");
        if (onViewCreatedListener != null) {
            onViewCreatedListener.onAddToPlaylistCallback(videoId, videoName);
            Logger.log("onAttachFragment ", "onCategoryFragmentViewCreated");
        }
    }

    @Override
    public void OnBaseAPIUpdated() {
        // Visible rows are redrawn after the base URL changes. The notice dialog gets a null
        // listener, so it sends nothing back.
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
        // Deleting is ignored once this video's original-quality download has reached 98% or more
        // and its progress bar key is 1. No sound plays and no dialog is shown. The progress map
        // is keyed by video id plus "-%-original".
        if (mInprogressChoosed && cicularProgressBarKeyMap.containsKey(video_id) && cicularProgressBarKeyMap.get(video_id) == 1 && mVideoDownloadProgressMap.get(video_id + "-%-original") >= 98) {
            return;
        } else {
            com.syvinor.nurseryrhymespro.games.Utility.AppUtils.playSound(R.raw.button_clicked);
            // A running task is copied into a fresh DownloadVideoTask before cancel(true). The
            // copy keeps the listener, view holder, display name, URL, folder, file name and size
            // after the old task is stopped.
            if (mInprogressChoosed && mDownloadVideoTaskAsync.containsKey(video_id) && mDownloadVideoTaskAsync.get(video_id) != null) {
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
                // The shared "currently downloading" id is cleared only when it belongs to this
                // video, so another video's download marker is left alone.
                if (OriginalVideoCurrentlyDownloading.equals(video_id)) {
                    OriginalVideoCurrentlyDownloading = "";
                    isVideoDownloading = false;
                }
                Logger.log(CategoryFragment.class.getSimpleName(), "isVideoDownloading OnDeleteBtnClickedListener " + isVideoDownloading);
                Logger.log(CategoryFragment.class.getSimpleName(), "ConstantData.mDownloadVideoTaskAsync " + mDownloadVideoTaskAsync.size() + ", " + video_id + ", " + mDownloadVideoTaskAsync.get(video_id).getVideoId());

            }

            // The id is stored before the confirm dialog opens. The dialog reports back to this
            // fragment under DELETE_DOWNLOAD_DIALOG_ID.
            mMyDownloadDeleteVideoId = video_id;
            // The in-progress list asks a different confirm question than the downloaded list.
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
}
