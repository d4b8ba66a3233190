package app.network

class LazyCryptoProvider : Logger2 {
    override fun toJson2(dataObj: HashMap<String, Any>): String {
        return (lazyProvider.value as Logger2).toJson2(dataObj)
    }

    override  fun addSignature(dataObj: HashMap<String, Any>): Map<String, Any> {
        return (lazyProvider.value as Logger2).addSignature(dataObj)
    }

    override  fun encrypt(msg: String, currentTs: Int): String {
        return (lazyProvider.value as Logger2).encrypt(msg,currentTs)
    }

    override  fun decrypt(encryptedStr: String, currentTs: Int): String {
        return (lazyProvider.value as Logger2).decrypt(encryptedStr,currentTs)
    }

    override  fun getEngineId(): String {
        return  (lazyProvider.value as Logger2).getEngineId()
    }
}
