/*
 * Ranks and assembles lists of video ids for playback queues, search results, popular listings and
 * category listings. A global rank table feeds the rank scores, the per-language rank-sorted cache
 * in mGlobalDurationList and the popular pool; it is loaded lazily into mGlobalViewData from a
 * downloaded rank file or a bundled resource. The watch-count database feeds the device-watched
 * lists and mLocalAvgList, which a worker thread refreshes under the list's own lock. Search
 * starts in getAndConditionTerms, which splits a query into terms; getCommonSearchList and
 * getMatchingMaximum then match those terms against category tags, titles and search tags.
 * watchListConcatenation combines all of these into one queue for a selected video. After a
 * language change, clearGlobalViewData and clearGlobalValue must run before the next load so the
 * cached tables are rebuilt for the new language.
 */
package com.syvinor.nurseryrhymespro.utility

import org.jetbrains.anko.doAsync
import androidx.annotation.Keep
import com.syvinor.nurseryrhymespro.application.AppController
import com.syvinor.nurseryrhymespro.learning.manager.LanguageDataLoader
import com.syvinor.nurseryrhymespro.model.AppDataStore
import com.syvinor.nurseryrhymespro.model.LanguageVO
import com.syvinor.nurseryrhymespro.model.CategoryProperty
import com.syvinor.nurseryrhymespro.roomdb.watchCountDb.WatchCountDatabase
import com.syvinor.nurseryrhymespro.roomdb.watchCountDb.WatchCountObject
import com.syvinor.nurseryrhymespro.user.ActiveUserType
import com.syvinor.nurseryrhymespro.volley.ServerConfig
import logging.Logger
import app.layout.PlistManager
import java.io.Serializable
import java.util.Collections
import java.util.Locale
import java.util.Random
import java.util.regex.Matcher
import java.util.regex.Pattern
import org.json.JSONArray
import org.json.JSONObject

@Keep
object RecommendedVideo {
    /**
     * Ids of videos watched on this device for the current language, in database order.
     * assignLocalAvgList refills this list from a worker thread, so every read and write of it in
     * this object happens inside synchronized(mLocalAvgList).
     */
    val mLocalAvgList = ArrayList<String>()
    /**
     * Global rank entries keyed by video id, in the order of the JSON array.
     * assignGlobalStockToDataObj fills the map only while it is empty, so its entries belong to
     * the language that was active at load time until clearGlobalViewData empties it.
     */
    var mGlobalViewData: LinkedHashMap<String, GlobalRankData> =
        LinkedHashMap<String, GlobalRankData>()
    /**
     * Divisor for the rank score in getMatchingMaximum. assignGlobalStockToDataObj replaces this
     * starting value with the file's videoTotalCnt, and optInt turns that into 0 when the key is
     * absent.
     */
    var mGlobalViewDataCount: Int = 1243
    /**
     * Cache mapping a language name to its video ids sorted by ascending global rank.
     * getWatchedDurationGlobal fills it and clearGlobalValue empties it; unlike mLocalAvgList, it
     * is not synchronized.
     */
    private val mGlobalDurationList = LinkedHashMap<String, ArrayList<String>>()

    //remove small words
    private var conjunction = arrayOf<String>(
        "about",
        "after",
        "against",
        "along",
        "although",
        "among",
        "and",
        "are",
        "around",
        "because",
        "because",
        "been",
        "before",
        "behind",
        "below",
        "beneath",
        "but",
        "can",
        "case",
        "concerning",
        "could",
        "despite",
        "did",
        "does",
        "during",
        "either",
        "even",
        "even",
        "except",
        "for",
        "from",
        "had",
        "has",
        "have",
        "how",
        "however",
        "inside",
        "instead",
        "into",
        "like",
        "may",
        "might",
        "must",
        "near",
        "neither",
        "off",
        "onto",
        "otherwise",
        "ought",
        "past",
        "regard",
        "regarding",
        "shall",
        "should",
        "since",
        "since",
        "spite",
        "through",
        "throughout",
        "toward",
        "underneath",
        "unless",
        "until",
        "upon",
        "upto",
        "was",
        "were",
        "what",
        "when",
        "whether",
        "will",
        "with",
        "with",
        "with",
        "within",
        "without",
        "would",
        "the",
        "hey",
        "her",
        "song"
    )
    private val mPercentageVal = 100
    /**
     * Size setting for watchListConcatenation. It caps the popular pool used for category picks,
     * and half of it caps the related search matches. It also sets how many random popular picks
     * are drawn: with the default 12 and three related videos, 12 − 3 = 9 picks.
     */
    var dynamicSize: Int = 12
    /**
     * Upper bound on how many leading popular ids the random picks in watchListConcatenation are
     * drawn from.
     */
    private var dynamicSize20: Int = 20
    /**
     * One ranked video, decoded by Gson from the language's JSON array by field name. A lower rank
     * means a higher place: getWatchedDurationGlobal sorts by ascending rank, and
     * getMatchingMaximum scores (count − rank) / count.
     */
    @Keep
    data class GlobalRankData(var videoId: String, var videoWatchCount: String, var rank: Int):
        Serializable

    /**
     * Serializable record of a single watched video: its id, watched duration, a watch count, and
     * category, source and medium strings.
     */
    @Keep
    data class WatchDataFromQuitApp(
        var videoId: String, var songWatchedDuration: Long,
        var optimizedVideoWatchCount: Int, var itemCat: String,
        var itemSrc: String, var medium: String
    ):
        Serializable

    /**
     * Returns at once when the map holds anything, so the file is read only while the map is
     * empty. A load that finds a missing or empty array for the language leaves the map empty, and
     * the next call reads the file again.
     */
    private fun assignGlobalStockToDataObj() {
        if (mGlobalViewData.size == 0) {
            // Prefers the rank list that PlistManager reports as present on the device; otherwise
            // it reads the most_watch resource bundled with the app.
            val jsonAsString: String? =
                if (PlistManager.getInstance()
                        .checkPlistIsAvailable(
                            AppController.getInstance().getApplicationContext(),
                            PlistManager.getInstance().mGlobalRankList
                        )
                )
                    PlistManager.getInstance().readPlistDataFromFile(
                        AppController.getInstance().getApplicationContext(),
                        PlistManager.getInstance().mGlobalRankList
                    )
                else
                    LanguageDataLoader.loadJSONFromRaw(
                        AppController.getInstance()!!,
                        com.syvinor.nurseryrhymespro.R.raw.most_watch
                    )
            // Invalid or null JSON leaves both the map and mGlobalViewDataCount unchanged.
            if (AppUtils.isJSONValid(jsonAsString)) {
                val jObject = JSONObject(jsonAsString)
                mGlobalViewDataCount = jObject.optInt("videoTotalCnt")
                val videoWatchDetails: JSONObject =
                    jObject.optJSONObject("videoWatchDetails")
                // Each language has its own array under videoWatchDetails, keyed by the value
                // ActiveUserType.getLanguage() returns at this moment.
                val serverJsonArray: JSONArray? =
                    videoWatchDetails.optJSONArray(ActiveUserType.getLanguage())
                if (serverJsonArray != null && serverJsonArray.length() > 0) {
                    val mGlobalData: Array<GlobalRankData>? =
                        com.google.gson.Gson().fromJson(
                            serverJsonArray.toString(),
                            Array<GlobalRankData>::class.java
                        )
                    if (mGlobalData != null) {
                        for (`object` in mGlobalData) {
                            // For a repeated video id, put keeps the id's first position in the
                            // LinkedHashMap but takes the later entry's values.
                            mGlobalViewData.put(`object`.videoId, `object`)
                        }
                    }
                }
            }
        }
    }

    /**
     * Copies the entries and sorts them by value, smallest first. The sort is stable, so equal
     * values keep the map's insertion order, which for a LinkedHashMap filled from JSON is the
     * JSON order.
     */
    private fun <K, V : Comparable<V>> entriesSortedByValuesAscending(map: Map<K, V>): List<Map.Entry<K, V>> {
        val sortedEntries: MutableList<Map.Entry<K, V>> = ArrayList<Map.Entry<K, V>>(map.entries)
        sortedEntries.sortWith(
            Comparator { e1: Map.Entry<K, V>, e2: Map.Entry<K, V> -> e1.value.compareTo(e2.value) })
        return sortedEntries
    }

    /**
     * Same as the ascending helper with the comparison reversed, so the largest value comes first
     * and ties keep insertion order.
     */
    private fun <K, V : Comparable<V>> entriesSortedByValuesDescending(map: Map<K, V>): List<Map.Entry<K, V>> {
        val sortedEntries: MutableList<Map.Entry<K, V>> = ArrayList<Map.Entry<K, V>>(map.entries)
        sortedEntries.sortWith(
            Comparator { e1: Map.Entry<K, V>, e2: Map.Entry<K, V> ->
                e2.value.compareTo(e1.value)
            })
        return sortedEntries
    }

    /**
     * Body matches entriesSortedByValuesDescending; getMatchingMaximum uses this one for its Float
     * scores.
     */
    private fun <K, V : Comparable<V>> entriesSortedByValuesDescendingFloat(map: Map<K, V>): List<Map.Entry<K, V>> {
        val sortedEntries: MutableList<Map.Entry<K, V>> = ArrayList<Map.Entry<K, V>>(map.entries)
        sortedEntries.sortWith(
            Comparator { e1: Map.Entry<K, V>, e2: Map.Entry<K, V> ->
                e2.value.compareTo(e1.value)
            })
        return sortedEntries
    }

    /**
     * Keeps, in input order, the ids whose category name equals mVideoCategoryName. Every id must
     * have a property in AppDataStore, because a missing one throws at the !! below.
     */
    private fun getLatestVideosFromSelectedCategory(
        mVideos: ArrayList<String>,
        mVideoCategoryName: String?
    ): ArrayList<String> {
        val mList = ArrayList<String>()
        for (video in mVideos) {
            val mVideoProperty: CategoryProperty =
                AppDataStore.getInstance().getVideoPropertyList(video)!!
            val videoCategoryName: String? = mVideoProperty.videoCategoryName
            if (videoCategoryName == mVideoCategoryName) {
                mList.add(video)
            }
        }
        return mList
    }

    /**
     * Builds a recommendation list of about 25 ids. The locally watched ids come first. The rest
     * is a quota of unwatched, unlocked videos from each category except Popular, Recent and
     * Search; quotas are spread evenly, and small categories pass their shortfall on to larger
     * ones.
     */
    private val recommendedVideoListCatBased: ArrayList<String>
        get() {
            val mSelectedLanguage: String = ActiveUserType.getLanguage()
            val mCategoryNameList =
                ArrayList<String>(
                    CategoryRepository.getCategoryNameList(
                        mSelectedLanguage
                    )!!
                )
            val mDefaultCat: MutableList<String> = ArrayList<String>()
            if (mCategoryNameList.contains("Popular")) {
                mCategoryNameList.remove("Popular")
            }
            if (mCategoryNameList.contains("Recent")) {
                mCategoryNameList.remove("Recent")
            }
            if (mCategoryNameList.contains("Search")) {
                mCategoryNameList.remove("Search")
            }
            mDefaultCat.addAll(mCategoryNameList)
            val mList = ArrayList<String>()
            synchronized(mLocalAvgList) { mList.addAll(mLocalAvgList) }
            // Slots left for category videos, counted before locked ids are removed, so locked
            // local ids still use up slots; with 5 local ids there are 20 slots.
            val countbalance = 25 - mList.size
            LockedVideoFilter.removeLockedVideos(mList)
            Logger.log(
                "getRecommendedVideo ",
                "mCatBasedList >>>>" + mList + ", mCatBasedList size = " + mList.size
            )
            // First pass: counts candidate videos per category, meaning those not already in mList
            // and not locked. Categories with no candidates are dropped from mCategoryNameList and
            // get no entry here.
            val langBasedCount = HashMap<String, Int>()
            for (entry in mDefaultCat) {
                val mRemovedVideo = ArrayList<String>()
                val categoryVideos = ArrayList<String>(
                    CategoryRepository.getVideoWithCategory(mSelectedLanguage, entry)!!
                )
                val innerList = ArrayList<String>()
                for (value in categoryVideos) {
                    if (!mList.contains(value)) {
                        innerList.add(value)
                    }
                }
                mRemovedVideo.addAll(innerList)
                LockedVideoFilter.removeLockedVideos(mRemovedVideo)

                if (mRemovedVideo.size == 0) {
                    mCategoryNameList.remove(entry)
                } else {
                    langBasedCount.put(entry, mRemovedVideo.size)
                }
            }
            val noOfFetchLanguage: Int = mCategoryNameList.size
            // When no category has a candidate left, the result is an empty list, not the local
            // ids gathered above. This check also keeps the divisions below from dividing by zero.
            if (noOfFetchLanguage == 0) return ArrayList<String>()
            // Even share per category plus the remainder; e.g. 20 slots over 3 categories give 6
            // each, with 2 left over.
            val avgCountPerLang = countbalance / noOfFetchLanguage
            val fetchModVal = countbalance % noOfFetchLanguage
            var balanceCount = fetchModVal

            // Adds each category's shortfall below the even share to the spare pool; with category
            // sizes 2, 10 and 10, the pool grows from 2 to 2 + 4 = 6.
            for (language in langBasedCount.entries) {
                val categorySize: Int = language.value
                if (categorySize < avgCountPerLang) {
                    val balVal = avgCountPerLang - categorySize
                    balanceCount = balanceCount + balVal
                }
            }
            // Second pass turns each count into a quota. A category above the share takes its full
            // size if the pool covers the excess, otherwise the share plus the whole pool.
            // Continuing the example: one 10-video category takes 10 (pool 6 − 4 = 2), the other
            // takes 6 + 2 = 8, and the small one keeps 2, filling all 20 slots. Which large
            // category gets the bigger quota depends on HashMap iteration order.
            for (language in langBasedCount.entries) {
                val key: String = language.key
                val categorySize: Int = language.value
                Logger.log(
                    "getRecommendedVideo ",
                    "avgCountPerLang >>>> " + avgCountPerLang + "  key " + key + " balanceCount " + balanceCount
                )
                if (categorySize > avgCountPerLang) {
                    if (categorySize > (avgCountPerLang + balanceCount)) {
                        langBasedCount.put(key, avgCountPerLang + balanceCount)
                        balanceCount = 0
                        Logger.log(
                            "getRecommendedVideo ",
                            "avgCountPerLang fully taken >>>>" + langBasedCount.get(key)
                        )
                    } else {
                        val gapVal = categorySize - avgCountPerLang
                        langBasedCount.put(key, avgCountPerLang + gapVal)
                        balanceCount = balanceCount - gapVal
                        Logger.log(
                            "getRecommendedVideo ",
                            "avgCountPerLang gap balance >>>>" + langBasedCount.get(key)
                        )
                    }
                } else {
                    Logger.log(
                        "getRecommendedVideo ",
                        "avgCountPerLang categorysize low >>>>" + categorySize
                    )
                    langBasedCount.put(key, categorySize)
                }
            }


            // Repeats the first pass's filtering for each category in repository order, then adds
            // the first quota-many candidates. Because the filtering is the same, langBasedCount
            // holds a count for every category that still has candidates here.
            for (language in mCategoryNameList) {
                val catName = language
                Logger.log("getRecommendedVideo ", "catName >>>>" + catName)
                val mRemovedVideo = ArrayList<String>()
                val categoryVideos = ArrayList<String>(
                    CategoryRepository.getVideoWithCategory(mSelectedLanguage, catName)!!
                )

                val innerList = ArrayList<String>()
                for (value in categoryVideos) {
                    if (!mList.contains(value)) {
                        innerList.add(value)
                    }
                }
                mRemovedVideo.addAll(innerList)
                LockedVideoFilter.removeLockedVideos(mRemovedVideo)

                if (!mRemovedVideo.isEmpty()) {
                    val count: Int = langBasedCount.get(catName)!!
                    Logger.log("getRecommendedVideo ", "count count >>>>" + count)
                    if (mRemovedVideo.size > count) {
                        mList.addAll(mRemovedVideo.take(count))
                    } else {
                        mList.addAll(mRemovedVideo)
                    }
                }
            }
            Logger.log("getRecommendedVideo ", "mCatBasedList >>>>" + mList)
            langBasedCount.clear()
            return mList
        }

    /**
     * Finds videos related to a title, and returns an empty list unless compareString contains a
     * space. Words shorter than three characters and listed conjunctions are dropped. Each ordered
     * pair of the remaining words is tried first; single-word matches are appended only when the
     * pairs yield fewer than 20 ids, so pair matches stay ahead after the final de-duplication.
     */
    private fun getSearchFilter(
        compareString: String,
        getAllVideoList: ArrayList<String>
    ): ArrayList<String> {
        var mVideoList = ArrayList<String>()
        if (compareString.contains(" ")) {
            // Splits on single spaces, so consecutive spaces produce empty pieces, which the
            // length test then drops.
            val mAllSplitWords = compareString.split(" ") as ArrayList<String>
            val mSplitList = ArrayList<String>()
            for (splitText in mAllSplitWords) {
                if (splitText.length > 2) {
                    mSplitList.add(splitText)
                }
            }
            val mNoConnectorList = ArrayList<String>()
            for (text in mSplitList) {
                if (!conjunction.contains(text))
                    mNoConnectorList.add(text)
            }
            val mDescendingTakeList = mNoConnectorList.toList()

            var myTermList = ArrayList<twoWord>()
            Logger.log("tesssremoveConjunction", " >>>>" + mDescendingTakeList)
            // Pairs are built by first index, so a repeated word pairs only with words after its
            // first occurrence. For "twinkle twinkle little star" the pairs are (twinkle, little)
            // and (twinkle, star), each twice, plus (little, star).
            for (text1 in mDescendingTakeList) {
                for (text2 in mDescendingTakeList) {
                    if (mDescendingTakeList.indexOf(text1) < mDescendingTakeList
                            .indexOf(text2)
                    ) myTermList.add(twoWord(text1, text2))
                }
            }
            var mVideoListTemp = ArrayList<String>()
            for (index in getAllVideoList) {
                // validateStringArray accepts a video when both words of any pair appear in its
                // lowercased tag or title.
                if (validateStringArray(index, myTermList)) {
                    mVideoListTemp.add(index)
                }
            }
            mVideoList.addAll(mVideoListTemp)
            mVideoList = removeDuplicate(mVideoList)
            // The threshold counts distinct ids; each extra word then adds every video whose tag
            // or title contains it as a substring.
            if (mVideoList.size < 20) {
                for (text in mDescendingTakeList) {
                    mVideoListTemp = ArrayList<String>()
                    for (index in getAllVideoList) {
                        if (validateString(index, text)) {
                            mVideoListTemp.add(index)
                        }
                    }
                    mVideoList.addAll(mVideoListTemp)
                }
            }
        }
        Logger.log("tesssmsize", " >mVideoListsearch Result>>> " + mVideoList.size)
        return removeDuplicate(mVideoList)
    }

    /**
     * Keeps, in order, the words of three or more characters.
     */
    private fun getThreeLetterWords(words: List<String>): ArrayList<String> {
        val smallList = ArrayList<String>()
        for (text in words) {
            if (text.length > 2) {
                smallList.add(text)
            }
        }
        return smallList
    }

    /**
     * For each entry map of freeVideosDetails and each language id, reads the list stored under
     * "VideoListing-" plus that id. Every element's string form is added to AppDataStore's free
     * list. A value that is not an ArrayList throws ClassCastException at the cast.
     */
    fun assignFreeVideoList() {
        for (language in AppDataStore.getInstance().freeVideosDetails) {
            val videoListLang = LanguageVO.getInstance().languageIdsList
            for (index in videoListLang.indices) {
                val lang = videoListLang[index]
                val key = "VideoListing-$lang"
                if (language.containsKey(key)) {
                    val allFreeVideo = (language[key]) as ArrayList<*>
                    for (videoListFree in allFreeVideo) {
                        val freeVideo = videoListFree.toString()
                        AppDataStore.getInstance().setAddToFreeVideoList(freeVideo)
                    }
                }
            }
        }
    }

    // reloads the locally watched videos of the language on a background thread
    fun assignLocalAvgList(mLanguageName: String) {
        // The database query and language filtering run on a new thread, and the swap happens
        // under the lock, so readers see either the old list or the new one in full. A read right
        // after this call can still get the old list.
        Thread {
            val watchedList = getWatchedDeviceList(mLanguageName)
            synchronized(mLocalAvgList) {
                if (mLocalAvgList.size > 0) mLocalAvgList.clear()
                mLocalAvgList.addAll(watchedList)
            }
        }.start()
    }

    /**
     * Empties the per-language rank cache and the local watched list; the next
     * getWatchedDurationGlobal call rebuilds its list from mGlobalViewData.
     */
    fun clearGlobalValue() {
        if (mGlobalDurationList.size > 0) mGlobalDurationList.clear()
        synchronized(mLocalAvgList) { if (mLocalAvgList.size > 0) mLocalAvgList.clear() }
    }

    /**
     * Emptying mGlobalViewData makes the next assignGlobalStockToDataObj call read the rank file
     * again, for whichever language is active then. AppDataStore's rank and local count map is
     * emptied along with it.
     */
    fun clearGlobalViewData() {
        if (mGlobalViewData.size > 0) mGlobalViewData.clear()
        if (AppDataStore.getInstance().mRankAndLocalWatchCount.size > 0) {
            AppDataStore.getInstance().mRankAndLocalWatchCount.clear()
        }
    }

    /**
     * Turns a query into search terms; a query without a space is returned whole as the only term.
     * Otherwise, trailing empty pieces are cut and a length floor applies: words over two
     * characters are kept when any word reaches three, and words over one character otherwise.
     * Digit runs are then appended once each and conjunctions removed. Matching is case-sensitive,
     * so terms come back in the caller's case.
     */
    fun getAndConditionTerms(filterPattern: String): ArrayList<String> {
        var compareString = filterPattern
        var mSplitList1 = ArrayList<String>()
        if (compareString.contains(" ")) {
            val mAllSplitWords = ArrayList<String>()
            val mAllSplitWords1 =
                Regex(" ").split(compareString, 0)
            // Scans from the end for the last non-empty piece and keeps everything up to it; a
            // query made only of spaces keeps nothing.
            for (i in mAllSplitWords1.indices.reversed()) {
                if (mAllSplitWords1[i].length != 0) {
                    mAllSplitWords.addAll(mAllSplitWords1.take(i + 1))
                    break
                }
            }
            var termMatchSize = 1
            // Example: "row row 12 boat" has three-letter words, so row, row and boat stay. 12
            // fails the length test but returns as a digit run, giving [row, row, boat, 12].
            if (getThreeLetterWords(mAllSplitWords).size != 0) termMatchSize = 2
            for (text in mAllSplitWords) {
                if (text.length > termMatchSize) {
                    mSplitList1.add(text)
                }
            }
            //if have any number
            val pattern: Pattern = Pattern.compile("\\d+")
            val matcher: Matcher = pattern.matcher(compareString)

            var nb = ""
            while (matcher.find()) {
                nb = matcher.group()
                if (nb.length > 0 && !mSplitList1.contains(nb)) {
                    mSplitList1.add(nb)
                }
            }

            mSplitList1 = removeConjunction(mSplitList1)
            // With no term left, the whole query becomes the term, except that a query with more
            // than two pieces is replaced by the fixed string "abc". "a b" has two pieces, both
            // too short, so it comes back as ["a b"].
            if (mSplitList1.size == 0) {
                if (mAllSplitWords.size > 2) compareString = "abc"
                mSplitList1.add(compareString)
            }
        } else mSplitList1.add(compareString)
        return mSplitList1
    }

    //move the videos of the local average list to the front
    fun getAvgCategoryFilter(categoryVideo: ArrayList<String>): ArrayList<String> {
        // The result keeps every id of categoryVideo: first the ones also in mLocalAvgList, in
        // local-list order, then the rest in their own order. For example, local [c, a] and
        // category [a, b, c] give [c, a, b]. An empty local list returns the argument itself, not
        // a copy.
        synchronized(mLocalAvgList) {
        if (mLocalAvgList.size == 0) {
            return categoryVideo
        }
        val avgSpecific = ArrayList<String>()
        val innerList = ArrayList<String>()
        for (value in mLocalAvgList) {
            if (categoryVideo.contains(value)) {
                innerList.add(value)
            }
        }
        avgSpecific.addAll(innerList)
        val remaining = ArrayList<String>()
        for (value in categoryVideo) {
            if (!avgSpecific.contains(value)) {
                remaining.add(value)
            }
        }
        avgSpecific.addAll(remaining)
        return avgSpecific
        }
    }

    /**
     * Ids from the global rank table, in table order, that belong to the active language; a null
     * id list from the repository yields an empty list.
     */
    val categoryPopularList: ArrayList<String>
        get() {
            val popular = ArrayList<String>()
            assignGlobalStockToDataObj()

            val mSelectedLanguage: String = ActiveUserType.getLanguage()
            //get video id list based on language
            val mLangGetVideosIdList =
                CategoryRepository.getVideosId(mSelectedLanguage)

            if (mLangGetVideosIdList != null) {
                val innerList = ArrayList<String>()
                for (value in mGlobalViewData.keys) {
                    if (mLangGetVideosIdList.contains(value)) {
                        innerList.add(value)
                    }
                }
                popular.addAll(innerList)
            }

            return popular
        }

    /**
     * Maps terms to whole categories via AppDataStore.commonSearchTags, checking "All" first; a
     * term found in the "All" tag text returns every video of the active language at once. For
     * other categories, a single-term query adds the category's videos on one hit. A longer query
     * adds them at the second hit and again at each later hit, so the result can hold repeats. Tag
     * text is lowercased but terms are not, and any exception ends the search with what was
     * gathered so far.
     */
    fun getCommonSearchList(mSplitList: List<String>): ArrayList<String> {
        val mFilterdList: ArrayList<String> =
            ArrayList<String>()
        try {
            var count = 0
            if (AppDataStore.getInstance().commonSearchTags.size > 0) {
                val mCategoryList =
                    ArrayList<String>()
                mCategoryList.add("All")
                for (category in CategoryRepository.getCategoryNameList(
                    ActiveUserType.getLanguage()
                )!!
                ) {
                    // Popular, Recent and Search are skipped in any letter case.
                    if (category.lowercase(Locale.getDefault()) != "popular" && category.lowercase(
                            Locale.getDefault()
                        ) != "recent" && category.lowercase(Locale.getDefault()) != "search"
                    ) mCategoryList.add(category)
                }
                val mSize = mSplitList.size
                for (category in mCategoryList) {
                    count = 0
                    for (searchTag in mSplitList) {
                        if (AppDataStore.getInstance().commonSearchTags
                                .containsKey(category)
                        ) {
                            if (AppDataStore.getInstance()
                                    .commonSearchTags[category]!!.lowercase(Locale.getDefault())
                                    .contains(searchTag)
                            ) {
                                if (category == "All") {
                                    mFilterdList.addAll(
                                        CategoryRepository.getVideosId(
                                            ActiveUserType.getLanguage()
                                        )!!
                                    )
                                    return mFilterdList
                                }
                                count++
                                if (mSize == 1 || count >= 2) {
                                    val mDataList: ArrayList<String> =
                                        CategoryRepository.getVideoWithCategory(
                                            ActiveUserType.getLanguage(),
                                            category
                                        )!!
                                    mFilterdList.addAll(mDataList)
                                }
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
        }
        return mFilterdList
    }

    /**
     * Reads a JSON array of ids saved under latest_video_id, trims each one, and lets
     * CategoryRepository filter them for the language. A missing key gives an empty list; a null
     * or malformed value is logged and also gives an empty list.
     */
    fun getCurrentLatestVideos(selectLanguage: String): ArrayList<String> {
        val mLatestVideos = ArrayList<String>()
        try {
            if (PreferenceData.getInstance().IsKeyContains("latest_video_id")) {
                val mSavedVideoJson: String? =
                    PreferenceData.getInstance().getStringData("latest_video_id")
                val top20Latest = JSONArray(mSavedVideoJson)

                if (top20Latest.length() > 0) {
                    val top20Video = ArrayList<String>()
                    for (index in 0..<top20Latest.length()) {
                        top20Video.add(top20Latest.getString(index).trim { it <= ' ' })
                    }
                    mLatestVideos.addAll(
                        CategoryRepository.getFilterLatestVideos(
                            selectLanguage,
                            top20Video
                        )!!
                    )
                }
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        return mLatestVideos
    }

    /**
     * Returns up to 25 ids, starting from the local watched list after in-place de-duplication,
     * which keeps first occurrences. With 25 or more, it returns the first 25 as a new list.
     * Otherwise it asks CategoryRepository.getRecommendDefaultVideos for 25 minus the local count
     * (e.g. 18 local ids ask for 7) and appends what comes back.
     */
    fun getLocalAvgList(): ArrayList<String> {
        synchronized(mLocalAvgList) {
        Logger.log(
            "getRecommendedVideo ",
            "mLocalAvgList 1 >>>>" + mLocalAvgList + ", mLocalAvgList size = " + mLocalAvgList.size
        )
        val latestList = ArrayList<String>()
        // Copies the de-duplicated list out before clearing, because removeDuplicate returns the
        // same list it was given.
        latestList.addAll(removeDuplicate(mLocalAvgList))
        mLocalAvgList.clear()
        mLocalAvgList.addAll(latestList)
        if (mLocalAvgList.size >= 25) {
            return mLocalAvgList.take(25) as ArrayList<String>
        } else {
            Logger.log("getRecommendedVideo ", "mLocalAvgList 2 >>>>" + mLocalAvgList.size)
            Logger.log("getRecommendedVideo ", "mLocalAvgList 3 >>>>" + latestList.size)
            latestList.clear()
            latestList.addAll(mLocalAvgList)
            val takeCount: Int = if (mLocalAvgList.size != 0) {
                25 - mLocalAvgList.size
            } else 25

            val restVideo: ArrayList<String>? =
                CategoryRepository.getRecommendDefaultVideos(
                    latestList,
                    takeCount
                )
            if (restVideo != null) latestList.addAll(restVideo)
            Logger.log("getRecommendedVideo ", "mLocalAvgList 4 >>>>" + latestList.size)
        }
        Logger.log("getRecommendedVideo ", "mLocalAvgList 5 >>>>" + latestList)
        return latestList
        }
    }

    /**
     * Scores each candidate id against the search terms and returns the ids by score, highest
     * first. A term found in the lowercased display name counts as a title hit. Until some term
     * hits the title, each term that misses it is tried against the lowercased search tag. Title
     * hits weigh 50 per full share of terms and tag hits 40; rank and trending scores are added on
     * top. Videos with no hit are left out, and terms are compared as given, so they must be
     * lowercase to match.
     */
    fun getMatchingMaximum(
        videoIds: ArrayList<String>,
        comparisonArray: ArrayList<String>
    ): ArrayList<String> {
        val list = ArrayList<String>()
        val rankWiseVideo =
            LinkedHashMap<String, Float>()
        val searchWordSize = comparisonArray.size
        assignGlobalStockToDataObj()
        val indexPos: Int = mGlobalViewDataCount
        // Trending list of the active language; a null result throws at the !!.
        val trending: ArrayList<String> =
            ActiveUserType.getLanguage()?.let {
                CategoryRepository.getTrendingVideos(
                    it
                )
            }!!
        val top20Trends =
            trending.size

        // This second load call returns at once when the first one filled the map.
        assignGlobalStockToDataObj()

        for (index in videoIds) {
            val listRank: Float
            var mCompString: String = index
            //getMatch Video and its data
            val mVideoProperty =
                AppDataStore.getInstance().getVideoPropertyList(mCompString)
            mCompString = mVideoProperty.getmDisplayName()
            mCompString = mCompString.lowercase(Locale.getDefault())
            var search_tag: String = mVideoProperty.searchTag
            search_tag = search_tag.lowercase(Locale.getDefault())
            var secondVal = 0
            var flag = false
            var searchSecondVal = 0
            // isContain tests for a whole word and contains for any substring, so a term counts as
            // a hit wherever it occurs in the text.
            for (compareData in comparisonArray) {
                if (isContain(mCompString, compareData)) {
                    secondVal++
                    flag = true
                } else if (mCompString.contains(compareData)) {
                    secondVal++
                    flag = true
                }
                if (!flag) {
                    if (isContain(search_tag, compareData)) {
                        searchSecondVal++
                    } else if (search_tag.contains(compareData)) {
                        searchSecondVal++
                    }
                }
            }
            // The rank score applies only when the table has more than one entry; e.g. rank 100
            // with a count of 1000 adds (1000 − 100) / 1000 = 0.9.
            listRank = if (mGlobalViewData.size > 1
                && mGlobalViewData.containsKey(index)
            ) {
                val rankData: GlobalRankData? =
                    mGlobalViewData.get(mVideoProperty.getmVideoId())
                ((indexPos - rankData!!.rank).toFloat() / indexPos.toFloat()) * 1
            } else {
                0.0f
            }
            var forensicScore = 0.0f
            // The trending score falls with list position: in a list of 20, the first id adds (20
            // − 0) / 20 × 10 = 10 and the last adds 0.5.
            if (top20Trends > 1
                && trending.contains(index)
            ) {
                val index1: Int = trending.indexOf(index)
                forensicScore =
                    ((top20Trends - index1).toFloat() / top20Trends.toFloat()) * 10
            }
            // Example with two terms: one title hit gives 1 / 2 × 50 = 25, and adding 0.9 for rank
            // and 10 for trending makes 35.9. Tag hits are added to title hits only when there are
            // at least two of them.
            if (secondVal >= 1) {
                if (searchSecondVal > 1) {
                    //search  and display both
                    rankWiseVideo[index] = (secondVal.toFloat() / searchWordSize
                        .toFloat()) * 50 + (searchSecondVal.toFloat() / searchWordSize
                        .toFloat()) * 40 + listRank + forensicScore
                } else {
                    rankWiseVideo[index] = (secondVal.toFloat() / searchWordSize
                        .toFloat()) * 50 + listRank + forensicScore
                }
                continue
            } else if (searchSecondVal < 1) {
                continue
            }
            // Reached only with no title hit and at least one tag hit; e.g. one tag hit out of two
            // terms gives 20, plus the rank and trending scores.
            rankWiseVideo[index] = (searchSecondVal
                .toFloat() / searchWordSize
                .toFloat()) * 40 + listRank + forensicScore
        }
        // The sort is stable, so equal scores keep the order in which ids first appear in
        // videoIds.
        val video = entriesSortedByValuesDescendingFloat(rankWiseVideo)
        for (entry in video) {
            list.add(entry.key)
        }
        return removeDuplicate(list)
    }

    /**
     * Videos of one category in the active language, ordered by RankComparator, with the
     * ServerConfig latest videos that belong to the category moved to the front.
     */
    fun getRankMatchedVideoCategory(categoryName: String): ArrayList<String> {
        val mDefaultListVideo =
            ArrayList<String>()

        val mSelectedLanguage: String = ActiveUserType.getLanguage()
        //get selected category videos
        val mLangGetCategoryVideoList =
            CategoryRepository.getVideoWithCategory(
                mSelectedLanguage,
                categoryName
            )
        if (mLangGetCategoryVideoList != null) {
            mDefaultListVideo.addAll(mLangGetCategoryVideoList)
        }
        if (mDefaultListVideo.size > 1) mDefaultListVideo.sortWith(
            RankComparator()
        )
        if (ServerConfig.getInstance().latest_Video.size > 0) {
            val inner = ServerConfig.getInstance().latest_Video
            val removedVideo = ArrayList<String>()
            for (value in inner) {
                if (mDefaultListVideo.contains(value)) {
                    removedVideo.add(value)
                }
            }

            // Walks the latest ids from last to first and inserts each at index 0, so they end up
            // in latest_Video order: latest [a, b] over [x, b, a] gives [b, x, a], then [a, b, x].
            for (index in removedVideo.size - 1 downTo 0) {
                val objIndex = removedVideo[index]
                mDefaultListVideo.remove(objIndex)
                mDefaultListVideo.add(0, objIndex)
            }
        }

        return mDefaultListVideo
    }

    /**
     * All videos of the given language, ordered by RankComparatorAlt; a null repository result
     * gives an empty list.
     */
    fun getRankMatchedVideoLanguage(mLanguageName: String): ArrayList<String> {
        val mDefaultListVideo =
            ArrayList<String>()

        //get selected language videos
        val mLangGetVideosIdList =
            CategoryRepository.getVideosId(mLanguageName)
        if (mLangGetVideosIdList != null) {
            mDefaultListVideo.addAll(mLangGetVideosIdList)
        }
        if (mDefaultListVideo.size > 1) mDefaultListVideo.sortWith(
            RankComparatorAlt()
        )

        return mDefaultListVideo
    }

    /**
     * Returns the first mCountSub ids as a new list, or the argument itself when it is no longer
     * than that.
     */
    fun getSubList(
        mostWatchedVideoList: ArrayList<String>,
        mCountSub: Int
    ): ArrayList<String> {
        var mostWatchedVideoList = mostWatchedVideoList
        if (mostWatchedVideoList.size > mCountSub) {
            mostWatchedVideoList = mostWatchedVideoList.take(
                mCountSub
            ) as ArrayList<String>
        }
        return mostWatchedVideoList
    }

    /**
     * Device-watched ids of the language, in database order, that also appear in mList.
     */
    fun getWatchedCategoryList(
        mList: ArrayList<String>,
        mLanguageName: String
    ): ArrayList<String> {
        val mCategery = ArrayList<String>()
        Logger.log("tesssmmCategoryList", " >>>>" + mList.size)
        val mCategoery = getWatchedDeviceList(mLanguageName)
        val secondryList = ArrayList<String>()
        for (index in mCategoery) {
            if (mList.contains(index)) {
                secondryList.add(index)
            }
        }
        mCategery.addAll(secondryList)
        return mCategery
    }

    /**
     * Reads every row of the watch-count table on the calling thread and keeps, in row order, the
     * ids that belong to mLanguageName. The language's id list is fetched again for each row, and
     * a null result throws at the !!.
     */
    fun getWatchedDeviceList(mLanguageName: String): ArrayList<String> {
        val mAllVideo: List<WatchCountObject> =
            WatchCountDatabase.getINSTANCE().daoWatchCount().fetchAllVideos()
        val mCatBasedList = ArrayList<String>()
        for (watchCountObject in mAllVideo) {
            mCatBasedList.add(watchCountObject.videoId)
        }
        val innerList = ArrayList<String>()
        for (value in mCatBasedList) {
            val mLangGetVideosIdList =
                CategoryRepository.getVideosId(mLanguageName)
            if (mLangGetVideosIdList!!.contains(value)) {
                innerList.add(value)
            }
        }
        return innerList
    }

    /**
     * Returns the language's video ids from the global table, sorted by ascending rank; e.g. ranks
     * a 3, b 1, c 2 give [b, c, a]. A non-empty cached list is returned itself, not a copy, so
     * changing the result changes the cache; watchListConcatenation copies it into popular before
     * filtering. An empty result is cached too, but it is rebuilt on the next call.
     */
    fun getWatchedDurationGlobal(mLanguageName: String): ArrayList<String>? {
        if ((mGlobalDurationList.containsKey(mLanguageName))) {
            val data = mGlobalDurationList.get(mLanguageName)!!
            if (data.size > 0) {
                return data
            }
        }
        val durationId = ArrayList<String>()
        assignGlobalStockToDataObj()

        val tempData =
            LinkedHashMap<String, Int>()
        val mLangGetVideosIdList =
            CategoryRepository.getVideosId(mLanguageName)
        for (entry in mGlobalViewData.entries) {
            val Id = entry.key
            if (mLangGetVideosIdList!!.contains(Id)) {
                tempData[Id] = mGlobalViewData.get(Id)!!.rank
                val data = mGlobalViewData.get(Id)
                Logger.log(
                    "teeeeee", "id>> " + Id +
                            " rank " + data!!.rank + " --- " +
                            entry.value.rank
                )
            }
        }

        val rankDataset = entriesSortedByValuesAscending(tempData)
        for (rankData in rankDataset) {
            durationId.add(rankData.key)
        }
        mGlobalDurationList.put(mLanguageName, durationId)
        return durationId
    }

    /**
     * Reorders mList so that its device-watched ids come first, in database order, followed by the
     * others in mList order.
     */
    fun getWatchedListFull(
        mList: ArrayList<String>,
        mLanguageName: String
    ): ArrayList<String> {
        val mWatchedList = ArrayList<String>()
        val mEveryWatchedData = getWatchedDeviceList(mLanguageName)
        val sublist = ArrayList<String>()
        for (index in mEveryWatchedData) {
            if (mList.contains(index)) {
                sublist.add(index)
            }
        }
        mWatchedList.addAll(sublist)
        val newList = ArrayList<String>()
        for (mEveryVideo in mList) {
            if (!mWatchedList.contains(mEveryVideo)) {
                newList.add(mEveryVideo)
            }
        }
        mWatchedList.addAll(newList)
        return mWatchedList
    }

    /**
     * True when subItem occurs in source as a whole word. The term is quoted so its characters
     * match literally, and \b requires a word boundary on both sides, so "star" matches "little
     * star" but not "starfish". Any exception yields false.
     */
    fun isContain(source: String, subItem: String): Boolean {
        val pattern = "\\b${Pattern.quote(subItem)}\\b"
        var m: Matcher?
        return try {
            val p = Pattern.compile(pattern)
            m = p.matcher(source)
            m.find()
        } catch (e: Exception) {
            false
        }
    }

    /**
     * assignGlobalStockToDataObj runs first, so mGlobalViewData is filled before the doAsync call.
     */
    fun mergeGlobalAndLocalRank() {
        assignGlobalStockToDataObj()
        // doAsync runs GlobalRankUpdater on Anko's background executor, so this method returns
        // before that work finishes.
        doAsync(
            null,
            GlobalRankUpdater
        )
    }

    /**
     * Compares each word exactly and case-sensitively with the conjunction list; returns a new
     * list and leaves the argument untouched.
     */
    fun removeConjunction(mSplitList: ArrayList<String>): ArrayList<String> {
        val mNoConnectorList =
            ArrayList<String>()
        for (index in mSplitList) {
            if (!conjunction.contains(index)
            ) mNoConnectorList.add(index)
        }
        return mNoConnectorList
    }

    /**
     * De-duplicates in place, keeping each id's first position, and returns the same list
     * instance, so the caller's list changes too.
     */
    fun removeDuplicate(mVideoList: ArrayList<String>): ArrayList<String> {
        if (mVideoList.size == 0) return mVideoList
        val set: MutableSet<String> = LinkedHashSet<String>(mVideoList)
        mVideoList.clear()
        mVideoList.addAll(set)
        return mVideoList
    }

    /**
     * Hands the watched row to LocalRankUpdater, which doAsync runs off the calling thread.
     */
    fun updateLocalRank(watchCountObject: WatchCountObject) {
        doAsync(
            null,
            LocalRankUpdater(watchCountObject)
        )
    }

    /**
     * Lowercases the video's search tag and display name and reports whether either contains
     * searchWord as a substring. searchWord itself is not lowercased, and an id with no property
     * throws at the !!.
     */
    fun validateString(strings: String, searchWord: String): Boolean {
        val mVideoProperty: CategoryProperty =
            AppDataStore.getInstance().getVideoPropertyList(strings)!!
        var titleSearch: String = mVideoProperty.searchTag
        titleSearch = titleSearch.lowercase(Locale.getDefault())

        if (titleSearch.contains(searchWord)) {
            return true
        }
        var title: String = (mVideoProperty.getmDisplayName())
        title = title.lowercase(Locale.getDefault())
        if (title.contains(searchWord)) {
            return true
        }
        return false
    }

    /**
     * True when, for some pair, each of its two words occurs in the tag or the title. The two
     * words may come from different fields, e.g. "twinkle" in the title and "star" only in the
     * tag.
     */
    fun validateStringArray(videoId: String, searchWord: ArrayList<twoWord>): Boolean {
        val mVideoProperty: CategoryProperty =
            AppDataStore.getInstance().getVideoPropertyList(videoId)!!
        var titleSearch: String = mVideoProperty.searchTag
        titleSearch = titleSearch.lowercase(Locale.getDefault())

        var title: String = (mVideoProperty.getmDisplayName())
        title = title.lowercase(Locale.getDefault())

        for (compareWord in searchWord) {
            val firstWord = (titleSearch.contains(compareWord.firstWord) || title.contains(compareWord.firstWord))
            val secondWord = (titleSearch.contains(compareWord.secondWord)) || title.contains(compareWord.secondWord)
            if (firstWord && secondWord) {
                return true
            }
        }
        return false
    }

    /**
     * Builds the play queue for a selected video. It holds the selected id, then one
     * second-position video not yet in mSecondPosShowedList, then a shuffled mix of related title
     * matches, popular, trending, device-watched, one latest and one category video. Every other
     * language video follows in RankComparatorAlt order. The whole list is de-duplicated and
     * locked ids are removed at the end; an id with no property gives just [mSelectedVideo].
     */
    fun watchListConcatenation(mSelectedVideo: String, mLanguageName: String): ArrayList<String> {
        Logger.log("tesssmsize", " >watchListConcatenation>>> " + mLanguageName)
        val currentIndexVideoProperty: CategoryProperty? =
            AppDataStore.getInstance().getVideoPropertyList(mSelectedVideo)
        val mDefaultVideo =
            ArrayList<String>()
        mDefaultVideo.add(mSelectedVideo)
        if (currentIndexVideoProperty == null) {
            return mDefaultVideo
        }

        var mVideoDataList =
            ArrayList<String>()
        val categoryName: String = currentIndexVideoProperty.videoCategoryName
        //get selected category videos
        val mLangGetCategoryVideoList =
            CategoryRepository.getVideoWithCategory(
                mLanguageName,
                categoryName
            )!!
        // Category pool: unlocked videos of the selected video's category, without the selected
        // one. Most later picks must come from this pool.
        mVideoDataList.addAll(mLangGetCategoryVideoList)
        mVideoDataList = LockedVideoFilter.removeLockedVideos(mVideoDataList)
        if (mVideoDataList.contains(mSelectedVideo)
        ) mVideoDataList.remove(mSelectedVideo)

        val secondVideoList =
            ArrayList<String>()
        var popular =
            ArrayList<String>()
        // Popular pool: unlocked language ids in ascending global rank, copied from the cache,
        // without the selected video. It is not limited to the category.
        popular.addAll(getWatchedDurationGlobal(mLanguageName)!!)
        popular = LockedVideoFilter.removeLockedVideos(popular)
        if (popular.contains(mSelectedVideo)
        ) popular.remove(mSelectedVideo)

        //get selected language videos
        val mLangGetVideosIdList =
            CategoryRepository.getVideosId(mLanguageName)
        val mRecommendedVideoList =
            ArrayList<String>()
        // All unlocked language videos except the selected one; the title search runs over this
        // pool.
        mRecommendedVideoList.addAll(mLangGetVideosIdList!!)
        val mRemovedVideo = LockedVideoFilter.removeLockedVideos(mRecommendedVideoList)
        if (mRemovedVideo.contains(mSelectedVideo)
        ) mRemovedVideo.remove(mSelectedVideo)


        // Only multi-word titles produce matches; a one-word title gives none, which skips the
        // related search block below.
        var mSplitList = getSearchFilter(
            currentIndexVideoProperty.getmDisplayName()
                .lowercase(Locale.getDefault()), mRemovedVideo
        )
        // secondVideoList takes the matches that are in the category, in search order; when there
        // are any, mSplitList keeps only the rest.
        if (mSplitList.size > 0) {
            val removedDup: MutableList<String> =
                ArrayList<String>()
            for (video in mSplitList) {
                if (mVideoDataList.contains(video)) {
                    removedDup.add(video)
                }
            }
            secondVideoList.addAll(removedDup)

            if (secondVideoList.size > 0) {
                val removeEqualsValue = ArrayList<String>()
                for (object1 in mSplitList) {
                    if (!secondVideoList.contains(object1)) {
                        removeEqualsValue.add(object1)
                    }
                }
                mSplitList = removeEqualsValue
            }
            // With fewer than three in-category matches, and more than three category videos in
            // the rank table, the best-ranked category videos top the list up to three. Any repeat
            // of an existing match is dropped by removeDuplicate below.
            if (secondVideoList.size < 3) {
                val viewData: MutableList<String>? =
                    getWatchedDurationGlobal(mLanguageName)
                val mSearchDat =
                    ArrayList<String>()
                for (index in viewData!!) {
                    if (mVideoDataList.contains(index)) {
                        mSearchDat.add(index)
                    }
                }
                if (mSearchDat.size > 3) {
                    val tempViewData: MutableList<String>? =
                        getWatchedDurationGlobal(mLanguageName)
                    val secondList = ArrayList<String>()
                    for (index in tempViewData!!) {
                        if (mVideoDataList.contains(index)) {
                            secondList.add(index)
                        }
                    }
                    secondVideoList.addAll(
                        secondList.take(
                            3 - secondVideoList.size
                        )
                    )
                }
            }
            if (mSplitList.size < 3) {
                val viewData: MutableList<String>? =
                    getWatchedDurationGlobal(mLanguageName)
                val mSearchDat =
                    ArrayList<String>()
                for (index in viewData!!) {
                    if (mRemovedVideo.contains(index)) {
                        mSearchDat.add(index)
                    }
                }
                mSplitList.addAll(
                    mSearchDat.take(
                        3 - mSplitList.size
                    )
                )
            }
        }
        val removedVid =
            ArrayList<String>()
        // relatedVideo holds at most the first three of these entries.
        if (!secondVideoList.isEmpty()) {
            val secondVideoListSize = secondVideoList.size
            if (secondVideoListSize > 3) {
                removedVid.addAll(secondVideoList.take(3))
            } else {
                removedVid.addAll(secondVideoList)
            }
        }
        var relatedVideo =
            removeDuplicate(removedVid)
        val outputVideo =
            ArrayList<String>()
        outputVideo.addAll(relatedVideo)

        // Needs more than dynamicSize popular ids. Up to dynamicSize of the best-ranked ones that
        // are in the category and not in mSecondPosShowedList are then shuffled, and up to two
        // that are not already related are added.
        if (popular.size > dynamicSize) {
            val trackWatch =
                ArrayList<String>()
            val popularAlpha =
                ArrayList<String>()
            for (index in popular) {
                if (!AppDataStore.getInstance().mSecondPosShowedList
                        .contains(index) && mVideoDataList.contains(index)
                ) {
                    popularAlpha.add(index)
                }
            }
            trackWatch.addAll(popularAlpha.take(dynamicSize))
            if (trackWatch.size > 1) {
                Collections.shuffle(trackWatch)
                val secondRanVideo =
                    ArrayList<String>()
                for (secondIndex in trackWatch) {
                    if (!relatedVideo.contains(secondIndex)) {
                        secondRanVideo.add(secondIndex)
                    }
                }
                outputVideo.addAll(secondRanVideo.take(2))
            }
        }

        // Trending ids of the category that are not in mSecondPosShowedList. Only when more than
        // two exist are up to two random ones added that the output lacks.
        val trendingWall =
            ArrayList<String>()
        val popularAlpha =
            ArrayList<String>()
        val trending: ArrayList<String> =
            CategoryRepository.getTrendingVideos(
                mLanguageName
            )!!
        if (trending != null) {
            for (index in trending) {
                if (!AppDataStore.getInstance().mSecondPosShowedList
                        .contains(index) && mVideoDataList.contains(index)
                ) {
                    popularAlpha.add(index)
                }
            }
        }

        trendingWall.addAll(popularAlpha)
        if (trendingWall.size > 2) {
            //take up to 2
            Collections.shuffle(trendingWall)
            val secondRanVideo =
                ArrayList<String>()
            for (secondIndex in trendingWall) {
                if (!outputVideo.contains(secondIndex)) {
                    secondRanVideo.add(secondIndex)
                }
            }
            outputVideo.addAll(secondRanVideo.take(2))
        }

        // Device-watched category videos get the same treatment as the trending ones.
        val fav = ArrayList<String>()
        val favVideo = getWatchedDeviceList(mLanguageName)
        for (index in favVideo) {
            if (!AppDataStore.getInstance().mSecondPosShowedList
                        .contains(index) && mVideoDataList.contains(index)
            ) {
                fav.add(index)
            }
        }
        if (fav.size > 2) {
            Collections.shuffle(fav)
            val secondRanVideo =
                ArrayList<String>()
            for (secondIndex in fav) {
                if (!outputVideo.contains(secondIndex)) {
                    secondRanVideo.add(secondIndex)
                }
            }
            outputVideo.addAll(secondRanVideo.take(2))
        }

        // Removes any output id that is in mSecondPosShowedList; only the related matches reach
        // this point without that filter.
        if (AppDataStore.getInstance().mSecondPosShowedList.size > 0) {
            val tempVideo =
                ArrayList<String>()
            for (index in outputVideo) {
                if (AppDataStore.getInstance().mSecondPosShowedList
                        .contains(index)
                ) {
                    tempVideo.add(index)
                }
            }
            outputVideo.removeAll(tempVideo)
        }

        // Second-position video: a random output id, or, when none is left, the first category
        // video not in mSecondPosShowedList. An empty string means nothing has been chosen yet.
        var secondWatchVideosId = ""
        if (outputVideo.size > 0) {
            secondWatchVideosId = outputVideo.shuffled().first() as String
        } else {
            Logger.log(
                "RECOMENDED", " >CategoryVO.getInstance()size before " +
                        AppDataStore.getInstance().mSecondPosShowedList.size + " , "
                        + mVideoDataList.size
            )
            //adding un watch video from the category queue
            val unWatchVideoFromCategory =
                ArrayList<String>()
            val alphaCheckVideo =
                ArrayList<String>()
            for (index in mVideoDataList) {
                if (!AppDataStore.getInstance().mSecondPosShowedList
                        .contains(index)
                ) {
                    alphaCheckVideo.add(index)
                }
            }
            unWatchVideoFromCategory.addAll(alphaCheckVideo)
            if (unWatchVideoFromCategory.size > 0) {
                Logger.log(
                    "RECOMENDED",
                    " >CategoryVO.getInstance()unWatchVideoFromCategory " + unWatchVideoFromCategory.size
                )
                secondWatchVideosId = unWatchVideoFromCategory[0]
            }
        }
        var firstAvgVideoAddedStatus = false
        if (secondWatchVideosId.length > 0) {
            val mVideoProperty: CategoryProperty =
                AppDataStore.getInstance().getVideoPropertyList(secondWatchVideosId)!!
            Logger.log(
                "RECOMENDED",
                " >Second Video Added By Default - " + mVideoProperty.getmDisplayName()
            )
            // Removes the chosen second video from the pools so it is not picked again below.
            if (popular.contains(secondWatchVideosId))
                popular.remove(secondWatchVideosId)
            if (relatedVideo
                    .contains(secondWatchVideosId)
            ) relatedVideo.remove(secondWatchVideosId)
            if (mRemovedVideo.contains(
                    secondWatchVideosId
                )
            ) mRemovedVideo.remove(secondWatchVideosId)
            mDefaultVideo.add(secondWatchVideosId)
            firstAvgVideoAddedStatus = true
        }
        // The related cap is half of dynamicSize, 6 by default, which the at most three related
        // ids stay under.
        if (relatedVideo.size > (dynamicSize / 2)) {
            relatedVideo =
                relatedVideo.take(dynamicSize / 2) as ArrayList<String>
        }
        val collectionDataItems =
            ArrayList<String>()
        // Number of random popular picks: dynamicSize minus the related count, or dynamicSize − 1
        // when there are none. With 3 related and the default 12, that is 9.
        val messageSize: Int
        if (relatedVideo.size > 0) {
            collectionDataItems.addAll(relatedVideo)
            messageSize = dynamicSize - relatedVideo.size
            val newList = ArrayList<String>()
            for (video in popular) {
                if (!collectionDataItems.contains(video)) {
                    newList.add(video)
                }
            }
            popular = newList
        } else {
            messageSize = dynamicSize - 1
        }

        if (popular.size > 0) {
            val arrayFilter =
                ArrayList<String>()
            val categoryVideos = popular
            // Picks are drawn without repeats from the first dynamicSize20 popular ids.
            // return@forEach only skips one iteration, so once the pool is empty the remaining
            // iterations do nothing.
            if (categoryVideos.size > dynamicSize20) arrayFilter.addAll(
                categoryVideos.take(dynamicSize20))
            else arrayFilter.addAll(categoryVideos)
            val listSize = arrayFilter.size
            (0..<(messageSize)).forEach { _ ->
                if (arrayFilter.isEmpty()) return@forEach
                val index = Random().nextInt(arrayFilter.size)
                val randomVideo = arrayFilter[index]
                collectionDataItems.add(randomVideo)

                arrayFilter.remove(randomVideo)
            }
        }

        //longList output merged
        val finalList =
            ArrayList<String>()
        // finalList serves only to keep the latest pick from repeating an id that has already been
        // chosen.
        finalList.addAll(mDefaultVideo)
        finalList.addAll(collectionDataItems)

        //filter latest list
        var relatedList: ArrayList<String>
        val latestVideo =
            ArrayList<String>()
        // The ServerConfig latest list serves only the active language; other languages use the
        // ids saved in preferences.
        if (mLanguageName == ActiveUserType.getLanguage()
            && ServerConfig.getInstance().latest_Video.size > 0
        ) latestVideo.addAll(ServerConfig.getInstance().latest_Video)
        else latestVideo.addAll(getCurrentLatestVideos(mLanguageName))
        // A latest video from the same category is preferred; if none of those is new, any latest
        // video not yet chosen is used.
        if (latestVideo.size > 0) {
            relatedList = getLatestVideosFromSelectedCategory(latestVideo, categoryName)
        } else {
            relatedList = ArrayList<String>()
        }
        if (relatedList.size > 0) {
            val removedFav = ArrayList<String>()
            for (data in relatedList) {
                if (!finalList.contains(data)) {
                    removedFav.add(data)
                }
            }
            relatedList = removedFav
        }
        if (relatedList.size == 0) {
            if (latestVideo.size > 0) {
                relatedList.addAll(latestVideo)
                if (relatedList.size > 0) {
                    val removedUnFav = ArrayList<String>()
                    for (data in relatedList) {
                        if (!finalList.contains(data)) {
                            removedUnFav.add(data)
                        }
                    }
                    relatedList = removedUnFav
                }
            }
        }

        // Adds the first shuffled latest id that is not already collected, so at most one is
        // added.
        if (relatedList.size > 1) Collections.shuffle(relatedList)
        if (relatedList.size > 0) {
            val videoList = relatedList.iterator()
            while (videoList.hasNext()) {
                val replaceLatest = videoList.next()
                videoList.remove()
                if (!collectionDataItems.contains(replaceLatest)) {
                    collectionDataItems.add(replaceLatest)
                    break
                }
            }
        }


        //UN fAV VIDEOS ADDING
        val watchedCategoryList: MutableList<String> =
            getWatchedCategoryList(mVideoDataList, mLanguageName)
        val unWatchCategory =
            ArrayList<String>()
        val unFav =
            ArrayList<String>()
        for (index in mVideoDataList) {
            val favourite = watchedCategoryList.contains(index)
            val dupCheck = collectionDataItems.contains(index)
            if (!dupCheck || !favourite) {
                unFav.add(index)
            }
        }
        unWatchCategory.addAll(unFav)
        if (!unWatchCategory.isEmpty()) {
            Collections.shuffle(unWatchCategory)
            collectionDataItems.add(unWatchCategory[0])
            unWatchCategory.removeAt(0)
        }
        // Puts the mixed picks in random order behind the first two positions.
        Collections.shuffle(collectionDataItems)

        // If no second-position video was chosen and mSecondPosShowedList has ids, the first
        // shuffled pick not in that list is moved to second position.
        if (!firstAvgVideoAddedStatus && AppDataStore.getInstance().mSecondPosShowedList.size > 0) {
            val nonAvgVideo =
                ArrayList<String>()
            val avgVideo =
                ArrayList<String>()
            for (index in collectionDataItems) {
                if (!AppDataStore.getInstance().mSecondPosShowedList
                            .contains(index)
                ) {
                    avgVideo.add(index)
                }
            }

            nonAvgVideo.addAll(avgVideo)
            if (!nonAvgVideo.isEmpty()) {
                val indexVideoId = nonAvgVideo[0]
                val mVideoProperty: CategoryProperty = AppDataStore.getInstance().getVideoPropertyList(
                    indexVideoId
                )!!
                Logger.log(
                    "RECOMENDED",
                    "Second Video Added from SecondCollection - " + mVideoProperty.getmDisplayName()
                )
                if (collectionDataItems.contains(indexVideoId)
                ) collectionDataItems.remove(indexVideoId)
                mDefaultVideo.add(indexVideoId)
                firstAvgVideoAddedStatus = true
            }
        }
        // Further fallbacks for second position: first the first category video not in
        // mSecondPosShowedList, then the first such video of the whole language in
        // RankComparatorAlt order.
        if (!firstAvgVideoAddedStatus) {
            val unFilterValue =
                ArrayList<String>()
            val unFilterWatched =
                ArrayList<String>()
            for (index in mVideoDataList) {
                if (!AppDataStore.getInstance().mSecondPosShowedList
                            .contains(index)
                ) {
                    unFilterWatched.add(index)
                }
            }
            unFilterValue.addAll(unFilterWatched)
            if (unFilterValue.size > 0) {
                val avgVideoId = unFilterValue[0]
                val mVideoProperty: CategoryProperty = AppDataStore.getInstance().getVideoPropertyList(
                    avgVideoId
                )!!
                Logger.log(
                    "RECOMENDED",
                    " Second Video Added from categoryVideos - " + mVideoProperty.getmDisplayName()
                )
                if (collectionDataItems.contains(avgVideoId))
                    collectionDataItems.remove(avgVideoId)
                mDefaultVideo.add(avgVideoId)
                firstAvgVideoAddedStatus = true
            }


            //fall back to the rank matched videos of the language
            if (!firstAvgVideoAddedStatus) {
                val avgValue =
                    ArrayList<String>()
                val rankMatchedVideoLanguage: MutableList<String> =
                    getRankMatchedVideoLanguage(mLanguageName)
                val avgVal =
                    ArrayList<String>()
                for (index in rankMatchedVideoLanguage) {
                    if (!AppDataStore.getInstance().mSecondPosShowedList
                                .contains(index)
                    ) {
                        avgVal.add(index)
                    }
                }
                avgValue.addAll(avgVal)
                if (avgValue.size > 0) {
                    val indexVideoId: String = avgValue[0]
                    val mVideoProperty: CategoryProperty = AppDataStore.getInstance().getVideoPropertyList(
                        indexVideoId
                    )!!
                    Logger.log(
                        "RECOMENDED",
                        " >Second Video Added from video Ratings Collection - " + mVideoProperty.getmDisplayName()
                    )
                    if (collectionDataItems.contains(indexVideoId)
                    ) collectionDataItems.remove(indexVideoId)
                    mDefaultVideo.add(indexVideoId)
                    firstAvgVideoAddedStatus = true
                }
            }
        }
        // When no candidate lies outside mSecondPosShowedList, that list is cleared, so the next
        // call starts with every video eligible again.
        if (!firstAvgVideoAddedStatus) {
            //clear the selected video memory
            Logger.log("RECOMENDED", " ------selected Video Collection Cleared-----")
            AppDataStore.getInstance().mSecondPosShowedList.clear()
        }
        // Queue order so far: the selected video, the second-position video if any, then the
        // shuffled picks.
        mDefaultVideo.addAll(collectionDataItems)

        // Appends every remaining language video in RankComparatorAlt order, so the queue covers
        // the whole language.
        val rankMatchedVideo =
            getRankMatchedVideoLanguage(mLanguageName)
        val rankMatchedVideoFilter =
            ArrayList<String>()
        for (index in rankMatchedVideo) {
            if (!mDefaultVideo.contains(index)) {
                rankMatchedVideoFilter.add(index)
            }
        }
        mDefaultVideo.addAll(rankMatchedVideoFilter)
        // removeDuplicate keeps each id's first position, so earlier picks win over the
        // rank-ordered tail; locked ids are removed last.
        val mEveryVideo = LockedVideoFilter.removeLockedVideos(removeDuplicate(mDefaultVideo))
        return mEveryVideo
    }

    /**
     * A pair of words that must both occur in a video's tag or title; getSearchFilter builds these
     * pairs and validateStringArray checks them.
     */
    @Keep
    data class twoWord(var firstWord: String, var secondWord: String)
}
