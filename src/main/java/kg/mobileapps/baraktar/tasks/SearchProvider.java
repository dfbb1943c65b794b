/*
 * Runs a free-text institution search against the web API and returns the matches as an
 * InstitutionList. The URL comes from one of four templates, chosen by two independent tests:
 * whether appId is non-empty, and whether a Location was given, which adds its latitude and
 * longitude. The reply is parsed the same way as a subcategory's institution list. It is a
 * top-level JSON array with one Institution per element, and each text field is resolved for the
 * AppLocale.
 */
package kg.mobileapps.baraktar.tasks;

import android.location.Location;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Locale;

import kg.mobileapps.baraktar.Consts;
import kg.mobileapps.baraktar.helpers.Ln;
import kg.mobileapps.baraktar.helpers.TextUtils2;
import kg.mobileapps.baraktar.model.AppLocale;
import kg.mobileapps.baraktar.model.Institution;
import kg.mobileapps.baraktar.model.InstitutionList;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchProvider {
    private static final String TAG = SearchProvider.class.getSimpleName();

    public static final InstitutionList getInstitutionList(String query, String appId, AppLocale appLocale, Location location) throws IOException, JSONException {
        InstitutionList institutions = new InstitutionList();

        String url;
        // With an empty appId, a location gives the arguments (query, latitude, longitude) and no
        // location gives (query) alone. With an appId, the same two shapes are used with appId
        // placed first. Each argument list must match the order in its Consts template.
        if (TextUtils.isEmpty(appId)) {
            if (location != null) {
                // The query is percent-encoded as UTF-8 before formatting, so spaces and non-ASCII
                // letters survive in the URL; for example "cafe bar" becomes "cafe+bar". Locale.US
                // keeps the number formatting of the coordinates independent of the device locale.
                url = String.format(Locale.US, Consts.API_SEARCH_WITH_LOCATION_URL_TEMPLATE,
                        URLEncoder.encode(query, "UTF-8"),
                        location.getLatitude(),
                        location.getLongitude());
            } else {
                url = String.format(Locale.US, Consts.API_SEARCH_URL_TEMPLATE,
                        URLEncoder.encode(query, "UTF-8"));
            }
        } else {
            if (location != null) {
                url = String.format(Locale.US, Consts.API_SEARCH_WITH_FAVORITES_AND_LOCATION_URL_TEMPLATE,
                        appId,
                        URLEncoder.encode(query, "UTF-8"),
                        location.getLatitude(),
                        location.getLongitude());
            } else {
                url = String.format(Locale.US, Consts.API_SEARCH_WITH_FAVORITES_URL_TEMPLATE,
                        appId,
                        URLEncoder.encode(query, "UTF-8"));
            }
        }

        InputStream inputStream = null;
        try {
            Ln.d(TAG, "Call web service " + url);
            inputStream = new URL(url).openStream();
            String response = IOUtils.toString(new InputStreamReader(inputStream, "UTF-8"));
            // Results arrive as a top-level array. Zero matches give an empty list, while a reply
            // that is not an array throws JSONException.
            JSONArray jsonArray = new JSONArray(response);

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject institutionJsonObject = jsonArray.getJSONObject(i);

                // One entry without a numeric id fails the entire search.
                int id = institutionJsonObject.getInt("id");

                String addressEn = institutionJsonObject.optString("address_en");
                String address = institutionJsonObject.optString("address");
                address = TextUtils2.getAppropriateString(appLocale, addressEn, address);

                String nameEn = institutionJsonObject.optString("name_en");
                String name = institutionJsonObject.optString("name");
                name = TextUtils2.getAppropriateString(appLocale, nameEn, name);

                String descriptionEn = institutionJsonObject.optString("description_en");
                String description = institutionJsonObject.optString("description");
                description = TextUtils2.getAppropriateString(appLocale, descriptionEn, description);

                // NaN marks a coordinate the server did not send.
                double latitude = institutionJsonObject.optDouble("latitude", Double.NaN);
                double longitude = institutionJsonObject.optDouble("longitude", Double.NaN);

                // is_favorite defaults to false, so every entry is non-favorite when the reply
                // leaves the flag out.
                boolean isFavorite = institutionJsonObject.optBoolean("is_favorite", false);

                Institution institution = new Institution(address,
                        id,
                        name,
                        description,
                        latitude,
                        longitude,
                        isFavorite);
                institutions.add(institution);
            }

            return institutions;
        } catch (MalformedURLException e) {
            // Both IOException clauses log and rethrow the exception unchanged. The narrower
            // MalformedURLException clause must stay first.
            Ln.e(TAG, "Unable to create URL", e);
            throw e;
        } catch (IOException e) {
            Ln.e(TAG, "Unable to download content", e);
            throw e;
        } catch (JSONException e) {
            Ln.e(TAG, "Unable to parse content as Json", e);
            throw e;
        } finally {
            IOUtils.closeQuietly(inputStream);
        }
    }
}
