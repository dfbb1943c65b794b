/*
 * RoboSpice request that fetches the favourite institutions for an app id and locale on a worker
 * thread, records each institution's flag in FavoriteCache, and returns the list unchanged.
 */
package kg.mobileapps.baraktar.spice.requests;

import com.octo.android.robospice.request.SpiceRequest;

import kg.mobileapps.baraktar.FavoriteCache;
import kg.mobileapps.baraktar.model.AppLocale;
import kg.mobileapps.baraktar.model.Institution;
import kg.mobileapps.baraktar.model.InstitutionList;
import kg.mobileapps.baraktar.tasks.FavoriteListProvider;

/**
 * Loads the favourites of one app id and copies their favorite flags into FavoriteCache.
 */
public class FavoriteListRequest extends SpiceRequest<InstitutionList> {
    private final String appId;
    private final AppLocale appLocale;

    public FavoriteListRequest(String appId, AppLocale appLocale) {
        super(InstitutionList.class);
        this.appId = appId;
        this.appLocale = appLocale;
    }

    @Override
    public InstitutionList loadDataFromNetwork() throws Exception {
        // An exception from the provider fails the request through RoboSpice, and then no flags
        // are written.
        final InstitutionList institutionList = FavoriteListProvider.getFavoriteList(appId, appLocale);
        for (Institution institution : institutionList) {
            // Flags are written one at a time, so a reader may see only part of the list recorded
            // before the loop ends.
            FavoriteCache.instance.setFavorite(FavoriteCache.Type.INSTITUTION, institution.getId(), institution.isFavorite());
        }
        return institutionList;
    }
}
