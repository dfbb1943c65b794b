/*
 * In-memory RoboSpice persister for ExchangeRate results; its LRU cache evicts the least recently
 * used entry once capacity is reached.
 */
package kg.mobileapps.baraktar.spice.persistance;

import com.octo.android.robospice.persistence.memory.CacheItem;
import com.octo.android.robospice.persistence.memory.LruCache;
import com.octo.android.robospice.persistence.memory.LruCacheObjectPersister;

import kg.mobileapps.baraktar.model.ExchangeRate;

public class LruCacheExchangeRateObjectPersister extends LruCacheObjectPersister<ExchangeRate> {

    public LruCacheExchangeRateObjectPersister(int capacity) {
        super(ExchangeRate.class, new LruCache<Object, CacheItem<ExchangeRate>>(capacity));
    }
}
