/*
 * Static wrapper over the default SharedPreferences that holds the app token, whether the
 * background was created and whether the drawer was ever used. initialize must run before any
 * other method, otherwise preferences is null and each call throws NullPointerException.
 */
package kg.mobileapps.baraktar.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import kg.mobileapps.baraktar.PreferenceKeys;

public class PreferenceHelper {
    private static SharedPreferences preferences;

    public static void initialize(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static String getAppId() {
        // Gives an empty string when no token has been stored.
        return preferences.getString(PreferenceKeys.BARAKTAR_TOKEN, "");
    }

    public static void setAppId(String appId) {
        // commit writes synchronously on the calling thread; its boolean result is ignored, so a
        // failed write goes unnoticed.
        preferences.edit().putString(PreferenceKeys.BARAKTAR_TOKEN, appId).commit();
    }

    public static boolean isBackgroundCreated() {
        return preferences.getBoolean(PreferenceKeys.IS_BACKGROUND_CREATED, PreferenceKeys.IS_BACKGROUND_CREATED_DEFAULT);
    }

    public static void setBackgroundCreated(boolean backgroundCreated) {
        preferences.edit().putBoolean(PreferenceKeys.IS_BACKGROUND_CREATED, backgroundCreated).commit();
    }

    public static void setDrawerUsedAtLeastOnce(boolean drawerUsedAtLeastOnce) {
        preferences.edit().putBoolean(PreferenceKeys.IS_DRAWER_USED_AT_LEAST_ONCE, drawerUsedAtLeastOnce).commit();
    }

    public static boolean isDrawerUsedAtLeastOnce() {
        return preferences.getBoolean(PreferenceKeys.IS_DRAWER_USED_AT_LEAST_ONCE, PreferenceKeys.IS_DRAWER_USED_AT_LEAST_ONCE_DEFAULT);
    }

}
