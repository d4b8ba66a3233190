package consent.ccpa

/**
 * Where the CCPA privacy string is kept.
 */
interface CcpaStorage {
    fun getValue(key: String, defaultValue: String?): String?

    fun putValue(key: String, value: String)

    fun deleteKey(key: String)
}
