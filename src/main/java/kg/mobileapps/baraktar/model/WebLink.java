/*
 * Immutable link pairing a label with its URL; both getters return the values unchanged.
 */
package kg.mobileapps.baraktar.model;

public class WebLink {
    private final String label;
    private final String linkUrl;

    public WebLink(String label, String linkUrl) {
        this.label = label;
        this.linkUrl = linkUrl;
    }

    public String getLabel() {
        return label;
    }

    public String getLinkUrl() {
        return linkUrl;
    }
}
