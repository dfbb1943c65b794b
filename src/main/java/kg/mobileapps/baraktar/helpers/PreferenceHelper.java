package kg.mobileapps.baraktar.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Static wrapper over the default SharedPreferences; initialize must run before any other call,
 * otherwise preferences is null.
 */
public class PreferenceHelper {
    private static SharedPreferences preferences;

    private static final String KEY_APP_ID = "baraktar_token";
    private static final String KEY_BACKGROUND_CREATED = "is_background_created";
    private static final String KEY_DRAWER_USED_AT_LEAST_ONCE = "is_drawer_used_at_least_once";

    public static void initialize(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static String getAppId() {
        // Returns an empty string when no id has been stored yet.
        return preferences.getString(KEY_APP_ID, "");
    }

    public static void setAppId(String appId) {
        // commit() writes synchronously and blocks the calling thread until the value is on disk.
        preferences.edit().putString(KEY_APP_ID, appId).commit();
    }

    public static boolean isBackgroundCreated() {
        return preferences.getBoolean(KEY_BACKGROUND_CREATED, false);
    }

    public static void setBackgroundCreated(boolean backgroundCreated) {
        preferences.edit().putBoolean(KEY_BACKGROUND_CREATED, backgroundCreated).commit();
    }

    public static void setDrawerUsedAtLeastOnce(boolean drawerUsedAtLeastOnce) {
        preferences.edit().putBoolean(KEY_DRAWER_USED_AT_LEAST_ONCE, drawerUsedAtLeastOnce).commit();
    }

    public static boolean isDrawerUsedAtLeastOnce() {
        return preferences.getBoolean(KEY_DRAWER_USED_AT_LEAST_ONCE, false);
    }

}
