package com.syvinor.nurseryrhymespro.user

import com.syvinor.nurseryrhymespro.utility.PreferenceData

/**
 * The active user's state. Paid, free and promo (trial) come from the preference flags that the
 * subscription checks write ("subscribeUserKey", "freeUserKey", PROMO_CODE_USER_kEY); the two
 * languages and the parent PIN are stored preferences too. Parent mode and the intro flags last
 * for the running process only.
 */
object ActiveUserType {
    const val PROMO_CODE_USER_kEY = "promoCodeUserKey"
    const val LANGUAGE_kEY = "com.syvinor.nurseryrhymespro.app_video_lang"
    private const val LOCALE_LANGUAGE_KEY = "com.syvinor.nurseryrhymespro.app_localization_lang"
    private const val PARENT_PIN_KEY = "parentPinNumberKey"

    @JvmField
    var isFunLearningAnimNeedToShow = true

    @JvmField
    var isFunColoringAnimNeedToShow = true

    private var parentMode = false

    /**
     * The video language id (an entry of LanguageVO.languageIdsList); null until one is set. The
     * getters keep the preference's platform type, as the callers test some of them for null.
     */
    @JvmStatic
    fun getLanguage() = PreferenceData.getInstance().getStringData(LANGUAGE_kEY)

    @JvmStatic
    fun setLanguage(language: String?) = PreferenceData.getInstance().setStringData(LANGUAGE_kEY, language)

    /**
     * The app's locale code (an entry of LanguageVO.LocalizationCode); "" until one is set.
     */
    @JvmStatic
    fun getLocaleLanguage() = PreferenceData.getInstance().getStringData(LOCALE_LANGUAGE_KEY, "")

    @JvmStatic
    fun setLocaleLanguage(localeLanguage: String?) =
        PreferenceData.getInstance().setStringData(LOCALE_LANGUAGE_KEY, localeLanguage)

    @JvmStatic
    fun isSubscribedUser(): Boolean = PreferenceData.getInstance().getBooleanData("subscribeUserKey")

    @JvmStatic
    fun isFreeUser(): Boolean = PreferenceData.getInstance().getBooleanData("freeUserKey")

    @JvmStatic
    fun isPromoCodeUser(): Boolean = PreferenceData.getInstance().getBooleanData(PROMO_CODE_USER_kEY)

    /**
     * A user with neither a subscription nor a promo code: locked content stays locked.
     */
    @JvmStatic
    fun isFREE_FOR_EVER(): Boolean = !isSubscribedUser() && !isPromoCodeUser()

    @JvmStatic
    fun isParentMode(): Boolean = parentMode

    @JvmStatic
    fun setParentMode(parentMode: Boolean) {
        this.parentMode = parentMode
    }

    @JvmStatic
    fun isParentModePinExist(): Boolean = getParentSavedPinNumber() != null

    @JvmStatic
    fun getParentSavedPinNumber() = PreferenceData.getInstance().getStringData(PARENT_PIN_KEY)

    @JvmStatic
    fun setParentSavedPinNumber(pin: String?) = PreferenceData.getInstance().setStringData(PARENT_PIN_KEY, pin)

    /** The same as isSubscribedUser(), for callers that read it as a property. */
    val isSubscribedUser: Boolean
        @JvmName("isSubscribedUserValue") get() = isSubscribedUser()

    /** The same as isFREE_FOR_EVER(), for callers that read it as a property. */
    val isFREE_FOR_EVER: Boolean
        @JvmName("isFreeForEverValue") get() = isFREE_FOR_EVER()
}
