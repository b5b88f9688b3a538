package com.syvinor.nurseryrhymespro.utility

import com.syvinor.nurseryrhymespro.model.AppDataStore
import com.syvinor.nurseryrhymespro.roomdb.watchCountDb.WatchCountDatabase
import com.syvinor.nurseryrhymespro.roomdb.watchCountDb.WatchCountObject
import logging.Logger
import org.jetbrains.anko.AnkoAsyncContext

// Recomputes the stored rank score of one video after it was watched
internal class LocalRankUpdater(private val watchCountObject: WatchCountObject) : (AnkoAsyncContext<*>) -> Unit {
        // Both are read on the caller's thread, before it adds this play to the stored row.
        private val viewCount = watchCountObject.viewCount
        // All local views, the total GlobalRankUpdater takes each video's local share of.
        private val totalCount = WatchCountDatabase.getINSTANCE().daoWatchCount()?.fetchAllVideos()?.sumOf { it.viewCount } ?: 0

        override fun invoke(asyncContext: AnkoAsyncContext<*>) {
            // Only ids that already have a score are updated; nothing new is inserted.
            if (AppDataStore.getInstance().mRankAndLocalWatchCount.containsKey(watchCountObject.videoId)) {
                Logger.info("tttcount", "updateLocalRank>>before> " + Math.abs(AppDataStore.getInstance().mRankAndLocalWatchCount.get(watchCountObject.videoId)!!))
                Logger.info("tttcount", "updateLocalRank>>watchCountObject.viewCount> " + watchCountObject.viewCount)
                if (Math.abs(AppDataStore.getInstance().mRankAndLocalWatchCount.get(watchCountObject.videoId)!!) == 0f) return
                Logger.info("tttcount", "updateLocalRank>>totalCount bfr " + totalCount)
                if (totalCount == 0) return
                // The stored score also holds the global, trending and popular terms; only the
                // local term changes: 4 of 20 views (20) become 5 of 21 (23.8).
                // Formula = (currentClickCount + 1) / (totalValue + 1) * 100
                val mCurrentRank = AppDataStore.getInstance().mRankAndLocalWatchCount.get(watchCountObject.videoId)!! -
                        100 * (viewCount.toFloat() / totalCount) + 100 * ((viewCount + 1).toFloat() / (totalCount + 1))
                AppDataStore.getInstance().mRankAndLocalWatchCount.put(watchCountObject.videoId,mCurrentRank)
                Logger.info("tttcount", "updateLocalRank>>after> " + Math.abs(AppDataStore.getInstance().mRankAndLocalWatchCount.get(watchCountObject.videoId)!!))
            }
        }
    }
