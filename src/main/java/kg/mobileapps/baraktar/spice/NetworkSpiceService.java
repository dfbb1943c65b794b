/*
 * Configures the RoboSpice service that runs the app's network requests: it registers twelve
 * persisters with the cache manager and lets up to three requests run at once. The persisters are
 * static fields created when the class loads, so the same instances and their cached data are
 * shared by every service instance in the process, and a service created again later still finds
 * earlier results cached.
 */
package kg.mobileapps.baraktar.spice;

import android.app.Application;

import com.octo.android.robospice.SpiceService;
import com.octo.android.robospice.persistence.CacheManager;

import kg.mobileapps.baraktar.spice.persistance.LruCacheBannerObjectPersister;
import kg.mobileapps.baraktar.spice.persistance.LruCacheEventDetailsObjectPersister;
import kg.mobileapps.baraktar.spice.persistance.LruCacheEventListObjectPersister;
import kg.mobileapps.baraktar.spice.persistance.LruCacheExchangeRateObjectPersister;
import kg.mobileapps.baraktar.spice.persistance.LruCacheInstitutionDetailsObjectPersister;
import kg.mobileapps.baraktar.spice.persistance.LruCacheInstitutionListObjectPersister;
import kg.mobileapps.baraktar.spice.persistance.LruCacheLatLngListObjectPersister;
import kg.mobileapps.baraktar.spice.persistance.LruCachePhoneListObjectPersister;
import kg.mobileapps.baraktar.spice.persistance.LruCacheSubcategoryListObjectPersister;
import kg.mobileapps.baraktar.spice.persistance.LruCacheTourDetailsObjectPersister;
import kg.mobileapps.baraktar.spice.persistance.LruCacheTourismTypeDetailsObjectPersister;
import kg.mobileapps.baraktar.spice.persistance.LruCacheTourismTypeListObjectPersister;

public class NetworkSpiceService extends SpiceService {
    /**
     * Each persister gets a fixed integer here, from 1 for exchange rates, event lists, phone
     * lists, banners and tourism type lists up to 30 for institution details.
     */
    static LruCacheExchangeRateObjectPersister lruCacheExchangeRateObjectPersister = new LruCacheExchangeRateObjectPersister(1);
    static LruCacheSubcategoryListObjectPersister lruCacheSubcategoryListObjectPersister = new LruCacheSubcategoryListObjectPersister(10);
    static LruCacheInstitutionListObjectPersister lruCacheInstitutionListObjectPersister = new LruCacheInstitutionListObjectPersister(20);
    static LruCacheInstitutionDetailsObjectPersister lruCacheInstitutionDetailsObjectPersister = new LruCacheInstitutionDetailsObjectPersister(30);
    static LruCacheLatLngListObjectPersister lruCacheLatLngListObjectPersister = new LruCacheLatLngListObjectPersister(20);
    static LruCacheEventDetailsObjectPersister lruCacheEventDetailsObjectPersister = new LruCacheEventDetailsObjectPersister(20);
    static LruCacheEventListObjectPersister lruCacheEventListObjectPersister = new LruCacheEventListObjectPersister(1);
    static LruCachePhoneListObjectPersister lruCachePhoneListObjectPersister = new LruCachePhoneListObjectPersister(1);
    static LruCacheBannerObjectPersister lruCacheBannerObjectPersister = new LruCacheBannerObjectPersister(1);
    static LruCacheTourismTypeListObjectPersister lruCacheTourismTypeListObjectPersister = new LruCacheTourismTypeListObjectPersister(1);
    static LruCacheTourismTypeDetailsObjectPersister lruCacheTourismTypeDetailsObjectPersister = new LruCacheTourismTypeDetailsObjectPersister(10);
    static LruCacheTourDetailsObjectPersister lruCacheTourDetailsObjectPersister = new LruCacheTourDetailsObjectPersister(20);

    @Override
    public CacheManager createCacheManager(Application application) {
        // A new CacheManager is built on each call but filled with the same static persisters, so
        // cached entries outlive it. RoboSpice asks persisters in the order they were added and
        // uses the first that handles a request's result class, so this order matters if two
        // persisters accept the same class.
        CacheManager cacheManager = new CacheManager();
        cacheManager.addPersister(lruCacheExchangeRateObjectPersister);
        cacheManager.addPersister(lruCacheSubcategoryListObjectPersister);
        cacheManager.addPersister(lruCacheInstitutionListObjectPersister);
        cacheManager.addPersister(lruCacheInstitutionDetailsObjectPersister);
        cacheManager.addPersister(lruCacheLatLngListObjectPersister);
        cacheManager.addPersister(lruCacheEventDetailsObjectPersister);
        cacheManager.addPersister(lruCacheEventListObjectPersister);
        cacheManager.addPersister(lruCachePhoneListObjectPersister);
        cacheManager.addPersister(lruCacheBannerObjectPersister);
        cacheManager.addPersister(lruCacheTourismTypeListObjectPersister);
        cacheManager.addPersister(lruCacheTourismTypeDetailsObjectPersister);
        cacheManager.addPersister(lruCacheTourDetailsObjectPersister);
        return cacheManager;
    }

    @Override
    public int getThreadCount() {
        // At most three requests load in parallel; further requests wait for a free worker thread.
        return 3;
    }
}
