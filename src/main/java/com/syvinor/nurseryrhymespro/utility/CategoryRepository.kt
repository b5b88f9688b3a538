/*
 * Acts as a process-wide query and cache layer over per-language category data. languagePlistData
 * maps each language to its categories, and the lookups derive video ids, category ids and display
 * names from it. Each derived result is memoised in one of the LinkedHashMap fields, keyed by
 * language or by language plus category name. Several list builders follow the same path: they
 * intersect a source list with the language's ids from getVideosId, pass it through
 * RecommendedVideo.removeDuplicate and LockedVideoFilter.removeLockedVideos, and cap it at 25
 * entries. The sources are bundled constant arrays, a JSON playlist file or raw resource, or
 * AppDataStore lists. Other helpers map subscription names to string resources and read in-app
 * event titles and lists from a JSON file.
 */
package com.syvinor.nurseryrhymespro.utility

import android.content.Context
import app.layout.PlistManager
import logging.Logger
import com.syvinor.nurseryrhymespro.R
import com.syvinor.nurseryrhymespro.application.AppController
import com.syvinor.nurseryrhymespro.learning.manager.LanguageDataLoader
import com.syvinor.nurseryrhymespro.model.AppDataStore
import com.syvinor.nurseryrhymespro.model.Category
import com.syvinor.nurseryrhymespro.model.LanguageVO
import com.syvinor.nurseryrhymespro.user.ActiveUserType
import org.json.JSONArray
import org.json.JSONObject
import java.util.Collections

/**
 * Held as a singleton object, so every cache below is shared by all callers for the life of the
 * process.
 */
object CategoryRepository {
    /**
     * Cache of language to all of that language's video ids, filled by getVideosId, which most
     * other lookups call first.
     */
    val mSelectedLanguageVideoId = LinkedHashMap<String, ArrayList<String>>()

    /**
     * Cache of language to category ids, filled by getCategoryNameList.
     */
    val mSelectedLanguageNameList = LinkedHashMap<String, ArrayList<String>>()

    /**
     * Cache of display names keyed by language and category name concatenated, for example
     * "english-us" plus "Classics". It is written by both getCategoryNameList and
     * getCategoryDisplayName.
     */
    val mSelectedLanguageDisplyNameList = LinkedHashMap<String, String>()

    /**
     * Cache of language plus category name to that category's video ids, filled by
     * getVideoWithCategory.
     */
    val mLanguageWithCategoryList = LinkedHashMap<String, ArrayList<String>>()

    /**
     * Cache of language plus list type ("Recent" or another type string) to the lists built by
     * getPopularRecentVideos.
     */
    val mLanguageWithYoutubeValues = LinkedHashMap<String, ArrayList<String>>()

    /**
     * Source data mapping language to category id to Category. The methods here only read it or
     * clear it, so it must be filled before the first query for a language.
     */
    val languagePlistData = LinkedHashMap<String, LinkedHashMap<String, Category>>()

    /**
     * Cache of language to the free video ids available in that language, filled by
     * getFilterFreeVideos.
     */
    val mLanguageWithFreeVideos = LinkedHashMap<String, ArrayList<String>>()

    fun containsKey(
        mCategoryListMap: LinkedHashMap<String, ArrayList<String>>?,
        key: String
    ): Boolean {
        // Counts as a hit only when the map exists, holds the key, and the value is non-null and
        // non-empty. An empty cached list is therefore rebuilt on the next call instead of being
        // returned.
        return mCategoryListMap != null && mCategoryListMap.containsKey(key) && mCategoryListMap[key] != null && (mCategoryListMap[key]?.isNotEmpty())!!
    }

    /**
     * Sorts mList case-insensitively by the videos' display names:
     * - maps display name -> video id (with a suffix appended on collisions)
     * - returns the list of ids in the sorted display order
     */
    fun getAlphabetOrder(mList: ArrayList<String>): ArrayList<String> {
        // Display names in insertion order, later sorted; mDataHashMap maps each unique display
        // name back to its id.
        val videoDisplayName = ArrayList<String>()
        val newList = ArrayList<String>()
        val mDataHashMap = HashMap<String, String>()

        // An empty input is returned as the same list object, not a copy.
        if (mList.size > 0) {
            for (id in mList) {
                val prop = AppDataStore.getInstance().getVideoPropertyList(id)
                // Every id must have a video property entry; a missing one makes the !! throw.
                var mDisplayName = prop!!.getmDisplayName()
                // Handle duplicate display names by appending a suffix.
                while (mDataHashMap.containsKey(mDisplayName)) {
                    // The suffix is the length of the id already stored under the clashing name.
                    // For example, with ids "a1" and "b22" both named "Bingo", the second is
                    // stored as "Bingo2". Chained clashes repeat until the name is free.
                    mDisplayName = mDisplayName + mDataHashMap[mDisplayName]!!.length
                }
                mDataHashMap[mDisplayName] = id
                videoDisplayName.add(mDisplayName)
            }

            // Case-insensitive order, so "apple" and "Apple" sort together before "banana".
            Collections.sort(videoDisplayName, String.CASE_INSENSITIVE_ORDER)

            for (mData in videoDisplayName) {
                // Each sorted name maps back to exactly one id, so the output has the same size as
                // the input.
                newList.add(mDataHashMap[mData].toString())
            }

            return newList
        }
        return mList
    }

    fun getCategoryDisplayName(language: String, mCategoryName: String): String? {
        val mNames = language + mCategoryName
        // The hit test looks in mSelectedLanguageNameList, but the value returned comes from the
        // display-name cache under the same concatenated key.
        if (containsKey(mSelectedLanguageNameList, mNames)) {
            return mSelectedLanguageDisplyNameList[mNames]
        } else {
            // Falls back to the raw category name when the language or category is not loaded, and
            // caches that fallback too.
            var mDisplyName = mCategoryName
            val mPropertyListList = languagePlistData[language]
            if (mPropertyListList != null && mPropertyListList.containsKey(mCategoryName)) {
                val category = mPropertyListList[mCategoryName]
                mDisplyName = category!!.getCategoryDisplayName()
            }
            mSelectedLanguageDisplyNameList[mNames] = mDisplyName
            return mDisplyName
        }
    }

    fun getCategoryListMap(language: String, mCategoryName: String): ArrayList<LinkedHashMap<Any, Any>>? {
        val mPropertyListList = languagePlistData[language]
        return if (mPropertyListList != null && mPropertyListList.isNotEmpty() && mPropertyListList.containsKey(mCategoryName)) {
            // Returns the category's raw video entries, each a map that includes a "VideoId" key,
            // as consumed by getVideoWithCategory.
            mPropertyListList.getValue(mCategoryName).getVideoList() as ArrayList<LinkedHashMap<Any, Any>>
        } else {
            null
        }
    }

    fun clearValues() {
        // Only the source data is cleared. Non-empty entries already in the derived caches keep
        // being returned for their keys.
        languagePlistData.clear()
    }

    fun getCategoryNameList(language: String): ArrayList<String>? {
        if (containsKey(
                mSelectedLanguageNameList,
                language
            )
        ) return mSelectedLanguageNameList[language]
        // Categories are walked in the map's insertion order, so the id list keeps the order in
        // which categories were loaded.
        val mPropertyListList = languagePlistData[language]

        val mCategoryName = ArrayList<String>()
        val mCategoryDisplayName = ArrayList<String>()
        mPropertyListList?.values?.forEach { category ->
            if (category.getCategoryDisplayName() != null) mCategoryDisplayName.add(category.getCategoryDisplayName()
                .toString())
            if (category.getCategoryId() != null) mCategoryName.add(category.getCategoryId()
                .toString())
        }

        // Cached even when empty; because containsKey rejects empty values, an empty list is
        // recomputed on the next call.
        mSelectedLanguageNameList[language] = mCategoryName

        // Seeds the display-name cache for every category so later getCategoryDisplayName calls
        // hit it without touching the source data.
        mPropertyListList?.forEach { (name, category) ->
            category.getCategoryDisplayName()?.let { mSelectedLanguageDisplyNameList[language + name] = it.toString() }
        }
        Logger.log("getCategoryNameList", "ResetCategories ---> categoryName $mCategoryName, $language")

        return mCategoryName
    }


    fun getResetCategoriesList(language: String, categoryName: ArrayList<String>): ArrayList<String>? {
        // Returns null for an empty language or an empty category list.
        if (language.length == 0 || categoryName.isEmpty()) return null
        // Copies the "CategoriesVideos" entries from the global plist data. A missing entry leaves
        // the copy empty, so no category is removed.
        val mReadPlistData = ArrayList<Any>()

        (AppDataStore.getInstance()
            .plistData["CategoriesVideos"] as ArrayList<Any>?)?.let { mReadPlistData.addAll(it) }

        val mVideoKey = "VideoListing"
        // For language "english-us" this yields "VideoListing-english-us".
        val mKey = "$mVideoKey-$language"
        Logger.log("getCategoryNameList", "ResetCategories ---> videoListingKey $mKey")
        mReadPlistData.forEach {
            val mCategoryMap = it as LinkedHashMap<Any?, Any?>
            // A category entry lacking a listing for this language has its "CategoriesId" value
            // removed from categoryName.
            if (!mCategoryMap.containsKey(mKey)) {
                val mIndex = mCategoryMap["CategoriesId"]
                (categoryName as MutableCollection<Any?>).remove(mIndex)
            }
        }

        // The caller's list is modified in place and returned as the same object.
        return categoryName
    }

    fun getSubsPlanName(mSubsName: String, context: Context): String {
        // "Basic" uses the basic template, the four paid periods share the paid template, and any
        // other name uses the other template. Each template receives the plan name as its format
        // argument.
        return when (mSubsName) {
            "Basic" -> {
                String.format(
                    context.resources
                        .getString(R.string.subs_plan_name_basic), mSubsName
                )
            }

            "Monthly" -> {
                String.format(
                    context.resources
                        .getString(R.string.subs_plan_name_paid), mSubsName
                )
            }

            "Quarterly" -> {
                String.format(
                    context.resources
                        .getString(R.string.subs_plan_name_paid), mSubsName
                )
            }

            "Yearly" -> {
                String.format(
                    context.resources
                        .getString(R.string.subs_plan_name_paid), mSubsName
                )
            }

            "Half Yearly" -> {
                String.format(
                    context.resources
                        .getString(R.string.subs_plan_name_paid), mSubsName
                )
            }

            else -> {
                String.format(
                    context.resources
                        .getString(R.string.subs_plan_name_other), mSubsName
                )
            }
        }
    }

    fun getSubsDisplayName(mSubsName: String, context: Context): String {
        // Names with no match, "Basic" included, get the free-trial label.
        return when (mSubsName) {
            "Monthly" -> {
                context.resources.getString(R.string.subs_monthly)
            }

            "Quarterly" -> {
                context.resources.getString(R.string.subs_quarterly)
            }

            "Yearly" -> {
                context.resources.getString(R.string.subs_yearly)
            }

            "Half Yearly" -> {
                context.resources.getString(R.string.subs_half_yearly)
            }

            else -> {
                context.resources.getString(R.string.subs_free_trial)
            }
        }
    }

    fun getTrendingVideos(language: String): ArrayList<String> {
        val allLanguageVideosList = getVideosId(language)
        val trendingVideosList = ArrayList<String>()

        val mTrendingList = getPopularListForPlayList("TrendingVideoList")
        // Stores the deduplicated trending playlist globally before it is narrowed to this
        // language, so other readers see the full list.
        AppDataStore.getInstance().trendingList =
            mTrendingList?.let { RecommendedVideo.removeDuplicate(it) }
        val trendingPlayList = AppDataStore.getInstance().trendingList
        // Keeps only trending ids that belong to the requested language, in trending order.
        trendingVideosList.addAll(trendingPlayList.filter { allLanguageVideosList!!.contains(it) })

        var trendingVideosNoDuplicate = RecommendedVideo.removeDuplicate(trendingVideosList)

        if (trendingVideosNoDuplicate.isNotEmpty()) {
            LockedVideoFilter.removeLockedVideos(trendingVideosNoDuplicate)
        }

        // Caps the result at 25 ids after locked videos have been filtered out.
        if (trendingVideosNoDuplicate.size > 25) {
            trendingVideosNoDuplicate = trendingVideosNoDuplicate.take(25) as ArrayList<String>
        }

        return trendingVideosNoDuplicate
    }

    fun getPopularListForPlayList(listFrom: String): ArrayList<String>? {
        // The shown body always returns a list, possibly empty, even though the return type allows
        // null.
        var popularVideoList = ArrayList<String>()
        val tempPopularVideoList = getPopularListFromSrc(listFrom)
        if (tempPopularVideoList != null) {
            popularVideoList.addAll(tempPopularVideoList)
        }
        if (popularVideoList.isNotEmpty()) {
            LockedVideoFilter.removeLockedVideos(popularVideoList)
            val mLanguageKey = ActiveUserType.getLanguage()
            // Filters against the active user's language, not a caller-supplied one. If that
            // language has no id list, nothing is removed here.
            val videoIdList = getVideosId(mLanguageKey)
            popularVideoList.removeAll {
                videoIdList != null
                        &&
                        !videoIdList.contains(
                            it
                        )
            }
        }
        if (popularVideoList.isNotEmpty()) {
            // The lock filter runs a second time after the language filter, before the 25-entry
            // cap.
            LockedVideoFilter.removeLockedVideos(popularVideoList)
        }
        if (popularVideoList.size > 25) {
            popularVideoList = popularVideoList.take(25) as ArrayList<String>
        }
        return popularVideoList
    }

    fun getPopularListFromSrc(lisFrom: String): ArrayList<String> {
        // Prefers the trending/popular file stored by PlistManager and falls back to the bundled
        // v2_popular_playlist raw resource when it is absent.
        val popularListPropXmlFile: String? =
            if (PlistManager.getInstance().checkPlistIsAvailable(
                    AppController.getInstance().applicationContext,
                    PlistManager.getInstance().mTrendingPopularIdList
                )
            ) {
                PlistManager.getInstance().readPlistDataFromFile(
                    AppController.getInstance().applicationContext,
                    PlistManager.getInstance().mTrendingPopularIdList
                )
            } else {
                LanguageDataLoader.loadJSONFromRaw(
                    AppController.getInstance().applicationContext,
                    R.raw.v2_popular_playlist
                )
            }


        val popularVideoList: ArrayList<String> = ArrayList()
        var jsonArrayPlaylist: JSONArray? = null
        // The expected shape is an object keyed by list name, each holding arrays keyed by
        // language id. For example, {"TrendingVideoList": {"english-us": [...]}} with lisFrom
        // "TrendingVideoList".
        if (AppUtils.isJSONValid(popularListPropXmlFile)) {
            val inAppEventVideoListObj = JSONObject(
                popularListPropXmlFile
            ).optJSONObject(lisFrom)
            jsonArrayPlaylist = inAppEventVideoListObj?.optJSONArray(ActiveUserType.getLanguage())
        }

        // Invalid JSON, a missing list name or a missing language all leave the result empty.
        if (jsonArrayPlaylist != null && jsonArrayPlaylist.length() > 0) {
            for (plstId in 0 until jsonArrayPlaylist.length()) {
                popularVideoList.add(jsonArrayPlaylist[plstId].toString())
            }
        }

        return popularVideoList
    }


    fun getPopularRecentVideos(language: String, typeString: String): ArrayList<String>? {
        // Cache key is the language and type concatenated, for example "english-us" plus "Recent".
        val category = language + typeString
        if (containsKey(mLanguageWithYoutubeValues, category)) {

            return mLanguageWithYoutubeValues[category]
        } else {
            val mVideoList = ArrayList<String>()
            if (typeString == "Recent") {
                val tempArrayList = getVideosId(language)
                // Copies the language's full id list so sorting does not reorder the cached list
                // in mSelectedLanguageVideoId.
                mVideoList.addAll(tempArrayList!!)
                // Sorts descending by the text before the first "_", compared as strings, not
                // numbers. For example, "3_a" comes before "12_b" because "3" > "1". Ids without
                // "_" compare as a whole.
                mVideoList.sortWith { o1, o2 -> o2.substringBefore("_")
                    .compareTo(o1.substringBefore("_"))
                }
            } else {
                // Any other type string uses the shared category popular list and is not filtered
                // by language.
                val categoryPopularList = RecommendedVideo.categoryPopularList
                if (categoryPopularList != null) {
                    mVideoList.addAll(categoryPopularList)
                }
                // When there is no popular list, falls back to every id of the language.
                if (mVideoList.isEmpty()) {
                    val tempArrayList = getVideosId(language)
                    mVideoList.addAll(tempArrayList!!)
                }
            }
            mLanguageWithYoutubeValues[category] = mVideoList
            return mVideoList
        }
    }


    fun getFilterFreeVideos(language: String): ArrayList<String>? {
        if (containsKey(mLanguageWithFreeVideos, language)) return mLanguageWithFreeVideos[language]
        val mReturnData: ArrayList<String>

        val mVideoList = getVideosId(language)

        if (!mVideoList.isNullOrEmpty()) {
            val freeVideosList = AppDataStore.getInstance().totalFreeVideoList
            // Keeps the order of the global free list, restricted to ids of this language.
            mReturnData = ArrayList(freeVideosList.filter { mVideoList.contains(it) })
        } else {
            // A language with no ids caches an empty list, which the next call rebuilds.
            mReturnData = ArrayList()
        }
        mLanguageWithFreeVideos[language] = mReturnData
        return mReturnData
    }

    fun getVideoWithCategory(language: String, mCategoryName: String): ArrayList<String>? {
        val mLangCategory = language + mCategoryName
        if (containsKey(mLanguageWithCategoryList, mLangCategory)) return mLanguageWithCategoryList[mLangCategory]
        var mVideoId: String
        val mPropertyListList = languagePlistData[language]
        val mCategoryVideoList = ArrayList<String>()
        if (mPropertyListList != null && mPropertyListList.containsKey(mCategoryName)) {
            val category = mPropertyListList.getValue(mCategoryName)
            // Ids are taken in the category's own order, and duplicates are kept.
            val mListVideoList = category.getVideoList()

            mListVideoList.forEach {
                // getValue throws if an entry has no "VideoId" key.
                mVideoId = it.getValue("VideoId").toString()
                mCategoryVideoList.add(mVideoId)

            }
        }
        mLanguageWithCategoryList[mLangCategory] = mCategoryVideoList
        return mCategoryVideoList
    }

    fun getVideosId(language: String): ArrayList<String>? {
        if (containsKey(mSelectedLanguageVideoId, language)) return mSelectedLanguageVideoId[language]
        val mPropertyListList = languagePlistData[language]
        var mVideoId: String
        val mCategoryVideoId = ArrayList<String>()
        // Merges every category of the language into one list. Ids are kept in the order first
        // seen, and an id shared by two categories appears once.
        mPropertyListList?.values?.forEach {

            // Categories with no videos are skipped.
            if (it.getVideoList() != null && it.getVideoList().size > 0) {
                val videoList = it.getVideoList()
                videoList.forEach { listMapProperty ->
                    mVideoId =
                        listMapProperty.getValue("VideoId").toString()
                    if (!mCategoryVideoId.contains(mVideoId)) mCategoryVideoId.add(mVideoId)
                }
            }
        }
        // This per-language list is shared by callers, so callers that need to change it copy it
        // first, as getPopularRecentVideos does.
        mSelectedLanguageVideoId[language] = mCategoryVideoId
        return mCategoryVideoId
    }

    fun getClassicVideos(language: String): ArrayList<String> {
        val mLanguageVideoList = getVideosId(language)
        var classicVideoIdList = ArrayList<String>()
        val tempArray = AppConstants.mClassicVideos.asList()
        val temp = ArrayList<String>()
        // Keeps only constant classic ids present in the language; the !! requires getVideosId to
        // have returned a list.
        temp.addAll(tempArray.filter { mLanguageVideoList!!.contains(it) })
        classicVideoIdList.addAll(temp)

        classicVideoIdList = RecommendedVideo.removeDuplicate(classicVideoIdList)
        if (classicVideoIdList.size > 0) {
            LockedVideoFilter.removeLockedVideos(classicVideoIdList)
        }
        // The cap applies before shuffling, so the same first 25 eligible ids are always the ones
        // kept, in random order.
        if (classicVideoIdList.size > 25) {
            classicVideoIdList = classicVideoIdList.take(25) as ArrayList<String>
        }

        if (classicVideoIdList.size > 1) {
            Collections.shuffle(classicVideoIdList)
        }

        return classicVideoIdList
    }

    fun getClassicVideos(categoryLabel: String, language: String): ArrayList<String> {
        val mLanguageVideoList = getVideosId(language)

        var mAlllanguageVideos = ArrayList<String>()
        // Picks the source by label: "STORYTIME" reads the remote or bundled playlist, while the
        // holiday, classic, family and dance labels use constant arrays. Unknown labels fall back
        // to the classic list.
        val classicVideos = when (categoryLabel) {
            "STORYTIME" -> {
                getPopularListForPlayList("StorytimeVideoList")
            }

            "Christmas Songs" -> {
                AppConstants.mChristmasVideos.asList()
            }

            "Halloweens Songs" -> {
                AppConstants.mHalloweensVideos.asList()
            }

            "Classics" -> {
                AppConstants.mClassicVideos.asList()
            }

            "BABY TAKU & FAMILY" -> {
                AppConstants.mBABYTAKUVideos.asList()
            }

            "Dance Party" -> {
                AppConstants.mDancePartyVideos.asList()
            }

            else -> {
                AppConstants.mClassicVideos.asList()
            }

        }

        // Only the STORYTIME branch can supply a nullable list; the constant arrays always produce
        // a list.
        classicVideos?.let {
            val temp = ArrayList<String>()
            temp.addAll(it.filter { mLanguageVideoList!!.contains(it) })
            mAlllanguageVideos.addAll(temp)
        }

        mAlllanguageVideos = RecommendedVideo.removeDuplicate(mAlllanguageVideos)
        if (mAlllanguageVideos.size > 0) {
            LockedVideoFilter.removeLockedVideos(mAlllanguageVideos)
        }
        // Every label except "BABY TAKU & FAMILY" is capped at 25; that label returns all eligible
        // ids. Unlike the single-argument overload, the result is not shuffled.
        if (categoryLabel != "BABY TAKU & FAMILY") {
            if (mAlllanguageVideos.size > 25) {
                mAlllanguageVideos = mAlllanguageVideos.take(25) as ArrayList<String>

            }

        }


        return mAlllanguageVideos

    }

    /**
     * localListLimit must not be negative, since take would then throw. Any ids already in
     * localList are left out of the result.
     */
    fun getRecommendDefaultVideos(localList: ArrayList<String>, localListLimit: Int): ArrayList<String> {
        var videoList: ArrayList<String>

        val mCurrentLang = ActiveUserType.getLanguage()
        val mVideosIdList = getVideosId(mCurrentLang)
        val mRecommendedVideoPlayList: ArrayList<String> = ArrayList()
        // Uses the "RecommendVideoList" playlist, already language-filtered and capped at 25 by
        // getPopularListForPlayList, then filters it again by the active language.
        val mPopularListForPlayList = getPopularListForPlayList("RecommendVideoList")
        if (mPopularListForPlayList != null) {
            val temp = ArrayList<String>()
            temp.addAll(mPopularListForPlayList.filter { mVideosIdList!!.contains(it) })
            mRecommendedVideoPlayList.addAll(temp)
        }

        videoList = RecommendedVideo.removeDuplicate(mRecommendedVideoPlayList)
        if (videoList.size > 0) {
            LockedVideoFilter.removeLockedVideos(videoList)
            videoList.removeAll(localList)
        }
        // For example, a limit of 10 with 14 remaining ids returns the first 10.
        if (videoList.size > localListLimit) {
            videoList = videoList.take(localListLimit) as ArrayList<String>
        }
        return videoList
    }

    fun getDownloadFreeVideo(): ArrayList<String> {
        var videoList: ArrayList<String>
        // Keeps free-user-only ids that are also downloaded, in the free list's order before
        // shuffling.
        videoList = ArrayList(AppDataStore.getInstance().getmOnlyForFreeUserVideoList().filter { AppDataStore.getInstance().getDownloadedVideoList().contains(it) })
        if (videoList.size > 1) Collections.shuffle(videoList)
        return videoList
    }

    /**
     * Orders the result in three groups: ids of newOrDownload also in filterList, then the rest of
     * newOrDownload, then filterList ids not yet added. For example, [a,b,c] with [c,d,a] gives
     * [a,c,b,d]. Duplicates inside newOrDownload are kept.
     */
    fun newOrDownloadAddToFirst(newOrDownload: ArrayList<String>, filterList: ArrayList<String>): ArrayList<String> {
        val newData = ArrayList<String>()
        val temp1 = ArrayList<String>()
        temp1.addAll(newOrDownload.filter {
            filterList.contains(it)
        })
        newData.addAll(temp1)
        val temp = ArrayList<String>()
        temp.addAll(
            newOrDownload.filter { !filterList.contains(it) }
        )
        newData.addAll(temp)
        val mDataBase = ArrayList<String>()
        mDataBase.addAll(filterList.filter { !newData.contains(it) })
        newData.addAll(mDataBase)
        return newData
    }

    fun recentRemoveDuplicate(mLatest: ArrayList<String>, recent: ArrayList<String>): ArrayList<String> {
        val mVideoList = ArrayList<String>()
        mVideoList.addAll(mLatest)
        mVideoList.addAll(recent)
        // distinct keeps the first occurrence, so mLatest order wins. For example, [x,y] plus
        // [y,z] gives [x,y,z].
        return ArrayList(mVideoList.distinct())
    }

    fun getFilterDownload(language: String): ArrayList<String> {
        val mVideosIdList = getVideosId(language)
        var mDownLoadedList = ArrayList<String>()
        if (!mVideosIdList.isNullOrEmpty()) {
            // Result follows the order of the downloaded list, narrowed to the language's ids.
            mDownLoadedList =
                ArrayList(AppDataStore.getInstance().getDownloadedVideoList()
                    .filter { mVideosIdList.contains(it) })

        }

        return mDownLoadedList
    }

    fun getFilterPendingDownloadList(language: String): ArrayList<String> {
        val videoIds = getVideosId(language)
        var mReturnVideoList = ArrayList<String>()
        if (!videoIds.isNullOrEmpty()) {
            // Result follows the language's id order, keeping ids that appear in the downloaded
            // list.
            mReturnVideoList =
                ArrayList(videoIds.filter {
                    AppDataStore.getInstance().getDownloadedVideoList().contains(it)
                })


        }
        return mReturnVideoList
    }

    fun getFilterLatestVideos(language: String, mLatestVideo: ArrayList<String>): ArrayList<String> {
        val mVideosIdList = getVideosId(language)
        var mReturnVideolist = ArrayList<String>()
        // Returns an empty list when the language has no ids; otherwise mLatestVideo keeps its
        // order.
        if (!mVideosIdList.isNullOrEmpty())
            mReturnVideolist =
                ArrayList(mLatestVideo.filter {
                    mVideosIdList.contains(it)
                })
        return mReturnVideolist
    }


    fun getFreeUserTrialPeriod(): String {
        // Defaults to "7" unless the trial-period subscription entry has a non-empty grace period,
        // which is returned as text.
        var mTrialPeriod = "7"
        if (AppDataStore.getInstance().subscriptionPropertyTable
                .containsKey("com.syvinor.trialperiod")
        ) {
            val mPropObj =
                AppDataStore.getInstance().subscriptionPropertyTable["com.syvinor.trialperiod"]

            if (mPropObj != null) {
                if (mPropObj.gracePeriod != null
                    && mPropObj.gracePeriod!!.length > 0
                ) mTrialPeriod = mPropObj.gracePeriod
            }
        }
        return mTrialPeriod
    }

    fun getInAppEventTitle(srcFrom: String): String {
        val tileFilePath = PlistManager.getInstance().mInAppEventFilePath

        // A missing event file becomes empty content, which fails the JSON check and keeps the
        // default title.
        val mFileContent: String? =
            if (PlistManager.getInstance().checkPlistIsAvailable(
                    AppController.getInstance().applicationContext, tileFilePath
                )
            ) PlistManager.getInstance().readPlistDataFromFile(
                AppController.getInstance().applicationContext, tileFilePath
            )
            else {
                ""
            }

        var title = "Season"
        if (AppUtils.isJSONValid(mFileContent)) {
            val jsonObj =
                JSONObject(mFileContent)
            // Once the file parses, optString replaces "Season" even when srcFrom is not a key in
            // the object.
            title = jsonObj.optString(srcFrom)
        }
        return title
    }


    fun getInAppEventListFromFile(srcFrom: String, needToLanguageKey: Boolean): ArrayList<String> {
        val mFileFrom = PlistManager.getInstance().mInAppEventFilePath
        val mFileContent: String? =
            if (PlistManager.getInstance().checkPlistIsAvailable(
                    AppController.getInstance().applicationContext, mFileFrom
                )
            ) PlistManager.getInstance().readPlistDataFromFile(
                AppController.getInstance().applicationContext, mFileFrom
            )
            else {
                ""
            }

        val mVideoList = ArrayList<String>()
        var inAppEventVideoIdJsonArray: JSONArray? = null
        // An empty srcFrom or content that is not valid JSON yields an empty list; a missing
        // srcFrom object returns early with the same empty list.
        if (AppUtils.isJSONValid(mFileContent) && !AppUtils.isNullOrEmpty(srcFrom)) {
            val inAppEventVideoListObj =
                JSONObject(mFileContent).optJSONObject(srcFrom) ?: return mVideoList

            val mDefaultKey = "english-us"

            // The language fallback applies only when needToLanguageKey is true; otherwise a
            // missing language simply gives no array.
            if (!inAppEventVideoListObj.has(ActiveUserType.getLanguage()) && needToLanguageKey) {
                val mList = LanguageVO.getInstance().languageIdsList
                // Use the first language present in the event data, else the default key.
                var videoLanguage = mDefaultKey
                for (language in mList) {
                    if (inAppEventVideoListObj.has(language)) {
                        videoLanguage = language
                        break
                    }
                }
                inAppEventVideoIdJsonArray =
                    inAppEventVideoListObj.optJSONArray(videoLanguage)

            } else {
                inAppEventVideoIdJsonArray =
                    inAppEventVideoListObj.optJSONArray(ActiveUserType.getLanguage())
            }
            // Ids are added in array order and converted with toString, so numeric entries become
            // strings too.
            if (inAppEventVideoIdJsonArray != null && inAppEventVideoIdJsonArray.length() > 0) {
                for (i in 0 until inAppEventVideoIdJsonArray.length()) {
                    mVideoList.add(inAppEventVideoIdJsonArray[i].toString())
                }
            }

        }
        return mVideoList
    }

    fun isUsHadThisVideoId(videoId: String): Boolean? {
        // Treats the first entry of the language id list as the reference language.
        val mAllLanguageList = LanguageVO.getInstance().languageIdsList
        val mUS_ID = mAllLanguageList[0]
        val mList = getVideosId(mUS_ID)
        // True when the id belongs to that first language's videos; the shown getVideosId always
        // returns a list, so null is not produced here.
        return mList?.contains(videoId)
    }


}
