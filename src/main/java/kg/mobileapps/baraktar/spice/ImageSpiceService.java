package kg.mobileapps.baraktar.spice;

import android.app.Application;

import com.octo.android.robospice.SpiceService;
import com.octo.android.robospice.persistence.CacheManager;
import com.octo.android.robospice.persistence.binary.InFileBitmapObjectPersister;
import com.octo.android.robospice.persistence.exception.CacheCreationException;

/**
 * Service of the image SpiceManager. Bitmaps are cached on disk, not in memory: callers recycle
 * the bitmaps they get, so a memory cache would hand back recycled ones.
 */
public class ImageSpiceService extends SpiceService {

    @Override
    public CacheManager createCacheManager(Application application) throws CacheCreationException {
        CacheManager cacheManager = new CacheManager();
        // The only persister registered, so this service can cache Bitmap results alone; other
        // result types find no persister.
        cacheManager.addPersister(new InFileBitmapObjectPersister(application));
        return cacheManager;
    }
}
