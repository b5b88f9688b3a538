/*
 * Reads display flags and limits from the map in AppDataStore.getInstance().plistData, fetching
 * the instance again on every check. Flags compare a value's string form with YES, ignoring case,
 * and string getters return the value's string form. A null map or a missing key falls back to a
 * fixed default, and nested sections are cast to LinkedHashMap.
 */
package com.syvinor.nurseryrhymespro.model


object PlistAdConfig {
    /**
     * A null value turns into the string "null", so only a present value reading YES, yes or Yes
     * gives true.
     */
    fun isNoticeAdShown(): Boolean =
        AppDataStore.getInstance().plistData != null &&
            AppDataStore.getInstance().plistData.containsKey("ShowNoticeOnAllTap") &&
            AppDataStore.getInstance().plistData["ShowNoticeOnAllTap"].toString().equals("YES", true)

    fun isShowPreNotice(): Boolean =
        AppDataStore.getInstance().plistData != null &&
            AppDataStore.getInstance().plistData.containsKey("ShowPreNotice") &&
            AppDataStore.getInstance().plistData["ShowPreNotice"].toString().equals("YES", true)

    /**
     * A missing Advertisements section or CustomAdDisplay-Android key gives false, and a section
     * that is not a LinkedHashMap throws on the cast.
     */
    fun isCustomAdShown(): Boolean =
        AppDataStore.getInstance().plistData != null &&
            AppDataStore.getInstance().plistData.containsKey("Advertisements") &&
            (AppDataStore.getInstance().plistData["Advertisements"] as LinkedHashMap<*, *>)
                .run {
                    containsKey("CustomAdDisplay-Android") &&
                        get("CustomAdDisplay-Android").toString().let { it.length > 0 && it.equals("YES", true) }
                }

    /**
     * Returns BannerAdCountCheck as text, not a number, and "3" covers a null map, a missing
     * section or a missing key.
     */
    fun isCustomAdSessionCount(): String =
        if (AppDataStore.getInstance().plistData == null || !AppDataStore.getInstance().plistData.containsKey("Advertisements")) {
            "3"
        } else {
            (AppDataStore.getInstance().plistData["Advertisements"] as LinkedHashMap<*, *>).run {
                if (containsKey("BannerAdCountCheck")) {
                    get("BannerAdCountCheck").toString()
                } else {
                    "3"
                }
            }
        }

    /**
     * Defaults to true: any missing level returns true, and only a present HLS-Enabled that is not
     * YES, such as "NO" or "", returns false.
     */
    fun isHlsEnable(): Boolean =
        AppDataStore.getInstance().plistData == null ||
            !AppDataStore.getInstance().plistData.containsKey("HLS-Configuration") ||
            (AppDataStore.getInstance().plistData["HLS-Configuration"] as LinkedHashMap<*, *>).let { config ->
                !config.containsKey("Android") ||
                    (config["Android"] as LinkedHashMap<*, *>).let {
                        !it.containsKey("HLS-Enabled") ||
                            it["HLS-Enabled"].toString().let { enabled ->
                                enabled.length > 0 && enabled.equals("YES", true)
                            }
                    }
            }

    /**
     * Falls back to "720p" when HLS-Configuration, Android or PhoneMaxHDSize is absent.
     */
    fun phoneMaxHDSize(): String =
        if (AppDataStore.getInstance().plistData == null || !AppDataStore.getInstance().plistData.containsKey("HLS-Configuration")) {
            "720p"
        } else {
            (AppDataStore.getInstance().plistData["HLS-Configuration"] as LinkedHashMap<*, *>).run {
                if (containsKey("Android")) {
                    (get("Android") as LinkedHashMap<*, *>).run {
                        if (containsKey("PhoneMaxHDSize")) {
                            get("PhoneMaxHDSize").toString()
                        } else {
                            "720p"
                        }
                    }
                } else {
                    "720p"
                }
            }
        }

    /**
     * Takes the same path as phoneMaxHDSize, with "1080p" as the fallback at every level.
     */
    fun tabMaxHDSize(): String =
        if (AppDataStore.getInstance().plistData == null || !AppDataStore.getInstance().plistData.containsKey("HLS-Configuration")) {
            "1080p"
        } else {
            (AppDataStore.getInstance().plistData["HLS-Configuration"] as LinkedHashMap<*, *>).run {
                if (containsKey("Android")) {
                    (get("Android") as LinkedHashMap<*, *>).run {
                        if (containsKey("TabMaxHDSize")) {
                            get("TabMaxHDSize").toString()
                        } else {
                            "1080p"
                        }
                    }
                } else {
                    "1080p"
                }
            }
        }
}
