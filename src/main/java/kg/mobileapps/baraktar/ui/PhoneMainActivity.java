/*
 * Acts as the launch screen. On a tablet it starts TabletMainActivity and finishes; otherwise it
 * inflates the main layout, starts push registration and shows a background bitmap. Until
 * PreferenceHelper records that scaled backgrounds exist, a bitmap from BackgroundHelper's other
 * overload is shown. Meanwhile a BackgroundCreationTask cuts the images to the window size off the
 * main thread. When that task succeeds, the shown bitmap is swapped for the image at index 0. The
 * activity keeps at most one bitmap and recycles the old one whenever it is replaced or the
 * activity is destroyed.
 */
package kg.mobileapps.baraktar.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;

import com.google.android.gcm.GCMRegistrar;

import java.io.IOException;

import kg.mobileapps.baraktar.Consts;
import kg.mobileapps.baraktar.R;
import kg.mobileapps.baraktar.helpers.BackgroundHelper;
import kg.mobileapps.baraktar.helpers.ConfigurationHelper;
import kg.mobileapps.baraktar.helpers.Ln;
import kg.mobileapps.baraktar.helpers.PreferenceHelper;
import kg.mobileapps.baraktar.model.Dimensions;
import kg.mobileapps.baraktar.tasks.BackgroundCreator;
import kg.mobileapps.baraktar.tasks.RegistrationOnServerTask;

/**
 * The launcher: the home screen on a phone. It registers for push messages and shows the session
 * background, cutting the backgrounds for this window once per install.
 */
public class PhoneMainActivity extends SpicedActivity {
    private static final String TAG = PhoneMainActivity.class.getSimpleName();
    private ImageView backgroundView;
    /**
     * The bitmap currently displayed, kept so it can be recycled later. Null until the first
     * non-null bitmap is shown.
     */
    private Bitmap backgroundBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instanceof check stops TabletMainActivity, which inherits this method, from starting
        // itself again in a loop.
        if (!(this instanceof TabletMainActivity) && ConfigurationHelper.isTablet(this)) {
            startActivity(new Intent(this, TabletMainActivity.class));
            // Returning here skips the layout, registration and background for an instance that is
            // already finishing.
            finish();
            return;
        }
        setContentView(R.layout.activity_main);
        backgroundView = (ImageView) findViewById(R.id.background);
        registerForPushMessages();
        if (PreferenceHelper.isBackgroundCreated()) {
            showBackground(BackgroundHelper.getBackgroundBitmap(this, 0));
        } else {
            showBackground(BackgroundHelper.getBackgroundBitmap(this));
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            // The window size is read from the display metrics at creation. The task scales every
            // background asset to these pixel dimensions.
            new BackgroundCreationTask(this, new Dimensions(metrics.widthPixels, metrics.heightPixels)).execute();
        }
    }

    /**
     * Handles three cases. With no device registration id yet, it asks GCM to register. With an id
     * that the server has not confirmed, and an app id known, it sends both to the server in a
     * background task. In any other case, including an empty app id, it does nothing now.
     */
    private void registerForPushMessages() {
        String regId = GCMRegistrar.getRegistrationId(this);
        String appId = PreferenceHelper.getAppId();
        if (TextUtils.isEmpty(regId)) {
            GCMRegistrar.register(this, Consts.GCM_SENDER_ID);
        } else if (!GCMRegistrar.isRegisteredOnServer(this) && !TextUtils.isEmpty(appId)) {
            new RegistrationOnServerTask(this, regId, appId).execute();
        }
    }

    /**
     * A null bitmap is ignored and the current image stays. Otherwise the new bitmap is set on the
     * view before the old one is recycled, so the view never holds a recycled bitmap.
     */
    private void showBackground(Bitmap bitmap) {
        if (bitmap != null) {
            backgroundView.setImageBitmap(bitmap);
            BackgroundHelper.recycle(backgroundBitmap);
            backgroundBitmap = bitmap;
        }
    }

    @Override
    protected void onDestroy() {
        // Nulling the field after recycling means a later showBackground will not recycle the same
        // bitmap twice.
        BackgroundHelper.recycle(backgroundBitmap);
        backgroundBitmap = null;
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu has a single item without an id, and onOptionsItemSelected treats any selection
        // as that item.
        menu.add(R.string.favorites);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        startActivity(new Intent(this, FavoriteListActivity.class));
        return true;
    }

    private class BackgroundCreationTask extends AsyncTask<Void, Void, Boolean> {
        private final Context context;
        private final Dimensions windowSize;

        BackgroundCreationTask(Context context, Dimensions windowSize) {
            // Only the application context is passed on to the BackgroundCreator and to the later
            // bitmap load.
            this.context = context.getApplicationContext();
            this.windowSize = windowSize;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            BackgroundCreator backgroundCreator = new BackgroundCreator(context, windowSize);
            // Starts true and is ANDed with each asset's result, so it ends true only if every
            // asset in R.array.backgrounds succeeded. For example, results true, false, true give
            // false. An IOException on one asset is logged, marks the run failed, and the loop
            // still goes on to the rest. An empty array yields true.
            boolean created = true;
            for (String assetName : context.getResources().getStringArray(R.array.backgrounds)) {
                try {
                    created &= backgroundCreator.createScaledImages(assetName);
                } catch (IOException e) {
                    Ln.e(TAG, "Can't create background " + assetName, e);
                    created = false;
                }
            }
            return created;
        }

        @Override
        protected void onPostExecute(Boolean created) {
            // The flag is set only after full success, so a failed run is tried again the next
            // time the activity is created.
            if (created) {
                PreferenceHelper.setBackgroundCreated(true);
                // A screen that is finishing is not updated with the new bitmap.
                if (!isFinishing()) {
                    showBackground(BackgroundHelper.getBackgroundBitmap(context, 0));
                }
            }
        }
    }
}
