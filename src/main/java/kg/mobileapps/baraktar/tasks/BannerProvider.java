/*
 * Downloads the banner list as a JSON array and returns one entry picked at random as a Banner
 * with an image URL and a link. The tablet flag chooses between the "ipad_banner_url" and
 * "iphone_banner_url" keys.
 */
package kg.mobileapps.baraktar.tasks;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Random;

import kg.mobileapps.baraktar.Consts;
import kg.mobileapps.baraktar.helpers.Ln;
import kg.mobileapps.baraktar.model.Banner;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BannerProvider {

    private static final String TAG = BannerProvider.class.getSimpleName();

    /**
     * Returns null for an empty array; missing keys become empty strings through optString. Each
     * failure is passed to Ln and rethrown.
     */
    public static final Banner getRandomBanner(boolean tablet) throws IOException, JSONException {

        String url = Consts.API_BANNER_URL;

        InputStream inputStream = null;
        try {
            Ln.d(TAG, "Call web service " + url);
            inputStream = new URL(url).openStream();
            String result = IOUtils.toString(new InputStreamReader(inputStream, "UTF-8"));
            JSONArray jsonArray = new JSONArray(result);
            Banner randomBanner = null;
            if (jsonArray.length() == 0) {
                return null;
            } else {
                Random random = new Random();
                // nextInt(length) yields 0 to length-1, so the index always exists.
                int index = random.nextInt(jsonArray.length());
                JSONObject jsonObject = jsonArray.getJSONObject(index);

                String backgroundImageUrl;
                if (tablet) {
                    backgroundImageUrl = jsonObject.optString("ipad_banner_url");
                } else {
                    backgroundImageUrl = jsonObject.optString("iphone_banner_url");
                }

                String link = jsonObject.optString("link");
                randomBanner = new Banner(backgroundImageUrl, link);
            }
            return randomBanner;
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
            // closeQuietly accepts the null stream left when opening failed.
            IOUtils.closeQuietly(inputStream);
        }
    }
}
