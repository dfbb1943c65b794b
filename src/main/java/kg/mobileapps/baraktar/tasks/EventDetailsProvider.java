/*
 * Fetches one event by id from a JSON web service and turns its "event" object and "banners" array
 * into an EventDetails. Each text field is resolved by passing the locale with the _en and
 * unsuffixed values to TextUtils2.getAppropriateString. The tablet flag picks the ipad_ or iphone_
 * keys for the icon and banner images. Network and JSON errors are passed to Ln and rethrown, and
 * the stream is closed in every case.
 */
package kg.mobileapps.baraktar.tasks;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import kg.mobileapps.baraktar.Consts;
import kg.mobileapps.baraktar.helpers.DateTimeHelper;
import kg.mobileapps.baraktar.helpers.Ln;
import kg.mobileapps.baraktar.helpers.TextUtils2;
import kg.mobileapps.baraktar.model.AppLocale;
import kg.mobileapps.baraktar.model.Event;
import kg.mobileapps.baraktar.model.EventDetails;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventDetailsProvider {

    private static final String TAG = EventDetailsProvider.class.getSimpleName();

    public static final EventDetails getEventDetails(long eventId, boolean tablet, AppLocale appLocale) throws IOException, JSONException {

        // Locale.US keeps the id in ASCII digits whatever the device locale.
        String url = String.format(Locale.US, Consts.API_EVENT_DETAILS_URL_TEMPLATE, eventId);

        InputStream inputStream = null;
        try {
            Ln.d(TAG, "Call web service " + url);
            inputStream = new URL(url).openStream();
            String result = IOUtils.toString(new InputStreamReader(inputStream,"UTF-8"));
            JSONObject jsonObject = new JSONObject(result);

            // Both "event" and "banners" are required: getJSONObject and getJSONArray throw
            // JSONException if either is missing, aborting the call.
            JSONObject eventJson = jsonObject.getJSONObject("event");
            Date date = null;
            try {
                // An unparsable date falls back to the current time instead of failing the
                // request; created_at below is handled the same way.
                date = DateTimeHelper.toCalendar(eventJson.optString("date")).getTime();
            } catch (ParseException e) {
                date = Calendar.getInstance().getTime();
                Ln.e(TAG, "Can't parse date: " + eventJson.optString("date"), e);
            }
            Date createdAt = null;
            try {
                createdAt = DateTimeHelper.toCalendar(eventJson.optString("created_at")).getTime();
            } catch (ParseException e) {
                createdAt = Calendar.getInstance().getTime();
                Ln.e(TAG, "Can't parse date: " + eventJson.optString("created_at"), e);
            }
            // optInt yields 0 when place_id is missing or not numeric.
            int institutionId = eventJson.optInt("place_id");

            String descriptionEn = eventJson.optString("description_en");
            String descriptionRu = eventJson.optString("description");
            String description = TextUtils2.getAppropriateString(appLocale, descriptionEn, descriptionRu);

            String nameEn = eventJson.optString("name_en");
            String nameRu = eventJson.optString("name");
            String name = TextUtils2.getAppropriateString(appLocale, nameEn, nameRu);

            String spoilerEn = eventJson.optString("spoiler_en");
            String spoilerRu = eventJson.optString("spoiler");
            String spoiler = TextUtils2.getAppropriateString(appLocale, spoilerEn, spoilerRu);

            String iconUrl;
            if (tablet) {
                iconUrl = eventJson.optString("ipad_ico_url");
            } else {
                iconUrl = eventJson.optString("iphone_ico_url");
            }
            // Event takes an int id, so the long parameter is narrowed here.
            Event event = new Event((int) eventId, date, createdAt, description, institutionId, name, spoiler, iconUrl);
            List<String> images = new ArrayList<String>();
            List<String> originImages = new ArrayList<String>();
            // images and originImages stay parallel: index i in both comes from banner i, one the
            // background URL and the other the large-image URL. An empty array gives two empty
            // lists.
            JSONArray bannersJson = jsonObject.getJSONArray("banners");
            for (int i = 0; i < bannersJson.length(); i++) {
                JSONObject bannerJson = bannersJson.getJSONObject(i);
                String backgroundImageUrl;
                String largeImageUrl;
                if (tablet) {
                    backgroundImageUrl = bannerJson.optString("ipad_image_url");
                    largeImageUrl = bannerJson.optString("ipad_large_image_url");
                } else {
                    backgroundImageUrl = bannerJson.optString("iphone_image_url");
                    largeImageUrl = bannerJson.optString("iphone_large_image_url");
                }
                images.add(backgroundImageUrl);
                originImages.add(largeImageUrl);
            }
            return new EventDetails(event, images, originImages);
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
