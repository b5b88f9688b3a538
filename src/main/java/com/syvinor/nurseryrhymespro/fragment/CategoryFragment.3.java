package com.syvinor.nurseryrhymespro.fragment;

import android.graphics.RectF;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.syvinor.nurseryrhymespro.R;
import com.syvinor.nurseryrhymespro.adapter.CategoryAdapter;
import com.syvinor.nurseryrhymespro.adapter.SearchViewAdapter;
import com.syvinor.nurseryrhymespro.customview.CustomDropDownTextView;
import com.syvinor.nurseryrhymespro.customview.CustomEditText;
import com.syvinor.nurseryrhymespro.customview.RippleBackground;
import com.syvinor.nurseryrhymespro.dialog.DataUsageDialogFragment;
import com.syvinor.nurseryrhymespro.dialog.ParentalControlDialog2;
import com.syvinor.nurseryrhymespro.games.Utility.ViewVisibilityUtils;
import com.syvinor.nurseryrhymespro.model.AppDataStore;
import com.syvinor.nurseryrhymespro.model.CategoryProperty;
import com.syvinor.nurseryrhymespro.model.VideoDataClass;
import com.syvinor.nurseryrhymespro.roomdb.MyListModel;
import com.syvinor.nurseryrhymespro.roomdb.MyListViewModel;
import com.syvinor.nurseryrhymespro.user.ActiveUserType;
import com.syvinor.nurseryrhymespro.utility.AppUtils;
import com.syvinor.nurseryrhymespro.utility.DeviceConfig;
import com.syvinor.nurseryrhymespro.utility.LockedVideoFilter;
import com.syvinor.nurseryrhymespro.utility.PreferenceData;
import com.syvinor.nurseryrhymespro.utility.RecommendedVideo;
import com.syvinor.nurseryrhymespro.utility.CategoryRepository;
import com.syvinor.nurseryrhymespro.volley.BaseUrlUpdater;
import com.syvinor.nurseryrhymespro.volley.ServerConfig;
import com.syvinor.nurseryrhymespro.volley.VolleyRequestManager;
import app.layout.NavigationManager;
import logging.Logger;
import state.AppState;

import listener.ButtonClickListener;
import listener.DialogButtonListener;
import listener.DownloadInitiateListener;
import listener.DownloadListener;
import listener.DownloadListener2;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CategoryFragment extends BasePermissionFragment implements
        DownloadInitiateListener, DownloadListener, DialogButtonListener,
        View.OnClickListener, View.OnTouchListener, VolleyRequestManager.VolleyCallback, DownloadListener2, BaseUrlUpdater.OnBaseUrlUpdatedListener, SearchViewAdapter.SearchClickListener, RippleBackground.MicIconListener, CustomEditText.EditTextListener,
        DataUsageDialogFragment.DownloadSizeDialogListener, ButtonClickListener, ParentalControlDialog2.SubmitListener, CustomDropDownTextView.DropDownListener {
    public CategoryAdapter mAdapter;
    public RecyclerView mRecyclerView;
    private ArrayList<String> mPlayList;
    private ArrayList<String> mCategoriesList;
    private ArrayList<RectF> mRectList;
    private RelativeLayout editLayout;
    private CustomEditText mSearchEditText;
    /**
     * Recent and popular lists are cached and rebuilt together in getSortedYouTubeVideoList.
     */
    private ArrayList<String> mSortedRecent;
    private ArrayList<String> mSortedPopular;
    public boolean myDownloadSelected;
    private MyListViewModel viewModel;
    private int mTotalCategorySize;
    private ImageButton mSearchClearBtn;
    private TextView mVideoNotFoundText;
    public String mMyDownloadDeleteVideoId;
    private boolean isManageDownload;
    private String playVideoId;
    private String popular;

    private void checkParentMode() {
    }

    private void clickCategories(int position, long id) {
        String mTitle = null;

        if (mCategoriesList != null) {
            if (mCategoriesList.size() > 0) {
                if (position < mCategoriesList.size()) {
                    mTitle = mCategoriesList.get(position);
                }
            }
        }

        // Position equal to mTotalCategorySize is the slot after the last category. It shows the
        // recommended list and re-applies any search text as a filter.
        if (position == mTotalCategorySize) {
            scaleSearchEditText(1, 1, 0, 1, false);
            getMyPlaylist(true, true);
            // filter
            if (mSearchEditText.length() > 0) {
                // For a subscribed user, the search word "free" is cleared before filtering, so
                // the filter runs on empty text.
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
                scaleSearchEditText(1, 1, 1, 0, true);
            }


            // Spaces are stripped so titles such as "Re cent" still match the keyword checks
            // below.
            mTitle = mCategoriesList.get(position);
            mTitle = mTitle.replace(" ", "");

            if ("Popular".equalsIgnoreCase(mTitle.toLowerCase())) {

                // Free-forever users with a non-empty free list get that list in place of the
                // popular one.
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
        // Each click fades the list in from transparent to opaque over 240 ms.
        mRecyclerView.setAlpha(0.0f);
        // Start the animation
        mRecyclerView.animate()
                .setDuration(240)
                .alpha(1.0f);
        changeColor(position);

    }

    private void createBundleAndNavigatePlayerScreen(ArrayList<String> videoList, String playingFromKey, boolean isRecommendedList) {

        Bundle bundle = new Bundle();

        // Free-forever users always get the download-free list and a non-recommended flag,
        // whatever the caller passed.
        if (ActiveUserType.isFREE_FOR_EVER()) {
            isRecommendedList = false;
            videoList = VideoCatalog.INSTANCE.getDownloadFreeVideo();
        }
        bundle.putStringArrayList("myPlaylist", videoList);
        bundle.putString("videoId", playVideoId);
        bundle.putString("playingFromKey", playingFromKey);
        bundle.putBoolean("isRecommendedList", isRecommendedList);
        bundle.putString("player_language", ActiveUserType.getLanguage());

        NavigationManager.getInstance().setVideoPlayerActivity(getActivity(), bundle);

    }

    private void deleteVideoFromDb() {
        List<MyListModel> mList = new ArrayList<>();
        ArrayList<String> mVideosList = new ArrayList<>();
        // The copy only supplies the count. Entries are read by index from the live value, so that
        // list must not shrink while the loop runs.
        mList.addAll(viewModel.getItemAndPersonList().getValue());
        Logger.log("deleteVideoFromDb", "mList.size:" + mList.size());
        for (int i = mList.size() - 1; i >= 0; i--) {
            mVideosList = viewModel.getItemAndPersonList().getValue().get(i).getVideoListName();
            for (int j = 0; j < mVideosList.size(); j++) {
                // Only the first matching id in each list is removed before moving on to the next
                // list. Each changed list is written back through the view model.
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

    private void disableEditText(boolean enable) {
        // setFocusableInTouchMode(true) also makes the view focusable. setFocusable(false) also
        // clears focus in touch mode.
        if (enable) {
            mSearchEditText.setFocusableInTouchMode(true);
        } else {
            mSearchEditText.setFocusable(false);
        }
    }

    private void enableSearch(boolean enableSearch) {
        if (enableSearch) {
            mSearchEditText.setEnabled(true);
            mSearchEditText.setFocusable(true);
            mSearchEditText.setFocusableInTouchMode(true);
        } else {
            mSearchEditText.setEnabled(false);
            mSearchEditText.setFocusable(false);
            // Focus is dropped when disabling so the keyboard does not stay tied to a disabled
            // field. The clear button's visibility follows the enabled state.
            mSearchEditText.clearFocus();
        }
        ViewVisibilityUtils.showHideView(mSearchClearBtn, enableSearch);
    }

    /**
     * Returns entries in descending order of value, e.g. {a=3, b=7, c=5} gives b, c, a. The sort
     * is stable, so equal values keep the map's iteration order. The map itself is not changed.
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
     * Non-subscribed users keep only videos in the free-user list, in playlist order and including
     * repeats. Subscribed users get an unfiltered copy.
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
     * For each YouTube id in turn, appends at most one video from finalPlaylist whose main or
     * compilation YouTube id matches and is not already present. The result follows the order of
     * tempYoutubeIds, and videos with no property entry are skipped. A null id list adds nothing.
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

    private boolean freeUserWithPopular(int position) {
        // The title is lowercased and trimmed before comparing with popular, so popular must hold
        // the lowercase, trimmed form to match.
        return ActiveUserType.isFREE_FOR_EVER() && AppDataStore.getInstance().getmOnlyForFreeUserVideoList().size() > 0 && !isManageDownload && mCategoriesList.get(position).toLowerCase().trim().equals(popular);
    }

    private ArrayList<String> getDropDownlist() {
        ArrayList<String> mDropDownContent = new ArrayList<>();
        // Stored entries are string indices into R.array.videoListings. A non-numeric entry makes
        // parseInt throw. They are listed in the set's iteration order, not sorted, after the
        // first entry of language_list.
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

    private ArrayList<VideoDataClass> getItemList(ArrayList<String> resulted_Playlist) {
        ArrayList<VideoDataClass> mPlayListTrack = new ArrayList<>();
        // Uses the selected category from AppState, not a parameter. A free-forever user on
        // Popular outside downloads gets the grouped free list.
        if (!freeUserWithPopular(AppState.catSelectPos) || myDownloadSelected) {
            addVideoDataFormat(resulted_Playlist, mPlayListTrack);
        } else {
            int size = AppDataStore.getInstance().getFreeVideosDetails().size();

            for (int i = 0; i < size; i++) {
                // The key depends on language, e.g. language "en" gives "VideoListing-en". Items
                // without that key add nothing.
                String videoListing = "VideoListing" + "-" + ActiveUserType.getLanguage();
                LinkedHashMap<String, Object> item = (LinkedHashMap<String, Object>) AppDataStore.getInstance().getFreeVideosDetails().get(i);
                if (item.containsKey(videoListing)) {
                    ArrayList<String> mVideos = (ArrayList<String>) item.get(videoListing);
                    String categoryName = item.get("CategoriesId").toString();
                    // A header row for the category is added, then that category's videos follow
                    // it.
                    VideoDataClass videoDataClass = new VideoDataClass(categoryName, "", "", "", "", "", "", "", 0, false, false, true);
                    mPlayListTrack.add(videoDataClass);
                    addVideoDataFormat(mVideos, mPlayListTrack);
                }
            }
        }
        return mPlayListTrack;
    }

    private void getMyPlaylist(boolean isRecommendedList, boolean isPopular) {

        try {

            // The playlist is cleared first. An exception while filling is only printed, which can
            // leave the list empty or partly filled.
            mPlayList.clear();
            if (isRecommendedList) {

                if (mAdapter != null) {
                    // Clears the adapter's filter before the recommended list is shown, so no
                    // earlier filter state carries over.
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

    private void getRect(LinearLayout mViewList) {
        // Runs once per call: the listener removes itself after the first layout pass. A view that
        // is not visible then records no rect.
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
                            // Bounds are relative to the parent (left, top, right, bottom), not
                            // screen coordinates.
                            RectF storeBound = new RectF(x, z, y, w);
                            mRectList.add(storeBound);
                        }
                        mViewList.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });
    }

    private ArrayList<String> getSortedYouTubeVideoList(boolean isPopular) {

        // The two lists are cached together. Recent is merged with the server's latest list on
        // every call while that list is non-empty. The caches are not keyed by language, so a
        // language change keeps the old lists until both are rebuilt.
        if (mSortedRecent != null && !isPopular && mSortedRecent.size() > 0) {
            if (ServerConfig.getInstance().getLatest_Video().size() > 0) {
                return VideoCatalog.INSTANCE.recentRemoveDuplicate(ServerConfig.getInstance().getLatest_Video(), mSortedRecent);
            }
            return mSortedRecent;
        }
        if (mSortedPopular != null && isPopular && mSortedPopular.size() > 0) {
            return mSortedPopular;
        }

        ArrayList<String> mTempPlayList;

        // Rebuilding replaces both caches, even when only one was asked for.
        mSortedRecent = new ArrayList<>();
        if (ServerConfig.getInstance().getLatest_Video().size() > 0) {
            // Server latest videos go first, so after duplicates are removed they keep the front
            // positions ahead of the catalog's recent ones.
            mSortedRecent.addAll(ServerConfig.getInstance().getLatest_Video());
        }
        mSortedRecent.addAll(VideoCatalog.INSTANCE.getPopularRecentVideos(ActiveUserType.getLanguage(), "Recent"));
        mSortedRecent = RecommendedVideo.INSTANCE.removeDuplicate(mSortedRecent);

        mSortedPopular = new ArrayList<>();
        mSortedPopular.addAll(VideoCatalog.INSTANCE.getPopularRecentVideos(ActiveUserType.getLanguage(), "Popular"));
        // Duplicates are removed before locked videos, so the cached popular list holds neither.
        mTempPlayList = RecommendedVideo.INSTANCE.removeDuplicate(mSortedPopular);
        // Remove locked videos from the list
        mSortedPopular = LockedVideoFilter.INSTANCE.removeLockedVideos(mTempPlayList);

        if (isPopular) {
            return mSortedPopular;
        }
        return mSortedRecent;
    }

    private String getStringResourceByName(String aString) {
        String packageName = getActivity().getPackageName();
        // A name with no matching string resource gives id 0, and getString then throws.
        int resId = getResources()
                .getIdentifier(aString, "string", packageName);
        return getString(resId);
    }

    private String getVideoQuality(String mCurrentVideoId, int mPercentageVal) {

        String mVideoQualityBaseUrl = null;

        // Quality is pinned per video under "<videoId>@selected_video_quality", e.g.
        // "abc@selected_video_quality". Once stored, that value wins over the global setting, so
        // later global changes do not affect a video already asked about.
        String mAlreadyDownloadQualityUrl = mCurrentVideoId + "@selected_video_quality";
        Logger.log("CategoryFragment", "getVideoQuality getVideoQuality " + mAlreadyDownloadQualityUrl + ", mPercentageVal " + mPercentageVal);

        if (PreferenceData.getInstance()
                .IsKeyContains(mAlreadyDownloadQualityUrl)) {

            mAlreadyDownloadQualityUrl = PreferenceData.getInstance()
                    .getStringData(mAlreadyDownloadQualityUrl);
            Logger.log("CategoryFragment", "getVideoQuality mAlreadyDownloadQualityUrl " + mAlreadyDownloadQualityUrl);

            if (!AppUtils.isNullOrEmpty(mAlreadyDownloadQualityUrl)) {

                // Only "SD", "HD" and "LD" map to a base URL. Any other stored value leaves the
                // result null.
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
            // On large screens with a non-zero percentage, the video is pinned to HD and the tab
            // URL is returned at once, skipping the global setting.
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
                // Seeds the global default with "SD" the first time, so the switch below has a
                // value on first use.
                if (selectedVideoQuality == null) {
                    PreferenceData.getInstance().setStringData("@selected_video_quality", "SD");
                }

                // Whatever the global setting holds is also written as this video's pin. A value
                // other than SD, HD or LD pins nothing and returns null.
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

    private void getVideoRelatedToCat(int pos) {
        try {
            String mTitle = mCategoriesList.get(pos);
            Logger.log("CategoryFragment", "getVideoRelatedToCat :" + mTitle);
            // The playlist is cleared before the category's ranked videos are added. An exception
            // is only printed.
            mPlayList.clear();
            mPlayList.addAll(RecommendedVideo.INSTANCE.getRankMatchedVideoCategory(mTitle));
            checkOfflineVideo();

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

}
