/*
 * In-memory RoboSpice persister for TourDetails results, stored in an LRU cache bounded by the
 * capacity given at construction.
 */
package kg.mobileapps.baraktar.spice.persistance;

import com.octo.android.robospice.persistence.memory.CacheItem;
import com.octo.android.robospice.persistence.memory.LruCache;
import com.octo.android.robospice.persistence.memory.LruCacheObjectPersister;

import kg.mobileapps.baraktar.model.TourDetails;

public class LruCacheTourDetailsObjectPersister extends LruCacheObjectPersister<TourDetails> {

    public LruCacheTourDetailsObjectPersister(int capacity) {
        super(TourDetails.class, new LruCache<Object, CacheItem<TourDetails>>(capacity));
    }
}
