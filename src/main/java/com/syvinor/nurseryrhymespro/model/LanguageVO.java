/*
 * Holds a single shared instance with fixed language tables and the current language's theme
 * colours. The static arrays list the supported languages in one order (English, English (India),
 * Spanish, Portuguese, French, Tamil, Hindi, Bengali, Telugu, Kannada, Hindi ISL), and several
 * instance arrays follow the same order. initTheme builds resource names from a language code and
 * a type suffix, resolves them to colour resource ids through getLangColor, and stores those ids
 * in the public mLang fields for other code to read. getLangFlag uses the same naming scheme for
 * drawables.
 */
package com.syvinor.nurseryrhymespro.model;

import android.content.Context;

import androidx.annotation.Keep;

import com.syvinor.nurseryrhymespro.application.AppController;

import logging.Logger;
import com.syvinor.nurseryrhymespro.R;

@Keep
public class LanguageVO {
    public static final String FLAG_OVAL = "oval";

    public static final int ALPHA_BG = 10;
    public static final int ALPHA_BG_LIGHT = 30;
    public static final int ALPHA_BG_HALF = 90;
    public static final int ALPHA_PRIMARY_LIGHT = 70;
    public static final int ALPHA_BG_CIRCLE = 15;
    public static final String CODE_INDIA = "en-IN";
    public static final String CODE_ENGLISH_US = "en-US";
    public static final String CODE_SPANISH = "es";
    public static final String CODE_PORTUGUESE = "pt";
    public static final String CODE_FRENCH = "fr";
    public static final String CODE_TAMIL = "ta";
    public static final String CODE_HINDI = "hi";
    public static final String CODE_BENGALI = "bn";
    public static final String CODE_KANNADA = "kn";
    public static final String CODE_TELUGU = "te";
    /**
     * Has eleven entries, one per language in the shared order, ending with Hindi ISL.
     */
    public static final String[] languageSupportMailNames = {"English", "English (India)", "Spanish", "Portuguese", "French", "Tamil", "Hindi", "Bangla", "Telugu", "Kannada", "Hindi ISL"};
    public static final String[] languageSettingNames = {"English", "English (India)", "Español", "Português", "Français", "தமிழ்", "हिंदी", "বাংলা", "తెలుగు", "ಕನ್ನಡ", "हिंदी ISL"};
    /**
     * Same as languageSettingNames but with ten entries, leaving out Hindi ISL.
     */
    public static final String[] languageSettingNamesApp = {"English", "English (India)", "Español", "Português", "Français", "தமிழ்", "हिंदी", "বাংলা", "తెలుగు", "ಕನ್ನಡ"};
    public static final String[] languageSettings = {
            "English",
            "English (India)",
            "Español",
            "Português",
            "Français",
            "தமிழ்",
            "हिंदी",
            "বাংলা",
            "తెలుగు",
            "ಕನ್ನಡ",
            "हिंदी ISL"
    };

    /**
     * Has eleven entries that line up index for index with languageSettings, so both arrays can be
     * read with the same position.
     */
    public static final Integer[] languageSettingsFlags = {
            R.drawable.ic_flag_english_us_setting,
            R.drawable.ic_flag_english_in_setting,
            R.drawable.ic_flag_spanish_setting,
            R.drawable.ic_flag_portuguese_setting,
            R.drawable.ic_flag_french_setting,
            R.drawable.ic_flag_tamil_setting,
            R.drawable.ic_flag_hindi_setting,
            R.drawable.ic_flag_bengali_setting,
            R.drawable.ic_flag_telugu_setting,
            R.drawable.ic_flag_kannada_setting,
            R.drawable.ic_flag_hindi_isl_setting,
    };
    private static final String FLAG_CIRCLE = "circle";
    private static final String FLAG_RECT = "rect";
    /**
     * Suffixes appended to resource names. initTheme passes five of them to getLangColor: header,
     * btn, text, gradient and dd.
     */
    private static final String TYPE_HEADER = "header";
    private static final String TYPE_BUTTON = "btn";
    private static final String TYPE_TEXT = "text";
    private static final String TYPE_GRADIENT = "gradient";
    private static final String TYPE_DD_BG = "dd";
    private static final String TYPE_TRANSPARENT = "trans";
    /**
     * Each of these holds a colour resource id returned by getIdentifier, not a colour value. They
     * stay 0 until initTheme runs.
     */
    public int mLangPrimaryColor;
    public int mLangAccentColor;
    public int mLangGradientColor;
    public int mLangTxtColor;
    public int mLangDDBgColor;
    private static final String TAG = "LanguageVO";
    private static LanguageVO languageVO = null;
    /**
     * Has eleven ids in the same order as languageSettings. The same strings fit the
     * ic_flag_<id>_setting drawable names once hyphens become underscores.
     */
    public final String[] languageIdsList = {"english-us", "english-in", "spanish", "portuguese", "french"
            , "tamil", "hindi", "bengali", "telugu", "kannada", "hindi-isl"};
    /**
     * Aligned with languageIdsList. Every language after French uses en_IN here.
     */
    public final String[] languageSpeechCode = {
            "en_US", "en_IN", "es_ES", "pt_PT", "fr_FR", "en_IN", "en_IN",
            "en_IN", "en_IN", "en_IN", "en_IN"
    };
    public final String[] languageGlobalizedCode = {"en-US", "en-IN", "es-ES", "pt-PT", "fr-FR", "ta-IN", "hi-IN", "bn-IN", "te-IN", "kn-IN", "hi-IN"};
    public final String[] LocalizationCode = {"en-US", "en-IN", "es", "pt", "fr", "ta", "hi", "bn", "te", "kn", "hi"};
    public final String[] LocalizationCodeApp = {"en-US", "en-IN", "es", "pt", "fr", "ta", "hi", "bn", "te", "kn"};
    /**
     * Has only ten markers, so it does not line up index for index with the eleven-entry arrays.
     */
    public final String[] languageVideoIdsCode = {"_US_", "_ES_", "_PT_", "_FR_", "_TA_", "_HI_", "_BN_", "_TE_", "_KN_", "_HI_ISL_"};
    /**
     * Same as languageIdsList with "all" put first, so each language sits one index higher than in
     * the other arrays.
     */
    public final String[] languageNamesWithAll = {"all", "english-us", "english-in", "spanish", "portuguese", "french", "tamil", "hindi", "bengali", "telugu", "kannada", "hindi-isl"};
    public final String[] LoadedLocalizationCode = {"es", "pt", "fr"};
    public final String[] DefaultLoadedLocalizationCode = {"ta", "hi"};


    private LanguageVO() {
    }

    /**
     * Creates the instance on first use. The constructor is private, so this is the only way to
     * get one.
     */
    public static LanguageVO getInstance() {
        if (null == languageVO) {
            languageVO = new LanguageVO();
        }
        return languageVO;
    }

    /**
     * Builds the name as clr_flag_<lang>_<type>, turns hyphens into underscores, and looks up a
     * colour resource in the app package. For example, "english-us" with "header" gives
     * "clr_flag_english_us_header". getIdentifier returns 0 when no resource has that name.
     */
    private int getLangColor(Context context, String langCode, String type) {
        String colorName = ("clr_flag_" + langCode) + "_" + type;
        colorName = colorName.replace("-", "_");
        Logger.log(TAG, "getLangColor() resName\t" + colorName);
        int resourceId = context.getResources().getIdentifier(colorName, "color", AppController.getInstance().getPackageName());
        return resourceId;
    }

    /**
     * Uses the same scheme with the ic_flag_ prefix. For example, "english-us" with "setting"
     * gives "ic_flag_english_us_setting", the first entry in languageSettingsFlags. The result is
     * 0 when no drawable matches.
     */
    public int getLangFlag(Context context, String langCode, String type) {
        String drawableName = ("ic_flag_" + langCode) + "_" + type;
        drawableName = drawableName.replace("-", "_");
        Logger.log(TAG, "onItemChanged getLangFlag() resName\t" + drawableName);
        int resourceId = context.getResources().getIdentifier(drawableName, "drawable", AppController.getInstance().getPackageName());
        return resourceId;
    }


    /**
     * Writes through getInstance(), which is the one shared object. Call this whenever the
     * language changes and before reading the mLang fields, which otherwise hold 0 or the previous
     * language's ids.
     */
    public void initTheme(Context context, String langCode) {
        Logger.log(TAG, "initTheme\t" + langCode);
        getInstance().mLangPrimaryColor = getLangColor(context, langCode, TYPE_HEADER);
        getInstance().mLangAccentColor = getLangColor(context, langCode, TYPE_BUTTON);
        getInstance().mLangTxtColor = getLangColor(context, langCode, TYPE_TEXT);
        getInstance().mLangGradientColor = getLangColor(context, langCode, TYPE_GRADIENT);
        getInstance().mLangDDBgColor = getLangColor(context, langCode, TYPE_DD_BG);
    }
}
