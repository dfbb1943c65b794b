/*
 * In-memory RoboSpice persister for EventDetails results; once the LRU cache holds capacity
 * entries, the least recently used one is evicted.
 */
package kg.mobileapps.baraktar.spice.persistance;

import com.octo.android.robospice.persistence.memory.CacheItem;
import com.octo.android.robospice.persistence.memory.LruCache;
import com.octo.android.robospice.persistence.memory.LruCacheObjectPersister;

import kg.mobileapps.baraktar.model.EventDetails;

public class LruCacheEventDetailsObjectPersister extends LruCacheObjectPersister<EventDetails> {

    public LruCacheEventDetailsObjectPersister(int capacity) {
        super(EventDetails.class, new LruCache<Object, CacheItem<EventDetails>>(capacity));
    }
}
