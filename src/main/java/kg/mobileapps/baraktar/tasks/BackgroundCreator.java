/*
 * Cuts a bundled asset image into four window-sized JPEG files in app-private storage.
 * createScaledImages first reads the image bounds and then decodes a subsampled bitmap. It scales
 * that bitmap so it covers a strip three windows wide and one window high, and hands it to
 * removeOffscreenPartsAndSaveFragments. That method crops the centred strip into three
 * side-by-side pieces plus a mirrored copy of the third. Before Honeycomb, each bitmap created is
 * paired with trackFree and each recycled one with trackAlloc.
 */
package kg.mobileapps.baraktar.tasks;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Build;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import kg.mobileapps.baraktar.helpers.Ln;
import kg.mobileapps.baraktar.helpers.VMRuntimeHack;
import kg.mobileapps.baraktar.model.Dimensions;

import org.apache.commons.io.FilenameUtils;

public class BackgroundCreator {

    private static final String TAG = BackgroundCreator.class.getSimpleName();
    private final Context context;
    /**
     * Target strip size: three window widths side by side at one window height, e.g. a 480x800
     * window gives 1440x800.
     */
    private final Dimensions applicationTripleWindowsSize;
    private final Dimensions applicationWindowSize;

    public BackgroundCreator(Context context, Dimensions applicationWindowDimensions) {
        this.context = context;
        this.applicationWindowSize = applicationWindowDimensions;
        this.applicationTripleWindowsSize = new Dimensions(3 * applicationWindowDimensions.getWidth(),
                applicationWindowDimensions.getHeight());
    }

    /**
     * Strips the directory and extension from the asset name and appends the index, e.g.
     * "bg/city.jpg" with 2 gives "city_2"; the same call names all four files written below, so
     * other code can rebuild the names.
     */
    public static String getBackgroundFragmentName(String assetName, int fragmentIndex) {
        return FilenameUtils.getBaseName(assetName) + "_" + fragmentIndex;
    }

    /**
     * Returns true only when the bitmap was decoded, scaled and every fragment written; false when
     * all three decode attempts fail, scaling yields null or a fragment is null. IOException from
     * opening the asset or writing files propagates.
     */
    public boolean createScaledImages(String assetName) throws IOException {
        boolean bitmapDecoded = false;
        InputStream is = context.getAssets().open(assetName);
        Dimensions imageSize = getImageDimensions(is);
        is.close();

        int scaledWidth, scaledHeight;
        // Cross-multiplied aspect comparison, true when the image is relatively wider than the
        // strip, e.g. 2000x1000 against 1440x800: 1,600,000 > 1,440,000, so the height is fitted
        // with scale 0.8 giving 1600x800, and 160 px of width are cropped later.
        if (imageSize.getWidth() * applicationTripleWindowsSize.getHeight() >
                applicationTripleWindowsSize.getWidth() * imageSize.getHeight()) {
            float scale = (float) applicationTripleWindowsSize.getHeight() / (float) imageSize.getHeight();
            scaledWidth = Math.round(imageSize.getWidth() * scale);
            scaledHeight = applicationTripleWindowsSize.getHeight();
        } else {
            // Relatively taller or equal images fit the width instead, so the height comes out at
            // least the strip height and the crop offsets stay non-negative.
            float scale = (float) applicationTripleWindowsSize.getWidth() / (float) imageSize.getWidth();
            scaledWidth = applicationTripleWindowsSize.getWidth();
            scaledHeight = Math.round(imageSize.getHeight() * scale);
        }
        Ln.d(TAG, "scaledWidth = " + scaledWidth + ", scaledHeight = " + scaledHeight);

        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        Bitmap bitmap = null;

        // The bounds pass consumed the first stream, so the pixels are decoded from a fresh one.
        is = context.getAssets().open(assetName);
        // Subsampling shrinks the decode before exact scaling, e.g. 4000x1000 against 1440x800
        // gives rounded ratios 1 and 3, and the smaller, 1, is used.
        bitmapOptions.inSampleSize = calculateInSampleSize(imageSize, applicationTripleWindowsSize);
        // Disables density scaling so the decoded size depends only on inSampleSize.
        bitmapOptions.inScaled = false;
        Ln.d(TAG, "inSampleSize = " + bitmapOptions.inSampleSize);
        // Up to three decode attempts; each OutOfMemoryError raises inSampleSize by one so the
        // next try needs fewer pixels, and bitmap stays null if all fail.
        for (int i = 0; i < 3; i++) {
            try {
                bitmap = BitmapFactory.decodeStream(is, null, bitmapOptions);
                trackFree(bitmap);
                break;
            } catch (OutOfMemoryError e) {
                Ln.e(TAG, "OutOfMemoryError", e);
                bitmapOptions.inSampleSize++;
                Ln.d(TAG, "inSampleSize = " + bitmapOptions.inSampleSize);
            }
        }
        is.close();
        if (bitmap == null) {
            Ln.d(TAG, "Bitmap was not decoded");
        } else {
            // The decoded bitmap is the source of the scaled copy, so it is recycled only after
            // createScaledBitmap returns; filtering smooths the resampling.
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, true);
            trackFree(scaledBitmap);
            bitmap.recycle();
            trackAlloc(bitmap);
            if (scaledBitmap != null) {
                Ln.d(TAG, "Bitmap scaled successfully");
                // Fragments are cropped from the scaled bitmap, which is recycled only after they
                // are all written.
                bitmapDecoded = removeOffscreenPartsAndSaveFragments(scaledBitmap, assetName);
                scaledBitmap.recycle();
                trackAlloc(scaledBitmap);
            }
        }
        return bitmapDecoded;
    }

    /**
     * Before Honeycomb, passes the bitmap's byte size (row bytes times height) to
     * VMRuntimeHack.trackFree; null is skipped, so it can run before the null checks.
     */
    private void trackFree(Bitmap bitmap) {
        if (bitmap != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            VMRuntimeHack.trackFree(bitmap.getRowBytes() * bitmap.getHeight());
        }
    }

    /**
     * Writes fragments baseName_0 to baseName_2 left to right, then a mirrored copy of fragment 2
     * as baseName_3; returns false and stops at the first null fragment.
     */
    private boolean removeOffscreenPartsAndSaveFragments(Bitmap bitmap, String assetName) throws IOException {
        Bitmap fragment;
        boolean fragmentSuccessfullyDecoded = true;
        // The horizontal offset centres the strip, e.g. width 1500 against 1440 gives 30.
        int offsetX = (bitmap.getWidth() - applicationTripleWindowsSize.getWidth()) / 2;
        // Same centring vertically; zero when the height was fitted exactly.
        int offsetY = (bitmap.getHeight() - applicationTripleWindowsSize.getHeight()) / 2;
        FileOutputStream fos;
        for (int i = 0; i < 3; i++) {
            // Fragment i starts i window widths further right, e.g. offset 80 with width 480 gives
            // x = 80, 560 and 1040, so the pieces tile the strip without gaps.
            fragment = Bitmap.createBitmap(bitmap, offsetX + i * applicationWindowSize.getWidth(), offsetY, applicationWindowSize.getWidth(), applicationWindowSize.getHeight());
            trackFree(fragment);
            if (fragment == null) {
                Ln.e(TAG, "Fragment can't be decoded");
                fragmentSuccessfullyDecoded = false;
                break;
            } else {
                // MODE_PRIVATE creates or replaces the file in the app's private files directory;
                // quality 90 JPEG.
                fos = context.openFileOutput(getBackgroundFragmentName(assetName, i), Context.MODE_PRIVATE);
                fragment.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                fos.close();
            }
            // Runs while fragment 2 is still alive, since the flipped copy is drawn from it before
            // the recycle below.
            if (i == 2) {
                // The fourth fragment is a horizontally mirrored copy of the last one
                Matrix mtx = new Matrix();
                mtx.preScale(-1.0f, 1.0f);
                // The matrix is applied across the whole fragment; no filtering is needed for an
                // exact flip.
                Bitmap flippedFragment = Bitmap.createBitmap(fragment, 0, 0,
                        fragment.getWidth(), fragment.getHeight(), mtx, false);
                trackFree(flippedFragment);
                fos = context.openFileOutput(getBackgroundFragmentName(assetName, 3), Context.MODE_PRIVATE);
                flippedFragment.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                fos.close();
                flippedFragment.recycle();
                trackAlloc(flippedFragment);
            }
            fragment.recycle();
            trackAlloc(fragment);
            Ln.d(TAG, "Fragment " + i + " decoded successfully");
        }
        return fragmentSuccessfullyDecoded;
    }

    /**
     * Counterpart of trackFree with the same byte count, called after each recycle; it has no null
     * check, so callers pass only bitmaps that exist.
     */
    private void trackAlloc(Bitmap fragment) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            VMRuntimeHack.trackAlloc(fragment.getRowBytes() * fragment.getHeight());
        }
    }

    /**
     * inJustDecodeBounds fills outWidth and outHeight without allocating pixels, but it still
     * reads the stream, which is why the caller reopens the asset.
     */
    private static Dimensions getImageDimensions(InputStream is) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(is, null, options);
        return new Dimensions(options.outWidth, options.outHeight);
    }

    /**
     * Returns 1 unless the real size exceeds the request in either dimension; otherwise it returns
     * the smaller rounded ratio, so neither side is subsampled by more than its own ratio.
     */
    public static int calculateInSampleSize(
            Dimensions realSize, Dimensions requestedSize) {
        int height = realSize.getHeight();
        int width = realSize.getWidth();
        int inSampleSize = 1;

        if (height > requestedSize.getHeight() || width > requestedSize.getWidth()) {

            int heightRatio = Math.round((float) height / (float) requestedSize.getHeight());
            int widthRatio = Math.round((float) width / (float) requestedSize.getWidth());

            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }

        return inSampleSize;
    }
}
