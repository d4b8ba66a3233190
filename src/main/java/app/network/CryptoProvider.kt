package app.network

import di.Dependency

/**
 * Signs, serialises and encrypts the requests of BaseWebRequest.
 */
interface CryptoProvider : Dependency {
    fun addSignature(dataObj: HashMap<String, Any?>): Map<String, Any?>

    fun getEngineId(): String

    fun toJson2(dataObj: HashMap<String, Any?>): String

    fun encrypt(msg: String, currentTs: Int): String

    fun decrypt(encryptedStr: String, currentTs: Int): String
}
