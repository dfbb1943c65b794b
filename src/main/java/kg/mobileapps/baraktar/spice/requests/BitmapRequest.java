package kg.mobileapps.baraktar.spice.requests;

import android.graphics.BitmapFactory;

import java.io.File;

/**
 * RoboSpice's simple bitmap request: downloads url into cacheFile and decodes it with options.
 */
public class BitmapRequest extends com.octo.android.robospice.request.simple.BitmapRequest {

    public BitmapRequest(String url, BitmapFactory.Options options, File cacheFile) {
        // Arguments pass straight through; the caller chooses where the downloaded file goes.
        super(url, options, cacheFile);
    }
}
