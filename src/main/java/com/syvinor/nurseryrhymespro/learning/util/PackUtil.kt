package com.syvinor.nurseryrhymespro.learning.util

import android.content.Context
import com.syvinor.nurseryrhymespro.learning.model.LActCBObj
import com.syvinor.nurseryrhymespro.learning.model.LActGameLevelObj
import com.syvinor.nurseryrhymespro.learning.model.LNewPackObj
import com.syvinor.nurseryrhymespro.learning.model.LearnActivityObj
import java.util.Comparator

class PackUtil {
  companion object {

      /**
       * Keeps only levels that are memory or matching games.
       */
      fun removeUnsupportedGameLevels(list : MutableList<LActGameLevelObj>) {
          list.removeAll { !isMemoryGameLevel(it) && !isMatchingGameLevel(it) }
      }

      fun removeUnsupportedActivities(context: Context, list : MutableList<LearnActivityObj>) {
          // An activity is dropped when it is unsupported or when it resolves to no asset name.
          list.removeAll { !isActivitySupported(it) || getAssetName(context, it) == "" }
      }

      fun removeUnsupportedPacks(list : MutableList<LNewPackObj>) {
          list.removeAll {
              // A pack stays if it passes any one of the tracing, CB or game checks.
              !isTracingActivity(it.packType, it.tracingType) && !isCbActivity(it.packType) && !isGameActivity(it)
          }
      }

      fun removeOtherPackTypes(list : MutableList<LNewPackObj>) {
          // This is a case-sensitive whitelist, and any other pack type is removed.
          list.removeAll {
              it.packType != "ALPHABET" && it.packType != "NUMBER" &&
                      it.packType != "SHAPE" && it.packType != "MIXED" &&
                      it.packType != "DRAW" && it.packType != "WORD"
          }
      }

      fun removeGameActivities(list : MutableList<LearnActivityObj>) {
          list.removeAll { it.type == "GAME" }
      }

      /**
       * compareValues orders false before true, so the negation puts free activities ahead of the
       * rest. Order within each group is left to the sort.
       */
      class LearnActivityFreeComparator : Comparator<LearnActivityObj> {
          override fun compare(o1: LearnActivityObj, o2: LearnActivityObj): Int {
              return compareValues(!getFreeActivityFromObj(o1), !getFreeActivityFromObj(o2))
          }
      }

      class LearnActivityFreeComparator2 : Comparator<LearnActivityObj> {
          override fun compare(o1: LearnActivityObj, o2: LearnActivityObj): Int =
              compareValues(!getFreeActivityFromObj(o1),!getFreeActivityFromObj(o2))
      }

      /**
       * A null free value is compared as if it were "NO".
       */
      class FreeActivityStringComparator : Comparator<LearnActivityObj> {
          override fun compare(o1: LearnActivityObj, o2: LearnActivityObj): Int =
              compareValues(!getFreeActivity(o1.free ?: "NO"),
                  !getFreeActivity(o2.free ?: "NO"))
      }

      class FreeFirstObjComparator2 : Comparator<Any?> {
          override fun compare(o1: Any?, o2: Any?): Int =  compareValues(!getFreeActivityFromObj(o1),!getFreeActivityFromObj(o2))
      }

      class FreeFirstObjComparator : Comparator<Any?> {
          override fun compare(o1: Any?, o2: Any?): Int =  compareValues(!getFreeActivityFromObj(o1),!getFreeActivityFromObj(o2))
      }

      class FreeNameComparator : Comparator<LActCBObj> {
          /**
           * Uses the plain ordering of the free values, and compareValues puts null first.
           */
          override fun compare(o1: LActCBObj, o2: LActCBObj): Int = compareValues(o1.free, o2.free)
      }

  }
}
