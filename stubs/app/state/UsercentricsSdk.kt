// Stand-in for the consent SDK (outside code no registry serves): the ready SDK. It stores the
// user's decision on the device, and the TCF v2 core string made from it, also under the IAB keys
// of the default preferences, where ad SDKs read them.
package app.state

import android.content.Context
import android.preference.PreferenceManager
import com.usercentrics.sdk.UsercentricsServiceConsent
import com.usercentrics.sdk.v2.location.data.UsercentricsLocation
import consent.UserInteraction
import consent.UserResponse
import java.util.Base64
import java.util.Locale
import java.util.UUID

class UsercentricsSdk(private val context: Context, private val settingsId: String) {
    class Settings(val settingsId: String, val version: String)
    enum class Variant { DEFAULT, CCPA, TCF }
    class CMPData(val settings: Settings, val userLocation: UsercentricsLocation, val activeVariant: Variant)
    class TCFData(val tcString: String)
    class Service(val templateId: String, val dataProcessor: String, val isEssential: Boolean)

    private val store = context.getSharedPreferences("consent_sdk", Context.MODE_PRIVATE)

    val consents: List<UsercentricsServiceConsent>
        get() = SERVICES.map {
            UsercentricsServiceConsent(it.templateId, it.isEssential || store.getBoolean(it.templateId, false),
                it.dataProcessor, VERSION, it.isEssential)
        }

    fun shouldCollectConsent() = !store.contains(KEY_TC_STRING)

    fun getCMPData() = CMPData(Settings(settingsId, VERSION), UsercentricsLocation(Locale.getDefault().country, ""), Variant.TCF)

    fun getControllerId(): String = store.getString(KEY_CONTROLLER, null)
        ?: UUID.randomUUID().toString().replace("-", "").also { store.edit().putString(KEY_CONTROLLER, it).apply() }

    fun getTCFData(callback: (TCFData) -> Unit) = callback(TCFData(store.getString(KEY_TC_STRING, "")!!))

    /** Stores the decision: each service's status is [accepted] of it (essential ones always on). */
    fun saveDecisions(interaction: UserInteraction, accepted: (Service) -> Boolean): UserResponse {
        val editor = store.edit()
        SERVICES.forEach { editor.putBoolean(it.templateId, it.isEssential || accepted(it)) }
        val tcString = tcString(SERVICES.any { !it.isEssential && accepted(it) })
        editor.putString(KEY_TC_STRING, tcString).apply()
        PreferenceManager.getDefaultSharedPreferences(context).edit()
            .putString("IABTCF_TCString", tcString).putInt("IABTCF_gdprApplies", 1).apply()
        return UserResponse(getControllerId(), interaction, consents)
    }

    // The TCF v2 core segment: purposes 1-11 consented or not, no vendors, no restrictions.
    private fun tcString(purposesConsented: Boolean): String {
        val bits = StringBuilder()
        fun put(value: Long, size: Int) = (size - 1 downTo 0).forEach { bits.append((value shr it) and 1L) }
        fun letters(code: String) = code.uppercase().filter { it in 'A'..'Z' }.padEnd(2, 'A').take(2)
            .forEach { put((it - 'A').toLong(), 6) }
        val deciseconds = System.currentTimeMillis() / 100
        put(2, 6); put(deciseconds, 36); put(deciseconds, 36); put(0, 12); put(1, 12); put(1, 6)
        letters(Locale.getDefault().language.ifEmpty { "EN" }); put(1, 12); put(4, 6); put(1, 1); put(0, 1)
        put(0, 12); put(if (purposesConsented) 0x7FF000L else 0L, 24); put(0, 24); put(0, 1)
        letters(Locale.getDefault().country.ifEmpty { "AA" }); put(0, 17); put(0, 17); put(0, 12)
        while (bits.length % 8 != 0) bits.append('0')
        val bytes = bits.chunked(8).map { it.toInt(2).toByte() }.toByteArray()
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes)
    }

    private companion object {
        const val VERSION = "1.0.0"
        const val KEY_CONTROLLER = "controllerId"
        const val KEY_TC_STRING = "tcString"

        // No settings server is reached, so every settings id holds these services.
        val SERVICES = listOf(
            Service("consent-management", "Consent Management", true),
            Service("advertising", "Advertising", false),
            Service("analytics", "Analytics", false),
        )
    }
}
