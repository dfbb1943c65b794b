/*
 * In-memory RoboSpice persister for Banner results, kept in an LRU cache whose entry limit is the
 * capacity passed to the constructor.
 */
package kg.mobileapps.baraktar.spice.persistance;

import com.octo.android.robospice.persistence.memory.CacheItem;
import com.octo.android.robospice.persistence.memory.LruCache;
import com.octo.android.robospice.persistence.memory.LruCacheObjectPersister;

import kg.mobileapps.baraktar.model.Banner;

public class LruCacheBannerObjectPersister extends LruCacheObjectPersister<Banner> {

    public LruCacheBannerObjectPersister(int capacity) {
        super(Banner.class, new LruCache<Object, CacheItem<Banner>>(capacity));
    }
}
