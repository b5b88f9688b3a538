/*
 * Keeps app-wide in-memory state behind one lazily created singleton: base URLs for thumbnails,
 * video qualities, games and learning content, a map from video key to CategoryProperty, a
 * subscription table, and several lists of video ids (downloaded, favourite, locked, free,
 * in-progress, trending). Other code fills it through the setters and reads it back through
 * getters that return the stored collection objects themselves, so callers that change a returned
 * list are changing the store. Derived values come from combining stored parts. For example,
 * getVideoThumbUrl joins the base thumbnail URL with a property's thumbnail name, so the base URL
 * and the property must be set before it gives a usable result.
 */
package com.syvinor.nurseryrhymespro.model;

import android.app.Activity;
import android.view.View;

import com.syvinor.nurseryrhymespro.user.ActiveUserType;
import com.syvinor.nurseryrhymespro.utility.AppUtils;
import com.syvinor.nurseryrhymespro.utility.CategoryRepository;
import app.billing.model.PurchaseInfo;
import app.billing.model.SubscriptionInfo;
import logging.Logger;
import app.layout.PlistManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class AppDataStore {

    private final String tag = "CategoryVO";
    public HashMap<String, Float> mRankAndLocalWatchCount = new HashMap<>();
    public ArrayList<String> mSecondPosShowedList = new ArrayList<>();
    /**
     * Views are added only through addHelpView, which skips a view that is already in the list.
     */
    private ArrayList<android.view.View> mHelpView = new ArrayList<View>();

    /**
     * The single shared store. It is created by getInstance and dropped by clearInstance.
     */
    private static AppDataStore mInstance = null;
    private String mBaseThumbnailUrl = null;
    private String mBaseEdgeQualityUrl = null;
    private String mBaseLowQualityUrl = null;
    private String mBaseMobileVideoUrl = null;
    private String mBaseTabVideoUrl = null;
    private String mBaseQualityProUrl = null;
    private String mBasePreviewVideoUrl = null;
    private String mBaseGameUrl = null;
    private String mBaseActivityCBUrl = null;
    private String mBaseLearningUrl = null;
    private String mLearningZipInfoUrl = null;
    private String mBaseHlsUrl= null;
    /**
     * Stays null until setPlistData is called.
     */
    private LinkedHashMap<String, Object> mPlistData = null;
    /**
     * Maps a video key to its CategoryProperty, keeping insertion order. getVideoPath,
     * getVideoThumbUrl and getCurrentInProgressVideos all read from it.
     */
    private LinkedHashMap<String, CategoryProperty> mVideoPropertyMap;
    private LinkedHashMap<String, Category> mCategoryPropertiesListMap;
    /**
     * One SubscriptionInfo can be stored under two keys, its id and its name, so the same object
     * may appear twice in values().
     */
    private LinkedHashMap<String, SubscriptionInfo> mSubscriptionVoTable;

    private ArrayList<String> mDownloadedVideoList;
    private ArrayList<String> mSubscriptionNameList;
    /**
     * Starts as an empty PurchaseInfo rather than null, so getActiveSubscriptionRecord returns an
     * object even before a purchase is set.
     */
    private PurchaseInfo mActiveSubscriptionRecord;
    private ArrayList<String> mLockedIDList;
    private ArrayList<String> mTotalFreeVideoList;
    private ArrayList<LinkedHashMap> FreeVideosDetails;

    /**
     * The add methods keep each id at most once by removing it before inserting it.
     * setInProgressVideoList copies whatever it is given.
     */
    private ArrayList<String> mInProgressVideoList;
    private String mLastLoadedLanguage = null;
    private LinkedHashMap<String, String> CommonSearchTags = new LinkedHashMap<>();
    private ArrayList<String> mTrendingList = new ArrayList<>();
    private ArrayList<String> mFavVideoList = new ArrayList<>();

    private String mRefreshToken;
    private String mSubscriptionTrialPeriod;

    /**
     * The position must lie between 0 and the current size, or ArrayList.add throws
     * IndexOutOfBoundsException. The duplicate check uses View equality.
     */
    public void addHelpView(int position, View v) {
        if (!mHelpView.contains(v)) {
            this.mHelpView.add(position, v);
        }
    }

    /**
     * The id is removed first so it moves instead of appearing twice, and the position is checked
     * against the size after that removal. Example: for [a,b,c], adding "c" at 1 removes c to give
     * [a,b]; since 2 > 1 the result is [a,c,b]. Adding "d" at 5 appends it, giving [a,b,c,d].
     */
    public void addInProgressVideoList(int requestedPosition, String Str_id) {
        mInProgressVideoList.remove(Str_id);
        if (mInProgressVideoList.size() > requestedPosition) {
            mInProgressVideoList.add(requestedPosition, Str_id);
        } else {
            mInProgressVideoList.add(Str_id);
        }
    }


    /**
     * An empty or null subscription id is skipped, but the name key is always written. That lets
     * getSubscriptionPropertyTable(String) find the entry by either key. A later call with the
     * same key replaces the earlier entry.
     */
    public void addSubscriptionPropertyTable(String propertySubscriptionID,
                                             String videoSubscriptionName,
                                             SubscriptionInfo mSubscriptionVO) {
        if (!AppUtils.isNullOrEmpty(propertySubscriptionID)) {
            mSubscriptionVoTable.put(propertySubscriptionID, mSubscriptionVO);
        }
        mSubscriptionVoTable.put(videoSubscriptionName, mSubscriptionVO);

    }

    public PurchaseInfo getActiveSubscriptionRecord() {
        return mActiveSubscriptionRecord;
    }

    public LinkedHashMap<String, SubscriptionInfo> getSubscriptionPropertyTable() {
        return mSubscriptionVoTable;
    }

    public void setActiveSubscriptionRecord(PurchaseInfo mActiveSubscriptionRecord) {
        this.mActiveSubscriptionRecord = mActiveSubscriptionRecord;
    }

    public void addHelpView(View v) {
        if (!mHelpView.contains(v)) {
            this.mHelpView.add(v);
        }
    }

    /**
     * Removing first and then appending moves an id that is already present to the end, so the
     * most recently added id is always last.
     */
    public void addInProgressVideoList(String Str_id) {
        mInProgressVideoList.remove(Str_id);
        mInProgressVideoList.add(Str_id);
    }

    public SubscriptionInfo getSubscriptionPropertyTable(String id_or_name) {
        return mSubscriptionVoTable.get(id_or_name);
    }

    public AppDataStore() {

        mBaseThumbnailUrl = null;
        mBaseEdgeQualityUrl = null;
        mBaseLowQualityUrl = null;
        mBaseMobileVideoUrl = null;
        mBaseTabVideoUrl = null;
        mBaseQualityProUrl = null;
        mBasePreviewVideoUrl = null;
        mBaseGameUrl = null;
        mBaseActivityCBUrl = null;
        mBaseLearningUrl = null;
        mLearningZipInfoUrl = null;
        mBaseHlsUrl =null;
        mPlistData = null;

        //Init the map
        mVideoPropertyMap = new LinkedHashMap<>();
        mCategoryPropertiesListMap = new LinkedHashMap<>();
        mSubscriptionVoTable = new LinkedHashMap<>();

        mDownloadedVideoList = new ArrayList<>();
        mSubscriptionNameList = new ArrayList<>();
        mActiveSubscriptionRecord = new PurchaseInfo();
        mLockedIDList = new ArrayList<>();
        mTotalFreeVideoList = new ArrayList<>();
        FreeVideosDetails = new ArrayList<>();
        mInProgressVideoList = new ArrayList<>();

        mLastLoadedLanguage = null;
        CommonSearchTags = new LinkedHashMap<>();
        mTrendingList = new ArrayList<>();
        mFavVideoList = new ArrayList<>();
        mSubscriptionTrialPeriod="7";
    }
    /**
     * The method is synchronized, so concurrent first calls still create only one instance.
     */
    public static synchronized AppDataStore getInstance() {
        if (null == mInstance) {
            Logger.log("", "getVideoThumbUrl key ");
            mInstance = new AppDataStore();
        }
        return mInstance;
    }

    public void addDownloadedVideo(String id) {
        mDownloadedVideoList.add(id);
    }

    public void addFavVideo(String id) {
        mFavVideoList.add(id);
    }

    public void addSubscriptionNameList(String id) {
        mSubscriptionNameList.add(id);
    }

    /**
     * Add given ID of the video in the locked arraylist.
     */
    public void addmLockedIDVideo(String id) {
        mLockedIDList.add(id);

    }

    public void clearCategoryValue() {
    }


    /**
     * Clears only the static reference. The next getInstance builds a fresh store with the
     * constructor defaults, while code still holding the old object keeps its data.
     */
    public void clearInstance() {
        if (null == mInstance) {
            return;
        }
        mInstance = null;
    }

    public LinkedHashMap<String, String> getCommonSearchTags() {
        return CommonSearchTags;
    }

    /**
     * Walks the in-progress list in its stored order. It keeps an id only if the
     * CategoryRepository's id list for this type contains it and a CategoryProperty is stored for
     * it. Ids are trimmed before being added, and an empty in-progress list gives an empty result.
     */
    public ArrayList<String> getCurrentInProgressVideos(String type) {
        ArrayList<String> CurrentInProgressVideos = new ArrayList<>();
        if (mInProgressVideoList.size() > 0) {
            for (String Str_id : mInProgressVideoList) {
                if (CategoryRepository.INSTANCE.getVideosId(type) != null && CategoryRepository.INSTANCE.getVideosId(type).contains(Str_id)) {
                    if (getVideoPropertyList(Str_id) != null) {
                        if (!CurrentInProgressVideos.contains(Str_id)) {
                            Str_id = Str_id.trim();
                            CurrentInProgressVideos.add(Str_id);
                        }
                    }
                }
            }
        }
        return CurrentInProgressVideos;
    }

    public ArrayList<String> getDownloadedVideoList() {
        return mDownloadedVideoList;
    }

    public ArrayList<String> getFavVideoList() {
        return mFavVideoList;
    }

    public ArrayList<LinkedHashMap> getFreeVideosDetails() {
        return FreeVideosDetails;
    }

    public ArrayList<String> getInProgressVideoList() {
        return mInProgressVideoList;
    }

    /**
     * The position indexes the downloaded list directly. Any value outside 0 to size-1 throws
     * IndexOutOfBoundsException.
     */
    public String getPlaylistItem(int Position) {
        return mDownloadedVideoList.get(Position);
    }

    public LinkedHashMap<String, Object> getPlistData() {
        return mPlistData;
    }

    public String getRefreshToken() {
        return mRefreshToken;
    }

    public ArrayList<String> getSubscriptionNameList() {
        return mSubscriptionNameList;
    }

    public String getSubscriptionTrialPeriod() {
        return mSubscriptionTrialPeriod;
    }

    public ArrayList<String> getTotalFreeVideoList() {
        return mTotalFreeVideoList;
    }


    public ArrayList<String> getTrendingList() {
        return mTrendingList;
    }

    /**
     * Accessor method used to retrieve Video Path.
     *
     * @return The videoPath
     */
    public String getVideoPath(Activity activity, String key) {
        return PlistManager.getInstance().getOrgVideoFilePath(activity, getVideoPropertyList(key).getmVideoUrl());
    }

    /**
     * Returns true only after at least one property has been stored through setVideoPropertyList.
     */
    public boolean getVideoPropertyAllocated() {
        return (null != mVideoPropertyMap) && (mVideoPropertyMap.size() > 0);
    }

    /**
     * To check whether given key is available in stored map.
     *
     * @return true or false
     */
    public boolean getVideoPropertyKeyValid(String key) {
        return (null != mVideoPropertyMap) && (mVideoPropertyMap.containsKey(key));
    }

    /**
     * Accessor method used to retrieve Video Property for given key.
     *
     * @return The video property
     */
    public CategoryProperty getVideoPropertyList(String key) {
        return mVideoPropertyMap.get(key);
    }

    /**
     * Accessor method used to retrieve Video Thumbnail path.
     *
     * @return The thumbnail url, or an empty string for an unknown key
     */

    public String getVideoThumbUrl(String key) {
        if (getVideoPropertyKeyValid(key)) {
            Logger.log(tag, "getVideoThumbUrl key available " + key);
            return (getmBaseThumbnailUrl() + getVideoPropertyList(key).getmThumbnailName());
        } else {
            return "";
        }
    }

    /**
     * Accessor method used to retrieve base activityCB url address.
     */
    public String getmBaseActivityCBUrl() {
        return mBaseActivityCBUrl;
    }

    /**
     * Accessor method used to retrieve base edge quality url address.
     */
    public String getmBaseEdgeQualityUrl() {
        return mBaseEdgeQualityUrl;
    }

    public String getmBaseGameUrl() {
        return mBaseGameUrl;
    }

    public String getmBaseHlsUrl() {
        return mBaseHlsUrl;
    }

    public String getmBaseLearningUrl() {
        return mBaseLearningUrl;
    }

    /**
     * Accessor method used to retrieve base low quality url address.
     */
    public String getmBaseLowQualityUrl() {
        return mBaseLowQualityUrl;
    }

    /**
     * Accessor method used to retrieve base mobile url address.
     */
    public String getmBaseMobileVideoUrl() {
        return mBaseMobileVideoUrl;
    }

    public String getmBasePreviewVideoUrl() {
        return mBasePreviewVideoUrl;
    }

    public String getmBaseQualityProUrl() {
        return mBaseQualityProUrl;
    }

    /**
     * Accessor method used to retrieve base Tab video url address.
     */
    public String getmBaseTabVideoUrl() {
        return mBaseTabVideoUrl;
    }

    /**
     * Accessor method used to retrieve Thumbnail base url address.
     *
     * @return the mBaseThumbnailUrl.
     */
    public String getmBaseThumbnailUrl() {
        return mBaseThumbnailUrl;
    }

    public ArrayList<View> getmHelpView() {
        return mHelpView;
    }

    public String getmLearningZipInfoUrl() {
        return mLearningZipInfoUrl;
    }

    public ArrayList<String> getmLockedIDList() {
        return mLockedIDList;
    }

    /**
     * Accessor method used to retrieve only for free user videos
     *
     * @return Arraylist
     */
    public ArrayList<String> getmOnlyForFreeUserVideoList() {
        return CategoryRepository.INSTANCE.getFilterFreeVideos(ActiveUserType.getLanguage());
    }

    /**
     * Removes only the first matching entry. Because addFavVideo does not skip duplicates, an id
     * added twice needs two removals.
     */
    public void removeFavVideo(String id) {
        mFavVideoList.remove(id);
    }

    /**
     * Delete given ID from the lock arraylist.
     */
    public void removeLockedIdVideo(String id) {
        mLockedIDList.remove(id);
    }

    /**
     * Skips ids that are already present, so the free list holds each id once when it is filled
     * this way.
     */
    public void setAddToFreeVideoList(String videoId) {
        if (!mTotalFreeVideoList.contains(videoId)) {
            mTotalFreeVideoList.add(videoId);
        }
    }

    public void setCommonSearchTags(LinkedHashMap<String, String> commonSearchTags) {
        CommonSearchTags = commonSearchTags;
    }

    /**
     * Clears and refills the existing list instead of replacing it, so references handed out
     * earlier by getDownloadedVideoList see the new contents.
     */
    void setDownloadedVideoList(ArrayList<String> downloadedVideoList) {
        mDownloadedVideoList.clear();
        mDownloadedVideoList.addAll(downloadedVideoList);
    }

    public void setFavVideoList(ArrayList<String> favVideoList) {
        mFavVideoList.clear();
        mFavVideoList.addAll(favVideoList);
    }

    public void setFreeVideosDetails(ArrayList<LinkedHashMap> FreeVideosDetails) {
        this.FreeVideosDetails = FreeVideosDetails;
    }

    public void setInProgressVideoList(ArrayList<String> inProgressVideoList) {
        mInProgressVideoList.clear();
        mInProgressVideoList.addAll(inProgressVideoList);
    }

    public void setPlistData(LinkedHashMap<String, Object> mPlistData) {
        this.mPlistData = mPlistData;
    }

    public void setRefreshToken(String mRefreshToken) {
        this.mRefreshToken = mRefreshToken;
    }

    public void setSubscriptionTrialPeriod(String subscriptionTrialPeriod) {
        this.mSubscriptionTrialPeriod = subscriptionTrialPeriod;
    }


    /**
     * Replaces the list reference. Lists returned earlier by getTotalFreeVideoList no longer
     * reflect the store, unlike the clear-and-addAll setters.
     */
    void setTotalFreeVideoList(ArrayList<String> totalFreeVideoList) {
        mTotalFreeVideoList = totalFreeVideoList;
    }

    /**
     * Replaces the reference, as setTotalFreeVideoList does, so earlier returned lists become
     * detached from the store.
     */
    public void setTrendingList(ArrayList<String> TrendingList) {
        mTrendingList = TrendingList;
    }

    /**
     * Add given Video value list into local Property Map.
     */
    public void setVideoPropertyList(String key, CategoryProperty mParseObj) {
        // Putting an existing key replaces its property but keeps the key's original place in
        // insertion order.
        mVideoPropertyMap.put(key, mParseObj);
    }

    /**
     * Accessor method used to set base activityCB url address.
     *
     * @param mBaseActivityCBUrl
     */
    public void setmBaseActivityCBUrl(String mBaseActivityCBUrl) {
        this.mBaseActivityCBUrl = mBaseActivityCBUrl;
    }

    /**
     * Accessor method used to set base edge quality url address.
     *
     * @param edgedUrl
     */
    public void setmBaseEdgeQualityUrl(String edgedUrl) {
        this.mBaseEdgeQualityUrl = edgedUrl;
    }

    public void setmBaseGameUrl(String mBaseGameUrl) {
        this.mBaseGameUrl = mBaseGameUrl;
    }

    public void setmBaseHlsUrl(String mBaseHlsUrl) {
        this.mBaseHlsUrl = mBaseHlsUrl;
    }

    public void setmBaseLearningUrl(String mBaseLearningUrl) {
        this.mBaseLearningUrl = mBaseLearningUrl;
    }

    /**
     * Accessor method used to set base low quality url address.
     *
     * @param mLowQualityUrl
     */
    public void setmBaseLowQualityUrl(String mLowQualityUrl) {
        this.mBaseLowQualityUrl = mLowQualityUrl;
    }

    /**
     * Accessor method used to set base Mobile Video url address.
     *
     * @param mbaseVideoUrl
     */
    public void setmBaseMobileVideoUrl(String mbaseVideoUrl) {
        this.mBaseMobileVideoUrl = mbaseVideoUrl;
    }

    public void setmBasePreviewVideoUrl(String mBasePreviewVideoUrl) {
        this.mBasePreviewVideoUrl = mBasePreviewVideoUrl;
    }

    public void setmBaseQualityProUrl(String mBaseQualityProUrl) {
        this.mBaseQualityProUrl = mBaseQualityProUrl;
    }

    /**
     * Accessor method used to set base Tab video url address.
     *
     * @param mbaseTabVideoUrl
     */
    public void setmBaseTabVideoUrl(String mbaseTabVideoUrl) {
        this.mBaseTabVideoUrl = mbaseTabVideoUrl;
    }

    /**
     * Accessor method used to set Thumbnail base url address.
     *
     * @param mThumbUrl
     */
    public void setmBaseThumbnailUrl(String mThumbUrl) {
        this.mBaseThumbnailUrl = mThumbUrl;
    }

    public void setmLearningZipInfoUrl(String mLearningZipInfoUrl) {
        this.mLearningZipInfoUrl = mLearningZipInfoUrl;
    }

    /**
     * Add list of ID to locked arraylist.
     */
    public void setmLockedIDVideoList(ArrayList<String> mLocallyDownloadIDList) {
        mLockedIDList.clear();
        mLockedIDList.addAll(mLocallyDownloadIDList);
    }
}
