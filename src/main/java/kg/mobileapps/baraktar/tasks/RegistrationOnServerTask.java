package kg.mobileapps.baraktar.tasks;

import android.content.Context;
import android.os.AsyncTask;

/**
 * Registers the push registration id together with the app id on the app's server, off the main
 * thread.
 */
public class RegistrationOnServerTask extends AsyncTask<Void, Void, Boolean> {
    private final Context context;
    private final String regId;
    private final String appId;

    public RegistrationOnServerTask(Context context, String regId, String appId) {
        // Keeping the application context stops the task from holding an Activity beyond its life.
        this.context = context.getApplicationContext();
        this.regId = regId;
        this.appId = appId;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // Runs off the main thread; the result becomes the task's result.
        return GCMServerUtilities.register(context, regId, appId);
    }
}
