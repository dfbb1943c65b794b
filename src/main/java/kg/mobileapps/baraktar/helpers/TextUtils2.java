package kg.mobileapps.baraktar.helpers;

import android.text.TextUtils;

import kg.mobileapps.baraktar.model.AppLocale;

public class TextUtils2 {

    /**
     * Returns the text of the given locale, or the other language's text where that one is empty.
     */
    public static String getAppropriateString(AppLocale appLocale, String english, String russian) {
        boolean isEnglish = appLocale == AppLocale.EN;
        String preferred = isEnglish ? english : russian;
        // Null and "" both count as empty; if both texts are empty the fallback is returned,
        // possibly null.
        return TextUtils.isEmpty(preferred) ? (isEnglish ? russian : english) : preferred;
    }
}
