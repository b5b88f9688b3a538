package com.syvinor.nurseryrhymespro.learning.activity

/**
 * With compareValues, null sorts before any string, so ["b", null, "a"] becomes [null, "a", "b"].
 */
class StringComparator : Comparator<String?> {
    override fun compare(o1: String?, o2: String?): Int {
        // Natural string order, nulls first
        return compareValues(o1, o2)
    }
}
