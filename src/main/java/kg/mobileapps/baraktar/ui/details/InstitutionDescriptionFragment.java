/*
 * Shows one institution's details: a text description with a links section, or a branded image in
 * its place, plus a flipping banner strip that opens a gallery when tapped. onActivityCreated
 * starts a details request, and its success listener passes the result to the parent fragment,
 * stores it and calls showInstitutionDetails. That method chooses the branded image or the text
 * and starts one image request per banner URL. Every downloaded bitmap goes into the shared
 * bitmapHashMap, the branded one under key -1 and banners under their URL index. A counter of
 * pending banner requests calls showBanners when it reaches zero, and onDestroy recycles every
 * bitmap in the map.
 */
package kg.mobileapps.baraktar.ui.details;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.makeramen.rounded.RoundedImageView;
import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.SortedSet;
import java.util.TreeSet;

import kg.mobileapps.baraktar.Consts;
import kg.mobileapps.baraktar.R;
import kg.mobileapps.baraktar.helpers.ArrayHelper;
import kg.mobileapps.baraktar.helpers.ConfigurationHelper;
import kg.mobileapps.baraktar.helpers.HashHelper;
import kg.mobileapps.baraktar.helpers.Ln;
import kg.mobileapps.baraktar.helpers.PreferenceHelper;
import kg.mobileapps.baraktar.helpers.VMRuntimeHack;
import kg.mobileapps.baraktar.model.AppLocale;
import kg.mobileapps.baraktar.model.InstitutionDetails;
import kg.mobileapps.baraktar.model.WebLink;
import kg.mobileapps.baraktar.spice.requests.BitmapRequest;
import kg.mobileapps.baraktar.spice.requests.InstitutionDetailsRequest;
import kg.mobileapps.baraktar.ui.GalleryActivity;
import kg.mobileapps.baraktar.ui.SpiceProgressFragment;

public class InstitutionDescriptionFragment extends SpiceProgressFragment {
    private static final String TAG = InstitutionDescriptionFragment.class.getSimpleName();
    public static final String ARGS_INSTITUTION_ID = "institutionId";
    /**
     * Map key reserved for the branded image. Banner keys are list indices counting up from 0, so
     * they never meet -1, and showBanners skips this key.
     */
    private static final Integer BRANDED_IMAGE = -1;
    private View contentView;
    private ViewFlipper viewFlipper;
    private TextView descriptionTextView;
    private ImageView brandedImageView;
    private long institutionId;
    private View separator;
    private InstitutionDetails institutionDetails;
    /**
     * Holds every decoded bitmap this fragment shows; onDestroy recycles all of them, so views
     * must not draw them after destruction.
     */
    private HashMap<Integer, Bitmap> bitmapHashMap;
    /**
     * Number of banner requests still pending: each BannerRequestListener constructor adds one,
     * and each success or failure callback takes one away.
     */
    private int count;
    /**
     * Set from the parent fragment in onAttach; may be null when there is no parent fragment.
     */
    private OnGetInstitutionDescriptionListener listener;

    /**
     * The id travels in the arguments bundle so it survives fragment recreation; onCreateView
     * reads it back.
     */
    public static InstitutionDescriptionFragment newInstance(long institutionId) {
        Bundle args = new Bundle(1);
        args.putLong(ARGS_INSTITUTION_ID, institutionId);
        Ln.d(TAG, "newInstance: id = " + institutionId);
        InstitutionDescriptionFragment institutionDescriptionFragment = new InstitutionDescriptionFragment();
        institutionDescriptionFragment.setArguments(args);
        return institutionDescriptionFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Ln.d(TAG, "onCreateView");
        logAvailableMemory();
        // A fresh map per view creation, filled later by the image request listeners.
        bitmapHashMap = new HashMap<>();
        contentView = inflater.inflate(R.layout.fragment_institution_description, null);
        separator = contentView.findViewById(R.id.separator);
        viewFlipper = (ViewFlipper) contentView.findViewById(R.id.banner);
        descriptionTextView = (TextView) contentView.findViewById(R.id.description);
        brandedImageView = (ImageView) contentView.findViewById(R.id.branded_image);
        // Needs non-null arguments, which newInstance always supplies.
        institutionId = getArguments().getLong(ARGS_INSTITUTION_ID);
        Ln.d(TAG, "onCreateView: id = " + institutionId);
        // The inflated layout is kept in contentView and installed in onActivityCreated; the view
        // returned here comes from the superclass.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Ln.d(TAG, "onActivityCreated");
        logAvailableMemory();
        super.onActivityCreated(savedInstanceState);
        // Keeps the progress state visible until the details request finishes.
        setContentShown(false);
        setContentView(contentView);
        final boolean isTablet = ConfigurationHelper.isTablet(getActivity());
        final String appId = PreferenceHelper.getAppId();
        // The request cache key is "place" followed by locale, id and app id, so each language and
        // app keeps its own day-long cache entry.
        AppLocale locale = ConfigurationHelper.getLocale(getSpicedActivity());
        // cached for one day
        getSpicedActivity().getNetworkSpiceManager().execute(new InstitutionDetailsRequest(institutionId, isTablet, appId, locale), "place" + locale + institutionId + appId, DurationInMillis.ONE_DAY, new InstitutionDetailsRequestListener());
    }

    @Override
    public void onStart() {
        super.onStart();
        Ln.d(TAG, "onStart");
    }

    @Override
    public void onResume() {
        super.onResume();
        Ln.d(TAG, "onResume");
    }

    @Override
    public void onDestroy() {
        Ln.d(TAG, "onDestroy");
        logAvailableMemory();
        // Recycles each stored bitmap, including the branded one. Below Honeycomb the freed native
        // size, row bytes times height, is also passed to trackAlloc.
        for (Bitmap bitmap : bitmapHashMap.values()) {
            bitmap.recycle();
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                VMRuntimeHack.trackAlloc(bitmap.getRowBytes() * bitmap.getHeight());
            }
        }
        logAvailableMemory();
        super.onDestroy();
    }

    private void logAvailableMemory() {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager activityManager =
                (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(mi);
        // Divides bytes by 1024 * 1024 to get whole megabytes, for example 209715200 bytes gives
        // 200.
        long availableMBs = mi.availMem / 1048576L;
        Ln.d(TAG, "available memory = " + availableMBs + " MBs");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The listener is the parent fragment, not the activity. A parent that doesn't
            // implement the interface causes a ClassCastException naming it; with no parent the
            // cast of null succeeds and listener stays null.
            listener = (OnGetInstitutionDescriptionListener) getParentFragment();
        } catch (ClassCastException e) {
            throw new ClassCastException(getParentFragment() + " must implement " + OnGetInstitutionDescriptionListener.class.getSimpleName());
        }
    }

    /**
     * Expects institutionDetails to be set already. The isViewDestroyed check stops view updates
     * after teardown, and content appears with animation only when the fragment is resumed.
     */
    public void showInstitutionDetails() {
        Ln.d(TAG, "showInstitutionDetails");
        if (!isViewDestroyed) {
            if (institutionDetails.isBranded()) {
                descriptionTextView.setVisibility(View.GONE);
                downloadBrandedImage(institutionDetails.getBrandedImageUrl());
            } else {
                showDescription();
            }
            if (shouldDownloadBanners()) {
                downloadBanners();
            } else {
                viewFlipper.setVisibility(View.GONE);
                separator.setVisibility(View.GONE);
            }
            if (isResumed()) {
                setContentShown(true);
            } else {
                setContentShownNoAnimation(true);
            }
        }
    }

    private boolean shouldDownloadBanners() {
        // False when the details are null or hold no banner URLs.
        return !(institutionDetails == null || institutionDetails.getBannerUrls().size() <= 0);
    }

    private void showDescription() {
        if (descriptionTextView != null) {
            String description = institutionDetails.getDescription();
            List<WebLink> links = institutionDetails.getLinks();
            String linksString = getString(R.string.links);
            String websiteString = getString(R.string.website);
            String emailString = getString(R.string.email);
            if (links.size() > 0) {
                // adding links info
                description = description + "\r\n\r\n" + linksString + "\r\n";
                for (WebLink webLink : links) {
                    String linkUrl = webLink.getLinkUrl();
                    if (!TextUtils.isEmpty(linkUrl)) {
                        if (isValidEmail(linkUrl)) {
                            description = description + emailString + ": " + linkUrl + "\r\n";
                        } else if (isValidUrl(linkUrl)) {
                            description = description + websiteString + ": " + linkUrl + "\r\n";
                        } else {
                            description = description + linkUrl + "\r\n";
                        }
                    } else {
                        description = description + webLink.getLabel() + ": \r\n";
                    }
                }
            }
            descriptionTextView.setText(description);
        }
    }

    private void downloadBrandedImage(final String brandedImageUrl) {
        // The MD5 of the full URL names both the cache key and a file in the app cache directory;
        // the listener deletes that file once the request ends.
        final String url = String.format(Locale.US, Consts.IMAGE_URL_TEMPLATE, brandedImageUrl);
        final String cacheKey = HashHelper.md5(url);
        final File outputDir = getActivity().getCacheDir();
        final File cacheFile = new File(outputDir, cacheKey);
        final BitmapRequest bitmapRequest = new BitmapRequest(url, null, cacheFile);
        // cached for one week
        getSpicedActivity().getImageSpiceManager().execute(bitmapRequest, cacheKey, DurationInMillis.ONE_WEEK, new BrandedImageRequestListener(cacheFile));
    }

    /**
     * Null gives false; otherwise the whole sequence must match the platform email pattern, not
     * just a part of it.
     */
    public final static boolean isValidEmail(CharSequence target) {
        if (target == null) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    /**
     * Null gives false; otherwise the whole sequence must match the platform web URL pattern.
     */
    public final static boolean isValidUrl(CharSequence target) {
        if (target == null) {
            return false;
        } else {
            return Patterns.WEB_URL.matcher(target).matches();
        }
    }

    /**
     * Rebuilds the flipper from scratch. Keys are sorted ascending so banners appear in URL order
     * whatever order the downloads finished in. A failed download leaves a gap in the keys, but
     * each view's tag keeps its original index.
     */
    public void showBanners(HashMap<Integer, Bitmap> bitmapHashMap) {
        if (!isViewDestroyed) {
            Ln.d(TAG, "showBanners");
            final Context context = getActivity();
            if (viewFlipper != null && context != null) {
                viewFlipper.removeAllViews();
                final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                viewFlipper.setLayoutParams(lp);
                viewFlipper.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (institutionDetails != null) {
                            // The banner currently displayed becomes the gallery's starting
                            // position: its tag is its index in the banner URLs.
                            int index = (Integer) viewFlipper.getCurrentView().getTag();
                            Intent showGalleryIntent = new Intent(getActivity(), GalleryActivity.class);
                            // The gallery opens only if sanitize leaves at least one URL. The full
                            // array is what gets passed, so the tag index still points at the same
                            // entry.
                            String[] largeBannerUrls = new String[institutionDetails.getLargeBannerUrls().size()];
                            institutionDetails.getLargeBannerUrls().toArray(largeBannerUrls);
                            List<String> sanitized = ArrayHelper.sanitize(largeBannerUrls);
                            if (sanitized.size() > 0) {
                                showGalleryIntent.putExtra("extra_urls", largeBannerUrls);
                                showGalleryIntent.putExtra("extra_position", index);
                                startActivity(showGalleryIntent);
                            }
                        }
                    }
                });
                SortedSet<Integer> keys = new TreeSet<>(bitmapHashMap.keySet());
                for (Integer key : keys) {
                    if (key != BRANDED_IMAGE) {
                        final Bitmap bitmap = bitmapHashMap.get(key);
                        RoundedImageView imageView = new RoundedImageView(context);
                        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        imageView.setImageBitmap(bitmap);
                        imageView.setTag(key);
                        imageView.setAdjustViewBounds(true);
                        imageView.setLayoutParams(lp);
                        // Converts 10 dp to pixels for the corner radius; at density 2.0 this
                        // gives 20 px.
                        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
                        imageView.setCornerRadius((int) px);
                        imageView.setRoundBackground(true);
                        viewFlipper.addView(imageView);
                    }
                }
                // With a single banner, flipping stops so the one image stays in place.
                if (viewFlipper.getChildCount() == 1) {
                    viewFlipper.stopFlipping();
                }
            }
        }
    }

    /**
     * Starts one request per banner URL, each with its own listener carrying the URL's position.
     * index grows for every URL, so keys match the positions in getBannerUrls and in the
     * large-banner list used by the gallery.
     */
    private void downloadBanners() {
        Ln.d(TAG, "Banners downloading started");
        if (institutionDetails != null) {
            List<String> bannerUrls = institutionDetails.getBannerUrls();
            Context context = getActivity();
            if (context != null) {
                File outputDir = context.getCacheDir();
                int index = 0;
                File cacheFile;
                for (String bannerUrl : bannerUrls) {
                    final String url = String.format(Locale.US, Consts.IMAGE_URL_TEMPLATE, bannerUrl);
                    final String cacheKey = HashHelper.md5(url);
                    cacheFile = new File(outputDir, cacheKey);
                    BitmapRequest bitmapRequest = new BitmapRequest(url, null, cacheFile);
                    Ln.d(TAG, "request " + url);
                    // The listener is built before execute runs, so count already includes this
                    // request when the request is handed over.
                    getSpicedActivity().getImageSpiceManager().execute(bitmapRequest, cacheKey, DurationInMillis.ONE_WEEK, new BannerRequestListener(index, url, cacheFile));
                    index++;
                }
            }
        }
    }

    /**
     * Implemented by the parent fragment, which receives the details before they are displayed.
     */
    public interface OnGetInstitutionDescriptionListener {
        void onGotDetails(InstitutionDetails institutionDetails);
    }

    public class InstitutionDetailsRequestListener implements RequestListener<InstitutionDetails> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            Ln.e(TAG, "InstitutionDetailsRequestListener: onRequestFailure", spiceException);
            // The error text is set only while the view still exists.
            if (!isViewDestroyed) {
                setEmptyText(R.string.error_occured);
                setContentEmpty(true);
            }
        }

        @Override
        public void onRequestSuccess(InstitutionDetails institutionDetails) {
            Ln.d(TAG, "InstitutionDetailsRequestListener: onRequestSuccess");
            // A null result is ignored, so the progress state stays on screen.
            if (institutionDetails != null) {
                Ln.d(TAG, "institutionDetails != null");
                // The parent is notified before the field is set and the view is filled.
                if (InstitutionDescriptionFragment.this.listener != null) {
                    InstitutionDescriptionFragment.this.listener.onGotDetails(institutionDetails);
                }
                InstitutionDescriptionFragment.this.institutionDetails = institutionDetails;
                showInstitutionDetails();
            }
        }
    }

    private class BrandedImageRequestListener implements RequestListener<Bitmap> {
        private final File cacheFile;

        public BrandedImageRequestListener(File cacheFile) {
            this.cacheFile = cacheFile;
        }

        @Override
        public void onRequestFailure(SpiceException e) {
            Ln.e(TAG, "BrandedImageRequestListener: onRequestFailure", e);
            // The temporary file is deleted on both outcomes; only the in-memory bitmap is kept.
            cacheFile.delete();
        }

        @Override
        public void onRequestSuccess(Bitmap bitmap) {
            Ln.d(TAG, "BrandedImageRequestListener: onRequestSuccess");
            cacheFile.delete();
            if (bitmap != null) {
                // Below Honeycomb the bitmap's native size is reported to trackFree, for example
                // 400 bytes per row times 300 rows gives 120000.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                    VMRuntimeHack.trackFree(bitmap.getRowBytes() * bitmap.getHeight());
                }
                Ln.d(TAG, "BrandedImageRequestListener bitmap != null");
                // Stored under BRANDED_IMAGE so that onDestroy recycles it along with the banners.
                bitmapHashMap.put(BRANDED_IMAGE, bitmap);
                brandedImageView.setVisibility(View.VISIBLE);
                brandedImageView.setImageBitmap(bitmap);
            }
        }
    }

    public class BannerRequestListener implements RequestListener<Bitmap> {
        BannerRequestListener(int index, String url, File cacheFile) {
            this.index = index;
            this.url = url;
            this.cacheFile = cacheFile;
            // count is shared by all banner listeners of this fragment. With three URLs it reaches
            // 3; after two successes and one failure it is back at 0 and showBanners runs once.
            count++;
        }

        private final int index;
        private final String url;
        private final File cacheFile;

        // banners are shown once every pending request has finished
        void checkCount() {
            // Called after every decrement, so only the last request to finish, whether it
            // succeeds or fails, shows the banners.
            if (count == 0) {
                showBanners(bitmapHashMap);
            }
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            Ln.e(TAG, "BannerRequestListener: onRequestFailure", spiceException);
            cacheFile.delete();
            count--;
            checkCount();
        }

        @Override
        public void onRequestSuccess(Bitmap bitmap) {
            Ln.d(TAG, "BannerRequestListener: onRequestSuccess");
            // A null bitmap adds no map entry; that banner is left out while the others are still
            // shown.
            if (bitmap != null) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                    VMRuntimeHack.trackFree(bitmap.getRowBytes() * bitmap.getHeight());
                }
                Ln.d(TAG, "bitmap != null");
                bitmapHashMap.put(index, bitmap);
                Ln.d(TAG, "Bitmap " + url + " downloaded");
            }
            // The temporary file is removed whether or not a bitmap was decoded, before the count
            // is lowered.
            cacheFile.delete();
            count--;
            checkCount();
        }
    }
}
