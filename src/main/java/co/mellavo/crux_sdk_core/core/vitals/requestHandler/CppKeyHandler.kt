package co.mellavo.crux_sdk_core.core.vitals.requestHandler

import app.network.AdNetworkApi

/**
 * The request keys, from the setting "crux.requestKeys": the engine id, then the AES keys, the IVs
 * and the HMAC keys, each a block of the same count, all separated by commas
 * ("engine,k0,k1,iv0,iv1,h0,h1"; keys and IVs are Base64). The stand-in server reads the same.
 */
open class CppKeyHandler : AdNetworkApi {
    private val parts: List<String> = System.getProperty("crux.requestKeys", "").split(",").map { it.trim() }

    override fun getEngineId(): String = parts[0]

    override fun keyCount(): Int = (parts.size - 1) / 3

    override fun keyIndex(): Int = 0

    override fun ivIndex(): Int = 1

    override fun hmacIndex(): Int = 2

    override fun getKeyPart(index: Int): String = parts[index + 1]

    companion object {
        /** The key layout's version, from the setting "crux.requestKeysVersion". */
        val version: String = System.getProperty("crux.requestKeysVersion", "1")
    }
}
