/*
 * Robolectric tests of the institution details screen. Each test opens the screen for one place
 * id, then polls with Host.waitFor until the asynchronous load has reached the views before
 * asserting. The static helpers open and height are also imported by ScreensTest. open prepares
 * Host and launches any screen with a place id extra. height reads an image's bitmap height, which
 * the tests use to tell images apart.
 */
package kg.mobileapps.baraktar.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import kg.mobileapps.baraktar.Host;
import kg.mobileapps.baraktar.R;
import kg.mobileapps.baraktar.ui.details.InstitutionDetailsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InstitutionDetailsActivityTest {

    /**
     * Host.backend and Host.bindSpiceServices run first because setup takes the activity through
     * create, start and resume before returning it.
     */
    static Activity open(Class<? extends Activity> screen, long placeId) throws Exception {
        Host.backend();
        Host.bindSpiceServices();
        Intent intent = new Intent().putExtra("extra_institution_id", placeId);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static int height(View image) {
        // Throws ClassCastException unless the view is an ImageView holding a BitmapDrawable, so a
        // test fails at this point instead of comparing heights.
        return ((BitmapDrawable) ((ImageView) image).getDrawable()).getBitmap().getHeight();
    }

    @Test
    public void showsDescriptionFollowedByLinks() throws Exception {
        Activity activity = open(InstitutionDetailsActivity.class, 11);
        final TextView description = (TextView) activity.findViewById(R.id.description);
        // waitFor only checks that some text has arrived; the assertion then expects the
        // description followed by the links block, all with CRLF line ends.
        Host.waitFor(() -> description.getText().length() > 0);
        assertEquals("National food and tea, Bishkek.\r\n\r\nLinks\r\nE-mail: navat@mail.example\r\n"
                + "Website: http://navat.example\r\nOpen daily\r\n", description.getText().toString());
    }

    @Test
    public void brandedPlaceShowsImageAndBannersInOrderThatOpenTheGallery() throws Exception {
        Activity activity = open(InstitutionDetailsActivity.class, 10);
        final ViewFlipper flipper = (ViewFlipper) activity.findViewById(R.id.banner);
        final ImageView branded = (ImageView) activity.findViewById(R.id.branded_image);
        // Both the banner count and the branded image's visibility are awaited before asserting.
        // Heights 30, 20 and 24 show which image file landed in which view.
        Host.waitFor(() -> flipper.getChildCount() == 2 && branded.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.description).getVisibility());
        assertEquals(30, height(branded));
        assertEquals(20, height(flipper.getChildAt(0)));
        assertEquals(24, height(flipper.getChildAt(1)));

        // Flipping to the second banner before the click is what makes the gallery intent carry
        // position 1, along with the large URLs of both banners in order.
        flipper.showNext();
        flipper.performClick();
        Intent gallery = shadowOf(activity).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
        assertArrayEquals(new String[] {"/images/banner_1_large.png", "/images/banner_2_large.png"},
                gallery.getStringArrayExtra("extra_urls"));
        assertEquals(1, gallery.getIntExtra("extra_position", -1));
    }

    @Test
    public void placeTheServerFailsOnShowsTheError() throws Exception {
        // Id 999 is expected to make the backend request fail, and the screen reports that failure
        // in the empty view.
        Activity activity = open(InstitutionDetailsActivity.class, 999);
        final TextView empty = (TextView) activity.findViewById(R.id.empty);
        Host.waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals("An error occurred", empty.getText().toString());
    }
}
