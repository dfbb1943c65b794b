/*
 * Runs the app's network requests and providers against BackendServer and checks the parsed
 * models. These cover events in two locales, event and place details, the places of a subcategory,
 * search near a location, subcategories, taxis, exchange rates and ad banners. The last test
 * covers missing JSON keys, an empty ad list, and a favourites request without an app id.
 * SpiceRequests go through the network SpiceManager of a freshly built PhoneMainActivity and are
 * awaited by run. Provider methods are called directly on a worker thread by call.
 * FavoriteCache.instance is shared state that place requests update from the server's answer, so
 * tests set its entries before checking them.
 */
package kg.mobileapps.baraktar.spice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.location.Location;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.SpiceRequest;
import com.octo.android.robospice.request.listener.RequestListener;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import backend.BackendServer;
import kg.mobileapps.baraktar.FavoriteCache;
import kg.mobileapps.baraktar.Host;
import kg.mobileapps.baraktar.model.AppLocale;
import kg.mobileapps.baraktar.model.Banner;
import kg.mobileapps.baraktar.model.EventDetails;
import kg.mobileapps.baraktar.model.EventList;
import kg.mobileapps.baraktar.model.ExchangeRate;
import kg.mobileapps.baraktar.model.Institution;
import kg.mobileapps.baraktar.model.InstitutionDetails;
import kg.mobileapps.baraktar.model.PhoneList;
import kg.mobileapps.baraktar.model.SubcategoryList;
import kg.mobileapps.baraktar.spice.requests.EventListRequest;
import kg.mobileapps.baraktar.spice.requests.FavoriteListRequest;
import kg.mobileapps.baraktar.spice.requests.InstitutionDetailsRequest;
import kg.mobileapps.baraktar.spice.requests.InstitutionListRequest;
import kg.mobileapps.baraktar.spice.requests.SearchListRequest;
import kg.mobileapps.baraktar.spice.requests.TaxiListRequest;
import kg.mobileapps.baraktar.tasks.BannerProvider;
import kg.mobileapps.baraktar.tasks.EventDetailsProvider;
import kg.mobileapps.baraktar.tasks.EventListProvider;
import kg.mobileapps.baraktar.tasks.ExchangeRateProvider;
import kg.mobileapps.baraktar.tasks.SubcategoryListProvider;
import kg.mobileapps.baraktar.ui.PhoneMainActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The app's network jobs against the backend stand-in, then the error paths they rest on. */
@RunWith(RobolectricTestRunner.class)
public class NetworkJobsTest {
    private static final FavoriteCache.Type PLACE = FavoriteCache.Type.INSTITUTION;
    private BackendServer backend;
    private SpiceManager spice;

    @Before
    public void setUp() throws Exception {
        backend = Host.backend();
        Host.bindSpiceServices();
        // The activity is built only for its network SpiceManager, which setup starts through
        // onStart.
        spice = Robolectric.buildActivity(PhoneMainActivity.class).setup().get().getNetworkSpiceManager();
    }

    @Test
    public void eventListInTheLocale() throws Exception {
        EventList en = run(new EventListRequest(false, AppLocale.EN));
        assertEquals("Jazz evening", en.get(0).getName());
        assertEquals("Live music", en.get(0).getSpoiler());
        assertEquals(Instant.parse("2014-05-20T13:00:00Z").toEpochMilli(), en.get(0).getDate().getTime());
        // Expected dates are given as UTC instants and compared in epoch milliseconds, so the
        // check does not depend on the JVM's time zone.
        assertEquals(Instant.parse("2014-06-01T12:00:00Z").toEpochMilli(), en.get(1).getDate().getTime());
        // event 102's date "soon" becomes now
        assertTrue(Math.abs(en.get(2).getDate().getTime() - System.currentTimeMillis()) < 60000);
        EventList ru = run(new EventListRequest(false, AppLocale.RU));
        assertEquals("Джазовый вечер", ru.get(0).getName());
        assertEquals("Живая музыка", ru.get(0).getSpoiler());
    }

    @Test
    public void eventDetails() throws Exception {
        EventDetails details = (EventDetails) call(() -> EventDetailsProvider.getEventDetails(100, false, AppLocale.EN));
        assertEquals("Jazz evening", details.getEvent().getName());
        assertEquals(Instant.parse("2014-05-20T13:00:00Z").toEpochMilli(), details.getEvent().getDate().getTime());
        assertEquals(Arrays.asList("/images/banner_2.png"), details.getImages());
    }

    @Test
    public void placesOfSubcategoryWithAndWithoutAppId() throws Exception {
        // The flags are set opposite to the answer the test expects for test-app-id. The checks
        // after the request then show that the cache follows the server's favourite flags.
        FavoriteCache.instance.setFavorite(PLACE, 10, false);
        FavoriteCache.instance.setFavorite(PLACE, 11, true);
        assertEquals(Arrays.asList(10, 11), ids(run(new InstitutionListRequest(1, "test-app-id", AppLocale.EN))));
        assertTrue(FavoriteCache.instance.isFavorite(PLACE, 10));
        assertFalse(FavoriteCache.instance.isFavorite(PLACE, 11));

        // Records the log size, so the next lines check only the requests made for a null app id.
        int sent = backend.requests().size();
        List<Institution> hotels = run(new InstitutionListRequest(2, null, AppLocale.EN));
        assertEquals("Bishkek Hotel", hotels.get(0).getName());
        assertEquals("Osh Hostel", hotels.get(1).getName());
        // Without an app id, the whole exchange is one request for the subcategory's places.json.
        assertEquals(Arrays.asList("http://city-guide.example:443/subcategories/2/places.json"),
                backend.requests().subList(sent, backend.requests().size()));
    }

    @Test
    public void placeDetails() throws Exception {
        FavoriteCache.instance.setFavorite(PLACE, 10, false);
        InstitutionDetails place = run(new InstitutionDetailsRequest(10, false, "test-app-id", AppLocale.EN));
        assertEquals("Ala-Too Cafe", place.getName());
        assertEquals(Arrays.asList("+996 312 100001", "+996 555 100002"), place.getPhones());
        assertEquals("http://ala-too-cafe.example", place.getLinks().get(0).getLinkUrl());
        assertEquals("/images/branding_iphone.png", place.getBrandedImageUrl());
        assertEquals(Arrays.asList("/images/banner_1.png", "/images/banner_2.png"), place.getBannerUrls());
        assertTrue(FavoriteCache.instance.isFavorite(PLACE, 10));
    }

    @Test
    public void searchNearLocationFirst() throws Exception {
        Location here = new Location("gps");
        here.setLatitude(42.86);
        here.setLongitude(74.57);
        // The expected order is by distance from the given point, closest place first.
        assertEquals(Arrays.asList(13, 11, 10, 12), ids(run(new SearchListRequest("bishkek", null, AppLocale.EN, here))));
    }

    @Test
    public void subcategories() throws Exception {
        SubcategoryList list = (SubcategoryList) call(() -> SubcategoryListProvider.getSubcategoryList(1, AppLocale.RU));
        assertEquals(2, list.size());
        assertEquals("Рестораны", list.get(0).getName());
        assertEquals("Гостиницы", list.get(1).getName());
    }

    @Test
    public void taxis() throws Exception {
        PhoneList taxis = run(new TaxiListRequest());
        assertEquals(2, taxis.size());
        assertEquals("Такси Намба", taxis.get(0).getName());
        assertEquals("+996 312 400002", taxis.get(1).getNumber());
    }

    @Test
    public void rates() throws Exception {
        ExchangeRate rate = (ExchangeRate) call(ExchangeRateProvider::getExchangeRate);
        // A delta of 0 requires each parsed double to equal its literal exactly.
        assertEquals(53.25, rate.getExchangeRate(ExchangeRate.Currency.USD), 0);
        assertEquals(0.29, rate.getExchangeRate(ExchangeRate.Currency.KZT), 0);
        assertEquals(1.52, rate.getExchangeRate(ExchangeRate.Currency.RUB), 0);
        assertEquals(72.8, rate.getExchangeRate(ExchangeRate.Currency.EUR), 0);
    }

    @Test
    public void adBannerForPhoneAndTablet() throws Exception {
        // The banner is picked at random from two ads, so the pattern accepts either one. The true
        // flag selects their tablet variants.
        assertTrue(((Banner) call(() -> BannerProvider.getRandomBanner(false))).getBackgroundImageUrl().matches("/images/ad_[12]\\.png"));
        assertTrue(((Banner) call(() -> BannerProvider.getRandomBanner(true))).getBackgroundImageUrl().matches("/images/ad_[12]_ipad\\.png"));
    }

    @Test
    public void missingKeysFailEmptyAdsGiveNullFavouritesNeedAppId() throws Exception {
        // data() is the backend's live JSON, so edits take effect on the next request. The finally
        // block restores them so other tests see the original data.
        JSONObject data = backend.data();
        JSONObject event = data.getJSONArray("events").getJSONObject(0);
        JSONArray ads = data.getJSONArray("ads");
        // Three changes: rates lose eur, the first event loses its id, and the ads become an empty
        // array.
        Object eur = data.getJSONObject("rates").remove("eur");
        Object id = event.remove("id");
        data.put("ads", new JSONArray());
        try {
            // call returns the thrown exception, so these checks show the JSONException escaping
            // the provider unwrapped.
            assertTrue(call(ExchangeRateProvider::getExchangeRate) instanceof JSONException);
            assertTrue(call(() -> EventListProvider.getEventList(false, AppLocale.EN)) instanceof JSONException);
            // An empty ad list gives a null banner rather than an exception.
            assertNull(call(() -> BannerProvider.getRandomBanner(false)));
        } finally {
            data.getJSONObject("rates").put("eur", eur);
            event.put("id", id);
            data.put("ads", ads);
        }
        int sent = backend.requests().size();
        // Without an app id, the favourites request answers with an empty list and sends nothing
        // to the backend.
        assertTrue(run(new FavoriteListRequest(null, AppLocale.EN)).isEmpty());
        assertEquals(sent, backend.requests().size());
    }

    @SuppressWarnings("unchecked")
    private <T> T run(SpiceRequest<T> request) throws Exception {
        // Holds either the result or the SpiceException. The anonymous listener needs a holder
        // like this because it can only capture effectively final locals.
        AtomicReference<Object> result = new AtomicReference<>();
        spice.execute(request, new RequestListener<T>() {
            @Override
            public void onRequestFailure(SpiceException e) {
                result.set(e);
            }

            @Override
            public void onRequestSuccess(T t) {
                result.set(t);
            }
        });
        // Waits for any non-null value, so a request that succeeds with null would time out here.
        Host.waitFor(() -> result.get() != null);
        if (result.get() instanceof Exception) {
            // A failure is rethrown, so the test fails with the SpiceException itself.
            throw (Exception) result.get();
        }
        // The cast follows the listener's type T, the only type onRequestSuccess stores.
        return (T) result.get();
    }

    /** A provider call off the main thread: its result, or what it threw. */
    private static Object call(Callable<?> job) throws Exception {
        FutureTask<?> task = new FutureTask<>(job);
        // Runs on a separate thread. get waits up to ten seconds, then throws a TimeoutException
        // that fails the test.
        new Thread(task).start();
        try {
            return task.get(10, TimeUnit.SECONDS);
        } catch (ExecutionException e) {
            // Unwrapping the ExecutionException lets tests check the provider's own exception
            // type.
            return e.getCause();
        }
    }

    /**
     * Returns the places' ids in list order, so order checks such as the search ranking can
     * compare plain lists.
     */
    private static List<Integer> ids(List<Institution> places) {
        List<Integer> ids = new ArrayList<>();
        for (Institution place : places) {
            ids.add(place.getId());
        }
        return ids;
    }
}
