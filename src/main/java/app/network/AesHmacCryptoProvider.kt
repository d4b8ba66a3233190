/*
 * Signs, serializes, encrypts and decrypts request payloads using key parts picked from an
 * AdNetworkApi key provider by timestamp. addSignature builds a sorted key-value string, computes
 * its HMAC, and adds the signature, timestamp and engine id to the map. encrypt and decrypt use
 * AES-CBC with a key and IV taken from the same provider table. Each lookup uses index keyCount *
 * slot + (ts % keyCount), so decrypt must get the same ts that encrypt used.
 */
package app.network

import android.util.Base64
import app.core.TimeUtils
import com.google.gson.GsonBuilder
import java.nio.charset.Charset
import javax.crypto.Cipher
import javax.crypto.Mac
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

class AesHmacCryptoProvider : CryptoProvider {

    /**
     * HTML escaping is off so characters such as < and = stay literal in the JSON that gets
     * encrypted or sent.
     */
    private val gson = GsonBuilder()
        .disableHtmlEscaping()
        .create()

    // AES Cipher
    private val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")

    // Key material provider, resolved when the instance is created
    private val keyProvider: AdNetworkApi = CryptoProviderFactory.getCryptoProvider()

    private fun Byte.toHex() = "%02x".format(this)

  override  fun addSignature(dataObj: HashMap<String, Any?>): Map<String, Any?> {
        // The three header fields are skipped so an already signed map yields the same string;
        // e.g. {b=2, a=1} becomes "a-1^b-2^".
        var data = ""
        dataObj.keys.sorted()
            .filterNot { it == "hEngine" || it == "hTs" || it == "hInfo" }
            .forEach { key ->
                data += "$key-${dataObj[key]}^"
            }

        // The same timestamp picks the HMAC key part and is stored in hTs, so the two always
        // match.
        val timestamp = TimeUtils.getCurrentTimestamp().toInt()
        dataObj["hInfo"] = computeHmac(data, timestamp)
        dataObj["hTs"] = "$timestamp"
        dataObj["hEngine"] = keyProvider.getEngineId()
        // The caller's map is modified in place and then returned.
        return dataObj
    }

    override  fun getEngineId(): String {
        return keyProvider.getEngineId()
    }
    // JSON conversion
    override  fun toJson2(dataObj: HashMap<String, Any?>): String {
        return gson.toJson(dataObj)
    }

    // Encryption / Decryption

    override  fun encrypt(msg: String, currentTs: Int): String {
        // Example: with keyCount 4, ts 10 and key slot 2, the key part index is 4*2 + 10%4 = 10;
        // the IV uses the same offset in its own slot.
        val keyIndex = currentTs % keyProvider.keyCount()
        val vIndex = keyProvider.keyIndex()
        val keyBytes = Base64.decode(
            keyProvider.getKeyPart(keyProvider.keyCount() * vIndex + keyIndex),
            Base64.DEFAULT
        )
        val secretKey = SecretKeySpec(keyBytes, "AES")
        val iVALue = keyProvider.ivIndex()
        val ivBytes = Base64.decode(
            keyProvider.getKeyPart(keyProvider.keyCount() * iVALue + keyIndex),
            Base64.DEFAULT
        )
        cipher.init(Cipher.ENCRYPT_MODE, secretKey, IvParameterSpec(ivBytes))
        return Base64.encodeToString(cipher.doFinal(msg.toByteArray(Charsets.UTF_8)), Base64.DEFAULT)
    }

    override  fun decrypt(encryptedStr: String, currentTs: Int): String {
        val keyIndex = currentTs % keyProvider.keyCount()
        val vIndex = keyProvider.keyIndex()
        val keyBytes = Base64.decode(
            keyProvider.getKeyPart(keyProvider.keyCount() * vIndex + keyIndex),
            Base64.DEFAULT
        )
        val secretKey = SecretKeySpec(keyBytes, "AES")
        val iVALue = keyProvider.ivIndex()
        val ivBytes = Base64.decode(
            keyProvider.getKeyPart(keyProvider.keyCount() * iVALue + keyIndex),
            Base64.DEFAULT
        )
        cipher.init(Cipher.DECRYPT_MODE, secretKey, IvParameterSpec(ivBytes))
        return String(cipher.doFinal(Base64.decode(encryptedStr, Base64.DEFAULT)), Charsets.UTF_8)
    }

    // HMAC computation
    private fun computeHmac(data: String, currentTs: Int): String {
        val dataBytes = data.toByteArray(Charset.forName("UTF-8"))
        val keyIndex = currentTs % keyProvider.keyCount()
        val hIndex = keyProvider.hmacIndex()
        val hKey = keyProvider.getKeyPart(keyProvider.keyCount() * hIndex + keyIndex)
        val hMacKeyBytes = hKey.toByteArray(Charset.forName("UTF-8"))
        val hMac = Mac.getInstance("HmacSHA256")
        val secretKey = SecretKeySpec(hMacKeyBytes, "HmacSHA256")
        hMac.init(secretKey)
        // Lowercase hex, two characters per byte, so a SHA-256 result becomes 64 characters.
        return hMac.doFinal(dataBytes).joinToString("", transform = { it.toHex() })
    }
}
