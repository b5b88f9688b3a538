/*
 * Classifies learning packs, activities, game levels and "what's new" entries by their string type
 * codes, and filters lists down to the kinds the app can show. It also turns an activity's
 * downloaded folder into a typed view object (LActTracingObj, LActCBObj, LActGameObj,
 * LActFindGameObj, LActWriteObj). When the required files are missing, it deletes the folder and
 * returns a LearnActivityObj placeholder whose DownloadObj says where to fetch the asset. Each
 * builder runs a matching check* existence test before parsing any JSON. Separate helpers put new
 * and free items first in the lists, build thumbnail and download URLs, and resolve colors. The
 * only outside state read is AppDataStore's base URL, PreferenceData entries keyed by activity id,
 * ActiveUserType and DeviceConfig.
 */
package com.syvinor.nurseryrhymespro.learning.util

import logging.Logger
import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.text.TextUtils
import android.webkit.URLUtil
import androidx.core.content.ContextCompat
import app.layout.AssetImageLoader
import app.layout.PlistManager
import com.syvinor.nurseryrhymespro.R
import com.syvinor.nurseryrhymespro.learning.manager.LanguageDataLoader
import com.syvinor.nurseryrhymespro.learning.manager.LearnActivityConfig
import com.syvinor.nurseryrhymespro.learning.model.DownloadObj
import com.syvinor.nurseryrhymespro.learning.model.FindGames
import com.syvinor.nurseryrhymespro.learning.model.LActCBObj
import com.syvinor.nurseryrhymespro.learning.model.LActFindGameObj
import com.syvinor.nurseryrhymespro.learning.model.LActGameLevelObj
import com.syvinor.nurseryrhymespro.learning.model.LActGameObj
import com.syvinor.nurseryrhymespro.learning.model.LActTracingCharObj
import com.syvinor.nurseryrhymespro.learning.model.LActTracingObj
import com.syvinor.nurseryrhymespro.learning.model.LActWriteObj
import com.syvinor.nurseryrhymespro.learning.model.LGameItems
import com.syvinor.nurseryrhymespro.learning.model.LMatchingGameObj
import com.syvinor.nurseryrhymespro.learning.model.LMemoryGameObj
import com.syvinor.nurseryrhymespro.learning.model.LNewPackObj
import com.syvinor.nurseryrhymespro.learning.model.LearnActivityObj
import com.syvinor.nurseryrhymespro.learning.model.LearnPackObj
import com.syvinor.nurseryrhymespro.learning.model.PathTraceObj
import com.syvinor.nurseryrhymespro.model.AppDataStore
import com.syvinor.nurseryrhymespro.user.ActiveUserType
import com.syvinor.nurseryrhymespro.utility.AppUtils
import com.syvinor.nurseryrhymespro.utility.DeviceConfig
import com.syvinor.nurseryrhymespro.utility.PreferenceData
import com.syvinor.nurseryrhymespro.utility.RegexValidator
import com.google.gson.Gson
import java.io.File
import java.util.Comparator

/**
 * All members sit in the companion object, so callers use them as PackUtil.name without creating
 * an instance.
 */
class PackUtil {
  companion object {

      /**
       * Filters in place: a level stays only when it passes the memory or the matching rule. Any
       * element that is not an LActGameLevelObj fails both rules and is removed.
       */
      fun removeUnsupportedGameLevels(list : MutableList<LActGameLevelObj>) {
          list.removeAll { !isMemoryGameLevel(it) && !isMatchingGameLevel(it) }
      }

      /**
       * An activity is dropped when its type combination is unknown, or when getAssetName finds no
       * asset variant for this device density. That happens when context, the activity or its
       * assetObj is null, or when the chosen variant field is null.
       */
      fun removeUnsupportedActivities(context: Context, list : MutableList<LearnActivityObj>) {
          list.removeAll { !isActivitySupported(it) || getAssetName(context, it) == "" }
      }

      /**
       * A pack survives when its packType/tracingType pair is a tracing kind, its packType is "FUN
       * COLORING", or it is a GAME pack whose own gameType and gameMode pass the memory or
       * matching rule.
       */
      fun removeUnsupportedPacks(list : MutableList<LNewPackObj>) {
          list.removeAll {
              !isTracingActivity(it.packType, it.tracingType) && !isCbActivity(it.packType) && !isGameActivity(it)
          }
      }

      /**
       * Whitelist of exactly six pack types. For example, "FUN COLORING", "GAME" and "WRITEANDSEE"
       * entries are removed, and so is a null packType.
       */
      fun removeOtherPackTypes(list : MutableList<LNewPackObj>) {
          list.removeAll {
              it.packType != "ALPHABET" && it.packType != "NUMBER" &&
                      it.packType != "SHAPE" && it.packType != "MIXED" &&
                      it.packType != "DRAW" && it.packType != "WORD"
          }
      }

      /**
       * Removes every entry typed "GAME", whatever game levels it carries. Compare isGameActivity,
       * which also inspects the levels.
       */
      fun removeGameActivities(list : MutableList<LearnActivityObj>) {
          list.removeAll { it.type == "GAME" }
      }

      /**
       * The free flag is negated so that free items map to false. compareValues orders false
       * before true, so an ascending sort puts free items first. Example: free vs paid gives
       * compareValues(false, true) < 0. A stable sort keeps the original order inside each group.
       */
      class LearnActivityFreeComparator : Comparator<LearnActivityObj> {
          override fun compare(o1: LearnActivityObj, o2: LearnActivityObj): Int {
              return compareValues(!getFreeActivityFromObj(o1), !getFreeActivityFromObj(o2))
          }
      }

      /**
       * Same ordering as LearnActivityFreeComparator, written as an expression body.
       */
      class LearnActivityFreeComparator2 : Comparator<LearnActivityObj> {
          override fun compare(o1: LearnActivityObj, o2: LearnActivityObj): Int =
              compareValues(!getFreeActivityFromObj(o1),!getFreeActivityFromObj(o2))
      }

      /**
       * Reads only the LearnActivityObj string flag. A null flag counts as "NO", and only the
       * exact text "YES" counts as free.
       */
      class FreeActivityStringComparator : Comparator<LearnActivityObj> {
          override fun compare(o1: LearnActivityObj, o2: LearnActivityObj): Int =
              compareValues(!getFreeActivity(o1.free ?: "NO"),
                  !getFreeActivity(o2.free ?: "NO"))
      }

      /**
       * Accepts any object. Types that getFreeActivityFromObj does not know count as not free, so
       * they sort after free items.
       */
      class FreeFirstObjComparator2 : Comparator<Any?> {
          override fun compare(o1: Any?, o2: Any?): Int =  compareValues(!getFreeActivityFromObj(o1),!getFreeActivityFromObj(o2))
      }

      /**
       * Identical ordering to FreeFirstObjComparator2.
       */
      class FreeFirstObjComparator : Comparator<Any?> {
          override fun compare(o1: Any?, o2: Any?): Int =  compareValues(!getFreeActivityFromObj(o1),!getFreeActivityFromObj(o2))
      }

      /**
       * Compares the boolean free flags without negation. In an ascending sort, false (not free)
       * therefore comes before true, the opposite of the comparators above.
       */
      class FreeNameComparator : Comparator<LActCBObj> {
          override fun compare(o1: LActCBObj, o2: LActCBObj): Int = compareValues(o1.free, o2.free)
      }


        /**
         * Log tag used by most debug lines in this class.
         */
        const val TAG="PackUtil"

        /**
         * Expects a comma-separated list of at least 11 entries. A null input becomes "" and
         * splits into one empty entry. Example: "a,b" gives 2 entries, so the list from the
         * progress_report_temp_colors resource is returned instead. The fallback's own length is
         * not checked.
         */
        fun getProgressThemeColors(context: Context, colorString: String?): List<String> {
            var theme_colors = (colorString ?: "").split(",")
            if(theme_colors.size < 11){
                theme_colors = context.getString(R.string.progress_report_temp_colors).split(",")
            }
            return theme_colors
        }

        /**
         * Returns 0 at once when there is no context, before any lookup. Here `default` is a color
         * resource id that is resolved through ContextCompat. Contrast getActivityPrimaryColor,
         * whose default is already a color int.
         */
        fun getActivityBgColor(mContext: Context?, obj : Any? , default : Int = R.color.app_theme): Int {

            if(mContext == null){
                return 0;
            }
            // Only these five model types carry a bgColor string. Any other object yields null,
            // which is then handed to returnValidColor together with the resolved default.
            val bg_color = when (obj) {
                is LearnActivityObj -> {
                    obj.bgColor
                }
                is LActTracingObj -> {
                    obj.bgColor
                }
                is LActCBObj -> {
                    obj.bgColor
                }
                is LActGameObj -> {
                    obj.bgColor
                }
                is LearnPackObj -> {
                    obj.bgColor
                }
                else -> {
                    null
                }
            }

            return RegexValidator.INSTANCE.returnValidColor(
                bg_color,
                ContextCompat.getColor(mContext, default)
            );
        }

        /**
         * A LearnActivityObj gives its tracingColor only when it is a tracing activity. An
         * LActTracingObj always gives its tracingColor. Everything else passes null. `default` is
         * a raw ARGB int (Color.BLUE), not a resource id.
         */
        fun getActivityPrimaryColor(obj : Any? , default : Int = Color.BLUE): Int {
            val tracing_color =  when (obj) {
                is LearnActivityObj -> {
                    if (isTracingActivity(obj))
                        obj.tracingColor
                    else
                        null
                }
                is LActTracingObj -> {
                    obj.tracingColor
                }
                else -> {
                    null
                }
            }
            return RegexValidator.INSTANCE.returnValidColor(
                tracing_color,
                default
            );
        }

        /**
         * An empty activity list is rejected at once. A null list falls through, but every
         * *Supported helper returns false on null activities, so the result is still false.
         * Dispatch follows the pack type in the order written, and each branch needs at least one
         * activity of the matching kind. Types such as "FUN COLORING" end in false.
         */
        fun isPackSupported(obj: LearnPackObj?): Boolean {
            Logger.debug(TAG, "isPackSupported:: " + obj?.type);
            return if (obj?.activities != null && obj.activities.isEmpty()) {
                false;
            }else if (obj != null) {
                if (isMixedPack(obj.type)) {
                    isMixedPackSupported(obj);
                } else if (isTracingPack(obj.type)) {
                    isTracingPackSupported(obj);
                }else if(isWriteAndSeeActivity(obj.type)){
                    isWritePackSupported(obj)
                }else if(isDrawPack(obj.type)){
                    isDrawPackSupported(obj)
                } else false
            } else {
                false;
            }
        }
        
        /**
         * LearnActivityObj stores the flag as text ("YES"/"NO", null treated as "NO"). The three
         * runtime object types store it as a Boolean. Any other object counts as not free.
         */
        fun getFreeActivityFromObj(obj : Any?) : Boolean{
            return when (obj) {
                is LearnActivityObj -> {
                    getFreeActivity(obj.free ?: "NO")
                }
                is LActTracingObj -> {
                    obj.free
                }
                is LActCBObj -> {
                    obj.free
                }
                is LActGameObj -> {
                    obj.free
                }
                else -> {
                    false
                }
            }
        }

        /**
         * Stops at the first tracing activity. Each element is cast to LearnActivityObj, so a list
         * holding another type throws ClassCastException. A null or empty list returns false.
         */
        private fun isDrawPackSupported(obj: LearnPackObj?) : Boolean {
            var isDrawPackSupported = false;
            Logger.debug(TAG, "isTracingPackSupported:: " + obj?.title);
            if (obj?.activities == null) {
                return false;
            } else if (!obj.activities.isEmpty()) {
                val iterator: Iterator<*> = obj.activities.iterator();
                while (true) {
                    if (iterator.hasNext()) {
                        val next = iterator.next();
                        if (isTracingActivity(next as LearnActivityObj)) {
                            isDrawPackSupported = true;
                            break;
                        }
                    } else {
                        break;
                    }
                }
            }
            return isDrawPackSupported;
        }

        /**
         * True as soon as one activity passes isActivitySupported. A null or empty list returns
         * false, and the loop ends at the first match.
         */
        private fun isMixedPackSupported(obj: LearnPackObj?): Boolean {
            var isMixedActivitySupported = false;
            Logger.debug(TAG, "isMixedPackSupported:: " + obj?.title);
            if (obj?.activities == null) {
                return false;
            } else if (!obj.activities.isEmpty()) {
                val iterator: Iterator<*> = obj.activities.iterator();
                while (true) {
                    if (iterator.hasNext()) {
                        val next = iterator.next();
                        if (isActivitySupported(next as LearnActivityObj)) {
                            isMixedActivitySupported = true;
                            break;
                        }
                    } else {
                        break;
                    }
                }
            }
            return isMixedActivitySupported;
        }

        /**
         * Uses the LearnActivityObj overload of isWriteAndSeeActivity, which tests tracingType
         * (WSUPPERCASE, WSLOWERCASE, WSNUMBERS), not the activity type.
         */
        private fun isWritePackSupported(obj: LearnPackObj?) : Boolean {
            var isMixedActivitySupported = false;
            Logger.debug(TAG, "isMixedPackSupported:: " + obj?.title);
            if (obj?.activities == null) {
                return false;
            } else if (!obj.activities.isEmpty()) {
                val iterator: Iterator<*> = obj.activities.iterator();
                while (true) {
                    if (iterator.hasNext()) {
                        val next = iterator.next();
                        if (isWriteAndSeeActivity(next as LearnActivityObj)) {
                            isMixedActivitySupported = true;
                            break;
                        }
                    } else {
                        break;
                    }
                }
            }
            return isMixedActivitySupported;
        }

        /**
         * Same scan as isDrawPackSupported. One tracing activity is enough for the pack to count
         * as supported.
         */
        private fun isTracingPackSupported(obj: LearnPackObj?): Boolean {
            var isTracingPackSupported = false;
            Logger.debug(TAG, "isTracingPackSupported:: " + obj?.title);
            if (obj?.activities == null) {
                return false;
            } else if (!obj.activities.isEmpty()) {
                val iterator: Iterator<*> = obj.activities.iterator();
                while (true) {
                    if (iterator.hasNext()) {
                        val next = iterator.next();
                        if (isTracingActivity(next as LearnActivityObj)) {
                            isTracingPackSupported = true;
                            break;
                        }
                    } else {
                        break;
                    }
                }
            }
            return isTracingPackSupported;
        }

        /**
         * These pack-type predicates are plain equality checks on fixed codes. A null type never
         * matches any of them.
         */
        fun isMixedPack(pack_type: String?): Boolean {
            return pack_type == "MIXED";
        }

        fun isWriteAndSeePack(pack_type: String?): Boolean {
            return pack_type == "WRITEANDSEE";
        }

        fun isDrawPack(pack_type: String?): Boolean {
            return pack_type == "DRAW";
        }

        fun isFreeDrawPack(pack_type: String?): Boolean {
            return pack_type == "FREEDRAW";
        }
        /**
         * The coloring code contains a space: "FUN COLORING".
         */
        fun isCBPack(pack_type: String?) = pack_type == "FUN COLORING";

        fun isWordPack(pack_type: String?) = pack_type == "WORD"

        fun isShapePack(pack_type: String?) = pack_type == "SHAPE"

        /**
         * Five types count as tracing packs. SHAPE, DRAW and WORD also have single-type predicates
         * of their own.
         */
        fun isTracingPack(pack_type: String?): Boolean {
            return pack_type == "ALPHABET" || pack_type == "NUMBER" || pack_type == "SHAPE" || pack_type == "DRAW" || pack_type == "WORD"
        }

        /**
         * The union of every activity kind the app can render. Note that write-and-see is matched
         * here by type "WRITEANDSEE", while pack support matches it by WS* tracingType codes.
         */
        fun isActivitySupported(obj: LearnActivityObj): Boolean {
            return isTracingActivity(obj) || isCbActivity(obj) || isGameActivity(obj) || isWriteAndSeeActivity(obj.type) || isWordActivity(obj);
        }

        /**
         * Used for what's-new entries. It has no write-and-see clause, so a what's-new entry of
         * that kind is reported as unsupported.
         */
        fun isActivitySupported(obj: LNewPackObj?): Boolean {
            return isTracingActivity(obj?.packType, obj?.tracingType) || isCbActivity(obj?.packType) || isGameActivity(obj)
        }

        /**
         * Besides real tracing, this also counts find-letter, find-number and snow-game
         * activities. Those therefore pass isActivitySupported and make a tracing pack count as
         * supported.
         */
        fun isTracingActivity(obj: LearnActivityObj): Boolean {
            return isTracingCharActivity(obj) || isTracingWordActivity(obj) || isTracingLinkedObjActivity(
                obj
            ) || isTracingWordNumberActivity(obj) || isCursiveAlphabetActivity(
                obj
            ) || isFindLetterActivity(obj) || isWordActivity(obj) || isFindNumberActivity(obj) || isSnowGameActivity(obj);
        }

        /**
         * String form of the same union, used where only a type/tracingType pair is available (for
         * example LNewPackObj).
         */
        fun isTracingActivity(mType: String?, mTracingType: String?): Boolean {
            return isTracingCharActivity(mType, mTracingType) || isTracingWordActivity(
                mType,
                mTracingType
            ) || isTracingLinkedObjActivity(mType, mTracingType) || isTracingWordNumberActivity(
                mType,
                mTracingType
            ) || isCursiveAlphabetActivity(
                mType,
                mTracingType
            ) || isFindLetterActivity(mType, mTracingType) || isWordActivity(
                mType,
                mTracingType
            ) || isFindNumberActivity(mType, mTracingType) ||isSnowGameActivity(mType,
                    mTracingType);
        }

        fun isTracingCharActivity(obj: LearnActivityObj) : Boolean{
         return isTracingCharActivity(obj.type, obj.tracingType)
        }

        fun isTracingCharActivity(obj: LActTracingObj) : Boolean{
            return isTracingCharActivity(obj.type, obj.tracingType)
        }

        /**
         * This set overlaps other predicates. WORD+LINKEDWORD, DRAW+LINKEDOBJECT,
         * NUMBER+LINKEDWORDNUMBERS and ALPHABET+CURSIVE all count as tracing-char as well. As a
         * result, checkTracingCharExists can succeed for those kinds, and the order of branches in
         * checkActivityAssetExist matters.
         */
        fun isTracingCharActivity(mType: String?, mTracingType: String?): Boolean {
            return isUppercaseAlphabetActivity(mType, mTracingType) || isLowercaseAlphabetActivity(
                mType,
                mTracingType
            ) || isShapeActivity(mType, mTracingType) || isNumberActivity(
                mType,
                mTracingType
            ) || isDrawActivity(mType, mTracingType) || isWordActivity(
                mType,
                mTracingType
            ) || isTracingWordNumberActivity(mType, mTracingType) || isCursiveAlphabetActivity(
                mType,
                mTracingType
            );
        }

        fun isTracingWordActivity(obj: LearnActivityObj): Boolean {
            return isTracingWordActivity(obj.type, obj.tracingType)
        }

        fun isTracingWordActivity(obj: LActTracingObj): Boolean {
            return isTracingWordActivity(obj.type, obj.tracingType)
        }

        /**
         * Accepts LINKEDWORD under either WORD or ALPHABET. isWordActivity accepts only WORD.
         */
        fun isTracingWordActivity(mType: String?, mTracingType: String?): Boolean {
            return (mType == "WORD" || mType == "ALPHABET") && mTracingType == "LINKEDWORD"
        }

        fun isTracingWordNumberActivity(obj: LearnActivityObj): Boolean {
            return isTracingWordNumberActivity(obj.type, obj.tracingType)
        }

        fun isTracingWordNumberActivity(obj: LActTracingObj): Boolean {
            return isTracingWordNumberActivity(obj.type, obj.tracingType)
        }

        /**
         * Only NUMBER combined with LINKEDWORDNUMBERS matches.
         */
        fun isTracingWordNumberActivity(mType: String?, mTracingType: String?): Boolean {
            return mType == "NUMBER" && mTracingType == "LINKEDWORDNUMBERS"
        }

        fun isTracingLinkedObjActivity(obj: LearnActivityObj): Boolean{
            return isTracingLinkedObjActivity(obj.type, obj.tracingType)
        }

        fun isTracingLinkedObjActivity(obj: LActTracingObj): Boolean{
            return isTracingLinkedObjActivity(obj.type, obj.tracingType)
        }

        /**
         * Tests the same pair as isDrawActivity: DRAW with LINKEDOBJECT.
         */
        fun isTracingLinkedObjActivity(mType: String?, mTracingType: String?): Boolean{
            return mType == "DRAW" && mTracingType == "LINKEDOBJECT"
        }

        /**
         * A NUMBER activity whose tracingType is OBJECT traces a single numeral.
         * activityTitleAppendQuote also uses this test.
         */
        fun isNumberActivity(mType: String?, mTracingType: String?): Boolean{
            return mTracingType == "OBJECT" && mType == "NUMBER"
        }

        fun isDrawActivity(mType: String?, mTracingType: String?): Boolean{
            return mType == "DRAW" && mTracingType == "LINKEDOBJECT"
        }

        fun isShapeActivity(mType: String?, mTracingType: String?): Boolean{
            return mType == "SHAPE" && mTracingType == "OBJECT"
        }

        fun isUppercaseAlphabetActivity(mType: String?, mTracingType: String?): Boolean {
            return mType == "ALPHABET" && mTracingType == "UPPERCASE"
        }

        fun isLowercaseAlphabetActivity(mType: String?, mTracingType: String?): Boolean {
            return mType == "ALPHABET" && mTracingType == "LOWERCASE"
        }

        fun isWordActivity(obj: LearnActivityObj) = isWordActivity(obj.type, obj.tracingType)

        fun isWordActivity(obj: LActTracingObj) = isWordActivity(obj.type, obj.tracingType)

        /**
         * Narrower than isTracingWordActivity: ALPHABET+LINKEDWORD is not a word activity here.
         */
        fun isWordActivity(mType: String?, mTracingType: String?): Boolean{
            return mType == "WORD" && mTracingType == "LINKEDWORD"
        }

        /**
         * Find games share the FINDGAME tracingType. Only the activity type tells a letter game
         * (ALPHABET) from a number game (NUMBER).
         */
        fun isFindLetterActivity(mType: String?, mTracingType: String?): Boolean{
            return mType == "ALPHABET" && mTracingType == "FINDGAME"
        }

        fun isFindNumberActivity(mType: String?, mTracingType: String?): Boolean{
            return mType == "NUMBER" && mTracingType == "FINDGAME"
        }

        fun isFindNumberActivity(obj: LearnActivityObj): Boolean {
            return isFindNumberActivity(obj.type, obj.tracingType)
        }
        fun isFindNumberActivity(obj: LActFindGameObj): Boolean {
            return isFindNumberActivity(obj.type, obj.tracingType)
        }
        fun isFindLetterActivity(obj: LearnActivityObj): Boolean {
            return isFindLetterActivity(obj.type, obj.tracingType)
        }
        fun isFindLetterActivity(obj: LActFindGameObj): Boolean {
            return isFindLetterActivity(obj.type, obj.tracingType)
        }
        fun isCursiveAlphabetActivity(obj: LearnActivityObj) : Boolean{
            return isCursiveAlphabetActivity(obj.type, obj.tracingType)
        }
        fun isCursiveAlphabetActivity(obj: LActTracingObj) : Boolean{
            return isCursiveAlphabetActivity(obj.type, obj.tracingType)
        }
        /**
         * Cursive letters are ALPHABET activities with tracingType CURSIVE, and they also count as
         * tracing-char.
         */
        fun isCursiveAlphabetActivity(mType: String?, mTracingType: String?): Boolean {
            return mType == "ALPHABET" && mTracingType == "CURSIVE"
        }
        fun isSnowGameActivity(obj: LearnActivityObj) : Boolean{
            return isSnowGameActivity(obj.type, obj.tracingType)
        }
        fun isSnowGameActivity(obj: LActTracingObj) : Boolean{
            return isSnowGameActivity(obj.type, obj.tracingType)
        }
        /**
         * The snow game is a WORD activity with tracingType SNOWGAME. It is grouped with tracing
         * activities in isTracingActivity.
         */
        fun isSnowGameActivity(mType: String?, mTracingType: String?): Boolean {
            return mType == "WORD" && mTracingType == "SNOWGAME"
        }

        /**
         * String overload: compares the type itself against "WRITEANDSEE".
         */
        fun isWriteAndSeeActivity(mType: String?): Boolean{
            return mType == "WRITEANDSEE";
        }
        /**
         * Object overload: ignores the type and accepts any of the three write-and-see tracingType
         * codes.
         */
        fun isWriteAndSeeActivity(obj: LearnActivityObj): Boolean {
            return obj.tracingType == "WSUPPERCASE" ||
                    obj.tracingType == "WSLOWERCASE" ||
                    obj.tracingType == "WSNUMBERS";
        }

        /**
         * True only for a WRITEANDSEE pack whose learning directory holds <id>/Sounds. The id is
         * the first activity's id, or the pack's own id when activities is null.
         */
        fun isWriteActivity(obj : Any? , context: Context) = (obj is LearnPackObj && obj.type == "WRITEANDSEE" && File(LearnActivityConfig.Companion.getLearningDir(context).absolutePath, (obj.activities?.get(0)?.id ?: obj.id) + "/Sounds").exists());

        /**
         * A GAME activity counts only if at least one of its levels is a supported memory or
         * matching level. A null activity, a non-GAME type, or null or empty levels all return
         * false.
         */
        fun isGameActivity(obj: LearnActivityObj?): Boolean {
            if(obj == null){
                return false;
            }else if(obj.type == "GAME"){
                val gameLevels = obj.gameLevels
                if(gameLevels != null && !gameLevels.isEmpty()){
                    for(item in gameLevels){
                        if(isMemoryGameLevel(item)|| isMatchingGameLevel(item)){
                            return true;
                        }
                    }
                }
            }
            return false;
        }

        /**
         * For what's-new entries the pack itself carries gameType and gameMode. packType is passed
         * as the level type, and that must be "GAME", which the first clause already guarantees.
         */
        fun isGameActivity(obj: LNewPackObj?) : Boolean{
            return obj != null && obj.packType == "GAME" && (isMemoryGameLevel(
                obj.gameType,
                obj.gameMode, obj.packType
            )
                    || isMatchingGameLevel(
                obj.gameType,
                obj.gameMode, obj.packType
            ));
        }

        /**
         * Anything that is not an LActGameLevelObj, including null, returns false.
         */
        fun isMemoryGameLevel(gameLevel : Any?) : Boolean {

            if (gameLevel is LActGameLevelObj && isMemoryGameLevel(
                    gameLevel.gameType,
                    gameLevel.gameMode, gameLevel.type
                )
            ) {
                return true;
            } else
                return false;
        }
        /**
         * Same shape as isMemoryGameLevel, but applies the matching-game rule.
         */
        fun isMatchingGameLevel(gameLevel : Any?) : Boolean {

            if (gameLevel is LActGameLevelObj && isMatchingGameLevel(
                    gameLevel.gameType,
                    gameLevel.gameMode, gameLevel.type
                )
            ) {
                return true;
            } else
                return false;
        }

        /**
         * Memory games allow four modes, including EXTREME. The level's own type must be "GAME".
         * Example: MEMORY/EXTREME/GAME is true, while MEMORY/EASY/OBJECT is false.
         */
        fun isMemoryGameLevel(mGameType : String? , mGameMode : String? , mLevelType : String?) : Boolean{
            return mGameType == "MEMORY" && (mGameMode == "EASY" || mGameMode == "MEDIUM" || mGameMode == "HARD" || mGameMode == "EXTREME") && mLevelType == "GAME"
        }
        /**
         * Matching games allow only EASY, MEDIUM and HARD. For example, MATCHING/EXTREME/GAME is
         * false.
         */
        fun isMatchingGameLevel(mGameType : String? , mGameMode : String? , mLevelType : String?) : Boolean{
            return mGameType == "MATCHING" && (mGameMode == "EASY" || mGameMode == "MEDIUM" || mGameMode == "HARD") && mLevelType == "GAME"
        }

        /**
         * A null activity passes a null type, which never equals the coloring code.
         */
        fun isCbActivity(obj: LearnActivityObj?): Boolean {
            return isCbActivity(obj?.type)
        }
        fun isCbActivity(type: String?): Boolean {
            return type == "FUN COLORING";
        }

        /**
         * Only the exact upper-case text "YES" gives true. "Yes", "NO", "" or anything else gives
         * false.
         */
        fun getFreeActivity(freeStr: String): Boolean {
            return if(AppUtils.isNullOrEmpty(freeStr)) false else(freeStr == "YES");
        }

        /**
         * The AppDataStore base is joined directly to the id with no separator, so it must end in
         * one. Example: base "B/", id "P1", thumb "a.png" gives "B/P1/a.png".
         */
        fun getPackUrl(obj : LearnPackObj) = "${AppDataStore.getInstance().getmBaseLearningUrl()}${obj.id}/${obj.thumb}".also { Logger.debug(TAG, "getPackUrl:: $it") };
        fun getPackUrl(parentId : String , thumbName : String) = "${AppDataStore.getInstance().getmBaseLearningUrl()}${parentId}/${thumbName}".also { Logger.debug(TAG, "getPackUrl:: $it") };
        /**
         * Activity thumbnail path: base + parentId/childId/thumb. getLActGameObjs passes an empty
         * thumb to get a prefix ending in "/".
         */
        fun getActivityUrl(parentId: String , childId: String , thumbName: String) = "${AppDataStore.getInstance().getmBaseLearningUrl()}${parentId}/$childId/$thumbName".also { Logger.debug(TAG, "getActivityUrl:: $it") };

        // Picks the asset variant that matches the device density bucket.
        fun getAssetName(context: Context?, obj: LearnActivityObj?): String {
            // Returns "" when context, activity or assetObj is missing, or when the chosen variant
            // field is null. Callers treat "" as "no usable asset" and drop the activity.
            var assetUrl = "";
            if(context != null && obj != null && obj.assetObj != null){
                // check_dp is a resource string whose value depends on the resource folder the
                // device resolves, so it identifies the density/size bucket.
                var dpiString = context.resources.getString(R.string.check_dp);
                Logger.trace("Tablet", "Device ratio:" + DeviceConfig.DeviceRatio);
                // Coloring books use the low_* and high_* variants. xxhdpi and xxxhdpi take
                // low_2x, the ldpi–xhdpi buckets take low_1x, and any other bucket takes high_1x.
                if (isCbActivity(obj)) {
                    assetUrl = when(dpiString){
                        "valuesxxxhdpi", "valuesxxhdpi" -> {
                            obj.assetObj?.low_2x
                        }
                        "valuesxhdpi", "valueshdpi", "valuesldpi", "valuesmdpi" -> {
                            obj.assetObj?.low_1x
                        }
                        else -> {
                            obj.assetObj?.high_1x
                        }
                    } ?: ""
                }else{
                    Logger.trace("Tablet", "TracingActivity");
                    Logger.trace("Tablet", "TracingActivity dpiString:" + dpiString);
                    // All other activities use _1x for the listed phone densities and for
                    // values600dpimdpi. They use _2x for values sw720dpimdpi and for any unlisted
                    // bucket.
                    assetUrl = when(dpiString){
                        "valuessw720dpimdpi" -> {
                            obj.assetObj?._2x
                        }
                        "valuesxhdpi", "valuesxxxhdpi", "valuesxxhdpi", "values600dpimdpi","valueshdpi", "valuesldpi", "valuesmdpi" -> {
                            obj.assetObj?._1x
                        }
                        else -> {
                            obj.assetObj?._2x
                        }
                    } ?: ""
                }
                Logger.debug(TAG, "getAssetName:: $assetUrl")
            }
            return assetUrl
        }

        /**
         * Joins base, parentId, id and assetName with the platform separator. Example: base "D/",
         * parent "P", id "A", asset "x.zip" gives "D/P/A/x.zip" on a "/" system.
         */
        fun getDownloadUrl(mAssetDownloadUrl: String?, assetName: String, obj: LearnActivityObj): String {
            return mAssetDownloadUrl + obj.parentId + File.separator + obj.id + File.separator + assetName;
        }

        /**
         * Builds the placeholder returned whenever an activity's files are not on disk.
         * DownloadObj.filePath is the folder that holds activity folders (callers pass
         * actFolder.parent). The asset name is the density-specific one. The copy's parentId comes
         * from the argument, while its thumbnail URL still uses the source activity's parentId.
         */
        fun getDefActivityObj(context: Context, instanceFolderPath: String?, mAssetDownloadUrl: String?, obj: LearnActivityObj, parentId: String?): LearnActivityObj {
            val downloadObj = DownloadObj(obj.id)
            downloadObj.filePath = instanceFolderPath
            downloadObj.assetName = getAssetName(context, obj)
            downloadObj.url = getDownloadUrl(mAssetDownloadUrl, downloadObj.assetName, obj)
            return LearnActivityObj(obj.id, obj.uniqueId, parentId ?: "", obj.title, getActivityUrl(obj.parentId, obj.id, obj.thumb), obj.tracingType, obj.tracingObject, obj.voiceText, obj.type, obj.gametype, obj.bgColor, obj.tracingColor, obj.free ?: "NO", obj.new, obj.gameLevels, obj.assetObj, downloadObj)
        }

        /**
         * Looks in a "Videos" folder beside the parent of path. Example: path "/r/a/x.json" and
         * name "v.mp4" check "/r/Videos/v.mp4". Returns that full path if the file exists,
         * otherwise null.
         */
        fun getVideoFolder(path: String, fileName: String): String? {
            val videosFolder = File(File(path).parent, "Videos");
            return if(File(videosFolder.toString() + "/" + fileName).exists()) videosFolder.toString() + "/" + fileName else null
        }
        /**
         * Same sibling-folder scheme with "Objects". The name is first passed through
         * PlistManager.getFileExtension, and that resulting path is returned only if the file
         * exists.
         */
        fun getBitmapFolder(path: String, fileName: String): String? {
            val videosFolder = File(File(path).parent, "Objects");
            val plistPath = PlistManager.getInstance().getFileExtension(videosFolder.toString() + "/" + fileName)
            return if(!File(plistPath).exists()) null else plistPath
        }
        /**
         * The lookup happens under <parent of path>/<folderName>/Assert/, again after
         * PlistManager's extension mapping.
         */
        fun getBitmapGameBgFolder(path: String, folderName: String, fileName: String): String? {
            val videosFolder = File(File(path).parent, folderName);
            val plistPath = PlistManager.getInstance().getFileExtension(videosFolder.toString() + "/Assert/" + fileName)
            Logger.trace("TAGggg",videosFolder.toString())
            Logger.trace("TAGggg",plistPath.toString())
            return if(!File(plistPath).exists()) null else plistPath
        }
        /**
         * Unlike getBitmapFolder, no extension mapping is applied. The file is decoded directly,
         * and a missing file gives null.
         */
        fun getBitmapFromFile(path: String, fileName: String): Bitmap? {
            val videosFolder = File(File(path).parent, "Objects")
            val plistPath = videosFolder.toString() + "/" + fileName
            return if (File(plistPath).exists()) BitmapFactory.decodeFile(plistPath) else null
        }

        /**
         * Returns Any: an LActTracingObj when <id>.json and <id>.png are present, otherwise a
         * download placeholder LearnActivityObj. Callers must branch on the runtime type.
         * tracingType, tracingObject and voiceText are asserted non-null with !!, so a null in any
         * of them throws NullPointerException on the ready path.
         */
        fun getLActTracingObj(context: Context, actFolder: File, assetDownloadUrl: String?, lActTracing: String?, obj: LearnActivityObj): Any {

            if (checkTracingCharExists(actFolder, obj)) {
                Logger.debug("LActivityVM", "checkTracingCharExists true");
                // The JSON is parsed into PathTraceObj. Its sprites, label and animation fields
                // feed the single LActTracingCharObj entry.
                val mPathTraceObj = Gson().fromJson(LanguageDataLoader.loadJSONFromPath(context, File(actFolder, obj.id + ".json").absolutePath),
                    PathTraceObj::class.java)
                return LActTracingObj(
                    obj.id,
                    obj.uniqueId,
                    lActTracing ?: "",
                    obj.type,
                    obj.tracingType!!,
                    obj.tracingObject!!,
                    obj.voiceText!!,
                    obj.title,
                    getActivityUrl(obj.parentId, obj.id, obj.thumb),
                    obj.bgColor,
                    obj.tracingColor,
                    getFreeActivity(obj.free ?: "NO"),
                    obj.new,
                    ArrayList<LActTracingCharObj>().apply {
                        add(
                            LActTracingCharObj(
                                obj.tracingColor,
                                File(actFolder, "${obj.id}.json").absolutePath,
                                File(
                                    actFolder,
                                    "${obj.id}.png"
                                ).absolutePath,
                                mPathTraceObj.sprites,
                                mPathTraceObj.objectLabel,
                                mPathTraceObj.spriteActionsType,
                                mPathTraceObj.actionAnimationCount,
                                LearnActivityConfig.Companion.getAlignmentType(obj),
                                false
                            )
                        )
                    }
                )
            } else {
                Logger.debug("LActivityVM", "checkTracingCharExists false");
                // Deletes any partial contents before returning the placeholder, so the folder
                // holds no leftover files from an incomplete state.
                if(actFolder.exists()){
                    actFolder.deleteRecursively()
                }

                return getDefActivityObj(
                    context,
                    actFolder.parent,
                    assetDownloadUrl,
                    obj,
                    lActTracing
                );
            }
        }

        /**
         * All four conditions must hold. Because isTracingCharActivity also covers the linked
         * word/object and cursive kinds, this can return true for them when <id>.json and <id>.png
         * exist.
         */
        fun checkTracingCharExists(actFolder: File, obj: LearnActivityObj): Boolean {
            return isTracingCharActivity(obj) && actFolder.exists() && File(
                actFolder,
                obj.id + ".json"
            ).exists() && File(actFolder, obj.id + ".png").exists();
        }

        /**
         * Write-and-see readiness depends only on the folder existing. No file is opened or
         * parsed. A missing folder yields the download placeholder.
         */
        fun getLActWriteObj(context: Context, actFolder: File, assetDownloadUrl: String?, lActTracing: String?, obj: LearnActivityObj): Any {
            Logger.debug("LActivityVM", "checkTracingCharExists true");
            return if (actFolder.exists()) {
                Logger.debug("LActivityVM", "checkTracingCharExists true");
                LActWriteObj(obj.id, obj.uniqueId, lActTracing ?: "", obj.type, obj.tracingType!!, obj.tracingObject!!, obj.voiceText!!, obj.title, getActivityUrl(obj.parentId, obj.id, obj.thumb), obj.bgColor, obj.tracingColor, getFreeActivity(obj.free ?: "NO"), obj.new);
            } else {
                Logger.debug("LActivityVM", "checkTracingCharExists false");
                if (actFolder.exists()) {
                    actFolder.deleteRecursively()
                }
                getDefActivityObj(context, actFolder.parent, assetDownloadUrl, obj, lActTracing);
            }
        }

        /**
         * Same build as getLActTracingObj. The only difference is the readiness test, which
         * requires a DRAW+LINKEDOBJECT activity. The inner `return` leaves the function directly
         * with the LActTracingObj.
         */
        fun getLActTLinkObj(context: Context, actFolder: File, assetDownloadUrl: String?, lActTracing: String?, obj: LearnActivityObj): Any {

            return if (checkTracingLinkedObjectExists(actFolder, obj)){
                Logger.debug("LActivityVM", "checkTracingLinkedObjectExists apple");

                val mPathTraceObj = Gson().fromJson(LanguageDataLoader.loadJSONFromPath(context, File(actFolder, obj.id + ".json").absolutePath),
                    PathTraceObj::class.java)
                return LActTracingObj(
                    obj.id,
                    obj.uniqueId,
                    lActTracing ?: "",
                    obj.type,
                    obj.tracingType!!,
                    obj.tracingObject!!,
                    obj.voiceText!!,
                    obj.title,
                    getActivityUrl(obj.parentId, obj.id, obj.thumb),
                    obj.bgColor,
                    obj.tracingColor,
                    getFreeActivity(obj.free ?: "NO"),
                    obj.new,
                    ArrayList<LActTracingCharObj>().apply {
                        add(
                            LActTracingCharObj(
                                obj.tracingColor,
                                File(actFolder, "${obj.id}.json").absolutePath,
                                File(
                                    actFolder,
                                    "${obj.id}.png"
                                ).absolutePath,
                                mPathTraceObj.sprites,
                                mPathTraceObj.objectLabel,
                                mPathTraceObj.spriteActionsType,
                                mPathTraceObj.actionAnimationCount,
                                LearnActivityConfig.Companion.getAlignmentType(obj),
                                false
                            )
                        )
                    }
                )
            } else {
                Logger.debug("LActivityVM", "checkTracingWordExists false");
                if (actFolder.exists()) {
                    actFolder.deleteRecursively()
                }
                getDefActivityObj(context, actFolder.parent, assetDownloadUrl, obj, lActTracing);
            }
        }

        /**
         * Needs the linked-object type, the folder, <id>.json and <id>.png.
         */
        fun checkTracingLinkedObjectExists(actFolder: File, obj: LearnActivityObj): Boolean {
            return isTracingLinkedObjActivity(obj) && actFolder.exists() && File(actFolder, obj.id + ".json").exists() && File(actFolder, obj.id + ".png").exists();
        }

        /**
         * Builds one LActTracingCharObj per element of tracingObject, from files named
         * <id>_<element>. Example: id "W1" with elements C, A, T reads W1_C.json/.png,
         * W1_A.json/.png and W1_T.json/.png, in that order.
         */
        fun getLActTWordObj(context: Context, actFolder: File, assetDownloadUrl: String?, lActTracing: String?, obj: LearnActivityObj): Any {

            return if (checkTracingWordExists(actFolder, obj)) {
                Logger.debug("LActivityVM", "checkTracingWordExists true");
                val list = ArrayList<LActTracingCharObj>();
                val tracingObject = obj.tracingObject
                if (tracingObject != null) {
                    for (charText in tracingObject) {
                        val mPathTraceObj = Gson().fromJson(LanguageDataLoader.loadJSONFromPath(context, File(actFolder, obj.id + "_" + charText + ".json").absolutePath),
                            PathTraceObj::class.java)
                        list.add(LActTracingCharObj(obj.tracingColor, File(actFolder, "${obj.id}_$charText.json").absolutePath, File(actFolder, "${obj.id}_$charText.png").absolutePath, mPathTraceObj.sprites, mPathTraceObj.objectLabel, mPathTraceObj.spriteActionsType, mPathTraceObj.actionAnimationCount, LearnActivityConfig.Companion.getAlignmentType(obj), false));
                    }
                }
                LActTracingObj(obj.id, obj.uniqueId, lActTracing ?: "", obj.type, obj.tracingType!!, obj.tracingObject!!, obj.voiceText!!, obj.title, getActivityUrl(obj.parentId, obj.id, obj.thumb), obj.bgColor, obj.tracingColor, getFreeActivity(obj.free ?: "NO"), obj.new, list);
            } else {
                Logger.debug("LActivityVM", "checkTracingWordExists false");
                if (actFolder.exists()) {
                    actFolder.deleteRecursively()
                }
                getDefActivityObj(context, actFolder.parent, assetDownloadUrl, obj, lActTracing);
            }
        }

        /**
         * With the folder present and a linked-word type, every element needs both its JSON and
         * its PNG, and one missing file gives false. A null tracingObject counts as complete and
         * returns true.
         */
        fun checkTracingWordExists(actFolder: File, obj: LearnActivityObj): Boolean {
            if (actFolder.exists() && isTracingWordActivity(obj)) {
                val tracingObject = obj.tracingObject
                if (tracingObject != null) {
                    for (charText in tracingObject) {
                        if (!File(actFolder, obj.id + "_" + charText + ".json").exists() || !File(actFolder, "${obj.id}_$charText.png").exists()) {
                            return false;
                        }
                    }
                    return true;
                } else
                    return true;
            } else
                return false;
        }

        /**
         * Readiness here depends only on the folder existing. The activity argument is not
         * consulted.
         */
        fun checkWriteSoundsExits(actFolder: File, obj: LearnActivityObj): Boolean {
            Logger.trace("checkTracingWordNumberExist","json actFolder ${actFolder}")
            return actFolder.exists();
        }
        /**
         * Same per-element check as checkTracingWordExists, but gated on NUMBER+LINKEDWORDNUMBERS.
         */
        fun checkTracingWordNumberExist(actFolder: File, obj: LearnActivityObj): Boolean {
            Logger.trace("checkTracingWordNumberExist","json actFolder ${actFolder}")
            Logger.trace("checkTracingWordNumberExist","obj ${obj}")
            Logger.trace("checkTracingWordNumberExist","obj ${obj.uniqueId}")
            Logger.trace("checkTracingWordNumberExist","json ${actFolder.exists()}")
            Logger.trace("checkTracingWordNumberExist","jsoncheckTracingWordNumberExist(obj)${isTracingWordNumberActivity(obj)}")
            if (actFolder.exists() && isTracingWordNumberActivity(obj)) {
                val tracingObject = obj.tracingObject
                if (tracingObject != null) {
                    for (charText in tracingObject) {
                        if (!File(actFolder, obj.id + "_" + charText + ".json").exists() || !File(actFolder, "${obj.id}_$charText.png").exists()) {

                            return false;
                        }
                    }
                    return true;
                } else
                    return true;
            } else
                return false;
        }

        /**
         * A find-letter activity is ready when <id>.json is in the folder and its background
         * <id>BG.jpg is in the Assert subfolder.
         */
        fun checkFindLetterExist(actFolder2: File, obj: LearnActivityObj): Boolean {
            val bgFile = File(actFolder2, "Assert")
            Logger.trace("doll22","isFindLetterActivity(obj)::: " + isFindLetterActivity(obj))
            Logger.trace("doll22","actFolder.exists()(obj)::: " + actFolder2.exists())
            Logger.trace("doll22"," File(actFolder, \"" + obj.id + ".json\").exists()(obj)::: " + File(actFolder2, obj.id + ".json").exists())
            Logger.trace("doll22"," File(actFolder, \"" + obj.id + ".png\").exists())(obj)::: " + File(bgFile, obj.id + "BG.jpg").exists())
            return isFindLetterActivity(obj) && actFolder2.exists() && File(actFolder2, obj.id + ".json").exists() && File(bgFile, obj.id + "BG.jpg").exists();
        }

        /**
         * Tests the Assert subfolder rather than the activity folder. Assert can only exist inside
         * an existing folder, so the folder check is implied.
         */
        fun checkFindNumberExist(actFolder2: File, obj: LearnActivityObj): Boolean {
            val bgFile = File(actFolder2, "Assert")
            return isFindNumberActivity(obj) && bgFile.exists()  && File(actFolder2, "${obj.id}.json").exists() && File(bgFile, obj.id + "BG.jpg").exists();
        }

        /**
         * Returns false when the folder is missing or "blank" cannot be listed (missing or not a
         * directory). Otherwise the pack counts as present when the chosen page exists both in
         * blank and, after extension mapping, in hint. The order of listFiles is not defined, so
         * the page tested may vary.
         */
        fun checkCbActivityExist(actFolder: File): Boolean {
            if (!actFolder.exists()) {
                return false
            }
            val blankActFile = File(actFolder, "blank")
            val hintActFile = File(actFolder, "hint")
            val files = blankActFile.listFiles() ?: return false
            // First real page of the book decides whether the pack is unpacked
            val firstPage = files.firstOrNull { it != null && it.name != ".DS_Store" } ?: return false
            val hintFile = File(PlistManager.getInstance().getFileExtension(File(hintActFile, firstPage.name).absolutePath))
            val blankFile = File(blankActFile, firstPage.name)
            return hintFile.exists() && blankFile.exists()
        }

        /**
         * Returns null when the pack folder is missing. Otherwise every page in blank (names
         * containing .DS_Store skipped) becomes an LActCBObj if both its hint and blank files
         * exist. The saved/ copy is used as the colored image when present, and its lastModified
         * replaces the blank page's.
         */
        fun getLActCBObjs(packFolder: File, lActCB: String?, activity: LearnActivityObj): ArrayList<LActCBObj>? {
            return if (packFolder.exists()) {
                val colorSaved = File(packFolder, "saved");
                val blankActFile = File(packFolder, "blank");
                val hintActFile = File(packFolder, "hint");
                val list = ArrayList<LActCBObj>();
                blankActFile.listFiles()?.forEach {
                    val nameText = it.name

                    if (!nameText.contains(".DS_Store")) {
                        val plistFile = PlistManager.getInstance().getFileExtension(File(hintActFile, it.name).absolutePath)
                        val hintFile: File = File(plistFile)
                        val blankFile: File = File(blankActFile, it.name)
                        val colorImg: File = File(colorSaved, it.name)
                        if (hintFile.exists() && blankFile.exists()) {
                            list.add(LActCBObj(activity.id, activity.uniqueId, it.name, lActCB ?: "", activity.type, activity.title, activity.bgColor, getActivityUrl(activity.parentId, activity.id, activity.thumb), blankFile.absolutePath, hintFile.absolutePath, if (colorImg.exists()) colorImg.absolutePath else null, if (colorImg.exists()) colorImg.lastModified() else it.lastModified(), colorSaved, getFreeActivity(activity.free ?: "NO"), activity.new));
                        }
                    };
                };
                Logger.debug("LActivityVM", "checkTracingWordExistsbfr $list");
                if (list.size > 1) {
                    // free pages first
                    list.sortByDescending { it.free }
                };
                Logger.debug("LActivityVM", "checkTracingWordExistsaft $list");
                // An empty result means the folder held no usable page, so the folder is deleted.
                // The caller gets an empty list, not null, and can tell "removed" from "never
                // downloaded".
                if (list.isEmpty() && packFolder.exists()) packFolder.deleteRecursively();
                list;
            } else null;
        }


        /**
         * Chooses the character set for write-and-see practice: WSLOWERCASE gives lowercase
         * letters and WSNUMBERS gives numbers. Any other value, including null and WSUPPERCASE,
         * gives uppercase letters.
         */
        fun getValue(mActivityType: String?): ArrayList<String> {
            return when (mActivityType) {
                "WSLOWERCASE" -> LearnActivityConfig.Companion.lowerCaseLetters;
                "WSNUMBERS" -> LearnActivityConfig.Companion.numbers;
                else -> LearnActivityConfig.Companion.upperCaseLetters;
            }
        }

        /**
         * Maps a level to a demo index: matching EASY→0, MEDIUM→1, HARD→3, and any of the four
         * memory modes→2. Unknown combinations fall back to 0.
         */
        private fun getDemoType(obj: LActGameLevelObj): Int {
            return if(obj.gameMode == "EASY" && obj.gameType == "MATCHING"){
                0;
            }else if(obj.gameMode == "MEDIUM" && obj.gameType == "MATCHING"){
                1;
            }else if(obj.gameMode == "HARD" && obj.gameType == "MATCHING"){
                3;
            }else if(obj.gameMode == "EASY" && obj.gameType == "MEMORY" || obj.gameMode == "MEDIUM" && obj.gameType == "MEMORY" || obj.gameMode == "HARD" && obj.gameType == "MEMORY" || obj.gameMode == "EXTREME" && obj.gameType == "MEMORY"){
                2;
            }else{
                0;
            }
        }
        /**
         * Builds <learningDir>/<id>/Assets//Android/<MODE>/ with the double slash written
         * literally. An unknown mode leaves the path ending at "Android/". The context is asserted
         * non-null with !!.
         */
        fun getGameModePath(gameObj : LActGameObj , context: Context?): String {
            return "${LearnActivityConfig.Companion.getLearningDir(context!!)}${File.separator}${gameObj.id}/Assets//Android/${when(gameObj.gameMode){
                "MEDIUM" -> "MEDIUM/"
                "EXTREME" -> "EXTREME/"
                "EASY" -> "EASY/"
                "HARD" -> "HARD/"
                else -> ""
            }}"
        }

        /**
         * Returns a matching or memory configuration built from fixed constructor arguments. Only
         * memory HARD and EXTREME depend on screen size: a "large" screen passes 3 and 4, and
         * others pass 2 and 6. An unknown combination returns "" (a String), which is why the
         * return type is Any.
         */
        private fun getGameType(obj: LActGameLevelObj): Any {
            val memory_gametype_value = if (DeviceConfig.DeviceScreenSize == "large") 3 else 2
            val memory_level = if (DeviceConfig.DeviceScreenSize == "large") 4 else 6
            return if(obj.gameMode == "EASY" && obj.gameType == "MATCHING"){
                LMatchingGameObj(4 , obj.gameMode , 4);
            }else if(obj.gameMode == "MEDIUM" && obj.gameType == "MATCHING"){
                LMatchingGameObj(5, obj.gameMode, 4);
            }else if(obj.gameMode == "HARD" && obj.gameType == "MATCHING"){
                LMatchingGameObj(7, obj.gameMode, 5);
            }else if(obj.gameMode == "EASY" && obj.gameType == "MEMORY"){
                LMemoryGameObj(2, 3, obj.gameMode, 6);
            }else if(obj.gameMode == "MEDIUM" && obj.gameType == "MEMORY"){
                LMemoryGameObj(2, 4, obj.gameMode, 8);
            }else if(obj.gameMode == "HARD" && obj.gameType == "MEMORY"){
                LMemoryGameObj(memory_gametype_value, memory_level, obj.gameMode, 12);
            }else if(obj.gameMode == "EXTREME" && obj.gameType == "MEMORY"){
                LMemoryGameObj(memory_gametype_value, memory_level, obj.gameMode, 12);
            }else{
                ""
            }
        }

        /**
         * Ready when either the letter or the number find-game check passes. The <id>.json is
         * parsed into FindGames. The activity's free flag is not passed to LActFindGameObj.
         * Otherwise the folder is deleted and the download placeholder is returned.
         */
        fun getLActTFindGameObj(context: Context, actFolder: File, assetDownloadUrl: String?, lActTracing: String?, obj: LearnActivityObj): Any {
            Logger.debug("", "checkFindLetterExist ::TRUe  " + checkFindLetterExist(actFolder, obj))
            return if(checkFindLetterExist(actFolder,obj) || checkFindNumberExist(actFolder,obj)) {
                val mFindGame: FindGames = Gson().fromJson(LanguageDataLoader.loadJSONFromPath(context, File(actFolder, "${obj.id}.json").absolutePath), FindGames::class.java);
                LActFindGameObj(obj.id, obj.uniqueId, lActTracing ?: "", obj.type, obj.tracingType!!, obj.tracingObject!!, obj.voiceText!!, obj.title, obj.gametype.toString(), getActivityUrl(obj.parentId, obj.id, obj.thumb), obj.bgColor, obj.tracingColor, obj.new, actFolder.toString(), mFindGame);
            }else {
                if(actFolder.exists()){
                    actFolder.deleteRecursively()
                }
                return getDefActivityObj(context, actFolder.parent, assetDownloadUrl, obj, lActTracing);
            }
        }

        /**
         * Same per-element build as getLActTWordObj, but gated on the linked-word-number check.
         */
        fun getLActTWordNumObj(context: Context, actFolder: File, assetDownloadUrl: String?, lActTracing: String?, obj: LearnActivityObj): Any {

            return if (checkTracingWordNumberExist(actFolder, obj)) {
                Logger.debug("LActivityVM", "checkTracingWordExists true");
                val list = ArrayList<LActTracingCharObj>();
                val tracingObject = obj.tracingObject
                if (tracingObject != null) {
                    for (charText in tracingObject) {
                        val mPathTraceObj = Gson().fromJson(LanguageDataLoader.loadJSONFromPath(context, File(actFolder, obj.id + "_" + charText + ".json").absolutePath),
                            PathTraceObj::class.java)
                        list.add(LActTracingCharObj(obj.tracingColor, File(actFolder, "${obj.id}_$charText.json").absolutePath, File(actFolder, "${obj.id}_$charText.png").absolutePath, mPathTraceObj.sprites, mPathTraceObj.objectLabel, mPathTraceObj.spriteActionsType, mPathTraceObj.actionAnimationCount, LearnActivityConfig.Companion.getAlignmentType(obj), false));
                    }
                }
                LActTracingObj(obj.id, obj.uniqueId, lActTracing ?: "", obj.type, obj.tracingType!!, obj.tracingObject!!, obj.voiceText!!, obj.title, getActivityUrl(obj.parentId, obj.id, obj.thumb), obj.bgColor, obj.tracingColor, getFreeActivity(obj.free ?: "NO"), obj.new, list);
            } else {
                Logger.debug("LActivityVM", "checkTracingWordExists false");
                if (actFolder.exists()) {
                    actFolder.deleteRecursively()
                }
                getDefActivityObj(context, actFolder.parent, assetDownloadUrl, obj, lActTracing);
            }
        }


        /**
         * A LearnPackObj is its own parent, so its id is returned. Unknown types give "".
         */
        fun getParentId(obj : Any?) : String{
            return when (obj) {
                is LearnActivityObj -> {
                    obj.parentId;
                }
                is LActTracingObj -> {
                    obj.parentId;
                }
                is LActCBObj -> {
                    obj.parentId;
                }

                is LActGameObj -> {
                    obj.parentId;
                }
                is LearnPackObj -> {
                    obj.id;
                }
                else -> {
                    "";
                }
            }
        }

        /**
         * Game entries are identified by levelId, not id. That lets several LActGameObj from one
         * activity be told apart.
         */
        fun getActivityId(obj : Any?) : String{
            return when (obj) {
                is LearnActivityObj -> {
                    obj.id;
                }
                is LActTracingObj -> {
                    obj.id;
                }
                is LActCBObj -> {
                    obj.id;
                }

                is LActGameObj -> {
                    obj.levelId;
                }
                is LearnPackObj -> {
                    obj.id;
                }
                else -> {
                    "";
                }
            }
        }

        /**
         * LearnPackObj is not handled here and falls to "", unlike in getParentId and
         * getActivityId.
         */
        fun getUniqueId(obj : Any?) : String{
            return when (obj) {
                is LearnActivityObj -> {
                    obj.uniqueId;
                }
                is LActTracingObj -> {
                    obj.uniqueId;
                }
                is LActCBObj -> {
                    obj.uniqueId;
                }

                is LActGameObj -> {
                    obj.uniqueId;
                }

                else -> {
                    "";
                }
            }
        }

        /**
         * LActCBObj's thumb is nullable and is normalized to "". The other types return their
         * thumb as is.
         */
        fun getThumb(obj : Any?) : String{
            return when (obj) {
                is LearnActivityObj -> {
                    obj.thumb;
                }
                is LActTracingObj -> {
                    obj.thumb;
                }
                is LActCBObj -> {
                    obj.thumb ?: "";
                }

                is LActGameObj -> {
                    obj.thumb;
                }
                is LearnPackObj -> {
                    obj.thumb;
                }
                else -> {
                    "";
                }
            }
        }

        /**
         * Types outside these four are ignored without error.
         */
        fun setNewTag(it : Any , isNew: Boolean){
            when (it) {
                is LearnActivityObj -> {
                    it.new = isNew;
                }
                is LActTracingObj -> {
                    it.new = isNew;
                }
                is LActCBObj -> {
                    it.new = isNew
                }
                is LActGameObj -> {
                    it.new = isNew
                }
            }
        }

        /**
         * Standalone coloring packs live under PlistManager's color pack root, with saved
         * colorings under a separate root, both keyed by id. The id fills the id, uniqueId and
         * parent fields, and the type is fixed to "FUN COLORING" with no title or colors. Returns
         * null when the folder is missing. An empty result deletes the folder. Pages are not
         * sorted.
         */
        fun getStandaloneCBObjs(context: Context, id: String): ArrayList<Any>?{

            val folderPath = PlistManager.getInstance().getAppRootPath(context, PlistManager.getInstance().mColorPackDir, id);
            val instanceFolderPath = File(folderPath)
            if(!instanceFolderPath.exists()){
                return null;
            }
            val colorSaved = File(PlistManager.getInstance().getAppRootPath(context, PlistManager.getInstance().CB_SavedColoring, id));
            val blankActFile = File(instanceFolderPath, "blank");
            val hintActFile = File(instanceFolderPath, "hint");
            val list = ArrayList<Any>();
            blankActFile.listFiles()?.forEach {
                val nameText = it.name

                if (!nameText.contains(".DS_Store")) {
                    val plistFile = PlistManager.getInstance().getFileExtension(File(hintActFile, it.name).absolutePath)
                    val hintFile: File = File(plistFile)
                    val blankFile: File = File(blankActFile, it.name)
                    val colorImg: File = File(colorSaved, it.name)
                    if (hintFile.exists() && blankFile.exists()) {
                        list.add(
                            LActCBObj(
                                id,
                                id,
                                it.name, id, "FUN COLORING", "", null, null,
                                blankFile.absolutePath,
                                hintFile.absolutePath,
                                if (colorImg.exists()) colorImg.absolutePath else null,
                                if (colorImg.exists()) colorImg.lastModified() else it.lastModified(),
                                colorSaved
                            )
                        );
                    }
                };
            };
            if (list.isEmpty() && instanceFolderPath.exists()) instanceFolderPath.deleteRecursively();
            return list;
        }

        /**
         * Expands one GAME activity into one entry per unique supported level. A non-null but
         * empty gameLevels list returns an empty list at once. A null gameLevels list leads to an
         * empty result on either branch.
         */
        fun getLActGameObjs(context: Context, actFolder: File, assetDownloadUrl: String?, lGameData: String?, obj: LearnActivityObj): ArrayList<Any> {

            val gameLevels = obj.gameLevels
            if (gameLevels != null && gameLevels.isEmpty()) {
                return ArrayList()
            }
            val mGameList = ArrayList<Any>();
            val imageDir = File(actFolder, "Images")
            val audioDir = File(actFolder, "Audio")
            val assetImageFolder = File(actFolder, "Assets/Android")
            // Content counts as ready only when Images has at least 10 entries (`?:` binds tighter
            // than `>=`), and both Audio and Assets/Android are non-empty directories.
            if(actFolder.exists() && imageDir.exists() && imageDir.isDirectory && !imageDir.listFiles().isNullOrEmpty() && imageDir.listFiles()?.size?:0 >= 10 && audioDir.exists() && audioDir.isDirectory && !audioDir.listFiles().isNullOrEmpty() && assetImageFolder.exists() && assetImageFolder.isDirectory && !assetImageFolder.listFiles().isNullOrEmpty()){
                // HashSets drop duplicate entries but also lose file order. One LGameItems and one
                // JSON text are built here and shared by every level entry.
                val collect_images_list = HashSet<Any?>()
                val collect_asset_list = HashSet<Any?>()
                val collect_audio_list = HashSet<Any?>()
                val colorDetails = LanguageDataLoader.loadJSONFromPath(context, File(actFolder, "${obj.id}.json").absolutePath)
                collect_images_list.addAll(AssetImageLoader.getImagesFromPath(imageDir));
                collect_asset_list.addAll(imageDir.listFiles())
                collect_audio_list.addAll(audioDir.listFiles())
                var mGameItem = LGameItems(ArrayList(collect_images_list), ArrayList(collect_asset_list) , ArrayList(collect_audio_list));
                if(obj.gameLevels != null){
                    val activityIdSet = HashSet<Any?>()
                    val uniqueGameLevels = ArrayList<Any>();

                    // Keeps the first level for each id. Elements are cast to LActGameLevelObj, so
                    // any other element type throws ClassCastException.
                    for (activityItem in obj.gameLevels) {
                        if (activityIdSet.add((activityItem as LActGameLevelObj).id)) {
                            uniqueGameLevels.add(activityItem);
                        }
                    }
                    val filterList = ArrayList<Any>();
                    for(item in uniqueGameLevels as ArrayList<LActGameLevelObj>){
                        if(isMemoryGameLevel(item) || isMatchingGameLevel(item)){
                            filterList.add(item)
                        }
                    };

                    for ((_, item) in filterList.withIndex()) {
                        item as LActGameLevelObj;
                        // The activity URL built with an empty thumb ends in "/", and "<level
                        // parentId>_<level thumb>" is appended. Example: base "B/", activity P/G,
                        // level parent L, thumb t.png gives "B/P/G/L_t.png".
                        val thumb = "${getActivityUrl(obj.parentId, obj.id, "")}${item.parentId}_${item.thumb}";
                        mGameList.add(LActGameObj(item.parentId, item.uniqueId, item.id, lGameData ?: "", item.title, item.bgColor, thumb,getDemoType(item), mGameItem , getGameType(item) , item.gameMode, colorDetails,getFreeActivity(item.free ?: "NO")));
                    }
                }
            }else{
                // Content is incomplete, so the folder is removed and each supported level gets
                // its own placeholder. All of these placeholders share the activity's single
                // DownloadObj.
                if(actFolder.exists()){
                    actFolder.deleteRecursively()
                }
                if(obj.gameLevels != null){
                    val activityIdSet = HashSet<Any?>()
                    val uniqueGameLevels = ArrayList<Any>();

                    for (activityItem in obj.gameLevels) {
                        if (activityIdSet.add((activityItem as LActGameLevelObj).id)) {
                            uniqueGameLevels.add(activityItem);
                        }
                    }
                    val filterList = ArrayList<Any>();
                    for(item in uniqueGameLevels as ArrayList<LActGameLevelObj>){
                        if(isMemoryGameLevel(item) || isMatchingGameLevel(item)){
                            filterList.add(item)
                        }
                    };

                    for ((_, item) in filterList.withIndex()) {
                        item as LActGameLevelObj;
                        val actObjSetFalse = getDefActivityObj(context, actFolder.parent, assetDownloadUrl, obj, lGameData);
                        val thumb = "${getActivityUrl(obj.parentId, obj.id, "")}${item.parentId}_${item.thumb}";
                        // The id stays the activity id, so the download target is shared. parentId
                        // becomes lGameData, which sortAlgorithmForMixedPack passes as the pack
                        // id. The title, thumb, color and free flag come from the level.
                        actObjSetFalse.id = obj.id;
                        actObjSetFalse.parentId = lGameData ?: "";
                        actObjSetFalse.uniqueId = item.uniqueId;
                        actObjSetFalse.title = item.title;
                        actObjSetFalse.thumb = thumb;
                        actObjSetFalse.bgColor = item.bgColor;
                        actObjSetFalse.free = item.free?:"NO";
                        mGameList.add(actObjSetFalse)
                    }
                }
            }
            Logger.debug("LActivityVM", "checkTracingWordExistsgameActList $mGameList");
            return mGameList
        }

        fun sortTracingByNew(
            newPackObjs: List<LNewPackObj>,
            activities: ArrayList<LearnActivityObj>?,
            mActObj: LearnPackObj?
        ): ArrayList<LearnActivityObj> {
        // Mutates and returns the caller's activities list. A null or empty input returns a new
        // empty list.
        return if (!activities.isNullOrEmpty()) {
            val mActivityList = ArrayList<LearnActivityObj>()
            // Walks the what's-new entries in their own order and takes the first activity whose
            // id matches and whose pack id equals the entry's parentId. Example: activities
            // [A,B,C] with new entries [C,A] collect [C,A].
            newPackObjs.forEach { newObj ->
                val newActivityObj =
                    activities.firstOrNull { obj: LearnActivityObj ->
                        (newObj.id == (getActivityId(obj))) && (newObj.parentId == mActObj?.id)
                    };
                newActivityObj?.let { mActivityList.add(it) };
            };
            if (mActivityList.isEmpty()) {
                // A write-and-see pack shows only its first activity, whether or not anything is
                // new.
                if (mActObj?.type == "WRITEANDSEE") {
                    return arrayListOf(activities[0]);
                }else if(ActiveUserType.isFREE_FOR_EVER()){
                    if (activities.size > 1)
                        activities.sortByDescending { getFreeActivity(it.free ?: "NO") }
                    return activities
                }
                return activities;
            } else {
                // Matched activities are taken out, flagged new, and put back at the front.
                // [A,B,C] with [C,A] becomes [C,A,B]. A later free-first sort can still move a
                // paid new item behind free ones.
                activities.removeAll(mActivityList);
                mActivityList.forEach { it.new = true };
                activities.addAll(0, mActivityList);
                if (mActObj?.type == "WRITEANDSEE") {
                    return arrayListOf(activities[0]);
                }
                if (ActiveUserType.isFREE_FOR_EVER() && activities.size > 1)
                    activities.sortByDescending { getFreeActivity(it.free ?: "NO") }

                return activities
            }
        }else
        ArrayList();
        }


        /**
         * Object types other than these four report false.
         */
        fun isNewActivity(obj : Any?) = when (obj) {
            is LearnActivityObj -> {
                obj.new;
            }
            is LActTracingObj -> {
                obj.new;
            }
            is LActCBObj -> {
                obj.new;
            }
            is LActGameObj -> {
                obj.new;
            }
            else -> {
                false;
            }
        }

        /**
         * Compares the pack id with one fixed id.
         */
        fun isSnowActivity(obj : Any?) = obj is LearnPackObj && obj.id == "CCTVLACTS3_1";

        /**
         * Deletes the activity folder, then the PreferenceData entry under the activity id, which
         * holds the saved DownloadObj JSON. It then deletes the zip named after the download URL
         * inside DownloadObj.filePath, if present.
         */
        fun removeActivityData(actFolder: File, obj: LearnActivityObj) {
            Logger.debug(TAG, "removeActivityData folder actFolder:: " + actFolder.absolutePath);
            actFolder.deleteRecursively()
            PreferenceData.getInstance().removeKey(obj.id);
            if(obj.downloadObj != null){
                val fileName = URLUtil.guessFileName(obj.downloadObj?.url, null, null)
                val zipFile = File(obj.downloadObj?.filePath, fileName);
                if(zipFile.exists()){
                    val isFileDeleted = zipFile.delete();
                    Logger.debug(TAG, "removeActivityData zip removed:: " + obj.id + ":: " + isFileDeleted);
                }
            }
        }

        // Removes the stored activity when a newer asset exists or its files went missing.
        fun checkAndDeleteOldActivity(context: Context, actFolder: File, obj: LearnActivityObj) {
            // No saved DownloadObj under the activity id means nothing has been recorded, so
            // nothing is deleted.
            val savedDownloadObj = if (PreferenceData.getInstance().IsKeyContains(obj.id)) {
                Gson().fromJson(PreferenceData.getInstance().getStringData(obj.id), DownloadObj::class.java)
            } else {
                null
            }
            if (savedDownloadObj == null) {
                return
            }
            // The stored assetName no longer equals what getAssetName picks now. Example: the
            // density variant changed. The stored copy is then removed in full.
            if (isNewActivityVersionAvailable(context, obj, savedDownloadObj)) {
                removeActivityData(actFolder, obj)
                return
            }
            val fileName = URLUtil.guessFileName(obj.downloadObj?.url, null, null)
            val zipFile = File(obj.downloadObj?.filePath, fileName)
            // Files are removed only when the unpacked content fails its check, no zip remains,
            // and the saved progress is non-zero. A progress of 0 leaves everything in place.
            if (!checkActivityAssetExist(actFolder.parent, obj) && !zipFile.exists() && savedDownloadObj.progress != 0) {
                removeActivityData(actFolder, obj)
            }
        }

        private fun isNewActivityVersionAvailable(context: Context?, obj: LearnActivityObj?, downloadObj: DownloadObj?): Boolean {
            // TextUtils.equals treats two nulls as equal. A saved null name against a computed ""
            // counts as a difference.
            return !TextUtils.equals(downloadObj?.assetName, getAssetName(context, obj))
        }

        /**
         * Dispatches on type first, then subtype. The linked-word and linked-object checks must
         * come before the tracing-char fallback, because those kinds also satisfy
         * isTracingCharActivity.
         */
        private fun checkActivityAssetExist(folderPath: String? ,obj: LearnActivityObj?) : Boolean{

            if(obj == null){
                return false
            }
            val actFolder = File(folderPath, obj.id)
            return when (obj.type) {
                "ALPHABET", "NUMBER", "DRAW", "WORD", "SHAPE" -> {
                    when {
                        isTracingWordActivity(obj) -> {
                            checkTracingWordExists(actFolder, obj);
                        }
                        isTracingWordNumberActivity(obj) -> {
                            checkTracingWordNumberExist(actFolder, obj);
                        }
                        isFindLetterActivity(obj) -> {
                            checkFindLetterExist(actFolder, obj);
                        }
                        isFindNumberActivity(obj) -> {
                            checkFindNumberExist(actFolder, obj);
                        }

                        isTracingLinkedObjActivity(obj) -> {
                            checkTracingLinkedObjectExists(actFolder, obj);
                        }
                        else -> {
                            checkTracingCharExists(actFolder, obj);
                        }

                    }
                }
                "FUN COLORING" -> checkCbActivityExist(actFolder);
                else -> {
                    // Any other type counts as present when its folder exists and lists at least
                    // one entry.
                    if(actFolder.exists() && !actFolder.list().isNullOrEmpty()){
                        true;
                    }else
                        false;
                }
            }
        }

        /**
         * Null-tolerant, in-place filter for what's-new activity entries.
         */
        fun removeUnsupportedWhatsNewActivities(mActivityPackArrayList: ArrayList<LNewPackObj>?) {
            if(mActivityPackArrayList != null) {
                mActivityPackArrayList.removeAll { !isActivitySupported(it) }
            }
        }

        /**
         * Keeps MIXED, the five tracing pack types, WRITEANDSEE and FUN COLORING packs. Anything
         * else, GAME included, is removed.
         */
        fun removeUnsupportedWhatsNewPacks(mPackArrayList: ArrayList<LNewPackObj>?) {
            if(mPackArrayList != null) {
                mPackArrayList.removeAll { !(isMixedPack(it.packType) || isTracingPack(it.packType) || isWriteAndSeePack(it.packType) || isCBPack(it.packType)) }
            }
        }

        /**
         * Returns the same pack object, mutated. A null pack gives null. Its activities are
         * cleared and refilled with the supported, asset-backed activities, deduplicated by id
         * with the first kept.
         */
        fun removeUnsupportedActivities(mContext: Context? , mPackObj : LearnPackObj?) : LearnPackObj?{
            val actList = ArrayList<LearnActivityObj>();
            var actArrList = mPackObj?.activities;
            if(mPackObj != null && actArrList != null){
                actList.addAll(actArrList);
            }
            if(PackUtil.isMixedPack(mPackObj?.type)){
                // The key is the Boolean result of isGameActivity, so at most two activities are
                // kept: the first game and the first non-game. find then picks that first game
                // activity.
                val activityIdSet = HashSet<Any?>()
                val uniqueGameLevels = ArrayList<LearnActivityObj>();
                for (activityItem in (actList)) {
                    if (activityIdSet.add(isGameActivity(activityItem))) {
                        uniqueGameLevels.add(activityItem);
                    }
                }
                val mLearnObj = uniqueGameLevels.find {
                    isGameActivity(it)
                };
                // Prunes that game activity's unsupported levels in place. The change is visible
                // wherever the same object is referenced.
                mLearnObj?.gameLevels?.removeAll { !isMemoryGameLevel(it) && !isMatchingGameLevel(it) }
            }
            actList.removeAll { !isActivitySupported(it) || getAssetName(mContext, it).isEmpty() }
            // The original list is emptied before refilling. If nothing survives, the pack is left
            // with an empty list.
            mPackObj?.activities?.clear()

            val activityIdSet = HashSet<Any?>()
            val uniqueGameLevels = ArrayList<LearnActivityObj>();
            for (activityItem in actList) {
                if (activityIdSet.add(activityItem.id)) {
                    uniqueGameLevels.add(activityItem);
                }
            }
            if(uniqueGameLevels.isNotEmpty() && mPackObj != null){
                mPackObj.activities?.addAll(uniqueGameLevels)
            }
            return mPackObj
        }

        fun sortAlgorithmForMixedPack(
            mContext: Context,
            lGameData: String?,
            assetDownloadUrl: String?,
            mActObj: LearnPackObj?
        ): ArrayList<Any> {
            // Only an empty list is rejected here. A null pack or null activities reaches the !!
            // below and throws NullPointerException.
            if(mActObj?.activities != null && mActObj.activities.isEmpty()){
                return ArrayList();
            }
            val arr = ArrayList<Any>();
            val actList = ArrayList<Any>();
            val actArrList = mActObj?.activities;
            actList.addAll(actArrList!!);
            // Only the first game activity is expanded into level entries. Every game activity is
            // then removed from the plain list.
            val mLearnObj = actList.find { actListItem ->
                isGameActivity(actListItem as LearnActivityObj)
            };
            if(mLearnObj != null){
                actList.removeAll { isGameActivity(it as LearnActivityObj) }
                val mGameList = getLActGameObjs(
                    mContext,
                    File(lGameData, (mLearnObj as LearnActivityObj).id),
                    assetDownloadUrl,
                    mActObj.id,
                    mLearnObj
                );
                Logger.debug("PackUtil", "initChildMixed:: " + arr.size);
                // Interleaves one game entry before each plain activity and appends any leftovers.
                // Example: [A,B,C] with levels g1..g5 gives [g1,A,g2,B,g3,C,g4,g5].
                for (indd in 0 until actList.size) {
                    if(mGameList.isNotEmpty()){
                        arr.add(mGameList.removeAt(0));
                    }
                    arr.add(actList[indd])
                };
                if(mGameList.isNotEmpty()){
                    arr.addAll(mGameList)
                }
            }else{
                arr.addAll(actList);
            }
            return arr;
        }

        /**
         * A non-free-forever user gets the pack's own list instance. A free-forever user gets a
         * sorted copy with free activities first. A null pack or null list throws at !!.
         */
        fun sortWriteActivity(mActObj: LearnPackObj?): ArrayList<LearnActivityObj> {
            return if(mActObj?.activities != null && mActObj.activities.isEmpty()){
                return ArrayList()
            }else if(!ActiveUserType.isFREE_FOR_EVER())
                mActObj?.activities!!
            else{
                val actFreeList = ArrayList<LearnActivityObj>();
                actFreeList.addAll(mActObj?.activities!!);
                if (actFreeList.size > 1)
                    actFreeList.sortByDescending { getFreeActivity(it.free ?: "NO") };
                actFreeList
            }
        }

        fun sortMixedByNew(
            newPackObjs: List<LNewPackObj>,
            mActivityArrayList: ArrayList<Any>?,
            mActObj: LearnPackObj?
        ):ArrayList<Any>{
            // Mirrors sortTracingByNew for mixed lists. A game entry matches on its id, while
            // every other entry matches through getActivityId, which would return levelId for a
            // game entry.
            return if (!mActivityArrayList.isNullOrEmpty()) {
                val mActivityList = ArrayList<Any>()
                var onlyOnce = false;
                newPackObjs.forEach { newObj ->
                    val newActivityObj =
                        mActivityArrayList.firstOrNull { obj:Any ->
                            ((obj is LActGameObj && newObj.id == obj.id)
                                    ||
                                (obj !is LActGameObj && newObj.id == getActivityId(obj))) && (newObj.parentId == mActObj?.id)
                        };
                    if (newActivityObj != null) {
                        // only the first game entry is moved to the front
                        if ((newActivityObj is LearnActivityObj && isGameActivity(newActivityObj)) || newActivityObj is LActGameObj) {
                            if (onlyOnce) return@forEach
                            onlyOnce = true;
                        }
                        mActivityList.add(newActivityObj);
                    }
                };
                if (mActivityList.isEmpty()) {
                    if(ActiveUserType.isFREE_FOR_EVER()){
                        if (mActivityArrayList.size > 1)
                            mActivityArrayList.sortByDescending { getFreeActivityFromObj(it) }
                        return mActivityArrayList
                    }
                    return mActivityArrayList;
                } else {
                    // Matches move to the front and are flagged through setNewTag. mActivityList
                    // is then cleared; the returned list is the caller's own list.
                    mActivityArrayList.removeAll(mActivityList);
                    mActivityList.forEach { PackUtil.setNewTag(it, true) };
                    mActivityArrayList.addAll(0, mActivityList);
                    mActivityList.clear();
                    if (ActiveUserType.isFREE_FOR_EVER() && mActivityArrayList.size > 1)
                        mActivityArrayList.sortByDescending { getFreeActivityFromObj(it) }

                    return mActivityArrayList
                }
            }else
                ArrayList();
        }

        fun activityTitleAppendQuote(
            type: String?,
            tracingType: String?,
            mTitle: String?,
        ): String {
            // A null title becomes "". Only upper- or lowercase alphabet and number OBJECT
            // activities are changed.
            var text = mTitle ?: "";
            if ( mTitle != null && (isLowercaseAlphabetActivity(type, tracingType) || isUppercaseAlphabetActivity(
                    type, tracingType
                ) || isNumberActivity(
                    type, tracingType
                ))
            ) {
                // Splits the trimmed title on single spaces and quotes the last piece. Example:
                // "Trace the A" becomes `Trace the "A"`. An empty title yields two quote marks.
                val splittedWordArray = text.trim().split(" ").toTypedArray()
                splittedWordArray[splittedWordArray.size - 1] = "\"" + splittedWordArray[splittedWordArray.size - 1] + "\"";
                Logger.debug("PackUtil", "activityTitleAppendQuote:: " + TextUtils.join(" ", splittedWordArray));
                text = TextUtils.join(" ", splittedWordArray);
            };
            return text;
        }

        fun saveMediaToStorage(context: Context, filePath: String) {
            // Only the text after the last '/' is kept. For an absolute path such as
            // /data/img/p1.jpg this gives p1.jpg.
            val sfincrementId = filePath.substring(filePath.lastIndexOf('/') + 1)
            // On API 29 and later, the image is copied into shared Pictures through MediaStore.
            if (android.os.Build.VERSION.SDK_INT >= 29) {
                val bmpOptions = BitmapFactory.Options()
                val bitmap = BitmapFactory.decodeFile(filePath, bmpOptions)
                val resolver = context.contentResolver
                resolver?.also { resolver ->
                    // Content resolver will process the contentvalues
                    val contentValues = ContentValues().apply {
                        // putting file information in content values
                        put(MediaStore.MediaColumns.DISPLAY_NAME, sfincrementId)
                        put(MediaStore.MediaColumns.MIME_TYPE, "image/jpg")
                        put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES)
                    }

                    // Inserting the contentValues to
                    // contentResolver and getting the Uri
                    val imageUri: Uri? =
                        resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues)

                    // Opening an outputstream with the Uri that we got
                    val outputStream = imageUri?.let { resolver.openOutputStream(it) }
                        outputStream?.use { output ->
                            // Finally writing the bitmap to the output stream that we opened
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, output)
                            // Reached only when the insert returned a Uri and a stream opened. If
                            // the insert fails, the source file stays where it is.
                            val fdelete = File(filePath)
                            if (fdelete.exists()) {
                                fdelete.delete()
                            }
                        }
                    }
            } else {
                // On older APIs, a MediaStore row is added that points at the existing path
                // through DATA. No bytes are copied, and the file is not deleted.
                val values = ContentValues()
                values.put(
                    MediaStore.Images.Media.DATE_TAKEN,
                    System.currentTimeMillis()
                )
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
                values.put(MediaStore.MediaColumns.DATA, filePath)
                context.contentResolver
                    .insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        values
                    )
            }
        }

  }
}
