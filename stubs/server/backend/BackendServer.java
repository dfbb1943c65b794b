// Stands for the app's backend API (Consts.API_ROOT) and the exchange-rate service (KgConsts): a local
// stand-in for the tests and the start command. It answers from stubs/server/data.json and serves the files
// of stubs/server/images; the JVM's proxy settings (useAsProxy) send the app's HTTP requests here. It speaks
// plain HTTP: an https URL is opened as http to port 443, and the API answers nothing else.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kg.mobileapps.baraktar.Consts;
import kg.mobileapps.baraktar.KgConsts;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the parsed data.json and an HttpServer on a free loopback port. Every request is recorded
 * in requests and answered from data. Push registrations are kept in registrations. Both
 * collections are concurrent because the server thread writes them while test code reads them.
 */
public class BackendServer {

    private static final String HOST = "127.0.0.1";
    private static final String HTTPS_AS_HTTP = "backend.httpsAsHttp";
    private static final File DIR = new File("stubs/server");
    private static final String API_HOST = URI.create(Consts.API_ROOT).getHost();
    private static final String RATES_HOST = URI.create(KgConsts.API_EXCHANGE_RATE_NBKR_URL).getHost();
    private static final Pattern EVENT = Pattern.compile("/events/(\\d+)\\.json");
    /**
     * The optional first segment of PLACES, PLACE and SEARCH is an app id, used only for
     * is_favorite. For example, /abc/places/12.json gives group 1 abc and group 2 12, while
     * /places/12.json leaves group 1 null.
     */
    private static final Pattern PLACES = Pattern.compile("(?:/([^/]+))?/subcategories/(\\d+)/places\\.json");
    private static final Pattern PLACE = Pattern.compile("(?:/([^/]+))?/places/(\\d+)\\.json");
    private static final Pattern SEARCH = Pattern.compile("(?:/([^/]+))?/search/([^/]+)\\.json");
    private static final Pattern SUBCATEGORIES = Pattern.compile("/subcategories/for_category/(\\d+)\\.json");
    private static final Pattern FAVOURITES = Pattern.compile("/([^/]+)/favourites\\.json");
    /**
     * Groups 2 and 3 become a key and value of registrations. Unregister removes the key whatever
     * group 3 holds.
     */
    private static final Pattern PUSH = Pattern.compile("/push_notification/android/(register|unregister)/([^/]+)/([^/]+)");
    /**
     * Matches only a query that is exactly lat then lng. Any other query leaves search results in
     * data order.
     */
    private static final Pattern LOCATION = Pattern.compile("lat=([^&]+)&lng=([^&]+)");
    /**
     * Allows only word characters, dots and hyphens, so no slash from the URL reaches the file
     * path.
     */
    private static final Pattern IMAGE = Pattern.compile("/images/([\\w.-]+)");
    /**
     * These arrays are stripped from every place in list answers. The single-place answer returns
     * each of them as its own top-level array.
     */
    private static final String[] PLACE_PARTS = {"phones", "banners", "affiliates", "weblinks"};
    private static final String[] TEXT_KEYS = {"name", "name_en", "description", "description_en"};

    private final HttpServer server;
    private final JSONObject data;
    private final Map<String, String> registrations = new ConcurrentHashMap<>();
    private final List<String> requests = new CopyOnWriteArrayList<>();

    private BackendServer(JSONObject data) throws IOException {
        this.data = data;
        // Port 0 lets the system pick a free port, which port() reports. A backlog of 0 takes the
        // system default.
        server = HttpServer.create(new InetSocketAddress(HOST, 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static BackendServer start() throws IOException {
        try {
            // A malformed data.json is rethrown as IOException, with the parse error as its cause.
            return new BackendServer(new JSONObject(new String(Files.readAllBytes(new File(DIR, "data.json").toPath()), StandardCharsets.UTF_8)));
        } catch (JSONException e) {
            throw new IOException("Bad data.json", e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /**
     * Only the plain-HTTP proxy is set. https URLs still arrive here because the factory below
     * rewrites them to http on port 443, which goes through that proxy with host and port kept, as
     * answer checks.
     */
    public void useAsProxy() {
        System.setProperty("http.proxyHost", HOST);
        System.setProperty("http.proxyPort", String.valueOf(port()));
        // Once a JVM: each Robolectric sandbox loads this class anew.
        if (System.getProperty(HTTPS_AS_HTTP) == null) {
            // Returning null for other protocols leaves the JDK's default handlers in place.
            URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL url) throws IOException {
                    // Host, path and query are kept; only the scheme and port change.
                    return new URL("http", url.getHost(), 443, url.getFile()).openConnection();
                }
            });
            System.setProperty(HTTPS_AS_HTTP, "true");
        }
    }

    public JSONObject data() {
        return data;
    }

    public Map<String, String> registrations() {
        return registrations;
    }

    public List<String> requests() {
        return requests;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        // Each request is recorded before it is answered, so 404 and 500 requests are listed too.
        requests.add(uri.toString());
        Object answer;
        try {
            answer = answer(exchange.getRequestMethod(), uri);
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, null, new byte[0]);
            return;
        }
        if (answer == null) {
            send(exchange, 404, null, new byte[0]);
        } else if (answer instanceof byte[]) {
            send(exchange, 200, "image/png", (byte[]) answer);
        } else {
            send(exchange, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        if (type != null) {
            exchange.getResponseHeaders().set("Content-Type", type);
        }
        // HttpServer reads a length of 0 as chunked and -1 as no body, so empty bodies must pass
        // -1.
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The answer to a request: a JSON value, the bytes of an image, or null for 404. */
    private Object answer(String method, URI uri) throws JSONException, IOException {
        String path = uri.getRawPath();
        // The rates host is checked first, on any port. Anything but GET / on it gets 404.
        if (RATES_HOST.equals(uri.getHost())) {
            return "GET".equals(method) && "/".equals(path) ? data.getJSONObject("rates") : null;
        }
        // The API answers only on port 443, that is, https URLs rewritten by useAsProxy. Plain
        // http to it gets 404.
        if (!API_HOST.equals(uri.getHost()) || uri.getPort() != 443) {
            return null;
        }
        Matcher m;
        if ("POST".equals(method)) {
            if (!(m = PUSH.matcher(path)).matches()) {
                return null;
            }
            if ("register".equals(m.group(1))) {
                registrations.put(m.group(2), m.group(3));
            } else {
                registrations.remove(m.group(2));
            }
            return new JSONObject();
        }
        if (!"GET".equals(method)) {
            return null;
        }
        if ("/events.json".equals(path)) {
            return new JSONArray(select("events", e -> true, "banners"));
        }
        if ("/ads.json".equals(path) || "/taxis.json".equals(path)) {
            // The array key is the path without its slash and .json suffix; for example,
            // /taxis.json gives taxis.
            return data.getJSONArray(path.substring(1, path.length() - 5));
        }
        if ((m = EVENT.matcher(path)).matches()) {
            JSONObject event = find("events", m.group(1));
            return event == null ? null
                    : new JSONObject().put("event", copy(event, "banners")).put("banners", array(event, "banners"));
        }
        if ((m = SUBCATEGORIES.matcher(path)).matches()) {
            String categoryId = m.group(1);
            return new JSONArray(select("subcategories", c -> is(c, "category_id", categoryId), "category_id"));
        }
        if ((m = PLACES.matcher(path)).matches()) {
            String subcategoryId = m.group(2);
            return new JSONArray(places(m.group(1), p -> is(p, "subcategory_id", subcategoryId)));
        }
        if ((m = PLACE.matcher(path)).matches()) {
            String id = m.group(2);
            JSONObject place = find("places", id);
            if (place == null) {
                return null;
            }
            // The identity filter matches the very object find returned, so get(0) is this place,
            // stripped and marked with is_favorite like list entries.
            JSONObject result = new JSONObject().put("place", places(m.group(1), p -> p == place).get(0));
            for (String part : PLACE_PARTS) {
                result.put(part, array(place, part));
            }
            return result.put("events", new JSONArray(select("events", e -> is(e, "place_id", id), "banners")));
        }
        if ((m = SEARCH.matcher(path)).matches()) {
            // The path text is URL-decoded for the search, while the raw query goes to the
            // location match.
            return search(m.group(1), URLDecoder.decode(m.group(2), "UTF-8"), uri.getRawQuery());
        }
        if ((m = FAVOURITES.matcher(path)).matches()) {
            String appId = m.group(1);
            return new JSONArray(places(appId, p -> isFavorite(appId, p)));
        }
        if ((m = IMAGE.matcher(path)).matches()) {
            File file = new File(DIR, "images/" + m.group(1));
            return file.isFile() ? Files.readAllBytes(file.toPath()) : null;
        }
        return null;
    }

    private JSONArray search(String appId, String text, String query) throws JSONException {
        // Case-insensitive substring search over the four text keys, where missing keys read as
        // empty. An empty text therefore matches every place.
        String needle = text.toLowerCase(Locale.ROOT);
        List<JSONObject> found = places(appId, p -> {
            for (String key : TEXT_KEYS) {
                if (p.optString(key).toLowerCase(Locale.ROOT).contains(needle)) {
                    return true;
                }
            }
            return false;
        });
        // With lat and lng, places sort by plain distance in degrees. For example, from
        // lat=42.87&lng=74.59, a place at 42.88,74.60 (0.014) precedes one at 42.90,74.59 (0.03).
        // A place without coordinates gets NaN and sorts last. An unparsable number ends as a 500.
        Matcher location = LOCATION.matcher(query == null ? "" : query);
        if (location.matches()) {
            double lat = Double.parseDouble(location.group(1));
            double lng = Double.parseDouble(location.group(2));
            found.sort(Comparator.comparingDouble(p -> Math.hypot(p.optDouble("latitude") - lat, p.optDouble("longitude") - lng)));
        }
        return new JSONArray(found);
    }

    /** The places that pass the filter, each without its detail arrays and with is_favorite for the app id. */
    private List<JSONObject> places(String appId, Predicate<JSONObject> filter) throws JSONException {
        List<JSONObject> places = select("places", filter, PLACE_PARTS);
        for (JSONObject place : places) {
            // is_favorite is set on the copies, never on data.
            place.put("is_favorite", isFavorite(appId, place));
        }
        return places;
    }

    private boolean isFavorite(String appId, JSONObject place) {
        JSONObject favourites = data.optJSONObject("favourites");
        // A null app id, as in a URL without the prefix, or an absent favourites object means no
        // place is a favourite.
        JSONArray ids = appId == null || favourites == null ? null : favourites.optJSONArray(appId);
        for (int i = 0; ids != null && i < ids.length(); i++) {
            if (is(place, "id", String.valueOf(ids.opt(i)))) {
                return true;
            }
        }
        return false;
    }

    /** Copies of the entries of data's array key that pass the filter, without the given keys. */
    private List<JSONObject> select(String key, Predicate<JSONObject> filter, String... without) throws JSONException {
        JSONArray all = data.getJSONArray(key);
        List<JSONObject> result = new ArrayList<>();
        for (int i = 0; i < all.length(); i++) {
            if (filter.test(all.getJSONObject(i))) {
                // Each entry is copied by reparsing its JSON text, so callers can strip or add
                // keys without changing data.
                result.add(copy(all.getJSONObject(i), without));
            }
        }
        return result;
    }

    private JSONObject find(String key, String id) throws JSONException {
        JSONArray all = data.getJSONArray(key);
        for (int i = 0; i < all.length(); i++) {
            if (is(all.getJSONObject(i), "id", id)) {
                return all.getJSONObject(i);
            }
        }
        return null;
    }

    private static boolean is(JSONObject object, String key, String value) {
        // Compares string forms, so a numeric id 12 equals the path text "12". A missing key reads
        // as "null".
        return value.equals(String.valueOf(object.opt(key)));
    }

    private static JSONArray array(JSONObject object, String key) {
        JSONArray array = object.optJSONArray(key);
        // A missing or non-array value becomes an empty array, so answers always carry the key.
        return array == null ? new JSONArray() : array;
    }

    private static JSONObject copy(JSONObject object, String... without) throws JSONException {
        JSONObject copy = new JSONObject(object.toString());
        for (String key : without) {
            copy.remove(key);
        }
        return copy;
    }
}
