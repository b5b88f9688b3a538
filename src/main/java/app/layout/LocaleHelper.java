package app.layout;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Switches the app's language: languageCode is a language tag such as "es" or "en-US".
 */
public class LocaleHelper {

    /**
     * Sets the locale on the context's own resources, for screens that are already showing, and
     * returns a context with that locale, for attachBaseContext.
     */
    public static Context refreshLocale(Context context, String languageCode) {
        Locale locale = Locale.forLanguageTag(languageCode);
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return context.createConfigurationContext(configuration);
    }
}
