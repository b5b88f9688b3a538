/*
 * Merges a batch of new video entries from a server JSON object into the locally stored plist JSON
 * and writes the result back to the plist file. doInBackground does the merge off the UI thread,
 * and onPostExecute then notifies the listener. Each entry goes into the "VideoListing-<language>"
 * array of the first category whose CategoriesId matches. When the task is built with the latest
 * flag, the same videos are also added to the in-memory CategoryRepository and AppDataStore
 * structures. Their ids are also recorded as the latest videos in preferences. After writing the
 * file, the in-memory plist data is rebuilt from the merged JSON.
 */
package com.syvinor.nurseryrhymespro.AsyncTask;

import android.os.AsyncTask;

import com.syvinor.nurseryrhymespro.application.AppController;
import com.syvinor.nurseryrhymespro.model.AppDataStore;
import com.syvinor.nurseryrhymespro.model.Category;
import com.syvinor.nurseryrhymespro.model.CategoryProperty;
import com.syvinor.nurseryrhymespro.model.LanguageDataHelper;
import com.syvinor.nurseryrhymespro.user.ActiveUserType;
import com.syvinor.nurseryrhymespro.utility.PlistDataParser;
import com.syvinor.nurseryrhymespro.utility.PreferenceData;
import com.syvinor.nurseryrhymespro.utility.CategoryRepository;

import app.layout.PlistManager;

import logging.Logger;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class UpdateNewVideosToPlistTask extends AsyncTask<JSONObject, Integer, Boolean> {

    private static final String LOG = "UpdateNewVideosToPlist";
    /**
     * Selects the extra bookkeeping: when true, new ids are collected for the stored latest-video
     * list and the in-memory repositories are updated; when false, only the plist file changes.
     */
    private boolean mAddLatest;
    /**
     * May be null, in which case completion is not reported.
     */
    private VideosUpdatedListener mNewVideoUpdated;

    /**
     * Only the first argument is read, and true is returned even if the merge failed, because
     * failures are caught and logged inside addNewVideosToPlist.
     */
    @Override
    protected Boolean doInBackground(JSONObject... params) {
        addNewVideosToPlist(params[0]);
        return true;
    }

    /**
     * Runs on the UI thread after the file has been written, or after the merge gave up.
     */
    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        if (mNewVideoUpdated != null) {
            mNewVideoUpdated.VideosUpdatedToPlistFile();
        }
    }

    public UpdateNewVideosToPlistTask(boolean mLatestVideo, VideosUpdatedListener mVideoUpdatedListener) {
        this.mAddLatest = mLatestVideo;
        this.mNewVideoUpdated = mVideoUpdatedListener;
    }

    /**
     * Callback fired once per execution when the background merge finishes, whatever its outcome.
     */
    public interface VideosUpdatedListener {
        void VideosUpdatedToPlistFile();
    }


    /**
     * Merges the previously stored ids behind the new ones: ids already present are skipped, so
     * new ids stay first. For example, new [D] and stored [A, D, B] give [D, A, B].
     */
    private void addLatestVideo(ArrayList<String> mNewAddedVId) {
        try {
            // Without a stored value the list is saved as it is; a value that cannot be parsed
            // throws, and the catch below then skips both the save and the language refresh.
            if (PreferenceData.getInstance().IsKeyContains("latest_video_id")) {
                String latestId = PreferenceData.getInstance().getStringData("latest_video_id");
                JSONArray latestIdArr = new JSONArray(latestId);

                for (int vi = 0; vi < latestIdArr.length(); vi++) {
                    String vid = latestIdArr.optString(vi);
                    if (!mNewAddedVId.contains(vid)) {
                        mNewAddedVId.add(vid);
                    }
                }
            }
            Logger.debug(LOG, "wholeObjectResetCategories addLatestVideo ");
            // Saved as the list's string form, which the branch above reads back through JSONArray
            // on the next run.
            PreferenceData.getInstance().setStringData("latest_video_id", mNewAddedVId.toString() + "");
            // Called only after the preference is saved, so the helper sees the updated id list.
            LanguageDataHelper.getInstance().setLatestVideos(ActiveUserType.getLanguage());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the whole plist, changes it in memory, and writes it once at the end. Any exception
     * before writePlistFile is caught below and logged, and then the file is left unchanged.
     */
    private void addNewVideosToPlist(JSONObject jsonObject) {
        try {
            if (jsonObject.has("newvideodetails")) {
                // Nothing happens unless the batch is non-empty and the plist file exists, because
                // there is no base document to merge into otherwise.
                if (jsonObject.optJSONArray("newvideodetails").length() > 0 && PlistManager.getInstance().checkPlistIsAvailable(AppController.getInstance(), PlistManager.getInstance().mPlistFileName)) {
                    JSONArray mNewVideoDetails = jsonObject.optJSONArray("newvideodetails");
                    String plistData = PlistManager.getInstance().readPlistDataFromFile(AppController.getInstance(), PlistManager.getInstance().mPlistFileName);
                    JSONObject plistObject = new JSONObject(plistData);
                    // Stays null when mAddLatest is false; every later use is guarded by that
                    // flag.
                    ArrayList<String> mNewAddedVId = null;
                    if (mAddLatest) {
                        mNewAddedVId = new ArrayList<>(); //Need to enter new video id here
                    }
                    // Category objects are changed in place inside this array, so the plistObject
                    // it came from sees the edits.
                    JSONArray mJPlist = plistObject.optJSONArray("CategoriesVideos");
                    for (int objCount = 0; objCount < mNewVideoDetails.length(); objCount++) {
                        JSONObject jsonObj = mNewVideoDetails.optJSONObject(objCount);

                        // optString yields an empty string for missing fields, so an entry without
                        // a category name matches no category and is skipped.
                        String mVideoId = jsonObj.optString("VideoId");
                        String mVideoCategory = jsonObj.optString("VideoCategoryName");
                        String mLanguageName = jsonObj.optString("VideoLanguage");
                        String mDisplayName = jsonObj.optString("DisplayName");
                        String mThumbnailName = jsonObj.optString("ThumbnailName");
                        String mSearchTags = jsonObj.optString("SearchTags");
                        String mVideoSizes = jsonObj.optString("VideoSizes");
                        String mSubtitleUrl = jsonObj.optString("SubtitleUrl");

                        // Only the first category with a matching CategoriesId receives the video,
                        // because of the break at the end of this block.
                        for (int k = 0; k < mJPlist.length(); k++) {
                            JSONObject mJobject = mJPlist.optJSONObject(k);
                            if (mJobject.optString("CategoriesId").equals(mVideoCategory)) {
                                // Listings are kept per language, for example category "Animals"
                                // with language "English" uses key "VideoListing-English".
                                String mKeyVideoListing = "VideoListing", mKey;
                                mKey = mKeyVideoListing + "-" + mLanguageName;

                                JSONArray mVideArray;
                                // Stays true when the id is not yet in the listing;
                                // mNewInsertIndex then remains 0, so a new video is placed first.
                                boolean mIsNewTobeAdded = true;
                                if (mJobject.has(mKey)) {
                                    mVideArray = mJobject.optJSONArray(mKey);
                                } else {
                                    mVideArray = new JSONArray();
                                }
                                JSONObject mJsonObject = new JSONObject();
                                mJsonObject.put("VideoId", mVideoId);
                                mJsonObject.put("DisplayName", mDisplayName);
                                mJsonObject.put("ThumbnailName", mThumbnailName);
                                mJsonObject.put("VideoCategoryName", mVideoCategory);
                                mJsonObject.put("CategoriesId", mVideoCategory);
                                mJsonObject.put("SearchTags", mSearchTags);
                                mJsonObject.put("VideoSizes", mVideoSizes);
                                mJsonObject.put("SubtitleUrl", mSubtitleUrl);

                                // Built as a fresh array with the new entry at index 0, and the
                                // existing entries are copied after it.
                                JSONArray mArray = new JSONArray();
                                mArray.put(0, mJsonObject);
                                int mNewInsertIndex = 0;

                                // Added at the front for now; it is taken out again below if the
                                // id turns out to be already listed, so only new ids remain.
                                if (mAddLatest) {
                                    mNewAddedVId.add(0, mVideoId);
                                }
                                // a video already in the list is replaced at its old position instead of being put first
                                for (int l = 0; l < mVideArray.length(); l++) {
                                    JSONObject mPX = mVideArray.optJSONObject(l);
                                    if (mPX.optString("VideoId").equals(mVideoId)) {
                                        mIsNewTobeAdded = false;
                                        mNewInsertIndex = l;
                                        // Trace with existing [A, B, C] and updated B: after A the
                                        // array is [B', A]; removing index 0 and putting at 1
                                        // gives [A, B']; then C gives [A, B', C].
                                        mArray.remove(0);
                                        mArray.put(l, mJsonObject);
                                        if (mAddLatest) {
                                            mNewAddedVId.remove(mVideoId);
                                        }
                                    } else {
                                        mArray.put(mVideArray.optJSONObject(l));
                                    }
                                }

                                // Replaces the listing with the rebuilt array.
                                mJobject.put(mKey, mArray);
                                mJPlist.put(k, mJobject);
                                plistObject.putOpt("CategoriesVideos", mJPlist);

                                // The in-memory structures are touched only once video properties
                                // have been allocated; before that they are built later from the
                                // written plist.
                                if (AppDataStore.getInstance().getVideoPropertyAllocated()) {
                                    if (mAddLatest) {
                                        CategoryProperty mLatestProp = new CategoryProperty(mVideoId, mDisplayName, mVideoCategory, mThumbnailName, mSearchTags, mVideoSizes, mSubtitleUrl);
                                        AppDataStore.getInstance().setVideoPropertyList(mVideoId, mLatestProp);
                                        // A new id is prepended only to id lists that already
                                        // exist and are non-empty; empty or absent lists are left
                                        // for their own loading.
                                        if (CategoryRepository.INSTANCE.getMSelectedLanguageVideoId().containsKey(mLanguageName) && CategoryRepository.INSTANCE.getMSelectedLanguageVideoId().get(mLanguageName).size() > 0) {
                                            if (!CategoryRepository.INSTANCE.getMSelectedLanguageVideoId().get(mLanguageName).contains(mVideoId))
                                                CategoryRepository.INSTANCE.getMSelectedLanguageVideoId().get(mLanguageName).add(0, mVideoId);
                                        }

                                        // Concatenates language and category without a separator,
                                        // for example "English" + "Animals" gives
                                        // "EnglishAnimals".
                                        String languageCategoryKey=mLanguageName+mVideoCategory;

                                        if (CategoryRepository.INSTANCE.getMLanguageWithCategoryList().containsKey(languageCategoryKey) && CategoryRepository.INSTANCE.getMLanguageWithCategoryList().get(languageCategoryKey).size()>0) {
                                            if (!CategoryRepository.INSTANCE.getMLanguageWithCategoryList().get(languageCategoryKey).contains(mVideoId)) {
                                                CategoryRepository.INSTANCE.getMLanguageWithCategoryList().get(languageCategoryKey).add(0, mVideoId);
                                            }
                                        }

                                        // Keeps the in-memory video list in the same order as the
                                        // rebuilt JSON listing. mNewInsertIndex is the position
                                        // used there.
                                        if (CategoryRepository.INSTANCE.getLanguagePlistData().containsKey(mLanguageName)) {
                                            LinkedHashMap<String, Category> latestLanguageData = CategoryRepository.INSTANCE.getLanguagePlistData().get(mLanguageName);
                                            Category latestCategoryData = latestLanguageData.get(mVideoCategory);
                                            LinkedHashMap<String, Object> latestVideoProperty = new LinkedHashMap<>();
                                            latestVideoProperty.put("VideoId", mVideoId);
                                            latestVideoProperty.put("DisplayName", mDisplayName);
                                            latestVideoProperty.put("VideoCategoryName", mVideoCategory);
                                            latestVideoProperty.put("ThumbnailName", mThumbnailName);
                                            latestVideoProperty.put("SearchTags", mSearchTags);
                                            latestVideoProperty.put("VideoSizes", mVideoSizes);
                                            latestVideoProperty.put("SubtitleUrl", mSubtitleUrl);
                                            // For an update, the old entry at the same index is
                                            // removed first, so the list length is unchanged and
                                            // the order matches the JSON array.
                                            if (!mIsNewTobeAdded) {
                                                latestCategoryData.getVideoList().remove(mNewInsertIndex);
                                            }
                                            ((ArrayList) latestCategoryData.getVideoList()).add(mNewInsertIndex, latestVideoProperty);
                                            latestLanguageData.put(mVideoCategory, latestCategoryData);
                                            CategoryRepository.INSTANCE.getLanguagePlistData().put(mLanguageName, latestLanguageData);
                                        }
                                    }
                                }
                                // Stops searching categories for this video once it has been
                                // placed.
                                break;
                            }
                        }
                    }

                    // Stored only when at least one truly new id remains, because updated videos
                    // were removed from the list.
                    if (mAddLatest && mNewAddedVId.size() > 0) {
                        addLatestVideo(mNewAddedVId);
                    }
                    // The merged plist is written as one JSON string, replacing the previous file
                    // contents.
                    PlistManager.getInstance().writePlistFile(AppController.getInstance(), plistObject.toString(), PlistManager.getInstance().mPlistFileName);
                    // Re-parses the merged plist so that AppDataStore's parsed copy reflects the
                    // new file.
                    if (AppDataStore.getInstance().getVideoPropertyAllocated()) {
                        PlistDataParser mParser = new PlistDataParser();
                        AppDataStore.getInstance().setPlistData(mParser.getData(plistObject.toString()));
                    }
                }
            }
        } catch (Exception e) {
            // Only the message is logged; the listener is still called from onPostExecute.
            Logger.debug(LOG, ">>>Exception>>>>" + e.getLocalizedMessage());
        }
    }


}
