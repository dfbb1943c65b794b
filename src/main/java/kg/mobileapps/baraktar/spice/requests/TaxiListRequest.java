/*
 * Loads the taxi phone list through TaxiListProvider with no parameters; the result is typed
 * PhoneList, the class the cache manager uses to choose a persister.
 */
package kg.mobileapps.baraktar.spice.requests;

import com.octo.android.robospice.request.SpiceRequest;

import kg.mobileapps.baraktar.model.PhoneList;
import kg.mobileapps.baraktar.tasks.TaxiListProvider;

public class TaxiListRequest extends SpiceRequest<PhoneList> {
    public TaxiListRequest() {
        super(PhoneList.class);
    }

    @Override
    public PhoneList loadDataFromNetwork() throws Exception {
        return TaxiListProvider.getTaxiList();
    }
}
