/*
 * Fetches the institutions stored for one app id from a JSON web service and returns them as an
 * InstitutionList in array order. Address, name and description are each chosen per locale by
 * TextUtils2.getAppropriateString. The constant true is passed as the last Institution argument
 * for every entry. Errors are passed to Ln and rethrown, and the stream is closed in every case.
 */
package kg.mobileapps.baraktar.tasks;

import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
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

public class FavoriteListProvider {

    private static final String TAG = FavoriteListProvider.class.getSimpleName();

    public static final InstitutionList getFavoriteList(String appId, AppLocale appLocale) throws IOException, JSONException {

        InstitutionList institutions = new InstitutionList();
        // TextUtils.isEmpty is true for null and for an empty string; either returns the empty
        // list without any network call.
        if (TextUtils.isEmpty(appId)) {
            return institutions;
        }
        // Locale.US keeps the formatting of the template independent of the device locale.
        String url = String.format(Locale.US, Consts.API_FAVORITE_LIST_URL_TEMPLATE, appId);

        InputStream inputStream = null;
        try {
            Ln.d(TAG, "Call web service " + url);
            inputStream = new URL(url).openStream();
            String result = IOUtils.toString(new InputStreamReader(inputStream,"UTF-8"));
            JSONArray institutionsJson = new JSONArray(result);
            for (int i = 0; i < institutionsJson.length(); i++) {
                JSONObject institutionJsonObject = institutionsJson.getJSONObject(i);
                // getInt makes id mandatory; a missing or non-numeric id aborts the whole list
                // with JSONException.
                int id = institutionJsonObject.getInt("id");
                String addressEn = institutionJsonObject.optString("address_en");
                String addressRu = institutionJsonObject.optString("address");
                String address = TextUtils2.getAppropriateString(appLocale, addressEn, addressRu);
                String nameEn = institutionJsonObject.optString("name_en");
                String nameRu = institutionJsonObject.optString("name");
                String name = TextUtils2.getAppropriateString(appLocale, nameEn, nameRu);

                String descriptionEn = institutionJsonObject.optString("description_en");
                String descriptionRu = institutionJsonObject.optString("description");
                String description = TextUtils2.getAppropriateString(appLocale, descriptionEn, descriptionRu);

                // Missing or non-numeric coordinates become NaN rather than 0, so a real 0,0
                // position stays distinct from no position.
                double latitude = institutionJsonObject.optDouble("latitude", Double.NaN);
                double longitude = institutionJsonObject.optDouble("longitude", Double.NaN);

                Institution institution = new Institution(address, id, name, description, latitude, longitude, true);
                institutions.add(institution);
            }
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
        // Reached only when the try completes, since every catch rethrows; holds one Institution
        // per array element.
        return institutions;
    }
}
