/*
 * Migration 6 moves the flat "settings" and "tcf" entries in the Usercentrics storage into keys
 * suffixed with the settings id. Settings run first because their id names the TCF key. If
 * settings are missing or blank, or have no id, TCF is left untouched.
 */
package app.migration

import app.storage.StorageHolder
import app.storage.StorageKey
import com.usercentrics.sdk.services.deviceStorage.models.StorageTCF
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonPrimitive
import parser.JsonDefaults
import parser.JsonParser

class TcfSettingsMigration(
    storageHolder: StorageHolder,
    val jsonParser: JsonParser
) : StorageMigration(storageHolder, 6) {

    override fun migrate() {
        // settings: { id: "...", ... } -> SETTINGS_PATTERN + id, then tcf -> TCF_PATTERN + id
        val settingsId = migrateSettings()

        if (settingsId != null) {
            migrateTcf(settingsId)
        }
    }

    fun migrateTcf(settingsId: String) {
        // A missing or blank tcf entry leaves the flat key in place and writes nothing.
        val actualTcfString = storageHolder.usercentricsKeyValueStorage.getString("tcf", null)
        if (actualTcfString.isNullOrBlank()) {
            return
        }

        val storageTCF = JsonDefaults.json.decodeFromString<StorageTCF>(actualTcfString)
        // The stored TCF object gets the additional-consent string read from the default storage.
        val updatedStorageTCF = storageTCF.copy(additionalConsent = storageHolder.defaultKeyValueStorage.getString("IABTCF_AddtlConsent", ""))
        val actualTcfEncodedString = JsonDefaults.json.encodeToString(updatedStorageTCF)

        // Save TCF data under the settings id and delete the old flat entry
        storageHolder.usercentricsKeyValueStorage.put(StorageKey.TCF_PATTERN.text + settingsId, actualTcfEncodedString)
        // Records which settings id the TCF data now belongs to.
        storageHolder.usercentricsKeyValueStorage.put(StorageKey.ACTUAL_TCF_SETTINGS_ID.text, settingsId)
        storageHolder.usercentricsKeyValueStorage.deleteKey("tcf")
    }

    fun migrateSettings(): String? {
        val actualSettingsString = storageHolder.usercentricsKeyValueStorage.getString("settings", null)
        if (actualSettingsString.isNullOrBlank()) {
            return null
        }

        // Malformed JSON makes decoding throw, and the exception propagates out of migrate.
        val settingsObject = JsonDefaults.json.decodeFromString<JsonObject>(actualSettingsString)
        val settingsId = settingsObject["id"]?.jsonPrimitive?.content

        if (settingsId.isNullOrBlank()) {
            return null
        }

        // Save settings and delete the old flat entry
        storageHolder.usercentricsKeyValueStorage.put(StorageKey.SETTINGS_PATTERN.text + settingsId, actualSettingsString)
        storageHolder.usercentricsKeyValueStorage.deleteKey("settings")

        return settingsId
    }
}
