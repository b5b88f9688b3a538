package com.syvinor.nurseryrhymespro.utility

import com.syvinor.nurseryrhymespro.model.AppDataStore

/**
 * Splits video id lists by the locked (hidden by the parent) ids that AppDataStore holds.
 */
object LockedVideoFilter {

    /**
     * Removes the locked ids from the list itself and returns that same list, so callers may
     * ignore the result.
     */
    fun removeLockedVideos(videoList: ArrayList<String>): ArrayList<String> {
        val locked = AppDataStore.getInstance().getmLockedIDList()
        videoList.removeAll { locked.contains(it) }
        return videoList
    }

    /**
     * A new list of the locked ids among videoList, in its order.
     */
    fun getLockedVideosFromArray(videoList: ArrayList<String>): ArrayList<String> {
        val locked = AppDataStore.getInstance().getmLockedIDList()
        return ArrayList(videoList.filter { locked.contains(it) })
    }
}
