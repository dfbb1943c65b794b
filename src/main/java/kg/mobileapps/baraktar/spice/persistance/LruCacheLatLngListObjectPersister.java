/*
 * In-memory RoboSpice persister for LatLngList results, stored in an LRU cache bounded by the
 * capacity given at construction.
 */
package kg.mobileapps.baraktar.spice.persistance;

import com.octo.android.robospice.persistence.memory.CacheItem;
import com.octo.android.robospice.persistence.memory.LruCache;
import com.octo.android.robospice.persistence.memory.LruCacheObjectPersister;

import kg.mobileapps.baraktar.model.LatLngList;

public class LruCacheLatLngListObjectPersister extends LruCacheObjectPersister<LatLngList> {

    public LruCacheLatLngListObjectPersister(int capacity) {
        super(LatLngList.class, new LruCache<Object, CacheItem<LatLngList>>(capacity));
    }
}
