/*
 * Builds a JSON string for an identity input: one hashed value under email_hash or phone_hash,
 * plus optout_check set to 1.
 */
package identity

import util.HashHelper
import org.json.JSONException
import org.json.JSONObject
import java.security.NoSuchAlgorithmException

@Throws(NoSuchAlgorithmException::class, JSONException::class)
internal fun IdentityInput.toPayload(): String {
    // Both whens are expressions over the sealed class, so adding a subtype fails compilation
    // until it gets a key and value.
    val key = when (this) {
        is IdentityInput.Email,
        is IdentityInput.EmailHash -> "email_hash"
        is IdentityInput.Phone,
        is IdentityInput.PhoneHash -> "phone_hash"
    }
    // Plain email and phone values are hashed; hashes are sent as given
    val value = when (this) {
        is IdentityInput.Email -> HashHelper.toSha256(data)
        is IdentityInput.Phone -> HashHelper.toSha256(data)
        is IdentityInput.EmailHash, is IdentityInput.PhoneHash -> data
    }
    return JSONObject().apply {
        put(key, value)
        put("optout_check", 1)
    }.toString()
}
