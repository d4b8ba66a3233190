/*
 * Delegates every CryptoProvider call to an AesHmacCryptoProvider built on first use, so its key
 * provider and cipher are not set up until something signs, encrypts, decrypts or asks for the
 * engine id.
 */
package app.network

class LazyCryptoProvider : CryptoProvider {
    /**
     * Kotlin's default synchronized lazy creates the provider once even when first touched from
     * several threads.
     */
    private val lazyProvider = lazy { AesHmacCryptoProvider() }

    override fun toJson2(dataObj: HashMap<String, Any?>): String {
        return (lazyProvider.value as CryptoProvider).toJson2(dataObj)
    }

    override  fun addSignature(dataObj: HashMap<String, Any?>): Map<String, Any?> {
        return (lazyProvider.value as CryptoProvider).addSignature(dataObj)
    }

    override  fun encrypt(msg: String, currentTs: Int): String {
        return (lazyProvider.value as CryptoProvider).encrypt(msg,currentTs)
    }

    override  fun decrypt(encryptedStr: String, currentTs: Int): String {
        return (lazyProvider.value as CryptoProvider).decrypt(encryptedStr,currentTs)
    }

    override  fun getEngineId(): String {
        return  (lazyProvider.value as CryptoProvider).getEngineId()
    }
}
