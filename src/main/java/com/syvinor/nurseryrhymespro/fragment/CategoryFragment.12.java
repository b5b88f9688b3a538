package com.syvinor.nurseryrhymespro.fragment;

import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.SpeechRecognizer;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import com.syvinor.nurseryrhymespro.R;
import com.syvinor.nurseryrhymespro.activity.CategoryActivity;
import com.syvinor.nurseryrhymespro.activity.ManageSettingsActivity;
import com.syvinor.nurseryrhymespro.adapter.SearchViewAdapter;
import com.syvinor.nurseryrhymespro.customview.CustomButtonView;
import com.syvinor.nurseryrhymespro.customview.CustomDropDownTextView;
import com.syvinor.nurseryrhymespro.customview.CustomEditText;
import com.syvinor.nurseryrhymespro.customview.CustomPanelView;
import com.syvinor.nurseryrhymespro.customview.CustomTextView;
import com.syvinor.nurseryrhymespro.customview.RippleBackground;
import com.syvinor.nurseryrhymespro.dialog.DataUsageDialogFragment;
import com.syvinor.nurseryrhymespro.dialog.ParentalControlDialog2;
import com.syvinor.nurseryrhymespro.games.Utility.ViewVisibilityUtils;
import com.syvinor.nurseryrhymespro.utility.LockedVideoFilter;
import com.syvinor.nurseryrhymespro.volley.BaseUrlUpdater;
import com.syvinor.nurseryrhymespro.volley.ServerConfig;
import com.syvinor.nurseryrhymespro.volley.VolleyRequestManager;

import state.AppState;
import listener.ButtonClickListener;
import listener.DialogButtonListener;
import listener.DownloadInitiateListener;
import listener.DownloadListener;
import listener.DownloadListener2;
import logging.Logger;
import java.util.ArrayList;

public class CategoryFragment extends BasePermissionFragment implements DownloadInitiateListener, DownloadListener, DialogButtonListener,
        View.OnClickListener, View.OnTouchListener, VolleyRequestManager.VolleyCallback, DownloadListener2, BaseUrlUpdater.OnBaseUrlUpdatedListener,
        SearchViewAdapter.SearchClickListener, RippleBackground.MicIconListener, CustomEditText.EditTextListener,
        DataUsageDialogFragment.DownloadSizeDialogListener, ButtonClickListener,ParentalControlDialog2.SubmitListener,
        CustomDropDownTextView.DropDownListener {

    private final android.os.Handler handler;
    public java.lang.String mCurrentCategoryName;
    public boolean isSwipe;
    public com.syvinor.nurseryrhymespro.adapter.CategoryAdapter mAdapter;
    public androidx.recyclerview.widget.RecyclerView mRecyclerView;
    private CustomEditText mSearchEditText;
    private boolean searchListItemClicked;
    private androidx.recyclerview.widget.GridLayoutManager mLayoutManager;
    private CustomButtonView mManageBtn;
    private TextView mVideoNotFoundText;
    private CustomTextView mManageMsg;
    private boolean mScrollUp;
    private int mCatSearchHeight;
    private android.widget.RelativeLayout mCatItemsLyt;
    private int mRowCount;
    private int mPrevClick;
    private ArrayList<java.lang.String> mPlayList;
    private ArrayList<java.lang.String> mTotalArrayList;
    private java.util.ArrayList<android.widget.ImageView> mCatImgList;
    private boolean isPlayerCalled;
    private boolean mSearchOnOff;
    private boolean isDownloadingDisturbed;
    private boolean isManageDownload;
    private boolean mDownloadChoosed;
    private boolean mKeyBoardMode;
    private boolean mVoiceMode;
    private boolean partialResult;
    private com.syvinor.nurseryrhymespro.adapter.SearchViewAdapter searchTxtAdapter;
    private androidx.recyclerview.widget.RecyclerView searchTxtRecyclerView;
    private CustomTextView mMostWatchedTxt;
    private RippleBackground rippleBackground;
    private ImageButton mMicImgBtn;
    private boolean mSearchBannerDisabled;
    private CustomPanelView autoCompleteView;
    private int languageSelectedPos;
    private DataUsageDialogFragment mDownloadSizeDialogFragment;


    public void setMyDownloadSelected(boolean value) {
        mDownloadChoosed = value;
    }

    public void setPlayerCalled(boolean value) {
        isPlayerCalled = value;
    }

    public void setMyAdapter() {
        try {
            // Locked videos are removed before the emptiness check, so a playlist holding only
            // locked videos counts as empty.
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
                // Creating the layout manager and adapter touches views, so this block runs on the
                // UI thread. The first adapter is built here and later calls take the refresh
                // branch.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mLayoutManager = new androidx.recyclerview.widget.GridLayoutManager(getActivity(), mRowCount);
                        mRecyclerView.setLayoutManager(mLayoutManager);
                        // The total list takes a copy of the filtered playlist's items when the
                        // adapter is first built.
                        mTotalArrayList.addAll(mPlayList);
                        mAdapter = new com.syvinor.nurseryrhymespro.adapter.CategoryAdapter(getActivity(), CategoryFragment.this, getItemList(mPlayList), mVideoNotFoundText, false);
                        mRecyclerView.setAdapter(mAdapter);
                        if (isManageDownload) {
                            setCategoryPage(false);
                        } else {
                            mLayoutManager.setSpanSizeLookup(new androidx.recyclerview.widget.GridLayoutManager.SpanSizeLookup() {
                                @Override
                                public int getSpanSize(int position) {
                                    // AppState.catSelectPos is read on every layout pass, not when
                                    // the lookup is installed, so a later category change alters
                                    // spans without a new lookup.
                                    if (freeUserWithPopular(AppState.catSelectPos)) {
                                        switch (mAdapter.getItemViewType(position)) {
                                            // Only view type 200 fills the whole row; every other
                                            // item takes one of the mRowCount cells.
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

                    // The total list is replaced only when it already holds items; an empty total
                    // list stays empty on this path.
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
                // The manage message and button are shown only when the list is empty.
                ViewVisibilityUtils.showHideView(mManageMsg, mEmptyList);
                ViewVisibilityUtils.showHideView(mManageBtn, mEmptyList);
                // An empty result in the search category expands the search box so the user can
                // try another query.
                if (mCurrentCategoryName.toLowerCase().equals("search") && mEmptyList) {
                    scaleSearchEditText(1, 1, 1, 0, true);
                }
                // mSearchBannerDisabled makes the re-enable branch run once, on the first
                // non-empty list after an empty one, not on every refresh.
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
            // Any exception in the refresh is printed and swallowed, so callers never see a
            // failure.
            e2.printStackTrace();
        }
    }


    public void setScaleAnim() {
        // The category view is scaled down after 100 ms, and only when the list is not scrolled
        // up.
        if (!mScrollUp) {
            com.syvinor.nurseryrhymespro.games.Utility.ThreadHelper.invokeOnUiThread(new Runnable() {
                @Override
                public void run() {
                    com.syvinor.nurseryrhymespro.animation.AnimationHelper.getInstance().scaleTotalCatView(mCatItemsLyt, 0f);
                }
            }, 100L);

        }
    }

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
            // show() commits the fragment transaction asynchronously, so the listener set after it
            // is in place before the dialog is created.
            mDownloadSizeDialogFragment.setDownloadDialogListener(this);
        }
    }

    public void swipeCategorySelector(int pos) {
        if (mCatImgList != null && mCatImgList.size() > 0) {
            if (pos >= 0 && pos < mCatImgList.size()) {
                Logger.debug("CategoryFragment", " swipeCategorySelector roldan   ");
                // The previously clicked image is reset before the new position is highlighted.
                // Only pos is range checked here.
                mCatImgList.get(mPrevClick).setBackground(setSelectorForCategory(mPrevClick, true, false));
                mCatImgList.get(pos).setBackground(setSelectorForCategory(pos, true, true));

            }
        }
    }

    public void triggerRateDialogBox() {
        if(!com.syvinor.nurseryrhymespro.utility.NetworkUtils.getInstance().checkInternetConnection(getActivity())){
            // The retry prompt appears only when offline and a download was interrupted. The flag
            // is cleared below in every case.
            if (isDownloadingDisturbed) {
                new android.os.Handler(android.os.Looper.getMainLooper()).postDelayed(
                        new java.lang.Runnable() {
                            @Override
                            public void run() {
                                // The fragment may be detached during the 100 ms delay, so the
                                // activity and isAdded are checked before using them.
                                if (getActivity() != null && isAdded()) {
                                    app.layout.SubscriptionManager.getInstance().getSubscriptionValidation().setActiveInternetView(getActivity(), getString(R.string.colpsed_the_download), "", getString(R.string.dialog_reetry), getString(R.string.msg_continue_download), "", null, 1029);
                                }
                            }
                        }
                        , 100L);
            }
        }
        isDownloadingDisturbed = false;
        // The rate dialog is due when the count is a multiple of 5, such as 5 or 10 but not 7. The
        // count is reset to 1 when the dialog is posted.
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


    @Override
    public void userSearchResult(ArrayList<String> resultList, boolean mZeroResultStatus) {
        // Search results are ignored while managing downloads or outside the search category.
        if(isManageDownload){
            return;
        }
        if(!isSearchCat()){
            return;
        }
        // Suggestions open only while typing and not swiping. They stay closed right after a
        // suggestion was picked or while voice input is active.
        if (!isSwipe && mKeyBoardMode) {
            if (autoCompleteView.getVisibility() == android.view.View.GONE) {
                if (!searchListItemClicked && !mVoiceMode) {
                    ViewVisibilityUtils.showHideView(autoCompleteView, true);
                }

            }

            // The flag set by userSearchTextClicked is consumed by the first result that follows,
            // so only that one result is kept from reopening the dropdown.
            if (searchListItemClicked) {
                searchListItemClicked = false;
            }
        }
        int mtxtLen = mSearchEditText.getText().toString().trim().length();
        // When the not-found text is visible for a typed query, suggestions are hidden.
        if (ViewVisibilityUtils.WidgetVisible(mVideoNotFoundText) && mtxtLen > 0) {
            ViewVisibilityUtils.showHideView(autoCompleteView, false);
        }
        // With no typed text, the dropdown shows the server's most-searched list, or closes when
        // that list is empty.
        if (mtxtLen == 0) {
            if (!mSearchOnOff) {
                setSearchIcon(true);
            }

            if (ServerConfig.getInstance().getMostSearchList().size() > 0) {
                mMostWatchedTxt.setVisibility(View.VISIBLE);
                searchTxtAdapter.addItem(ServerConfig.getInstance().getMostSearchList(), false);
                // Worked example: with mCatSearchHeight 400, 13% is 52 (truncated to int first),
                // doubled to 104, so the list gets height 296. With 401 the 13% still truncates to
                // 52, giving 297.
                app.layout.LayoutHelper.INSTANCE.setRelativeParams(searchTxtRecyclerView, 0,(int) (mCatSearchHeight - (int) (mCatSearchHeight * 0.13f) * 2.0f));
            } else {
                ViewVisibilityUtils.showHideView(autoCompleteView, false);
            }

        } else {
            searchTxtAdapter.addItem(resultList, true);
            // Worked example: with a height of 400, typed-query results get 380.
            app.layout.LayoutHelper.INSTANCE.setRelativeLayoutParams(searchTxtRecyclerView, 0, ((int) (mCatSearchHeight * 0.95f)));
            mMostWatchedTxt.setVisibility(android.view.View.GONE);
        }
    }

    @Override
    public void userSearchResultZero() {
        ViewVisibilityUtils.showHideView(autoCompleteView, false);
    }

    @Override
    public void userSearchTextClicked(String searchTitle) {
        mSearchEditText.setText(searchTitle);
        // The cursor goes to the start of the chosen title.
        mSearchEditText.setSelection(0);
        if (mSearchOnOff) {
            setSearchIcon(false);
        }
        hideKeyBoard();
        autoCompleteView.setVisibility(android.view.View.GONE);
        searchListItemClicked = true;
    }

    public interface CategoryFragmentListener {
        void onCategoryFragmentViewCreated();

        void onAddToPlaylistCallback(java.lang.String videoID, java.lang.String videoTitle);
    }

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
            // Any recognition error clears the partial flag, restores the mic label, stops the
            // ripple and re-enables search.
            if (partialResult)
                partialResult = false;
            rippleBackground.setText(true);
            rippleBackground.stopRippleAnimation();
            enableSearch(true);
        }

        @Override
        public void onResults(Bundle results) {
            ArrayList<String> matches = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
            // Results arriving during a swipe are dropped.
            if (!isSwipe) {
                if (matches != null && matches.size() > 0 && matches.get(0).length() > 0) {
                    partialResult = false;
                    // Only the top match is used, lowercased, and only when it is non-empty.
                    setStringFromVoice(matches.get(0).toLowerCase());
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            keyboardMode(true);
                            // isSwipe is checked again because a swipe may start during the one
                            // second delay.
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
                    // A partial result marks the text as provisional. A final result in onResults
                    // clears the mark.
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
