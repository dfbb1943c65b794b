/*
 * Runs a text search for institutions, passing query, app token, locale and location to
 * SearchProvider, and records each result's favorite flag in FavoriteCache. Its result type is
 * InstitutionList, the same as InstitutionListRequest, so both kinds of result go to the same
 * persister.
 */
package kg.mobileapps.baraktar.spice.requests;

import android.location.Location;

import com.octo.android.robospice.request.SpiceRequest;

import kg.mobileapps.baraktar.FavoriteCache;
import kg.mobileapps.baraktar.model.AppLocale;
import kg.mobileapps.baraktar.model.Institution;
import kg.mobileapps.baraktar.model.InstitutionList;
import kg.mobileapps.baraktar.tasks.SearchProvider;

public class SearchListRequest extends SpiceRequest<InstitutionList> {
    private final String query;
    private final String appId;
    private final AppLocale appLocale;
    private final Location location;

    public SearchListRequest(String query, String appId, AppLocale appLocale, Location location) {
        super(InstitutionList.class);
        this.query = query;
        this.appId = appId;
        this.appLocale = appLocale;
        this.location = location;
    }

    @Override
    public InstitutionList loadDataFromNetwork() throws Exception {
        final InstitutionList institutionList = SearchProvider.getInstitutionList(query, appId, appLocale, location);
        // Same favorite sync as in InstitutionListRequest, done before the list is returned so the
        // cache is updated before any listener receives it.
        for (Institution institution : institutionList) {
            FavoriteCache.instance.setFavorite(FavoriteCache.Type.INSTITUTION, institution.getId(), institution.isFavorite());
        }
        return institutionList;
    }
}
