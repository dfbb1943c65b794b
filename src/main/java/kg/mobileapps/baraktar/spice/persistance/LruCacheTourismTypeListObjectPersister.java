/*
 * In-memory RoboSpice persister for TourismTypeList results, stored in an LRU cache whose size
 * limit comes from the constructor's capacity.
 */
package kg.mobileapps.baraktar.spice.persistance;

import com.octo.android.robospice.persistence.memory.CacheItem;
import com.octo.android.robospice.persistence.memory.LruCache;
import com.octo.android.robospice.persistence.memory.LruCacheObjectPersister;

import kg.mobileapps.baraktar.model.TourismTypeList;

public class LruCacheTourismTypeListObjectPersister extends LruCacheObjectPersister<TourismTypeList> {

    public LruCacheTourismTypeListObjectPersister(int capacity) {
        super(TourismTypeList.class, new LruCache<Object, CacheItem<TourismTypeList>>(capacity));
    }
}
