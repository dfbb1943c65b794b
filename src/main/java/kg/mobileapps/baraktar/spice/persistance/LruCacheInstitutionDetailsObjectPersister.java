/*
 * In-memory RoboSpice persister for InstitutionDetails results, stored in an LRU cache whose size
 * limit comes from the constructor's capacity.
 */
package kg.mobileapps.baraktar.spice.persistance;

import com.octo.android.robospice.persistence.memory.CacheItem;
import com.octo.android.robospice.persistence.memory.LruCache;
import com.octo.android.robospice.persistence.memory.LruCacheObjectPersister;

import kg.mobileapps.baraktar.model.InstitutionDetails;

public class LruCacheInstitutionDetailsObjectPersister extends LruCacheObjectPersister<InstitutionDetails> {

    public LruCacheInstitutionDetailsObjectPersister(int capacity) {
        super(InstitutionDetails.class, new LruCache<Object, CacheItem<InstitutionDetails>>(capacity));
    }
}
