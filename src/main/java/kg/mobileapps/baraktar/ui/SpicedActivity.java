package kg.mobileapps.baraktar.ui;

import android.support.v4.app.FragmentActivity;

import com.octo.android.robospice.SpiceManager;

import kg.mobileapps.baraktar.spice.ImageSpiceService;
import kg.mobileapps.baraktar.spice.NetworkSpiceService;

/**
 * Activity with a network and an image SpiceManager, running from onStart to onStop.
 */
public class SpicedActivity extends FragmentActivity {
    /**
     * Each activity instance has its own managers.
     */
    private final SpiceManager networkSpiceManager = new SpiceManager(NetworkSpiceService.class);
    private final SpiceManager imageSpiceManager = new SpiceManager(ImageSpiceService.class);

    @Override
    protected void onStart() {
        // Started before super.onStart, which runs the fragments' onActivityCreated that sends
        // their first requests.
        networkSpiceManager.start(this);
        imageSpiceManager.start(this);
        super.onStart();
    }

    @Override
    protected void onStop() {
        // Stopped in onStop to pair with the start in onStart. Requests should be executed only
        // between the two, as subclasses do from onStart.
        networkSpiceManager.shouldStop();
        imageSpiceManager.shouldStop();
        super.onStop();
    }

    public SpiceManager getNetworkSpiceManager() {
        return networkSpiceManager;
    }

    public SpiceManager getImageSpiceManager() {
        return imageSpiceManager;
    }
}
