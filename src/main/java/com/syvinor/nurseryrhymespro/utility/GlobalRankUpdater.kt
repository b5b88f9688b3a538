/*
 * For every video id listed under each language, adds up to four percentage terms of at most 100
 * each (global rank, share of all local views, trending place, popular place) and stores the sum
 * in AppDataStore.mRankAndLocalWatchCount. RankComparator sorts by that map and LocalRankUpdater
 * later adjusts it. The trending and popular lists must be non-null before this runs or it throws.
 */
package com.syvinor.nurseryrhymespro.utility

import com.syvinor.nurseryrhymespro.model.AppDataStore
import com.syvinor.nurseryrhymespro.model.LanguageVO
import com.syvinor.nurseryrhymespro.roomdb.watchCountDb.WatchCountDatabase
import org.jetbrains.anko.AnkoAsyncContext

// Computes each video's rank score from its global, local, trending and popular positions
internal object  GlobalRankUpdater : (AnkoAsyncContext<*>) -> Unit {
    override fun invoke(asyncContext: AnkoAsyncContext<*>) {
         val trackDao = WatchCountDatabase.getINSTANCE().daoWatchCount()
         val viewCountList = trackDao?.fetchAllVideos()
           var maxViewValue = 0
            if (viewCountList != null) {
                if (viewCountList.size > 0) {
                    val viewCountListFiltered: List<Int> = viewCountList.map { it.viewCount }
                    // Holds the sum, not the largest, of all local view counts, so the local term
                    // is a video's share of every view: 5 of 20 gives 25.
                    maxViewValue = viewCountListFiltered.sum()
                }
            }
        val totalVideos: Int = RecommendedVideo.mGlobalViewDataCount
        val mTrendingList = AppDataStore.getInstance().trendingList!!
        val trendingListSize = mTrendingList.size
        val mPopularVideoList: MutableList<String> = CategoryRepository.getPopularListFromSrc(
                "PopularVideoList"
            )!!
        val popularListSize = mPopularVideoList.size
        val languageIdsList = LanguageVO.getInstance().languageIdsList
           for (language in languageIdsList) {
               val videoListFiltered = CategoryRepository.getVideosId(language) ?: continue
               for (videoIdRef in videoListFiltered) {
                    var mPreviouslyCalculatedRank = 0f
                    // Global
                    if (RecommendedVideo.mGlobalViewData.containsKey(videoIdRef)) {
                        val globalRankData = RecommendedVideo.mGlobalViewData[videoIdRef]
                        // Lower rank numbers score higher: with 200 videos, rank 20 gives
                        // (200-20)/200*100 = 90 and rank 0 gives 100.
                        val curGlobalRankInPercentage: Float =
                            ((totalVideos - globalRankData!!.rank).toFloat() / totalVideos) * 100
                        mPreviouslyCalculatedRank += curGlobalRankInPercentage
                    }
                    // Local
                    val watchCountObject = trackDao!!.fetchVideoById(videoIdRef)
                    // Skipped when no views are recorded at all, which keeps the division away
                    // from zero.
                    if (maxViewValue > 0 && watchCountObject != null && watchCountObject.videoId == videoIdRef) {
                        val curLocalRankInPercentage: Float =
                            watchCountObject.viewCount.toFloat() / maxViewValue * 100
                        mPreviouslyCalculatedRank += curLocalRankInPercentage
                    }

                    // Trending
                    var curTrendingRankInPercentage = 0F
                    // Index 3 of a 5-item list gives (5-3)/5*100 = 40 and index 0 gives 100; a
                    // one-item list adds nothing, and the popular term below uses the same scale.
                    if (trendingListSize > 1 && mTrendingList.contains(videoIdRef)) {
                        curTrendingRankInPercentage =
                            (((trendingListSize - mTrendingList.indexOf(videoIdRef)).toFloat() / trendingListSize) * 100) as Float
                        mPreviouslyCalculatedRank += curTrendingRankInPercentage
                    }
                    // Popular
                    var curPopularVideoRank = 0f
                    if (popularListSize > 1 && mPopularVideoList.contains(videoIdRef)) {
                        curPopularVideoRank =
                            (((popularListSize - mPopularVideoList.indexOf(videoIdRef)).toFloat() / popularListSize) * 100) as Float
                        mPreviouslyCalculatedRank += curPopularVideoRank
                    }

                    // Replaces any earlier score, including one LocalRankUpdater adjusted; a video
                    // found in no source is stored as 0, which LocalRankUpdater then leaves
                    // unchanged.
                    AppDataStore.getInstance().mRankAndLocalWatchCount
                        .put(videoIdRef, mPreviouslyCalculatedRank)
                }
           }
    }
}
