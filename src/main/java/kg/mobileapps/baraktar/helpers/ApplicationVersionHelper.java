/*
 * Stores the installed package's version code in the default shared preferences under
 * PreferenceKeys.APPLICATION_VERSION, and logs instead of failing when the package can't be read.
 */
package kg.mobileapps.baraktar.helpers;

import android.content.Context;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import kg.mobileapps.baraktar.PreferenceKeys;

public class ApplicationVersionHelper {
    private static final String TAG = ApplicationVersionHelper.class.getSimpleName();

    public static void putCurrentApplicationVersionCodeInPreferences(Context context) {
        try {
            // Flag 0 asks for no extra package data; only versionCode is read.
            int versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            // commit writes synchronously, and its boolean result is ignored.
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putInt(PreferenceKeys.APPLICATION_VERSION, versionCode).commit();
        } catch (PackageManager.NameNotFoundException e) {
            Ln.e(TAG, "Can't read the package version", e);
        }
    }
}
