/*
 * Fetches the institutions of one subcategory for the given app token and locale, then copies each
 * institution's favorite flag into the shared FavoriteCache before handing the list to RoboSpice.
 */
package kg.mobileapps.baraktar.spice.requests;

import com.octo.android.robospice.request.SpiceRequest;

import kg.mobileapps.baraktar.FavoriteCache;
import kg.mobileapps.baraktar.model.AppLocale;
import kg.mobileapps.baraktar.model.Institution;
import kg.mobileapps.baraktar.model.InstitutionList;
import kg.mobileapps.baraktar.tasks.InstitutionListProvider;

public class InstitutionListRequest extends SpiceRequest<InstitutionList> {
    private final long subcategoryId;
    private final String appId;
    private final AppLocale appLocale;

    public InstitutionListRequest(long subcategoryId, String appId, AppLocale appLocale) {
        super(InstitutionList.class);
        this.subcategoryId = subcategoryId;
        this.appId = appId;
        this.appLocale = appLocale;
    }

    @Override
    public InstitutionList loadDataFromNetwork() throws Exception {
        final InstitutionList institutionList = InstitutionListProvider.getInstitutionList(subcategoryId, appId, appLocale);
        // This runs on the worker thread before the result is delivered, so listeners find
        // FavoriteCache already updated; an empty list changes nothing.
        for (Institution institution : institutionList) {
            FavoriteCache.instance.setFavorite(FavoriteCache.Type.INSTITUTION, institution.getId(), institution.isFavorite());
        }
        return institutionList;
    }
}
