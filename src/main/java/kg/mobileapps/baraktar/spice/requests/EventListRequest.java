/*
 * Fetches the event list for the given device type and locale through EventListProvider on a
 * RoboSpice worker thread; EventList.class tells the cache manager which persister stores the
 * result.
 */
package kg.mobileapps.baraktar.spice.requests;

import com.octo.android.robospice.request.SpiceRequest;

import kg.mobileapps.baraktar.model.AppLocale;
import kg.mobileapps.baraktar.model.EventList;
import kg.mobileapps.baraktar.tasks.EventListProvider;

public class EventListRequest extends SpiceRequest<EventList> {
    private final boolean isTablet;
    private final AppLocale appLocale;

    public EventListRequest(boolean isTablet, AppLocale appLocale) {
        super(EventList.class);
        this.isTablet = isTablet;
        this.appLocale = appLocale;
    }

    @Override
    public EventList loadDataFromNetwork() throws Exception {
        return EventListProvider.getEventList(isTablet, appLocale);
    }
}
