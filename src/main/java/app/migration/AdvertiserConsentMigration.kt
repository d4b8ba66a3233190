/*
 * Migration registered with version 7 that deletes the advertiser-consent flag in the default
 * storage and then writes it as 1.
 */
package app.migration

import app.storage.StorageHolder

class AdvertiserConsentMigration(
    storageHolder: StorageHolder
) : StorageMigration(storageHolder, 7) {

    override fun migrate() {
        // Deleting first clears any earlier value before the put.
        storageHolder.defaultKeyValueStorage.deleteKey("IABTCF_EnableAdvertiserConsentMode")
        // enable Advertiser Consent
        storageHolder.defaultKeyValueStorage.put("IABTCF_EnableAdvertiserConsentMode", 1)
    }
}
