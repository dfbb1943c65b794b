/*
 * Shows a swipeable pager of images whose paths come in the extra_urls array, opening at
 * extra_position. Each page is an ImageView created when the pager asks for that position. Its
 * bitmap is loaded asynchronously through the image SpiceManager, from the path formatted into
 * Consts.IMAGE_URL_TEMPLATE. The MD5 of the full URL serves both as the request's cache key and as
 * the name of a file in the cache directory. Each listener holds its own ImageView, so every
 * bitmap is set on the view created for its position.
 */
package kg.mobileapps.baraktar.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.io.File;
import java.util.Locale;

import kg.mobileapps.baraktar.Consts;
import kg.mobileapps.baraktar.helpers.HashHelper;
import kg.mobileapps.baraktar.helpers.Ln;
import kg.mobileapps.baraktar.spice.requests.BitmapRequest;

/**
 * Pages through the images of extra_urls (paths on the image root), starting at extra_position.
 */
public class GalleryActivity extends SpicedActivity {
    private static final String TAG = GalleryActivity.class.getSimpleName();
    /**
     * Null when the intent carries no extra_urls; getCount then reports zero pages.
     */
    private String[] urls;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        urls = getIntent().getStringArrayExtra("extra_urls");
        ViewPager viewPager = new ViewPager(this);
        viewPager.setAdapter(new GalleryAdapter());
        // Called after setAdapter because the pager needs the page count before it can move to a
        // position.
        viewPager.setCurrentItem(getIntent().getIntExtra("extra_position", 0));
        setContentView(viewPager);
    }

    private class GalleryAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return urls == null ? 0 : urls.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page key returned by instantiateItem is the ImageView itself, so an identity
            // comparison is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final ImageView imageView = new ImageView(GalleryActivity.this);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // The page must be added to the container here, because the pager expects
            // instantiateItem to attach its own view.
            container.addView(imageView);
            // Locale.US keeps the formatted URL independent of the device's locale settings.
            final String url = String.format(Locale.US, Consts.IMAGE_URL_TEMPLATE, urls[position]);
            // Hashing gives a fixed-length key that works as both cache key and file name,
            // whatever characters the path holds.
            final String cacheKey = HashHelper.md5(url);
            final File cacheFile = new File(getCacheDir(), cacheKey);
            // cached for one week, as the description screen's banners
            getImageSpiceManager().execute(new BitmapRequest(url, null, cacheFile), cacheKey, DurationInMillis.ONE_WEEK, new RequestListener<Bitmap>() {
                @Override
                public void onRequestFailure(SpiceException spiceException) {
                    // A page whose load fails stays blank; the error is only logged.
                    Ln.e(TAG, "Can't load " + url, spiceException);
                    cacheFile.delete();
                }

                @Override
                public void onRequestSuccess(Bitmap bitmap) {
                    cacheFile.delete();
                    imageView.setImageBitmap(bitmap);
                }
            });
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes exactly the view that instantiateItem added and returned as the key.
            container.removeView((View) object);
        }
    }
}
