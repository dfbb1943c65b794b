/*
 * In-memory RoboSpice persister for TourismTypeDetails results; its LRU cache evicts the least
 * recently used entry once capacity is reached.
 */
package kg.mobileapps.baraktar.spice.persistance;

import com.octo.android.robospice.persistence.memory.CacheItem;
import com.octo.android.robospice.persistence.memory.LruCache;
import com.octo.android.robospice.persistence.memory.LruCacheObjectPersister;

import kg.mobileapps.baraktar.model.TourismTypeDetails;

public class LruCacheTourismTypeDetailsObjectPersister extends LruCacheObjectPersister<TourismTypeDetails> {

    public LruCacheTourismTypeDetailsObjectPersister(int capacity) {
        super(TourismTypeDetails.class, new LruCache<Object, CacheItem<TourismTypeDetails>>(capacity));
    }
}
