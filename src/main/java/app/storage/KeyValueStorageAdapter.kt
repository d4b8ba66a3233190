/*
 * Forwards each CcpaStorage read, write and delete one-to-one to the wrapped KeyValueStorage,
 * passing defaultValue through unchanged.
 */
package app.storage

import consent.ccpa.CcpaStorage

class KeyValueStorageAdapter(val storage: KeyValueStorage) : CcpaStorage {

    override fun getValue(key: String, defaultValue: String?): String? {
        return storage.getString(key, defaultValue)
    }

    override fun putValue(key: String, value: String) {
        storage.put(key, value)
    }

    override fun deleteKey(key: String) {
        storage.deleteKey(key)
    }
}
