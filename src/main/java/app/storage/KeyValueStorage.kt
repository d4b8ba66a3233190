package app.storage

/**
 * A store of values under string keys.
 */
interface KeyValueStorage {
    fun getString(key: String, defaultValue: String?): String?

    fun put(key: String, value: String)

    fun put(key: String, value: Int)

    fun deleteKey(key: String)
}
