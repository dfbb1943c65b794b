package kg.mobileapps.baraktar.model;

public class Banner {
    private final String backgroundImageUrl;
    private final String smallImageUrl;

    public Banner(String backgroundImageUrl, String smallImageUrl) {
        this.backgroundImageUrl = backgroundImageUrl;
        this.smallImageUrl = smallImageUrl;
    }

    public String getBackgroundImageUrl() {
        return backgroundImageUrl;
    }
}
