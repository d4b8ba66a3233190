package app.network

/**
 * The request keys: getKeyPart(keyCount() * block + n) is part n of a block, where the blocks
 * keyIndex(), ivIndex() and hmacIndex() hold the AES keys, the IVs and the HMAC keys.
 */
interface AdNetworkApi {
    fun getEngineId(): String

    fun keyCount(): Int

    fun keyIndex(): Int

    fun ivIndex(): Int

    fun hmacIndex(): Int

    fun getKeyPart(index: Int): String
}
