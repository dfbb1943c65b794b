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
        if (TextUtils.isEmpty(appId)) {
            if (location != null) {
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
            JSONArray jsonArray = new JSONArray(response);

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject subcategoryJsonObject = jsonArray.getJSONObject(i);

                int id = subcategoryJsonObject.getInt("id");

                String addressEn = subcategoryJsonObject.optString("address_en");
                String address = subcategoryJsonObject.optString("address");
                address = TextUtils2.getAppropriateString(appLocale, addressEn, address);

                String nameEn = subcategoryJsonObject.optString("name_en");
                String name = subcategoryJsonObject.optString("name");
                name = TextUtils2.getAppropriateString(appLocale, nameEn, name);

                String descriptionEn = subcategoryJsonObject.optString("description_en");
                String description = subcategoryJsonObject.optString("description");
                description = TextUtils2.getAppropriateString(appLocale, descriptionEn, description);

                double latitude = subcategoryJsonObject.optDouble("latitude", Double.NaN);
                double longitude = subcategoryJsonObject.optDouble("longitude", Double.NaN);

                boolean isFavorite = subcategoryJsonObject.optBoolean("is_favorite", false);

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
