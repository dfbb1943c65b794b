/*
 * Robolectric tests of the gallery, favourites, tablet launcher and background-creation flows.
 * They reuse open and height from InstitutionDetailsActivityTest and poll with Host.waitFor for
 * asynchronous results. content returns the first child of the window's content frame. For the
 * gallery that child is the ViewPager itself, and for favourites it is the ListView itself. Images
 * are told apart by bitmap height.
 */
package kg.mobileapps.baraktar.ui;

import static kg.mobileapps.baraktar.ui.InstitutionDetailsActivityTest.height;
import static kg.mobileapps.baraktar.ui.InstitutionDetailsActivityTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import kg.mobileapps.baraktar.Host;
import kg.mobileapps.baraktar.R;
import kg.mobileapps.baraktar.helpers.PreferenceHelper;
import kg.mobileapps.baraktar.tasks.BackgroundCreator;
import kg.mobileapps.baraktar.ui.details.InstitutionDetailsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    static View content(Activity activity) {
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void galleryOpensAtPositionAndLoadsImages() throws Exception {
        Host.backend();
        Host.bindSpiceServices();
        Intent intent = new Intent().putExtra("extra_position", 1)
                .putExtra("extra_urls", new String[] {"/images/banner_1.png", "/images/banner_2.png"});
        // The gallery is built directly rather than through open because it takes a position and a
        // URL array instead of a place id.
        final ViewPager pager = (ViewPager) content(Robolectric.buildActivity(GalleryActivity.class, intent).setup().get());
        Host.waitFor(() -> pager.getChildCount() == 2
                && ((ImageView) pager.getChildAt(0)).getDrawable() != null && ((ImageView) pager.getChildAt(1)).getDrawable() != null);
        for (int i = 0; i < 2; i++) {
            View child = pager.getChildAt(i);
            // The child whose left edge equals the pager's scroll offset is the page on screen. At
            // position 1 it must be the second banner (height 24), and the other child must be the
            // first (height 20).
            assertEquals(child.getLeft() == pager.getScrollX() ? 24 : 20, height(child));
        }
    }

    @Test
    public void favouritesOfTheStoredAppIdOpenTheirPlaces() throws Exception {
        // This screen is opened before any app id is stored, so it should stay empty. Its count is
        // checked only at the end, after the second screen's list has loaded.
        Activity withoutAppId = open(FavoriteListActivity.class, 0);
        PreferenceHelper.setAppId("test-app-id");
        Activity activity = open(FavoriteListActivity.class, 0);
        final ListView list = (ListView) content(activity);
        Host.waitFor(() -> list.getCount() == 2);
        assertEquals("Ala-Too Cafe", list.getItemAtPosition(0));
        assertEquals("Bishkek Hotel", list.getItemAtPosition(1));
        // Clicking row 1, the second favourite, must start the details screen with place id 12.
        list.performItemClick(null, 1, 0);
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(InstitutionDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(12L, details.getLongExtra("extra_institution_id", 0));
        assertEquals(0, ((ListView) content(withoutAppId)).getCount());
    }

    @Test
    @Config(qualifiers = "large")
    public void tabletLauncherLeadsToTabletHomeShowingThePlace() throws Exception {
        // With the large qualifier, the launcher hands off to TabletMainActivity and finishes
        // itself. The tablet home is then opened on its own with place 13.
        Activity launcher = open(PhoneMainActivity.class, 0);
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(TabletMainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(launcher.isFinishing());
        final Activity activity = open(TabletMainActivity.class, 13);
        final TextView description = (TextView) activity.findViewById(R.id.description);
        // Passes once place 13's description text is shown in the tablet layout.
        Host.waitFor(() -> "A budget hostel in Bishkek.".equals(String.valueOf(description.getText())));
    }

    @Test
    // Native graphics decode the asset streams as a device does.
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void firstStartCutsBackgroundsAndSecondStartCreatesNothing() throws Exception {
        Activity first = open(PhoneMainActivity.class, 0);
        // The first start must write four 320x470 fragments per background asset and set the
        // created flag, which is awaited here.
        Host.waitFor(() -> PreferenceHelper.isBackgroundCreated());
        List<File> files = new ArrayList<>();
        for (String asset : first.getResources().getStringArray(R.array.backgrounds)) {
            for (int i = 0; i < 4; i++) {
                File file = first.getFileStreamPath(BackgroundCreator.getBackgroundFragmentName(asset, i));
                Bitmap bitmap = BitmapFactory.decodeStream(new FileInputStream(file));
                assertEquals("320x470", bitmap.getWidth() + "x" + bitmap.getHeight());
                // Each fragment is stamped with an old modification time so the end of the test
                // can detect a rewrite by a later start.
                assertTrue(file.setLastModified(1000L));
                files.add(file);
            }
        }
        assertEquals(470, height(first.findViewById(R.id.background)));
        // The second start must still show a 470 px high background.
        Activity second = open(PhoneMainActivity.class, 0);
        assertEquals(470, height(second.findViewById(R.id.background)));
        // a creation task would run before this one on AsyncTask's serial executor
        FutureTask<Void> queued = new FutureTask<>(() -> null);
        // Waiting up to ten seconds for this empty task drains the queue. The timestamp check
        // below therefore cannot pass merely because a rewrite had not run yet.
        AsyncTask.SERIAL_EXECUTOR.execute(queued);
        queued.get(10, TimeUnit.SECONDS);
        for (File file : files) {
            assertEquals(1000L, file.lastModified());
        }
    }
}
