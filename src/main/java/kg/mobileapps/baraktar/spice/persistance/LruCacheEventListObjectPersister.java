/*
 * In-memory RoboSpice persister for EventList results, stored in an LRU cache bounded by the
 * capacity given at construction.
 */
package kg.mobileapps.baraktar.spice.persistance;

import com.octo.android.robospice.persistence.memory.CacheItem;
import com.octo.android.robospice.persistence.memory.LruCache;
import com.octo.android.robospice.persistence.memory.LruCacheObjectPersister;

import kg.mobileapps.baraktar.model.EventList;

public class LruCacheEventListObjectPersister extends LruCacheObjectPersister<EventList> {

    public LruCacheEventListObjectPersister(int capacity) {
        super(EventList.class, new LruCache<Object, CacheItem<EventList>>(capacity));
    }
}
