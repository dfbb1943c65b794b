/*
 * Static wrappers over android.util.Log that keep the app's log calls in one place.
 */
package kg.mobileapps.baraktar.helpers;

import android.util.Log;

/**
 * Logging front end; everything goes to android.util.Log.
 */
public class Ln {

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void i(String tag, String message) {
        Log.i(tag, message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }

    /**
     * Same as the two-argument form, with the throwable's stack trace added to the log entry by
     * Log.
     */
    public static void e(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }
}
