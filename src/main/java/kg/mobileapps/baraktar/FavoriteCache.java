/*
 * Keeps favourite flags for typed ids in one shared concurrent map, so RoboSpice request threads
 * can record flags while the UI reads them without extra locking.
 */
package kg.mobileapps.baraktar;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Process-wide favourite flags, written by RoboSpice worker threads and read by the UI.
 */
public class FavoriteCache {
    public static final FavoriteCache instance = new FavoriteCache();

    public enum Type {
        INSTITUTION
    }

    private final ConcurrentMap<String, Boolean> favorites = new ConcurrentHashMap<>();

    private FavoriteCache() {
    }

    public void setFavorite(Type type, long id, boolean favorite) {
        // Keys join the enum name and id, e.g. INSTITUTION and 42 give "INSTITUTION:42"; a later
        // call for the same pair overwrites the flag.
        favorites.put(type + ":" + id, favorite);
    }

    public boolean isFavorite(Type type, long id) {
        // An id that was never set reads as false, because get returns null and
        // Boolean.TRUE.equals(null) is false.
        return Boolean.TRUE.equals(favorites.get(type + ":" + id));
    }
}
