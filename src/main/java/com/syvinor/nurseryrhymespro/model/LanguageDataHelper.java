/*
 * Builds the app's in-memory catalogue and per-user video lists from the plist data held by
 * AppDataStore, from preferences and from files read through PlistManager. ResetCategories is the
 * full path. It saves download progress, clears category state, and walks "CategoriesVideos" to
 * register a CategoryProperty per video and a Category per language into CategoryRepository. It
 * then reloads latest videos, search keywords, downloads, locked, in-progress and favourite lists,
 * which ReSetValue also repeats without rebuilding categories. State is shared through singletons
 * and AppState's static maps, and the file steps use mContext, which ResetCategories assigns.
 * Lookup helpers map video ids and localization codes to language ids through the parallel arrays
 * in LanguageVO.
 */
package com.syvinor.nurseryrhymespro.model;

import notification.InProgressVideoStore;

import android.content.Context;

import app.layout.PlistManager;
import state.AppState;
import logging.Logger;

import com.syvinor.nurseryrhymespro.application.AppController;
import com.syvinor.nurseryrhymespro.user.ActiveUserType;
import com.syvinor.nurseryrhymespro.utility.AppUtils;
import com.syvinor.nurseryrhymespro.utility.ListConverter;
import com.syvinor.nurseryrhymespro.utility.PreferenceData;
import com.syvinor.nurseryrhymespro.utility.RecommendedVideo;
import com.syvinor.nurseryrhymespro.utility.PresetVideoLists;
import com.syvinor.nurseryrhymespro.utility.CategoryRepository;
import com.syvinor.nurseryrhymespro.volley.ServerConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class LanguageDataHelper {
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static LanguageDataHelper mInstance;
    private final String TAG = "LanguageData";
    /**
     * Application context assigned in ResetCategories; the PlistManager and InProgressVideoStore
     * reads below receive it, and getLockedVideoList returns early while it is null.
     */
    Context mContext;

    public static LanguageDataHelper getInstance() {
        if (mInstance == null)
            mInstance = new LanguageDataHelper();
        return mInstance;
    }


    /**
     * Refreshes the per-language lists without rebuilding categories, so the video properties from
     * the last ResetCategories are still used. Favourites are reloaded without pruning, and locked
     * videos are not reloaded here. The recommended-video state is rebuilt for
     * ActiveUserType.getLanguage(), not for the selectLanguage argument.
     */
    public void ReSetValue(String selectLanguage) {
        setMostSearchKeyWord(selectLanguage);
        setLatestVideos(selectLanguage);
        getPlaylist(selectLanguage);
        setInProgressVideo();
        getFavoriteVideoList(false);
        RecommendedVideo rv = RecommendedVideo.INSTANCE;
        rv.clearGlobalValue();
        rv.assignLocalAvgList(ActiveUserType.getLanguage());
    }

    /**
     * Needs AppDataStore's plist data already loaded: when it is null or lacks "CategoriesVideos",
     * only the clearing steps and the progress save run, and no list is reloaded.
     */
    public void ResetCategories(String selectLanguage) {
        mContext = AppController.getInstance().getApplicationContext();
        AppDataStore.getInstance().clearCategoryValue();
        ServerConfig.getInstance().getLatest_VideoClear();
        // Runs before the clears and the category loop, so every in-memory download percentage is
        // in preferences when the loop below reads each "<videoId>-%-original" key back into
        // mVideoDownloadProgressMap.
        saveConstantData2Preference();
        CategoryRepository.INSTANCE.clearValues();
        if (AppDataStore.getInstance().getPlistData() != null) {
            if (AppDataStore.getInstance().getPlistData().containsKey("CategoriesVideos")) {
                AppState.mDownloadedVideoCount = 0;
                ArrayList<Object> list = new ArrayList<Object>();
                // Works on a copy of the category array so the loop does not touch the plist data
                // structure itself.
                list.addAll((ArrayList<Object>) AppDataStore.getInstance().getPlistData().get("CategoriesVideos"));
                ArrayList<LinkedHashMap<String, String>> videoPropertyList = new ArrayList<LinkedHashMap<String, String>>();

                for (int k = 0; k < list.size(); k++) {
                    // Reset for each category; videoId is only a scratch value for the inner video
                    // loop.
                    String cat_id = "", cat_thumb = "", videoId = "";
                    if (((LinkedHashMap) list.get(k)).containsKey("CategoriesId")) {
                        cat_id = ((LinkedHashMap) list.get(k)).get("CategoriesId").toString().trim();
                    }
                    if (((LinkedHashMap) list.get(k)).containsKey("ThumbnailName"))
                        cat_thumb = ((LinkedHashMap) list.get(k)).get("ThumbnailName").toString().trim();

                    // Maps language id to this category's display name; a language missing from it
                    // gets no entry for this category.
                    LinkedHashMap catDisplayName = ((LinkedHashMap) ((LinkedHashMap) list.get(k)).get("CatDisplayNames"));
                    // Each category is registered once per language id that has both a display
                    // name and a non-empty listing, so one category can appear under several
                    // languages with different names and videos.
                    for (int i = 0; i < LanguageVO.getInstance().languageIdsList.length; i++) {
                        String LanguageValue = LanguageVO.getInstance().languageIdsList[i];
                        // Per-language video array key, e.g. language id "L" reads
                        // "VideoListing-L" from the category map.
                        String mainKey = "VideoListing-" + LanguageValue;


                        // Search, Popular and Recent carry no listing: they get only a placeholder
                        // Category (null thumbnail and videos), and continue skips the listing
                        // lookup for them.
                        if (cat_id.trim().equals("Search") || cat_id.equals("Popular") || cat_id.equals("Recent")) {
                            if (catDisplayName.containsKey(LanguageValue))
                                addToPlistData(LanguageValue, cat_id, catDisplayName.get(LanguageValue).toString().trim(), null);
                            continue;
                        }

                        // All three must hold: listing key present, listing non-empty, and a
                        // display name for this language; otherwise the category is left out for
                        // that language.
                        if (((LinkedHashMap) list.get(k)).containsKey(mainKey) && ((ArrayList<LinkedHashMap<String, String>>) ((LinkedHashMap) list.get(k)).get(mainKey)).size() > 0 && catDisplayName.containsKey(LanguageValue)) {
                            // A fresh list per language keeps each Category's videos separate;
                            // reusing one list would make addAll pile every language's videos into
                            // the same object.
                            videoPropertyList = new ArrayList<LinkedHashMap<String, String>>();
                            videoPropertyList.addAll((ArrayList<LinkedHashMap<String, String>>) ((LinkedHashMap) list.get(k)).get(mainKey));
                            for (LinkedHashMap<String, String> obj : videoPropertyList) {

                                // Entries without "VideoId" stay in the list passed to the
                                // Category but get no property, progress-circle or progress entry.
                                if (obj.containsKey("VideoId")) {
                                    videoId = obj.get("VideoId").toString().trim();
                                    String DisplayName = parseString("DisplayName", obj);
                                    String ThumbnailName = parseString("ThumbnailName", obj);
                                    String SearchTags = parseString("SearchTags", obj);
                                    String VideoSizes = parseString("VideoSizes", obj);
                                    String SubtitleUrl = parseString("SubtitleUrl", obj);
                                    CategoryProperty vp = new CategoryProperty(videoId, DisplayName, cat_id, ThumbnailName, SearchTags, VideoSizes, SubtitleUrl);
                                    // Registered by video id; getPlaylist and getFavoriteVideoList
                                    // run after this loop and check ids with
                                    // getVideoPropertyKeyValid.
                                    AppDataStore.getInstance().setVideoPropertyList(videoId, vp);
                                    // Every listed video starts with its progress circle at 0.
                                    AppState.cicularProgressBarKeyMap.put(videoId, 0);


                                    // Preference key for a video's download percentage, e.g.
                                    // "V1-%-original"; getPlaylist and
                                    // saveDeletedVideoInManageList use the same scheme.
                                    final String PERCENTAGE_DOWNLOAD = videoId + "-%-original";

                                    // Only keys already in preferences are restored, so videos
                                    // never downloaded have no entry in mVideoDownloadProgressMap.
                                    if (PreferenceData.getInstance().IsKeyContains(PERCENTAGE_DOWNLOAD)) {
                                        Logger.debug("fdfdfdsf", "PERCENTAGE_DOWNLOAD " + PreferenceData.getInstance().getData(PERCENTAGE_DOWNLOAD));
                                        AppState.mVideoDownloadProgressMap.put(PERCENTAGE_DOWNLOAD, PreferenceData.getInstance().getData(PERCENTAGE_DOWNLOAD));
                                    }
                                }
                            }

                            String display_name = catDisplayName.get(LanguageValue).toString().trim();
                            Category category = new Category(cat_id, display_name, cat_thumb, (ArrayList) videoPropertyList);
                            addToPlistData(LanguageValue, cat_id, display_name, category);
                        }
                    }
                }

                // Free video details are replaced only when the array is present and non-empty;
                // otherwise this method does not set them.
                if (AppDataStore.getInstance().getPlistData().containsKey("FreeVideosDetails")) {
                    ArrayList<LinkedHashMap<String, String>> freeVideoList = (ArrayList<LinkedHashMap<String, String>>)
                            AppDataStore.getInstance().getPlistData().get("FreeVideosDetails");

                    if (freeVideoList != null && freeVideoList.size() > 0) {
                        AppDataStore.getInstance().setFreeVideosDetails((ArrayList) freeVideoList);
                    }
                }
                // The reload steps come after the category loop because getPlaylist and the
                // pruning in getFavoriteVideoList decide validity against the video properties
                // registered above.
                RecommendedVideo.INSTANCE.assignFreeVideoList();
                setLatestVideos(selectLanguage);
                setMostSearchKeyWord(selectLanguage);
                getPlaylist(selectLanguage);
                getLockedVideoList();
                setInProgressVideo();
                // true prunes favourite ids that no longer have a valid video property and
                // rewrites or deletes the favourites file.
                getFavoriteVideoList(true);
                if (AppDataStore.getInstance().getPlistData() != null) {
                    if (AppDataStore.getInstance().getPlistData().containsKey("CommonSearchTags")) {
                        LinkedHashMap searchTagMap = (LinkedHashMap) AppDataStore.getInstance().getPlistData().get("CommonSearchTags");
                        AppDataStore.getInstance().setCommonSearchTags(searchTagMap);
                    }
                }
            }
        }
    }

    public void ResetPendingDownloadingVideo() {
    }

    /**
     * Copies each progress entry to preferences under its own key; a null or empty map writes
     * nothing.
     */
    private void saveConstantData2Preference() {
        if (AppState.mVideoDownloadProgressMap != null && AppState.mVideoDownloadProgressMap.size() > 0) {
            for (Map.Entry<String, Integer> entry : AppState.mVideoDownloadProgressMap.entrySet()) {
                PreferenceData.getInstance().setData(entry.getKey(), entry.getValue());
                Logger.debug("LanguageData", "fileEncrypt mVideoDownloadProgressMap " + entry.getKey() + ", " + entry.getValue());
            }
        }
    }

    /**
     * Checks substrings in order of languageVideoIdsCode and returns on the first match, so an id
     * holding two codes resolves to the lower index. Code 0 maps to languageIdsList[0], but code k
     * (1 to 9) maps to languageIdsList[k+1]; e.g. a match on code 3 returns languageIdsList[4].
     * Index 1 is reached only through the fallback, and videoId must be non-null.
     */
    public String getLanguageFromVideoId(String videoId) {
        if (videoId.contains(LanguageVO.getInstance().languageVideoIdsCode[0]))
            return LanguageVO.getInstance().languageIdsList[0];

        else if (videoId.contains(LanguageVO.getInstance().languageVideoIdsCode[1]))
            return LanguageVO.getInstance().languageIdsList[2];

        else if (videoId.contains(LanguageVO.getInstance().languageVideoIdsCode[2]))
            return LanguageVO.getInstance().languageIdsList[3];

        else if (videoId.contains(LanguageVO.getInstance().languageVideoIdsCode[3]))
            return LanguageVO.getInstance().languageIdsList[4];

        else if (videoId.contains(LanguageVO.getInstance().languageVideoIdsCode[4]))
            return LanguageVO.getInstance().languageIdsList[5];

        else if (videoId.contains(LanguageVO.getInstance().languageVideoIdsCode[5]))
            return LanguageVO.getInstance().languageIdsList[6];

        else if (videoId.contains(LanguageVO.getInstance().languageVideoIdsCode[6]))
            return LanguageVO.getInstance().languageIdsList[7];

        else if (videoId.contains(LanguageVO.getInstance().languageVideoIdsCode[7]))
            return LanguageVO.getInstance().languageIdsList[8];

        else if (videoId.contains(LanguageVO.getInstance().languageVideoIdsCode[8]))
            return LanguageVO.getInstance().languageIdsList[9];

        else if (videoId.contains(LanguageVO.getInstance().languageVideoIdsCode[9]))
            return LanguageVO.getInstance().languageIdsList[10];

        else {
            // No code matched: ids that CategoryRepository.isUsHadThisVideoId accepts get
            // languageIdsList[0], all others languageIdsList[1].
            if (CategoryRepository.INSTANCE.isUsHadThisVideoId(videoId))
                return LanguageVO.getInstance().languageIdsList[0];
            else
                return LanguageVO.getInstance().languageIdsList[1];
        }
    }

    /**
     * Linear search over LocalizationCode, which must run parallel to languageIdsList. An
     * unmatched code leaves pos at 0, so unknown codes return the first language id.
     */
    public String getLanguageIFromLocalizationCode(String selectedLocaCode) {
        int pos = 0;
        for (int i = 0; i < LanguageVO.getInstance().LocalizationCode.length; i++) {
            if (selectedLocaCode.equals(LanguageVO.getInstance().LocalizationCode[i])) {
                pos = i;
                break;
            }
        }
        return LanguageVO.getInstance().languageIdsList[pos];
    }

    /**
     * Returns a code prefix, not a position. Position 0, or a language that matches nothing,
     * returns LocalizationCode[0] unchanged. Any other position is uppercased with "-" appended,
     * and if its code equals LocalizationCode[1], "en-" is removed first. For example, "en-ab" at
     * that slot becomes "AB-", and "cd" elsewhere becomes "CD-".
     */
    public String getSelectedLanguagePosition() {
        String selectedLocaCode = "";
        String selectLanguage = ActiveUserType.getLanguage();
        int pos = 0;
        for (int i = 0; i < LanguageVO.getInstance().languageIdsList.length; i++) {
            if (selectLanguage.equals(LanguageVO.getInstance().languageIdsList[i])) {
                pos = i;
                break;
            }
        }
        selectedLocaCode = LanguageVO.getInstance().LocalizationCode[pos];

        if (pos != 0) {
            if (selectedLocaCode.equals(LanguageVO.getInstance().LocalizationCode[1])) {
                selectedLocaCode = selectedLocaCode.replace("en-", "");
            }
            selectedLocaCode = selectedLocaCode.toUpperCase() + "-";
        }

        return selectedLocaCode;
    }

    public String getSelectedLanguageGlobalCode(String selectedLanguageId) {
        // indexOf gives -1 for an id not in languageIdsList, which throws
        // ArrayIndexOutOfBoundsException; languageGlobalizedCode must be parallel to
        // languageIdsList.
        return LanguageVO.getInstance().languageGlobalizedCode[Arrays.asList(LanguageVO.getInstance().languageIdsList).indexOf(selectedLanguageId)];
    }

    /**
     * Same lookup for the active user's language, with the same exception when that language is
     * not listed.
     */
    public String getSelectedLanguageGlobalCode() {
        return LanguageVO.getInstance().languageGlobalizedCode[Arrays.asList(LanguageVO.getInstance().languageIdsList).indexOf(ActiveUserType.getLanguage())];
    }

    /**
     * Stores category under cat_id in the per-language LinkedHashMap, creating the map for a new
     * language. A null category becomes a placeholder with no thumbnail or videos. Re-putting an
     * existing cat_id replaces its Category but keeps its original insertion position.
     */
    private void addToPlistData(String LanguageValue, String cat_id, String display_name, Category category) {

        if (category == null)
            category = new Category(cat_id, display_name, null, null);

        LinkedHashMap catMap = new LinkedHashMap<>();


        CategoryRepository categoriesVO = CategoryRepository.INSTANCE;
        if (categoriesVO.getLanguagePlistData().containsKey(LanguageValue)) {
            catMap = (LinkedHashMap) categoriesVO.getLanguagePlistData().get(LanguageValue);
        }
        catMap.put(cat_id, category);
        // Needed only when the map was newly created; for an existing language it re-puts the same
        // map.
        categoriesVO.getLanguagePlistData().put(LanguageValue, catMap);
    }

    /**
     * Reads the locked-ids file twice, once to test and once to store; exceptions are printed and
     * the locked list is left as it was.
     */
    private void getLockedVideoList() {
        try {
            if (mContext == null)
                return;

            if (PlistManager.getInstance().readVideoIdArrayFile(mContext, PlistManager.getInstance().mLockedVideoFile) != null) {
                AppDataStore.getInstance().setmLockedIDVideoList(PlistManager.getInstance().readVideoIdArrayFile(mContext, PlistManager.getInstance().mLockedVideoFile));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The list is replaced only when the file yields a non-empty list, so an empty or missing file
     * keeps the previous in-progress list.
     */
    private void setInProgressVideo() {
        try {
            if (InProgressVideoStore.getInstance().GetInProgressVideoListFromFile(mContext) != null && InProgressVideoStore.getInstance().GetInProgressVideoListFromFile(mContext).size() > 0) {
                ArrayList<String> tempList = InProgressVideoStore.getInstance().GetInProgressVideoListFromFile(mContext);
                AppDataStore.getInstance().setInProgressVideoList(tempList);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keyword source is the "search_key_words" preference, or the preset string when absent; it is
     * parsed as a JSON object of language id to keyword array. The array is chosen by
     * ActiveUserType.getLanguage(), while the free-keyword filter tests selectedLanguage. A parse
     * error is printed and no keywords are added.
     */
    private void setMostSearchKeyWord(String selectedLanguage) {

        try {
            String mMostSearchString = "";
            ServerConfig.getInstance().getMostSearchListClear();
            if (PreferenceData.getInstance().IsKeyContains("search_key_words")) {
                mMostSearchString = PreferenceData.getInstance().getStringData("search_key_words");

            } else {
                mMostSearchString = PresetVideoLists.mMostSearchStringLocal;
            }

            JSONObject mMostSearchJson = new JSONObject(mMostSearchString);
            JSONArray mMostSearchTemp = mMostSearchJson.optJSONArray(ActiveUserType.getLanguage());
            // A missing or empty array for the language leaves the keyword list untouched here.
            if (mMostSearchTemp != null && mMostSearchTemp.length() > 0) {
                if (ServerConfig.getInstance().getMostSearchList().size() > 0) {
                    ServerConfig.getInstance().getMostSearchList().clear();
                }
                boolean isSubscribedUser = ActiveUserType.isSubscribedUser();
                for (int k = 0; k < mMostSearchTemp.length(); k++) {
                    String temp = mMostSearchTemp.getString(k).trim();
                    // For languageIdsList[1] with a subscribed user, keywords containing "free" in
                    // any case are dropped, e.g. "Free Songs"; everyone else gets every keyword.
                    if (selectedLanguage.equals(LanguageVO.getInstance().languageIdsList[1]) && isSubscribedUser) {
                        if (!temp.toLowerCase().contains("free"))
                            ServerConfig.getInstance().setMostSearchList(temp);
                    } else
                        ServerConfig.getInstance().setMostSearchList(temp);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reconciles downloads in four stages: migrate the legacy preference list into the file, drop
     * ids lacking a valid property, drop ids whose video file is missing, then remove stray .mp4
     * files from the temp directory. Each stage that removes ids rewrites the file, or deletes it
     * when the list is empty. Any exception aborts the remaining stages.
     */
    private void getPlaylist(String selectedLanguage) {
        try {
            Logger.debug("LanguageData", "getDownloadedVideoList");
            // Move a download list kept in preferences to the download list file
            if (PreferenceData.getInstance().IsKeyContains("video_playlist_key")) {
                String dw_video_id = PreferenceData.getInstance().getStringData("video_playlist_key");
                if (dw_video_id != null) {
                    AppDataStore.getInstance().setDownloadedVideoList(ListConverter.getInstance().String2List(dw_video_id));
                    if (AppDataStore.getInstance().getDownloadedVideoList().size() > 0) {
                        PlistManager.getInstance().writeVideoIdArrayFile(mContext, AppDataStore.getInstance().getDownloadedVideoList().toString(), PlistManager.getInstance().mDownloadVideoIdList);
                    }
                }

                Logger.debug("LanguageData", "PREFERENCE_DATA_PLAYLIST_KEY old user contains here");
                // Removed even when its value was null, so the migration runs at most once.
                PreferenceData.getInstance().removeKey("video_playlist_key");
            }


            ArrayList<String> mDownloadedList = new ArrayList<>();

            // tempList is a separate copy, so removals from the stored download list inside both
            // loops do not disturb iteration.
            ArrayList<String> tempList = new ArrayList<>();
            if (PlistManager.getInstance().readVideoIdArrayFile(mContext, PlistManager.getInstance().mDownloadVideoIdList) != null) {
                mDownloadedList.addAll(PlistManager.getInstance().readVideoIdArrayFile(mContext, PlistManager.getInstance().mDownloadVideoIdList));
            }

            Logger.debug("mLockedVideoFile", "splashscreen" + AppDataStore.getInstance().getmLockedIDList());

            if (mDownloadedList.size() > 0) {
                Logger.debug("LanguageData", "PREFERENCE_DATA_PLAYLIST_KEY mDownloadedList " + mDownloadedList.size() + ", " + mDownloadedList.toString());
                AppDataStore.getInstance().setDownloadedVideoList(mDownloadedList);
                tempList.addAll(mDownloadedList);
                if (tempList.size() > 0) {
                    boolean someDataRemoved = false;
                    for (String videoId : tempList) {
                        Logger.debug("LanguageData", "PREFERENCE_DATA_PLAYLIST_KEY tempList videoId " + videoId);
                        // Invalid ids are cleaned up; valid ones are marked with
                        // AppState.PERCENTAGE_VALUE both in memory and in preferences.
                        if (!AppDataStore.getInstance().getVideoPropertyKeyValid(videoId.trim())) {
                            saveDeletedVideoInManageList(videoId);
                            someDataRemoved = true;
                        } else {

                            AppState.mVideoDownloadProgressMap.put(videoId + "-%-original", AppState.PERCENTAGE_VALUE);
                            PreferenceData.getInstance().setData(videoId + "-%-original", AppState.PERCENTAGE_VALUE);
                        }
                    }
                    Logger.debug("LanguageData", "PREFERENCE_DATA_PLAYLIST_KEY mDownloadedList " + AppDataStore.getInstance().getDownloadedVideoList().size() + ", " + AppDataStore.getInstance().getDownloadedVideoList().toString());
                    // saveDeletedVideoInManageList does not persist, so the file is rewritten here
                    // only after the whole pass.
                    if (someDataRemoved) {
                        if (AppDataStore.getInstance().getDownloadedVideoList().size() > 0) {
                            PlistManager.getInstance().writeVideoIdArrayFile(mContext, AppDataStore.getInstance().getDownloadedVideoList().toString(), PlistManager.getInstance().mDownloadVideoIdList);
                        } else
                            PlistManager.getInstance().DeleteVideoIdArrayFile(mContext, PlistManager.getInstance().mDownloadVideoIdList);
                    }
                }
            }

            // Second pass over the same tempList: ids removed in the first pass are revisited but
            // skipped when they have no property, and the rest are kept only if their video file
            // exists.
            if (tempList.size() > 0) {
                boolean someDataRemoved = false;
                for (String videoId : tempList) {
                    if (AppDataStore.getInstance().getVideoPropertyList(videoId) == null) {
                        continue;
                    }
                    String mVideoUrl = AppDataStore.getInstance().getVideoPropertyList(videoId).getmVideoUrl();

                    if (!PlistManager.getInstance().IsFileExist(mContext, mVideoUrl)) {
                        Logger.debug("LanguageData", "getVideoUrl 2 " + mVideoUrl);
                        // Flags the id as deleted, e.g. key "V1_deleted_video_playlist_key", then
                        // clears its progress and quality state.
                        PreferenceData.getInstance().setStringData(videoId + "_deleted_video_playlist_key", "deleted_video_playlist_key");
                        AppState.cicularProgressBarKeyMap.put(videoId, 0);
                        AppState.mVideoDownloadProgressMap.put(videoId + "-%-original", 0);
                        PreferenceData.getInstance().removeKey(videoId + "-%-original");
                        PreferenceData.getInstance().removeKey(videoId + "-%-downloading-mb-int");
                        PreferenceData.getInstance().removeKey(videoId + "@selected_video_quality");
                        AppDataStore.getInstance().getDownloadedVideoList().remove(videoId);
                        someDataRemoved = true;
                    }
                }

                if (someDataRemoved) {
                    Logger.debug("LanguageData", "PREFERENCE_DATA_PLAYLIST_KEY someDataRemoved " + AppDataStore.getInstance().getDownloadedVideoList().size() + ", " + AppDataStore.getInstance().getDownloadedVideoList().toString());
                    if (AppDataStore.getInstance().getDownloadedVideoList().size() > 0) {
                        PlistManager.getInstance().writeVideoIdArrayFile(mContext, AppDataStore.getInstance().getDownloadedVideoList().toString(), PlistManager.getInstance().mDownloadVideoIdList);
                    } else
                        PlistManager.getInstance().DeleteVideoIdArrayFile(mContext, PlistManager.getInstance().mDownloadVideoIdList);
                }
            }
            ResetPendingDownloadingVideo();

            // Temp .mp4 files whose id has a valid property are kept; for others the id's progress
            // state is cleared and the file deleted. File.list returns null when the directory
            // cannot be listed, and the length check then throws, which the outer catch handles.
            File fOriginalVideoTempDir = PlistManager.getInstance().getOriginalVideoTempDir(AppController.getInstance().getApplicationContext());
            String[] children_dir_original = fOriginalVideoTempDir.list();

            if (children_dir_original.length > 0) {
                for (String temp : children_dir_original) {
                    String videoId;
                    // "V2.mp4" gives id "V2"; other files are ignored.
                    if (temp.endsWith(".mp4"))
                        videoId = temp.replace(".mp4", "");
                    else
                        continue;

                    if (AppDataStore.getInstance().getVideoPropertyKeyValid(videoId))
                        continue;

                    AppState.cicularProgressBarKeyMap.put(videoId, 0);
                    AppState.mVideoDownloadProgressMap.put(videoId + "-%-original", 0);
                    PreferenceData.getInstance().removeKey(videoId + "-%-original");
                    PreferenceData.getInstance().removeKey(videoId + "-%-downloading-mb-int");
                    PreferenceData.getInstance().removeKey(videoId + "@selected_video_quality");

                    File file = new File(PlistManager.getInstance().getOriginalVideoTempDir(AppController.getInstance().getApplicationContext()) + "/" + videoId + ".mp4");
                    if (file.exists()) {
                        file.delete();
                        Logger.debug("deleteDownloadedVideo ", "file delete from temp path");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears one id's download state in memory and preferences and passes "<videoId>.mp4" to
     * PlistManager.IsFileExistOnDeleteOrgVideo. It does not write the download-list file; the
     * caller does after its loop.
     */
    private void saveDeletedVideoInManageList(String videoId) {
        try {
            PreferenceData.getInstance().removeKey(videoId + "-%-downloading-mb-int");
            PreferenceData.getInstance().removeKey(videoId + "@selected_video_quality");
            if (AppDataStore.getInstance().getDownloadedVideoList().contains(videoId))
                AppDataStore.getInstance().getDownloadedVideoList().remove(videoId);
            AppState.mVideoDownloadProgressMap.put(videoId + "-%-original", 0);
            AppState.cicularProgressBarKeyMap.put(videoId, 0);
            PreferenceData.getInstance().removeKey(videoId + "-%-original");
            Logger.debug("LanguageData", "PREFERENCE_DATA_PLAYLIST_KEY saveDeletedVideoInManageList " + videoId + ", " + AppDataStore.getInstance().getDownloadedVideoList().size() + ", " + AppDataStore.getInstance().getDownloadedVideoList().toString());
            PlistManager.getInstance().IsFileExistOnDeleteOrgVideo(mContext, videoId + ".mp4");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the favourite ids file into AppDataStore, then, when asked, drops ids with no valid
     * video property over a copy of the list. The file is rewritten if any remain, else deleted.
     * Reading uses mContext while writing uses the application context.
     */
    private void getFavoriteVideoList(boolean removeNonExistVideoId) {
        try {

            if (PlistManager.getInstance().readVideoIdArrayFile(mContext, PlistManager.getInstance().mFavVideoIdList) != null) {
                AppDataStore.getInstance().setFavVideoList(PlistManager.getInstance().readVideoIdArrayFile(mContext, PlistManager.getInstance().mFavVideoIdList));

                if (removeNonExistVideoId && AppDataStore.getInstance().getFavVideoList().size() > 0) {
                    ArrayList<String> temp = new ArrayList<>();
                    temp.addAll(AppDataStore.getInstance().getFavVideoList());
                    boolean someDataRemoved = false;
                    for (String videoId : temp) {

                        if (!AppDataStore.getInstance().getVideoPropertyKeyValid(videoId)) {
                            AppDataStore.getInstance().getFavVideoList().remove(videoId);
                            someDataRemoved = true;
                        }
                    }
                    Logger.debug(TAG, "PREFERENCE_DATA_PLAYLIST_KEY getFavoriteVideoList " + someDataRemoved + ", " + AppDataStore.getInstance().getFavVideoList().size());
                    if (someDataRemoved) {
                        if (AppDataStore.getInstance().getFavVideoList().size() > 0)
                            PlistManager.getInstance().writeVideoIdArrayFile(AppController.getInstance().getApplicationContext(), AppDataStore.getInstance().getFavVideoList().toString(), PlistManager.getInstance().mFavVideoIdList);
                        else
                            PlistManager.getInstance().DeleteVideoIdArrayFile(AppController.getInstance().getApplicationContext(), PlistManager.getInstance().mFavVideoIdList);
                    }
                }
            }
        } catch (
                Exception e
                )

        {
            e.printStackTrace();
        }

    }

    /**
     * Missing key gives ""; a present key's value is trimmed, and a null value under a present key
     * throws.
     */
    private String parseString(String key, LinkedHashMap<String, String> lhMap) {
        String result = "";
        if (lhMap.containsKey(key)) {
            result = lhMap.get(key).toString().trim();
        }
        return result;
    }

    private String parseString(String key, JSONObject jObj) {
        String result = "";
        if (AppUtils.isNullOrEmpty(jObj.optString(key))) {
            result = jObj.optString(key).trim();
        }
        return result;
    }

    /**
     * Reads the "latest_video_id" preference as a JSON array of ids, trims them, and adds the ones
     * CategoryRepository keeps for the active user's language; selectLanguage only appears in the
     * log. An empty array removes the key, and malformed JSON is printed and ignored.
     */
    public void setLatestVideos(String selectLanguage) {
        try {
            String mLatestVideo = "";

            if (PreferenceData.getInstance().IsKeyContains("latest_video_id")) {
                mLatestVideo = PreferenceData.getInstance().getStringData("latest_video_id");
                JSONArray temp_array = new JSONArray(mLatestVideo);
                if (temp_array.length() > 0) {

                    Logger.debug("LanguageData", "setLatestVideos selectLanguage ---> " + selectLanguage + ", mLatestVideo ---> " + temp_array.toString());
                    ArrayList<String> templatestVideo = new ArrayList<>();
                    for (int k = 0; k < temp_array.length(); k++) {
                        templatestVideo.add(temp_array.getString(k).trim());
                    }

                    ServerConfig.getInstance().addLatest_Video(CategoryRepository.INSTANCE.getFilterLatestVideos(ActiveUserType.getLanguage(), templatestVideo));
                } else {
                    PreferenceData.getInstance().removeKey("latest_video_id");
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
