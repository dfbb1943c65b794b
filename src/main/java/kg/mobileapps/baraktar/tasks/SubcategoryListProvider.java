/*
 * Downloads the subcategories of one category and returns them as a SubcategoryList of id and name
 * pairs. The request takes only categoryId and has no appId or favorites variant. The reply must
 * be a top-level JSON array, and each element gives an id plus a name in two languages that is
 * resolved for the AppLocale.
 */
package kg.mobileapps.baraktar.tasks;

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
import kg.mobileapps.baraktar.model.Subcategory;
import kg.mobileapps.baraktar.model.SubcategoryList;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubcategoryListProvider {
    private static final String TAG = SubcategoryListProvider.class.getSimpleName();

    public static final SubcategoryList getSubcategoryList(long categoryId, AppLocale appLocale) throws IOException, JSONException {
        SubcategoryList subcategories = new SubcategoryList();

        String url = String.format(Locale.US, Consts.API_SUBCATEGORY_LIST_URL_TEMPLATE, categoryId);

        InputStream inputStream = null;
        try {
            Ln.d(TAG, "Call web service " + url);
            inputStream = new URL(url).openStream();
            String response = IOUtils.toString(new InputStreamReader(inputStream, "UTF-8"));
            // A reply that is not an array throws JSONException, and an empty array gives an empty
            // list.
            JSONArray jsonArray = new JSONArray(response);

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject subcategoryJsonObject = jsonArray.getJSONObject(i);

                // getInt makes the id mandatory, so one bad entry fails the whole list.
                int id = subcategoryJsonObject.getInt("id");

                // Both names are trimmed before the choice is made. Surrounding whitespace from
                // the server never reaches the Subcategory, and a name made only of whitespace
                // becomes empty. optString never returns null, so trimming is safe when a key is
                // missing.
                String nameEn = subcategoryJsonObject.optString("name_en").trim();
                String name = subcategoryJsonObject.optString("name").trim();
                name = TextUtils2.getAppropriateString(appLocale, nameEn, name);

                Subcategory subcategory = new Subcategory(id, name);
                subcategories.add(subcategory);
            }

            return subcategories;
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
