/*
 * Exposes any KeyValueStorage as a CcpaStorage through KeyValueStorageAdapter.
 */
package app.storage

import consent.ccpa.CcpaStorage

fun KeyValueStorage.toCcpaStorage(): CcpaStorage = KeyValueStorageAdapter(this)
