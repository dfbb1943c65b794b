/*
 * Loads the session's background as an RGB_565 bitmap, either as a numbered fragment from
 * app-private files or whole from assets, and releases it through recycle. Both loaders share
 * isFirstCall and currentSessionBackground, so whichever runs first picks one random entry from
 * R.array.backgrounds and every later call in the process reuses it. On pre-Honeycomb devices each
 * decoded or recycled bitmap's byte size is passed to VMRuntimeHack.
 */
package kg.mobileapps.baraktar.helpers;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Random;

import kg.mobileapps.baraktar.R;
import kg.mobileapps.baraktar.tasks.BackgroundCreator;

import org.apache.commons.io.IOUtils;

public class BackgroundHelper {
    private static final String TAG = BackgroundHelper.class.getSimpleName();

    private static String currentSessionBackground;
    private static boolean isFirstCall = true;

    /**
     * Returns null when the fragment can't be opened or decoded, because every Throwable inside
     * the try is caught.
     */
    public static Bitmap getBackgroundBitmap(Context context, int index) {
        if (isFirstCall) {
            // This should run only once
            String[] backgrounds = context.getResources().getStringArray(R.array.backgrounds);
            Random random = new Random();
            // nextInt throws IllegalArgumentException if the array is empty; this runs outside the
            // try, so that exception reaches the caller.
            int randomPosition = random.nextInt(backgrounds.length);
            currentSessionBackground = backgrounds[randomPosition];

            isFirstCall = false;
        }

        // BackgroundCreator maps the chosen background and index to the filename that
        // openFileInput reads from app-private storage.
        final String backgroundFilename = BackgroundCreator.getBackgroundFragmentName(currentSessionBackground, index);

        Bitmap bitmap = null;
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = context.openFileInput(backgroundFilename);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // inScaled false keeps the stored pixel size with no density scaling; RGB_565 takes 2
            // bytes per pixel, so a 480x800 image has 960 row bytes and 960 * 800 = 768000 bytes
            // are reported below.
            options.inScaled = false;
            options.inPreferredConfig = Bitmap.Config.RGB_565;

            bitmap = BitmapFactory.decodeStream(fileInputStream, null, options);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                VMRuntimeHack.trackFree(bitmap.getRowBytes() * bitmap.getHeight());
            }
        } catch (Throwable e) {
            Ln.e(TAG, "Can't open " + backgroundFilename, e);
        } finally {
            IOUtils.closeQuietly(fileInputStream);
        }

        return bitmap;
    }

    /**
     * Reads the whole chosen background from assets instead of a fragment, and returns null on any
     * failure.
     */
    public static Bitmap getBackgroundBitmap(Context context) {
        if (isFirstCall) {
            // This should run only once
            String[] backgrounds = context.getResources().getStringArray(R.array.backgrounds);
            Random random = new Random();
            int randomPosition = random.nextInt(backgrounds.length);
            currentSessionBackground = backgrounds[randomPosition];

            isFirstCall = false;
        }

        Bitmap bitmap = null;
        InputStream inputStream = null;

        try {
            final AssetManager assetManager = context.getAssets();
            inputStream = assetManager.open(currentSessionBackground);

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inScaled = false;
            options.inPreferredConfig = Bitmap.Config.RGB_565;

            bitmap = BitmapFactory.decodeStream(inputStream, null, options);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                VMRuntimeHack.trackFree(bitmap.getRowBytes() * bitmap.getHeight());
            }
        } catch (Throwable t) {
            Ln.e(TAG, "Can't open " + currentSessionBackground, t);
        } finally {
            IOUtils.closeQuietly(inputStream);
        }

        return bitmap;
    }

    /**
     * A null bitmap is ignored; the size is taken as row bytes times height, the same figure
     * reported when it was decoded.
     */
    public static void recycle(Bitmap bitmap) {
        if (bitmap != null) {
            bitmap.recycle();
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                VMRuntimeHack.trackAlloc(bitmap.getRowBytes() * bitmap.getHeight());
            }
        }
    }

}
