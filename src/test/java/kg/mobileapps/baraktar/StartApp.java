/*
 * Launches the phone main activity under Robolectric, with BackendServer as its network and the
 * spice services bound. It waits until the background images have been created, then prints the
 * window's visible view tree. print walks the views depth-first and indents each level two more
 * spaces. It labels each view with its class, plus its resource entry name, text and bitmap size
 * where these exist.
 */
package kg.mobileapps.baraktar;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import kg.mobileapps.baraktar.helpers.PreferenceHelper;
import kg.mobileapps.baraktar.ui.PhoneMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command: Robolectric as the Android host launches PhoneMainActivity, lets it
 * settle and prints what its screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Host.backend();
        Host.bindSpiceServices();
        Activity activity = Robolectric.buildActivity(PhoneMainActivity.class).setup().get();
        // The flag is set only after the BackgroundCreationTask has fully succeeded. If that never
        // happens, the wait fails after ten seconds.
        Host.waitFor(() -> PreferenceHelper.isBackgroundCreated());
        System.out.println("Screen of " + activity.getClass().getSimpleName() + ":");
        print(activity.getWindow().getDecorView(), "  ");
    }

    private static void print(View view, String indent) {
        // A view that is invisible or gone is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        // Ids of zero or less, including View.NO_ID (-1), have no resource name to look up.
        if (view.getId() > 0) {
            try {
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (Resources.NotFoundException ignored) {
                // a view id that is not a resource
            }
        }
        if (view instanceof TextView) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        if (view instanceof ImageView) {
            Drawable drawable = ((ImageView) view).getDrawable();
            // Only bitmap drawables get a size, printed as " image WxH" after the other parts.
            if (drawable instanceof BitmapDrawable) {
                line.append(" image ").append(drawable.getIntrinsicWidth()).append('x').append(drawable.getIntrinsicHeight());
            }
        }
        System.out.println(line);
        // Children are printed in child index order, one indent level deeper.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
