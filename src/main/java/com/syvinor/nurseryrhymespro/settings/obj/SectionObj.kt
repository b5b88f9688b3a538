/*
 * Builds the settings screen model. loadSettings reads localized strings from the given Context
 * and current values from PreferenceData, LanguageVO and ActiveUserType, then groups the item
 * objects into six SectionObj sections. Each SectionObj pairs a title and two grid drawables with
 * a mixed prefs list that holds PrefObj, SwitchPrefObj and ValueObj entries, so code reading prefs
 * must check each element's type. The language labels, the quality label and the switch states are
 * captured once per call, so a later preference change shows only after loadSettings is called
 * again.
 */
package com.syvinor.nurseryrhymespro.settings.obj

import logging.Logger

import android.content.Context

import androidx.annotation.Keep

import com.syvinor.nurseryrhymespro.R
import com.syvinor.nurseryrhymespro.model.LanguageVO
import com.syvinor.nurseryrhymespro.user.ActiveUserType
import com.syvinor.nurseryrhymespro.utility.PreferenceData

/**
 * Groups one settings section: settId identifies it, gridResId and gridResActiveId are its two
 * grid drawables, and fbGridKeyVal is a fixed English key that, unlike title, does not change with
 * the locale.
 */
@Keep
data class SectionObj(
    val settId: Int,
    val title: String,
    val gridResId: Int,
    val gridResActiveId: Int,
    val prefs: ArrayList<Any>,
    val fbGridKeyVal: String
) {
    companion object {
        /**
         * Needs a Context whose resources give the localized titles; every call builds new objects
         * and rereads stored values, and nothing is cached between calls.
         */
        fun loadSettings(context: Context): ArrayList<SectionObj> {
            // Display names are looked up by position, so this list is assumed to line up index
            // for index with the LocalizationCode and languageIdsList lists used below.
            val languageArray = LanguageVO.languageSettingNames.toList()
            // indexOf returns -1 when the active locale code is not in LocalizationCode; the next
            // line turns that into index 0.
            val languageIndex: Int = LanguageVO.getInstance().LocalizationCode.indexOf(ActiveUserType.getLocaleLanguage())
            // Example: a locale found at position 2 picks languageArray[2], while an unknown
            // locale falls back to languageArray[0], the first display name.
            val localeLanguage: String = languageArray[if (languageIndex == -1) 0 else languageIndex]

            // This repeats the lookup for the video language, but it matches the user's language
            // id against languageIdsList instead of the locale code, so the app language and the
            // video language can show different labels.
            val languageVideoIndex: Int = LanguageVO.getInstance().languageIdsList.indexOf(ActiveUserType.getLanguage())

            val videoLanguage: String = languageArray[if (languageVideoIndex == -1) 0 else languageVideoIndex]

            Logger.debug("ivanyaaro sectionObj", "::videoLang->" + videoLanguage)

            // Subscription
            val sub1: ArrayList<Any> = arrayListOf(
                PrefObj(
                    id = 1000,
                    title = context.getString(R.string.manage_subscription_title),
                    desc = context.getString(R.string.pref_subscription_item_desc),
                    resId = R.drawable.ic_setting_item_subscription
                )
            )
            // Section ids run from 1100 to 1105 in the order they are returned; item ids are
            // separate values held in each entry.
            val subsSect = SectionObj(
                settId = 1100,
                title = context.getString(R.string.manage_subscription),
                gridResId = R.drawable.setting_row_subscription,
                gridResActiveId = R.drawable.setting_row_subscription_active,
                prefs = sub1,
                fbGridKeyVal = "SUBSCRIPTION"
            )

            // videos
            val vidDl = PrefObj(
                id = 1001,
                title = context.getString(R.string.manage_video_downloads_title),
                desc = context.getString(R.string.pref_manage_download_item_desc),
                resId = R.drawable.ic_setting_item_download
            )

            // The label shows the download-confirm text whenever the dialog flag is true, whatever
            // quality is stored; the stored quality chooses the label only when the flag is false.
            val lableQuality =
                if (PreferenceData.getInstance().getBooleanData("show_download_dialog_preference_key")) context.getString(R.string.download_confirm)
                else {
                    // Example: a stored "LD" gives the LD label, "HD" and "SD" map the same way,
                    // and any other stored value goes to the else branch.
                    when (PreferenceData.getInstance().getStringData("@selected_video_quality")) {
                        "HD" -> context.getString(R.string.pref_manage_quality_item_hd)
                        "LD" -> context.getString(R.string.pref_manage_quality_item_ld)
                        "SD" -> context.getString(R.string.pref_manage_quality_item_sd)
                        else -> {
                            // Falling back to the SD label keeps the row labelled even when no
                            // recognised quality string has been saved.
                            context.getString(R.string.pref_manage_quality_item_sd)
                        }
                    }
                }
            // defLabel carries the current choice computed above, so the row can show it next to
            // the title.
            val vidQuality = PrefObj(
                id = 1004,
                title = context.getString(R.string.settings_manage_quality),
                desc = context.getString(R.string.pref_manage_quality_item_desc),
                resId = R.drawable.ic_setting_item_video_quality,
                defLabel = lableQuality

            )
            val vidPlaylist = PrefObj(
                id = 1002,
                title = context.getString(R.string.manage_video_playlist_title),
                desc = context.getString(R.string.pref_manage_favorite_item_desc),
                resId = R.drawable.ic_setting_item_watchlist
            )
            val vidVisibility = PrefObj(
                id = 1003,
                title = context.getString(R.string.settings_manage_visibility),
                desc = context.getString(R.string.pref_visibility_videos_desc),
                resId = R.drawable.ic_setting_item_visibility
            )
            // This row uses the same icon as the app language row (1010), but its label comes from
            // the video language lookup.
            val vidLang = PrefObj(
                id = 1023,
                title = context.getString(R.string.settings_video_language),
                desc = context.getString(R.string.pref_video_langauge_desc),
                resId = R.drawable.ic_setting_language,
                defLabel = videoLanguage
            )

            // The list keeps download, quality, playlist, visibility and video language in this
            // order; their ids 1001, 1004, 1002, 1003 and 1023 are not sorted.
            val vid1: ArrayList<Any> = arrayListOf(vidDl, vidQuality, vidPlaylist, vidVisibility,vidLang)
            val vidSect = SectionObj(
                settId = 1101,
                title = context.getString(R.string.settings_manage_videos),
                gridResId = R.drawable.setting_row_manage_vid,
                gridResActiveId = R.drawable.setting_row_manage_vid_active,
                prefs = vid1,
                fbGridKeyVal = "MANAGE VIDEOS"
            )

            // fun learning
            val  fun2: ArrayList<Any> = arrayListOf(
                PrefObj(
                    id = 1005,
                    title = context.getString(R.string.manage_learning_packs_title),
                    desc = context.getString(R.string.pref_play_fun_item_desc),
                    resId = R.drawable.ic_setting_item_fun_play
                ),
                PrefObj(
                    id = 1006,
                    title = context.getString(R.string.settings_progress),
                    desc = context.getString(R.string.pref_manage_progress_item_desc),
                    resId = R.drawable.ic_setting_item_fun_leaning
                )
            )

            // Both fun sections hold two entries each and follow the same pattern: a localized
            // title, normal and active grid drawables, and a fixed key.
            val funSect = SectionObj(
                settId = 1102,
                title = context.getString(R.string.manage_fun_learning),
                gridResId = R.drawable.setting_row_fun_learn,
                gridResActiveId = R.drawable.setting_row_fun_learn_active,
                prefs = fun2,
                fbGridKeyVal = "MANAGE FUN LEARNING"
            )

            // fun coloring
            val funC1: ArrayList<Any> = arrayListOf(
                PrefObj(
                    id = 1007,
                    title = context.getString(R.string.settings_design_pack_title),
                    desc = context.getString(R.string.pref_play_coloring_item_desc),
                    resId = R.drawable.ic_setting_item_fun_coloring
                ),
                PrefObj(
                    id = 1008,
                    title = context.getString(R.string.settings_free_draw_title),
                    desc = context.getString(R.string.pref_play_free_draw_item_desc),
                    resId = R.drawable.ic_setting_item_free_draw
                )
            )
            val colSect = SectionObj(
                settId = 1103,
                title = context.getString(R.string.manage_fun_coloring),
                gridResId = R.drawable.setting_row_fun_color,
                gridResActiveId = R.drawable.setting_row_fun_color_active,
                prefs = funC1,
                fbGridKeyVal = "MANAGE FUN COLORING"
            )


            //App Settings

            val sett = SwitchPrefObj(
                id = 1012,
                title = context.getString(R.string.settings_app_music),
                desc = context.getString(R.string.settings_app_music_desc),
                resId = R.drawable.ic_setting_item_music,
                prefKey = "Game_music_key",
                defValue = PreferenceData.getInstance().getBooleanData(  "Game_music_key",true)
            )
            // defValue is read from the stored boolean under the same key as prefKey, with true
            // passed as the fallback argument, so the switch starts in the saved state; the music
            // row above does the same with Game_music_key.
            val sett1 = SwitchPrefObj(
                id = 1013,
                title = context.getString(R.string.settings_sound_effect),
                desc = context.getString(R.string.settings_app_music_desc),
                resId = R.drawable.ic_setting_item_sound,
                prefKey = "Game_sound_key",
                defValue = PreferenceData.getInstance().getBooleanData(  "Game_sound_key",true)
            )

            // defLabel is the localized display name found through the locale lookup at the start
            // of this method.
            val sett2 = PrefObj(
                id = 1010,
                title = context.getString(R.string.settings_language),
                desc = context.getString(R.string.pref_settings_item_lang_desc),
                resId = R.drawable.ic_setting_language,
                defLabel = localeLanguage
            )


            // The timer row is declared last but placed first in the section list below.
            val sett4 = PrefObj(
                id = 1009,
                title = context.getString(R.string.settings_app_timer),
                desc = context.getString(R.string.pref_settings_item_timer_desc),
                resId = R.drawable.ic_setting_item_timer
            )

            // The resulting order is timer 1009, app language 1010, music switch 1012 and sound
            // switch 1013; the two SwitchPrefObj entries sit in the same Any list as the plain
            // PrefObj rows.
            val sett3: ArrayList<Any> = arrayListOf(sett4,sett2,sett, sett1)
            val settSect = SectionObj(
                settId = 1104,
                title = context.getString(R.string.settings_app_setting_title),
                gridResId = R.drawable.setting_row_app_settings,
                gridResActiveId = R.drawable.setting_row_app_settings_active,
                prefs = sett3,
                fbGridKeyVal = "APP SETTINGS"
            )

            // The first entry is a ValueObj whose desc is the fixed text "3.2" rather than a
            // string resource; three PrefObj rows here pass desc = null, which PrefObj allows.
            val about1: ArrayList<Any> = arrayListOf(
                ValueObj(
                    id = 1021,
                    title = context.getString(R.string.settings_app_version),
                    desc = "3.2",
                    resId = R.drawable.ic_setting_item_app_version
                ),
                PrefObj(
                    id = 1022,
                    title = context.getString(R.string.settings_app_features),
                    desc = null,
                    resId = R.drawable.ic_setting_app_features
                ),
                PrefObj(
                    id = 1019,
                    title = context.getString(R.string.settings_about),
                    desc = null,
                    resId = R.drawable.ic_setting_item_about
                ),
                PrefObj(
                    id = 1018,
                    title = context.getString(R.string.settings_privacy),
                    desc = context.getString(R.string.pref_privacy_item_desc),
                    resId = R.drawable.ic_setting_item_privacy
                ),
                PrefObj(
                    id = 1015,
                    title = context.getString(R.string.settings_share),
                    desc = null,
                    resId = R.drawable.ic_setting_item_share
                ),
                PrefObj(
                    id = 1106,
                    title = context.getString(R.string.settings_feedback),
                    desc = context.getString(R.string.pref_feedback_item_desc),
                    resId = R.drawable.ic_setting_item_feedback
                ),
                PrefObj(
                    id = 1016,
                    title = context.getString(R.string.settings_support),
                    desc = context.getString(R.string.pref_support_item_desc),
                    resId = R.drawable.ic_setting_item_support
                ),
                PrefObj(
                    id = 1017,
                    title = context.getString(R.string.settings_rate_us),
                    desc = context.getString(R.string.pref_rate_item_desc),
                    resId = R.drawable.ic_setting_item_rate_app
                ),
                PrefObj(
                    id = 1020,
                    title = context.getString(R.string.settings_moreapps),
                    desc = context.getString(R.string.pref_more_apps_item_desc),
                    resId = R.drawable.ic_setting_item_more_apps
                )
            )
            // The general section takes settId 1105 and holds nine entries, more than any other
            // section.
            val about = SectionObj(
                settId = 1105,
                title = context.getString(R.string.settings_general_title),
                gridResId = R.drawable.setting_row_about,
                gridResActiveId = R.drawable.setting_row_about_active,
                prefs = about1,
                fbGridKeyVal = "GENERAL"
            )

            // Sections are returned in this order: subscription, videos, fun learning, coloring,
            // app settings and general, matching settIds 1100 through 1105.
            return arrayListOf(subsSect, vidSect, funSect, colSect, settSect, about)
        }
    }
}
