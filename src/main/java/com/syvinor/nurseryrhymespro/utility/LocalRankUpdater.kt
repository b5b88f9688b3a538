package com.syvinor.nurseryrhymespro.utility

import com.syvinor.nurseryrhymespro.model.AppDataStore
import com.syvinor.nurseryrhymespro.roomdb.watchCountDb.WatchCountObject
import logging.Logger
import org.jetbrains.anko.AnkoAsyncContext

// Recomputes the stored rank score of one video after it was watched
internal class LocalRankUpdater(private val watchCountObject: WatchCountObject) : (AnkoAsyncContext<*>) -> Unit {
        override fun invoke(asyncContext: AnkoAsyncContext<*>) {
            // Only ids that already have a score are updated; nothing new is inserted.
            if (AppDataStore.getInstance().mRankAndLocalWatchCount.containsKey(watchCountObject.videoId)) {
                Logger.info("tttcount", "updateLocalRank>>before> " + Math.abs(AppDataStore.getInstance().mRankAndLocalWatchCount.get(watchCountObject.videoId)!!))
                Logger.info("tttcount", "updateLocalRank>>watchCountObject.viewCount> " + watchCountObject.viewCount)
                if (Math.abs(AppDataStore.getInstance().mRankAndLocalWatchCount.get(watchCountObject.videoId)!!) == 0f) return
                // Derives a total by treating the stored score as viewCount's share: viewCount 4
                // and score 20 give round(400 / 20) = 20.
                val totalCount = Math.round(
                    100 * (watchCountObject.viewCount.toFloat() / Math.abs(AppDataStore.getInstance().mRankAndLocalWatchCount.get(watchCountObject.videoId)!!))
                )
                Logger.info("tttcount", "updateLocalRank>>totalCount bfr " + totalCount)
                if (totalCount == 0) return
                // Formula = (currentClickCount + 1) / totalValue * 100
                val mCurrentRank = (100 * ((watchCountObject.viewCount + 1).toFloat() / totalCount));
                AppDataStore.getInstance().mRankAndLocalWatchCount.put(watchCountObject.videoId,mCurrentRank)
                Logger.info("tttcount", "updateLocalRank>>after> " + Math.abs(AppDataStore.getInstance().mRankAndLocalWatchCount.get(watchCountObject.videoId)!!))
            }
        }
    }
