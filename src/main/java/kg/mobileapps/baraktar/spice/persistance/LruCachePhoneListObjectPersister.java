/*
 * In-memory RoboSpice persister for PhoneList results, stored in an LRU cache bounded by the
 * capacity given at construction.
 */
package kg.mobileapps.baraktar.spice.persistance;

import com.octo.android.robospice.persistence.memory.CacheItem;
import com.octo.android.robospice.persistence.memory.LruCache;
import com.octo.android.robospice.persistence.memory.LruCacheObjectPersister;

import kg.mobileapps.baraktar.model.PhoneList;

public class LruCachePhoneListObjectPersister extends LruCacheObjectPersister<PhoneList> {

    public LruCachePhoneListObjectPersister(int capacity) {
        super(PhoneList.class, new LruCache<Object, CacheItem<PhoneList>>(capacity));
    }
}
