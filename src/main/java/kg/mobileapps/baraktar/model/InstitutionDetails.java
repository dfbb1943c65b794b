/*
 * Extends Institution with phone numbers, banner URLs in two sizes, affiliates, web links, events
 * and an optional branded image URL. All fields are final references set by one constructor, and
 * the first seven arguments go straight to Institution.
 */
package kg.mobileapps.baraktar.model;

import android.text.TextUtils;

import java.util.List;

public class InstitutionDetails extends Institution {
    private final List<String> phones;
    private final List<String> bannerUrls;
    private final List<String> largeBannerUrls;
    private final List<Affiliate> affiliates;
    private final List<WebLink> links;
    private final EventList events;
    /**
     * Null or empty means not branded; isBranded makes that check.
     */
    private final String brandedImageUrl;

    public InstitutionDetails(String address, int id, String name, String description, double latitude, double longitude, boolean isFavorite,
                              List<String> phones, List<String> bannerUrls, List<String> largeBannerUrls, List<Affiliate> affiliates,
                              List<WebLink> links, EventList events, String brandedImageUrl) {
        super(address, id, name, description, latitude, longitude, isFavorite);
        // Lists are stored as passed, not copied, and the getters return the same instances, so
        // callers share them and can mutate them.
        this.phones = phones;
        this.bannerUrls = bannerUrls;
        this.largeBannerUrls = largeBannerUrls;
        this.affiliates = affiliates;
        this.links = links;
        this.events = events;
        this.brandedImageUrl = brandedImageUrl;
    }

    public List<String> getPhones() {
        return phones;
    }

    public List<String> getBannerUrls() {
        return bannerUrls;
    }

    public List<String> getLargeBannerUrls() {
        return largeBannerUrls;
    }

    public List<WebLink> getLinks() {
        return links;
    }

    public String getBrandedImageUrl() {
        return brandedImageUrl;
    }

    public boolean isBranded() {
        // TextUtils.isEmpty treats null and "" alike, so both give false.
        return !TextUtils.isEmpty(brandedImageUrl);
    }
}
