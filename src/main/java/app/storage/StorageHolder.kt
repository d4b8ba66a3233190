/*
 * Bundles a default KeyValueStorage with a separate usercentrics KeyValueStorage.
 */
package app.storage

class StorageHolder(
    val defaultKeyValueStorage: KeyValueStorage,
    val usercentricsKeyValueStorage: KeyValueStorage
)
