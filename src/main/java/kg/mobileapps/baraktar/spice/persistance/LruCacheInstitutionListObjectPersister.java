/*
 * In-memory RoboSpice persister for InstitutionList results; entries beyond capacity push out the
 * least recently used one.
 */
package kg.mobileapps.baraktar.spice.persistance;

import com.octo.android.robospice.persistence.memory.CacheItem;
import com.octo.android.robospice.persistence.memory.LruCache;
import com.octo.android.robospice.persistence.memory.LruCacheObjectPersister;

import kg.mobileapps.baraktar.model.InstitutionList;

public class LruCacheInstitutionListObjectPersister extends LruCacheObjectPersister<InstitutionList> {

    public LruCacheInstitutionListObjectPersister(int capacity) {
        super(InstitutionList.class, new LruCache<Object, CacheItem<InstitutionList>>(capacity));
    }
}
