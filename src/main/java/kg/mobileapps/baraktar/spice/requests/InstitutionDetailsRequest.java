/*
 * RoboSpice request that loads one institution's details for the given id, device class, app id
 * and locale, records its favourite flag in FavoriteCache, and returns the details.
 */
package kg.mobileapps.baraktar.spice.requests;

import com.octo.android.robospice.request.SpiceRequest;

import kg.mobileapps.baraktar.FavoriteCache;
import kg.mobileapps.baraktar.model.AppLocale;
import kg.mobileapps.baraktar.model.InstitutionDetails;
import kg.mobileapps.baraktar.tasks.InstitutionDetailsProvider;

/**
 * Loads one institution's details and copies its favorite flag into FavoriteCache.
 */
public class InstitutionDetailsRequest extends SpiceRequest<InstitutionDetails> {
    private final long institutionId;
    private final boolean isTablet;
    private final String appId;
    private final AppLocale appLocale;

    public InstitutionDetailsRequest(long institutionId, boolean isTablet, String appId, AppLocale appLocale) {
        super(InstitutionDetails.class);
        this.institutionId = institutionId;
        this.isTablet = isTablet;
        this.appId = appId;
        this.appLocale = appLocale;
    }

    @Override
    public InstitutionDetails loadDataFromNetwork() throws Exception {
        // Runs on a RoboSpice worker thread; if the provider throws, the request fails before the
        // cache is touched.
        final InstitutionDetails institutionDetails = InstitutionDetailsProvider.getInstitutionDetails(institutionId, isTablet, appId, appLocale);
        // Keyed by the id in the response rather than institutionId, so the cache entry matches
        // what the server returned.
        FavoriteCache.instance.setFavorite(FavoriteCache.Type.INSTITUTION, institutionDetails.getId(), institutionDetails.isFavorite());
        return institutionDetails;
    }
}
