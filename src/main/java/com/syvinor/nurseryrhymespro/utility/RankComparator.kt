/*
 * Passes the two scores swapped, so higher scores sort first; compareValues treats null as
 * smallest, so ids without a score go last.
 */
package com.syvinor.nurseryrhymespro.utility

import com.syvinor.nurseryrhymespro.model.AppDataStore

// Orders video ids by descending rank score
class RankComparator : Comparator<Any>{
override fun compare(o1: Any, o2: Any): Int {
    return  compareValues(
        AppDataStore.getInstance().mRankAndLocalWatchCount.get(o2 as String?) as Float?,
        AppDataStore.getInstance().mRankAndLocalWatchCount.get(o1 as String?)as Float?)
}
}
