/*
 * One Robolectric test of the phone launcher. After binding the Spice services, it builds the
 * screen and checks three things: no app id is stored yet, a registration intent was started
 * toward GCMIntentService, and the background view holds a bitmap.
 */
package kg.mobileapps.baraktar.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import kg.mobileapps.baraktar.GCMIntentService;
import kg.mobileapps.baraktar.Host;
import kg.mobileapps.baraktar.R;
import kg.mobileapps.baraktar.helpers.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PhoneMainActivityTest {

    @Test
    public void launcherStartsRegistersForPushAndShowsBackground() {
        Host.bindSpiceServices();
        PhoneMainActivity activity = Robolectric.buildActivity(PhoneMainActivity.class).setup().get();

        assertEquals("", PreferenceHelper.getAppId());
        Intent registration = shadowOf(activity).getNextStartedService();
        assertEquals(GCMIntentService.class.getName(), registration.getComponent().getClassName());
        // The GCMRegistrar stub's register puts a random UUID into this extra, so only its
        // presence can be asserted.
        assertNotNull(registration.getStringExtra("registration_id"));
        ImageView background = (ImageView) activity.findViewById(R.id.background);
        assertTrue(background.getDrawable() instanceof BitmapDrawable);
    }
}
