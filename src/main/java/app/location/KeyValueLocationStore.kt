/*
 * Backs LocationStore with a KeyValueStorage, reading cached and injected location strings and
 * writing only the cached one.
 */
package app.location

import app.storage.KeyValueStorage
import app.storage.StorageKey

class KeyValueLocationStore(
    val keyValueStorage: KeyValueStorage
) : LocationStore {

    /**
     * Null is passed as the default, so a missing key yields null.
     */
    override fun getCachedLocation(): String? = keyValueStorage.getString(StorageKey.LOCATION_CACHE.text, null)

    override fun getInjectedLocation(): String? = keyValueStorage.getString(StorageKey.INJECTED_LOCATION.text, null)

    /**
     * Only the cache key is written; the injected location is never changed here.
     */
    override fun storeLocation(location: String) {
        keyValueStorage.put(StorageKey.LOCATION_CACHE.text, location)
    }
}
