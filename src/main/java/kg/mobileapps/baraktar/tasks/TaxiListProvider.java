/*
 * Reads the fixed taxi endpoint, which takes no parameters. Each element of the returned JSON
 * array becomes a Phone built from its name and phone_number. Unlike the other providers, no
 * locale choice is applied to the text.
 */
package kg.mobileapps.baraktar.tasks;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;

import kg.mobileapps.baraktar.Consts;
import kg.mobileapps.baraktar.helpers.Ln;
import kg.mobileapps.baraktar.model.Phone;
import kg.mobileapps.baraktar.model.PhoneList;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Downloads the list of taxi phone numbers.
 */
public class TaxiListProvider {
    private static final String TAG = TaxiListProvider.class.getSimpleName();

    public static final PhoneList getTaxiList() throws IOException, JSONException {
        String url = Consts.API_TAXI_LIST_URL;
        InputStream inputStream = null;
        try {
            Ln.d(TAG, "Call web service " + url);
            inputStream = new URL(url).openStream();
            String response = IOUtils.toString(new InputStreamReader(inputStream, "UTF-8"));
            PhoneList phones = new PhoneList();

            // A reply that is not a JSON array throws JSONException. An empty array gives an empty
            // PhoneList.
            JSONArray phonesArray = new JSONArray(response);
            for (int i = 0; i < phonesArray.length(); i++) {
                JSONObject phoneObject = phonesArray.getJSONObject(i);
                // Both fields are optional. An entry without a name or phone_number is kept with
                // an empty string, so the list length always equals the array length.
                String name = phoneObject.optString("name");
                String number = phoneObject.optString("phone_number");
                Phone phone = new Phone(name, number);
                phones.add(phone);
            }

            return phones;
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
