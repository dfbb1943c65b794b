/*
 * Downloads the event list as a JSON array and builds an EventList with one Event per element, in
 * array order. Each element is read like the event object in EventDetailsProvider. Text fields go
 * through TextUtils2.getAppropriateString, unparsable dates fall back to the current time, and the
 * tablet flag picks the icon key. Errors are passed to Ln and rethrown, and the stream is closed
 * in every case.
 */
package kg.mobileapps.baraktar.tasks;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

import kg.mobileapps.baraktar.Consts;
import kg.mobileapps.baraktar.helpers.DateTimeHelper;
import kg.mobileapps.baraktar.helpers.Ln;
import kg.mobileapps.baraktar.helpers.TextUtils2;
import kg.mobileapps.baraktar.model.AppLocale;
import kg.mobileapps.baraktar.model.Event;
import kg.mobileapps.baraktar.model.EventList;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventListProvider {

    private static final String TAG = EventListProvider.class.getSimpleName();

    public static final EventList getEventList(boolean tablet, AppLocale appLocale) throws IOException, JSONException {

        String url = Consts.API_EVENT_LIST_URL;

        InputStream inputStream = null;
        try {
            Ln.d(TAG, "Call web service " + url);
            inputStream = new URL(url).openStream();
            String result = IOUtils.toString(new InputStreamReader(inputStream,"UTF-8"));
            EventList events = new EventList();

            // A top-level value that is not an array throws JSONException; an empty array returns
            // an empty list.
            JSONArray eventsJson = new JSONArray(result);
            for (int i = 0; i < eventsJson.length(); i++) {
                JSONObject eventJson = eventsJson.getJSONObject(i);
                // id is the only required field: getInt throws on a missing or non-numeric id,
                // which aborts the whole list instead of skipping that element.
                int id = eventJson.getInt("id");
                Date date = null;
                try {
                    // ParseException is caught per field, so an event with an unreadable date
                    // still appears, dated now.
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
                String descriptionEn = eventJson.optString("description_en");
                String descriptionRu = eventJson.optString("description");
                String description = TextUtils2.getAppropriateString(appLocale, descriptionEn, descriptionRu);
                // optInt yields 0 when place_id is missing.
                int institutionId = eventJson.optInt("place_id");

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
                Event event = new Event(id, date, createdAt, description, institutionId, name, spoiler, iconUrl);
                events.add(event);
            }
            return events;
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
            // Runs on success and on each rethrow; closeQuietly accepts the null stream left when
            // opening failed.
            IOUtils.closeQuietly(inputStream);
        }
    }
}
