/*
 * Immutable banner pairing a background image URL with a link; only the image URL has a getter.
 */
package kg.mobileapps.baraktar.model;

public class Banner {
    private final String backgroundImageUrl;
    private final String link;

    public Banner(String backgroundImageUrl, String link) {
        this.backgroundImageUrl = backgroundImageUrl;
        this.link = link;
    }

    public String getBackgroundImageUrl() {
        return backgroundImageUrl;
    }
}
