/*
 * Turns search text into a list of video items for the user's video list, going from matching keys
 * to display objects. performFiltering matches the text against the original keys, may move a
 * keyword set to the front, appends a common search list and removes duplicates. publishResults
 * drops locked videos, looks up each remaining key's properties, thumbnail, free and new flags and
 * download progress, and passes the items with the key list to the callback. Download progress is
 * read from and cached in the static AppState.mVideoDownloadProgressMap, filled from
 * PreferenceData.
 */
package com.syvinor.nurseryrhymespro.utility.Search;

import android.widget.Filter;

import com.syvinor.nurseryrhymespro.model.VideoDataClass;
import com.syvinor.nurseryrhymespro.model.AppDataStore;
import com.syvinor.nurseryrhymespro.model.CategoryProperty;
import com.syvinor.nurseryrhymespro.user.ActiveUserType;
import com.syvinor.nurseryrhymespro.utility.PreferenceData;
import com.syvinor.nurseryrhymespro.utility.RecommendedVideo;
import com.syvinor.nurseryrhymespro.utility.LockedVideoFilter;
import com.syvinor.nurseryrhymespro.utility.CategoryRepository;
import com.syvinor.nurseryrhymespro.volley.ServerConfig;
import logging.Logger;
import state.AppState;

import java.util.ArrayList;

public class UserVideoFilter extends Filter {

    private ArrayList<String> splitList = new ArrayList<>();
    /**
     * Reused across runs; holds the single keyword set picked for the current search.
     */
    private ArrayList<String> container = new ArrayList<String>();
    private final ArrayList<String> originalList;
    private ArrayList<String> filteredList;
    private OnUserFilterResultListener userFilterCallback;
    private ArrayList<VideoDataClass> itemList;

    public UserVideoFilter(ArrayList<VideoDataClass> itemList, ArrayList<String> originalList, OnUserFilterResultListener userFilterCallback) {
        // A copy, so later changes to the caller's list don't change what is searched.
        this.originalList = new ArrayList<>(originalList);
        this.filteredList = new ArrayList<>();
        this.userFilterCallback = userFilterCallback;
        this.itemList = itemList;
    }

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        this.filteredList = new ArrayList<>();
        final FilterResults results = new FilterResults();
        // Empty text returns every original key in order, with no keyword set and no common search
        // list.
        if (constraint.length() == 0) {
            filteredList.addAll(originalList);
        } else {
            // Same normalisation as the other filters, e.g. "(New) songs" becomes "new songs"; the
            // keyword checks below test substrings, so "renew" also triggers "new".
            String searchKey = constraint.toString().toLowerCase().trim().replaceAll("^\\s+|\\s+$", "").replace("  ", " ").replaceAll("\\(", "").replaceAll("\\)", "");
            splitList.clear();
            splitList.addAll(RecommendedVideo.INSTANCE.getAndConditionTerms(searchKey));
            Logger.log("UserFilter", "splitList " + splitList.toString());
            filteredList.addAll(RecommendedVideo.INSTANCE.getMatchingMaximum(originalList, splitList));
            Logger.log("UserFilter", "filteredList " + filteredList.toString());
            container.clear();
            // The keywords "new", "free" and "download" bring the matching videos to the front
            boolean hasContainer = false;
            // Only the first keyword whose set is non-empty is used, in the order new, free,
            // download; "free new" uses only the newest videos.
            if (searchKey.contains("new")) {
                ArrayList<String> newlyAddedVideos = ServerConfig.getInstance().getLatest_Video();
                if (newlyAddedVideos.size() > 0) {
                    container.addAll(newlyAddedVideos);
                    hasContainer = true;
                }
            }
            if (!hasContainer && searchKey.contains("free")) {
                ArrayList<String> freeVideos = AppDataStore.getInstance().getmOnlyForFreeUserVideoList();
                if (freeVideos.size() > 0) {
                    container.addAll(freeVideos);
                    hasContainer = true;
                }

            }
            // Fetched on every search, even without "download" in the text; it can be null, hence
            // the check below.
            ArrayList<String> downloadedVideos = CategoryRepository.INSTANCE.getFilterDownload(ActiveUserType.getLanguage());
            if (!hasContainer && searchKey.contains("download")) {
                if ((downloadedVideos != null ? downloadedVideos.size() : 0) > 0) {
                    container.addAll(downloadedVideos);
                    hasContainer = true;
                }

            }
            if (hasContainer && container.size() > 0) {
                // When no key matched the text, the keyword set alone becomes the result.
                if (filteredList.size() > 0) {
                    // filteredList is reassigned to the returned list, and the next run starts a
                    // new list.
                    filteredList = CategoryRepository.INSTANCE.newOrDownloadAddToFirst(container, filteredList);
                } else filteredList.addAll(container);
            }
            Logger.log("UserFilter", "filteredList 1 " + filteredList.toString());
            // Common search entries go after the text and keyword matches, then removeDuplicate is
            // called on the list itself.
            filteredList.addAll(RecommendedVideo.INSTANCE.getCommonSearchList(splitList));
            RecommendedVideo.INSTANCE.removeDuplicate(filteredList);
        }
        results.values = this.filteredList;
        results.count = this.filteredList.size();
        return results;
    }

    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {
        ArrayList<VideoDataClass> itemList1 = new ArrayList<VideoDataClass>();
        ArrayList<String> videoLockReturnedArray = new ArrayList<String>();
        if (results != null) {
            Logger.log("UserFilter", "filterPublishResult itemList 1 " + ((ArrayList<String>) results.values).size());
            // Locked keys are removed before building items, so the callback never gets them.
            videoLockReturnedArray.addAll(LockedVideoFilter.INSTANCE.removeLockedVideos((ArrayList<String>)results.values));
            if (videoLockReturnedArray.size() > 0) {
                for (String keyName : videoLockReturnedArray) {
                    // Keys without valid properties are skipped, so itemList1 can be shorter than
                    // videoLockReturnedArray, which still goes to the callback whole.
                    if (AppDataStore.getInstance().getVideoPropertyKeyValid(keyName)) {
                        CategoryProperty mCategoryProperty = AppDataStore.getInstance().getVideoPropertyList(keyName);
                        String mThumbUrl = AppDataStore.getInstance().getVideoThumbUrl(keyName);
                        boolean isFreeContent = AppDataStore.getInstance().getmOnlyForFreeUserVideoList().contains(keyName);
                        boolean isNewContent = ServerConfig.getInstance().getLatest_Video().contains(keyName);
                        // Download progress is stored under the key plus "-%-original", e.g.
                        // "abc-%-original"; a value already in the map wins over the saved
                        // preference, which is only copied in when the map has none.
                        if (PreferenceData.getInstance().IsKeyContains(keyName + "-%-original")) {
                            if (!AppState.mVideoDownloadProgressMap.containsKey(keyName + "-%-original")) {
                                int mDownloadPercent = PreferenceData.getInstance().getData(keyName + "-%-original");
                                AppState.mVideoDownloadProgressMap.put(keyName + "-%-original", mDownloadPercent);
                            }
                            itemList1.add(new VideoDataClass(keyName, mCategoryProperty.getmDisplayName(), mCategoryProperty.getVideoCategoryName(), mThumbUrl, mCategoryProperty.getVideoSizes(), mCategoryProperty.getmYoutubeId(), mCategoryProperty.getmCompilationYoutubeId(), mCategoryProperty.getSearchTag(), AppState.mVideoDownloadProgressMap.get(keyName + "-%-original"), isFreeContent, isNewContent, false));
                        } else {
                            // A video with no saved progress is shown with progress 0.
                            itemList1.add(new VideoDataClass(keyName, mCategoryProperty.getmDisplayName(), mCategoryProperty.getVideoCategoryName(), mThumbUrl, mCategoryProperty.getVideoSizes(), mCategoryProperty.getmYoutubeId(), mCategoryProperty.getmCompilationYoutubeId(), mCategoryProperty.getSearchTag(), 0, isFreeContent, isNewContent, false));
                        }
                    }
                }
            }
        }
        Logger.log("UserFilter", "filterPublishResult itemList 2 " + itemList1);
        Logger.log("UserFilter", "filterPublishResult itemList " + itemList1.size());
        // Called even when results is null, then with two empty lists; userFilterCallback must be
        // set.
        userFilterCallback.filterPublishResult(itemList1, videoLockReturnedArray);
    }

    public interface OnUserFilterResultListener {
        void filterPublishResult(ArrayList<VideoDataClass> ItemList, ArrayList<String> filteredList);
    }
}
