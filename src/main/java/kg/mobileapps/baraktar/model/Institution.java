/*
 * Immutable institution record whose favourite flag is fixed at construction; the request classes
 * copy that flag into FavoriteCache.
 */
package kg.mobileapps.baraktar.model;

public class Institution {
    private final String address;
    private final int id;
    private final String name;
    private final String description;
    private final double latitude;
    private final double longitude;
    /**
     * Final, so it keeps the value given at construction; FavoriteCache holds the flag that
     * requests record.
     */
    private final boolean isFavorite;

    public Institution(String address, int id, String name, String description, double latitude, double longitude, boolean isFavorite) {
        this.address = address;
        this.id = id;
        this.name = name;
        this.description = description;
        this.latitude = latitude;
        this.longitude = longitude;
        this.isFavorite = isFavorite;
    }

    /**
     * Returned as int while FavoriteCache takes a long, so the id widens without loss.
     */
    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public boolean isFavorite() {
        return isFavorite;
    }
}
