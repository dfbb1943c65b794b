/*
 * In-memory RoboSpice persister for SubcategoryList results; its LRU cache evicts the least
 * recently used entry once capacity is reached.
 */
package kg.mobileapps.baraktar.spice.persistance;

import com.octo.android.robospice.persistence.memory.CacheItem;
import com.octo.android.robospice.persistence.memory.LruCache;
import com.octo.android.robospice.persistence.memory.LruCacheObjectPersister;

import kg.mobileapps.baraktar.model.SubcategoryList;

public class LruCacheSubcategoryListObjectPersister extends LruCacheObjectPersister<SubcategoryList> {

    public LruCacheSubcategoryListObjectPersister(int capacity) {
        super(SubcategoryList.class, new LruCache<Object, CacheItem<SubcategoryList>>(capacity));
    }
}
