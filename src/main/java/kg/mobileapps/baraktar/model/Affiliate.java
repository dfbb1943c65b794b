/*
 * Immutable value holding one affiliate's address, name, info text, operating text and map
 * coordinates, all set once in the constructor.
 */
package kg.mobileapps.baraktar.model;

public class Affiliate {
    private final String address;
    private final String name;
    private final String info;
    private final String operating;
    private final double latitude;
    private final double longitude;

    /**
     * Latitude and longitude are stored as given, with no range check.
     */
    public Affiliate(String address, String name, String info, String operating, double latitude, double longitude) {
        this.address = address;
        this.name = name;
        this.info = info;
        this.operating = operating;
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
