/*
 * Holds URL templates for the backend API, built by joining paths onto the root from the build
 * configuration and filled at call sites with String.format. The templates take %d for numeric
 * ids, %s for strings and %f for coordinates, in the order the slots appear.
 */
package kg.mobileapps.baraktar;

public final class Consts {

    /**
     * Private so the class only holds constants and is never instantiated.
     */
    private Consts() {

    }

    public static final String API_ROOT = BuildConfig.API_ROOT;

    public static final String API_EVENT_LIST_URL = API_ROOT + "/events.json";
    /**
     * For example, formatting with id 42 gives API_ROOT followed by "/events/42.json".
     */
    public static final String API_EVENT_DETAILS_URL_TEMPLATE = API_ROOT + "/events/%d.json";
    public static final String API_INSTITUTION_LIST_URL_TEMPLATE = API_ROOT + "/subcategories/%d/places.json";
    /**
     * The WITH_FAVORITES variants put an extra %s path segment before the usual path, so the
     * format arguments are that string first and then the id.
     */
    public static final String API_INSTITUTION_LIST_WITH_FAVORITES_URL_TEMPLATE = API_ROOT + "/%s/subcategories/%d/places.json";
    public static final String API_INSTITUTION_DETAILS_URL_TEMPLATE = API_ROOT + "/places/%d.json";
    public static final String API_INSTITUTION_DETAILS_WITH_FAVORITES_URL_TEMPLATE = API_ROOT + "/%s/places/%d.json";
    public static final String API_BANNER_URL = API_ROOT + "/ads.json";
    public static final String API_SUBCATEGORY_LIST_URL_TEMPLATE = API_ROOT + "/subcategories/for_category/%d.json";
    public static final String API_TOURISM_TYPES_LIST_URL = API_ROOT + "/tourism_types.json";
    public static final String API_TOURISM_TYPES_LIST_WITH_FAVORITES_URL = API_ROOT + "/%s/tourism_types.json";
    public static final String API_TOURISM_TYPE_DETAILS_URL_TEMPLATE = API_ROOT + "/tourism_types/%d.json";
    public static final String API_TOURISM_TYPE_DETAILS_WITH_FAVORITES_URL_TEMPLATE = API_ROOT + "/%s/tourism_types/%d.json";
    public static final String API_TOUR_DETAILS_URL_TEMPLATE = API_ROOT + "/tours/%d.json";
    public static final String API_SEARCH_URL_TEMPLATE = API_ROOT + "/search/%s.json";
    /**
     * Arguments are the search text, then latitude, then longitude.
     */
    public static final String API_SEARCH_WITH_LOCATION_URL_TEMPLATE = API_ROOT + "/search/%s.json?lat=%f&lng=%f";
    public static final String API_SEARCH_WITH_FAVORITES_URL_TEMPLATE = API_ROOT + "/%s/search/%s.json";
    public static final String API_SEARCH_WITH_FAVORITES_AND_LOCATION_URL_TEMPLATE = API_ROOT + "/%s/search/%s.json?lat=%f&lng=%f";
    public static final String API_FAVORITE_LIST_URL_TEMPLATE = API_ROOT + "/%s/favourites.json";
    public static final String API_MARK_INSTITUTION_AS_FAVORITE_URL = API_ROOT + "/%s/places/%d/mark_as_favourite.json";
    public static final String API_MARK_TOURISM_TYPE_AS_FAVORITE_URL = API_ROOT + "/%s/tourism_types/%d/mark_as_favourite.json";
    /**
     * Points at a fixed external host instead of API_ROOT; the four %f slots take origin latitude
     * and longitude, then destination latitude and longitude.
     */
    public static final String API_DIRECTIONS_TEMPLATE = "http://maps.googleapis.com/maps/api/directions/json?origin=%f,%f&destination=%f,%f&sensor=false";
    public static final String API_TAXI_LIST_URL = API_ROOT + "/taxis.json";
    public static final String API_FACEBOOK_AUTHORIZATION_URL = API_ROOT + "/authorization/facebook/%s";

    public static final long I_RELAX_IN_KG_INSTITUTION_ID = 2966L;
    /**
     * The formatted value is appended straight after the root with no separator, so a path such as
     * "/img/a.png" becomes API_ROOT + "/img/a.png".
     */
    public static final String IMAGE_URL_TEMPLATE = API_ROOT + "%s";

    public static final String GCM_SENDER_ID = BuildConfig.GCM_SENDER_ID;

    public static final String GCM_REGISTER_URL = API_ROOT + "/push_notification/android/register/%s/%s";
    public static final String GCM_UNREGISTER_URL = API_ROOT + "/push_notification/android/unregister/%s/%s";
}
