/*
 * Application subclass that initialises PreferenceHelper after the base onCreate, when the app
 * process starts.
 */
package kg.mobileapps.baraktar;

import android.app.Application;

import kg.mobileapps.baraktar.helpers.PreferenceHelper;

public class GuideApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        PreferenceHelper.initialize(this);
    }
}
