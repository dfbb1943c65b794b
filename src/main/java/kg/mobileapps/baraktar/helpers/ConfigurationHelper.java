/*
 * Reads device traits from the current resource configuration: the screen size class and the app
 * locale.
 */
package kg.mobileapps.baraktar.helpers;

import android.content.Context;
import android.content.res.Configuration;

import kg.mobileapps.baraktar.model.AppLocale;

public class ConfigurationHelper {

    public static boolean isTablet(Context context) {
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        // LARGE and XLARGE count as tablets; SMALL, NORMAL and UNDEFINED do not.
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static AppLocale getLocale(Context context) {
        String language = context.getResources().getConfiguration().locale.getLanguage();
        // Only the Russian language code maps to RU; every other language falls back to EN.
        return "ru".equals(language) ? AppLocale.RU : AppLocale.EN;
    }
}
