/*
 * Applies a language stored in default shared preferences under prefKey, but only if that code is
 * in the supported set. applyLocale sets it as the process default and updates the context's
 * resources; getLocale only reports it. defaultLocale is the fallback when the preference is
 * unset, and setPrefKey and setSupportedLocales must be called first for anything to match.
 */
package sk.melvadex.android.locale;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public final class LocaleHelper {

    protected static final Set<String> supportedLocales = new HashSet<>(4);

    protected static String defaultLocale;

    protected static String prefKey;

    /**
     * Replaces the set; a null or empty array leaves it empty, so no stored value can match.
     */
    public static void setSupportedLocales(final String[] locales) {
        supportedLocales.clear();
        if (locales != null && locales.length > 0) {
            for (String locale : locales) {
                supportedLocales.add(locale);
            }
        }
    }

    public static void setPrefKey(final String value) {
        prefKey = value;
    }

    public static void applyLocale(final Context context) {
        if (context != null) {
            // A stored "de" found in the set becomes the default locale and the resources' locale;
            // an unsupported or missing value changes nothing.
            String loc = PreferenceManager.getDefaultSharedPreferences(context).getString(prefKey, defaultLocale);
            if (loc != null && supportedLocales.contains(loc)) {
                Locale newLoc = new Locale(loc);
                Locale.setDefault(newLoc);
                // A fresh Configuration carrying only the locale is passed to updateConfiguration.
                Configuration config = new Configuration();
                config.locale = newLoc;
                Resources resources = context.getResources();
                resources.updateConfiguration(config, resources.getDisplayMetrics());
            }
        }
    }

    /**
     * Same lookup as applyLocale without changing anything, falling back to the current default
     * locale.
     */
    public static Locale getLocale(final Context context) {
        if (context != null) {
            String loc = PreferenceManager.getDefaultSharedPreferences(context).getString(prefKey, defaultLocale);
            if (loc != null && supportedLocales.contains(loc)) {
                return new Locale(loc);
            }
        }
        return Locale.getDefault();
    }

}
