package app.migration

import app.storage.StorageHolder

/**
 * One step of the stores' migrations; version is the step's number.
 */
abstract class StorageMigration(val storageHolder: StorageHolder, val version: Int) {
    abstract fun migrate()
}
