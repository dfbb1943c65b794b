/*
 * Downloads one institution's full detail record from the web API and turns the JSON reply into an
 * InstitutionDetails object. A single static method builds the request URL, reads the whole reply
 * as UTF-8, and then walks the reply's "place" object and its "phones", "banners", "affiliates",
 * "weblinks" and "events" arrays in turn. Each two-language text field is passed with the caller's
 * AppLocale to TextUtils2.getAppropriateString. The isTablet flag chooses between two sets of
 * image keys. Network and parse failures are logged and rethrown, and the stream is closed on
 * every path.
 */
package kg.mobileapps.baraktar.tasks;

import android.text.TextUtils;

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
import kg.mobileapps.baraktar.model.Affiliate;
import kg.mobileapps.baraktar.model.AppLocale;
import kg.mobileapps.baraktar.model.Event;
import kg.mobileapps.baraktar.model.EventList;
import kg.mobileapps.baraktar.model.InstitutionDetails;
import kg.mobileapps.baraktar.model.WebLink;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InstitutionDetailsProvider {
    private static final String TAG = InstitutionDetailsProvider.class.getSimpleName();

    /**
     * Performs blocking network I/O on the calling thread. The reply must contain "place",
     * "place.id" and all five arrays, because those are read with get* accessors that throw
     * JSONException when a key is missing. Every other field uses opt* and falls back to a
     * default, so a sparse reply still produces a result.
     */
    public static final InstitutionDetails getInstitutionDetails(long institutionId, boolean isTablet, String appId, AppLocale appLocale) throws IOException, JSONException {
        String url;

        // A null or empty appId selects the template that takes only the institution id. Otherwise
        // the favorites template is used, and it takes appId first and then the id, so the
        // argument order must match that template. Locale.US keeps number formatting independent
        // of the device locale.
        if (TextUtils.isEmpty(appId)) {
            url = String.format(Locale.US, Consts.API_INSTITUTION_DETAILS_URL_TEMPLATE, institutionId);
        } else {
            url = String.format(Locale.US, Consts.API_INSTITUTION_DETAILS_WITH_FAVORITES_URL_TEMPLATE, appId, institutionId);
        }

        InputStream inputStream = null;
        try {
            Ln.d(TAG, "Call web service " + url);
            // If opening fails, inputStream stays null, and the finally block tolerates that.
            inputStream = new URL(url).openStream();
            // The whole body is read into one string before parsing, and it is always decoded as
            // UTF-8.
            String response = IOUtils.toString(new InputStreamReader(inputStream, "UTF-8"));
            JSONObject jsonObject = new JSONObject(response);

            JSONObject placeSection = jsonObject.getJSONObject("place");
            // getInt fails the whole call when "id" is missing or can't be converted to a number.
            // The optString reads that follow return an empty string for a missing key instead of
            // failing.
            int id = placeSection.getInt("id");

            String addressEn = placeSection.optString("address_en");
            String address = placeSection.optString("address");
            // Each localised field is read in its "_en" form and its default form. Both strings go
            // with appLocale to TextUtils2.getAppropriateString, and the result replaces the
            // default value. Because optString never returns null, neither argument is null.
            address = TextUtils2.getAppropriateString(appLocale, addressEn, address);

            String nameEn = placeSection.optString("name_en");
            String name = placeSection.optString("name");
            name = TextUtils2.getAppropriateString(appLocale, nameEn, name);

            String descriptionEn = placeSection.optString("description_en");
            String description = placeSection.optString("description");
            description = TextUtils2.getAppropriateString(appLocale, descriptionEn, description);

            boolean isFavorite = placeSection.optBoolean("is_favorite", false);
            // NaN rather than 0 marks a missing coordinate, since 0,0 is a real point. NaN never
            // equals itself, so test it with Double.isNaN and not with ==.
            double latitude = placeSection.optDouble("latitude", Double.NaN);
            double longitude = placeSection.optDouble("longitude", Double.NaN);

            String brandingImageUrl;
            // Tablets read the ipad_* keys and other devices read the iphone_* keys. The same
            // split repeats below for banner images and event icons.
            if (isTablet) {
                brandingImageUrl = placeSection.optString("ipad_branding_image_url");
            } else {
                brandingImageUrl = placeSection.optString("iphone_branding_image_url");
            }

            List<String> phones = new ArrayList<String>();
            // Each phone entry contributes only its "number". An entry without a number adds an
            // empty string instead of being skipped.
            JSONArray phonesSection = jsonObject.getJSONArray("phones");
            for (int i = 0; i < phonesSection.length(); i++) {
                String number = phonesSection.getJSONObject(i).optString("number");
                phones.add(number);
            }

            List<String> bannerUrls = new ArrayList<String>();
            // The two banner lists grow in step, one entry each per banner. Index i therefore
            // refers to the same banner in both lists, even when one of its URLs is missing and
            // stored as an empty string.
            List<String> largeBannerUrls = new ArrayList<String>();
            JSONArray bannersSection = jsonObject.getJSONArray("banners");
            for (int i = 0; i < bannersSection.length(); i++) {
                JSONObject bannerObject = bannersSection.getJSONObject(i);
                String imageUrl;
                String largeImageUrl;
                if (isTablet) {
                    imageUrl = bannerObject.optString("ipad_image_url");
                    largeImageUrl = bannerObject.optString("ipad_large_image_url");
                } else {
                    imageUrl = bannerObject.optString("iphone_image_url");
                    largeImageUrl = bannerObject.optString("iphone_large_image_url");
                }
                bannerUrls.add(imageUrl);
                largeBannerUrls.add(largeImageUrl);
            }

            List<Affiliate> affiliates = new ArrayList<Affiliate>();
            JSONArray affiliatesSection = jsonObject.getJSONArray("affiliates");
            for (int i = 0; i < affiliatesSection.length(); i++) {
                JSONObject affiliateObject = affiliatesSection.getJSONObject(i);

                String affiliateAddressEn = affiliateObject.optString("address_en");
                String affiliateAddress = affiliateObject.optString("address");
                affiliateAddress = TextUtils2.getAppropriateString(appLocale, affiliateAddressEn, affiliateAddress);

                String affiliateNameEn = affiliateObject.optString("name_en");
                String affiliateName = affiliateObject.optString("name");
                affiliateName = TextUtils2.getAppropriateString(appLocale, affiliateNameEn, affiliateName);

                String affiliateInfoEn = affiliateObject.optString("info_en");
                String affiliateInfo = affiliateObject.optString("info");
                affiliateInfo = TextUtils2.getAppropriateString(appLocale, affiliateInfoEn, affiliateInfo);

                String affiliateOperatingEn = affiliateObject.optString("operating_en");
                String affiliateOperating = affiliateObject.optString("operating");
                affiliateOperating = TextUtils2.getAppropriateString(appLocale, affiliateOperatingEn, affiliateOperating);

                // Affiliate coordinates use the same NaN default for missing values as the place
                // itself.
                double affiliateLatitude = affiliateObject.optDouble("latitude", Double.NaN);
                double affiliateLongitude = affiliateObject.optDouble("longitude", Double.NaN);
                Affiliate affiliate = new Affiliate(affiliateAddress,
                        affiliateName,
                        affiliateInfo,
                        affiliateOperating,
                        affiliateLatitude,
                        affiliateLongitude);
                affiliates.add(affiliate);
            }

            List<WebLink> weblinks = new ArrayList<WebLink>();
            JSONArray weblinksSection = jsonObject.getJSONArray("weblinks");
            for (int i = 0; i < weblinksSection.length(); i++) {
                JSONObject weblinkObject = weblinksSection.getJSONObject(i);
                String label = weblinkObject.optString("title");
                String linkUrl = weblinkObject.optString("link");
                WebLink webLink = new WebLink(label, linkUrl);
                weblinks.add(webLink);
            }

            EventList events = new EventList();
            JSONArray eventsSection = jsonObject.getJSONArray("events");
            for (int i = 0; i < eventsSection.length(); i++) {
                JSONObject eventObject = eventsSection.getJSONObject(i);
                // A missing or non-numeric event id fails the entire response, not just this
                // event.
                int eventId = eventObject.getInt("id");
                Date eventDate;
                try {
                    // If the event date can't be parsed, the current time is used instead and the
                    // event is kept rather than dropped, so a bad date shows up as "now".
                    eventDate = DateTimeHelper.toCalendar(eventObject.optString("date")).getTime();
                } catch (ParseException pe) {
                    Ln.e(TAG, "Can't parse date: " + eventObject.optString("date"), pe);
                    eventDate = Calendar.getInstance().getTime();
                }
                Date creationDate;
                try {
                    // The creation timestamp uses the same fallback. The two fallbacks call
                    // Calendar.getInstance separately, so they can differ by a few milliseconds.
                    creationDate = DateTimeHelper.toCalendar(eventObject.optString("created_at")).getTime();
                } catch (ParseException pe) {
                    Ln.e(TAG, "Can't parse date: " + eventObject.optString("created_at"), pe);
                    creationDate = Calendar.getInstance().getTime();
                }
                // optInt returns 0 when "place_id" is missing, so such an event carries
                // institution id 0 rather than the id that was requested.
                int eventInstitutionId = eventObject.optInt("place_id");

                String eventDescriptionEn = eventObject.optString("description_en");
                String eventDescription = eventObject.optString("description");
                eventDescription = TextUtils2.getAppropriateString(appLocale, eventDescriptionEn, eventDescription);

                String eventNameEn = eventObject.optString("name_en");
                String eventName = eventObject.optString("name");
                eventName = TextUtils2.getAppropriateString(appLocale, eventNameEn, eventName);

                String eventSpoilerEn = eventObject.optString("spoiler_en");
                String eventSpoiler = eventObject.optString("spoiler");
                eventSpoiler = TextUtils2.getAppropriateString(appLocale, eventSpoilerEn, eventSpoiler);

                String eventIconUrl;
                if (isTablet) {
                    eventIconUrl = eventObject.optString("ipad_ico_url");
                } else {
                    eventIconUrl = eventObject.optString("iphone_ico_url");
                }
                Event event = new Event(eventId,
                        eventDate,
                        creationDate,
                        eventDescription,
                        eventInstitutionId,
                        eventName,
                        eventSpoiler,
                        eventIconUrl);
                events.add(event);
            }

            // The argument order must follow the InstitutionDetails constructor, with address
            // before id. Swapping two String or two List arguments would still compile without any
            // warning.
            return new InstitutionDetails(address,
                    id,
                    name,
                    description,
                    latitude,
                    longitude,
                    isFavorite,
                    phones,
                    bannerUrls,
                    largeBannerUrls,
                    affiliates,
                    weblinks,
                    events,
                    brandingImageUrl);
        } catch (MalformedURLException e) {
            // MalformedURLException extends IOException, so its clause must come before the
            // IOException clause or it would never be reached. Each clause only logs and rethrows
            // the same exception.
            Ln.e(TAG, "Unable to create URL", e);
            throw e;
        } catch (IOException e) {
            Ln.e(TAG, "Unable to download content", e);
            throw e;
        } catch (JSONException e) {
            Ln.e(TAG, "Unable to parse content as Json", e);
            throw e;
        } finally {
            // closeQuietly ignores a null stream and swallows errors on close, so an exception
            // that is already being thrown is not replaced.
            IOUtils.closeQuietly(inputStream);
        }
    }
}
