/*
 * Holds developer-supplied identity data for outgoing requests: a custom user type and id that
 * persist in private SharedPreferences and are reloaded on construction, plus up to five key-value
 * attributes that live only in memory. The setters validate their input and log any rejection
 * through AMDebug instead of throwing. getDeveloperData packages whatever is set, turning
 * attributes into escaped "key:value" strings, or returns null when nothing is set.
 */
package com.evtavio.sdk.utility

import android.content.Context
import android.content.SharedPreferences

import androidx.core.content.edit

import com.evtavio.sdk.data.requests.CustomUser
import com.evtavio.sdk.data.requests.DeveloperData

class DeveloperUtility(context: Context) {
    private val sharedPreferences: SharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
    /**
     * mutableMapOf keeps insertion order, so converted attributes come out in the order they were
     * first added, and overwriting an existing key keeps its place.
     */
    private val customAttributes = mutableMapOf<String, String>()
    private var _customUser: CustomUser? = null
    val customUser: CustomUser? get() = _customUser

    init {
        loadCustomUser()
    }

    /**
     * Restores a user only when both stored strings are non-empty; otherwise _customUser stays
     * null.
     */
    private fun loadCustomUser() {
        val savedType = sharedPreferences.getString(CUSTOM_USER_TYPE_KEY, null)
        val savedId = sharedPreferences.getString(CUSTOM_USER_ID_KEY, null)

        if (!savedType.isNullOrEmpty() && !savedId.isNullOrEmpty()) {
            _customUser = CustomUser(savedType, savedId)
        }
    }

    /**
     * A null or empty type or id clears the user both in memory and in storage. Values longer than
     * 500 characters are rejected, and any previous user is left unchanged in both places.
     */
    fun setCustomUser(type: String?, id: String?) {
        if (type.isNullOrEmpty() || id.isNullOrEmpty()) {
            _customUser = null
            sharedPreferences.edit {
                remove(CUSTOM_USER_TYPE_KEY)
                remove(CUSTOM_USER_ID_KEY)
            }
        } else {
            if (type.length > CUSTOM_USER_CHARACTER_LIMIT || id.length > CUSTOM_USER_CHARACTER_LIMIT) {
                AMDebug().print("Can't save Custom User value as it exceeds the allowed character limit of $CUSTOM_USER_CHARACTER_LIMIT")
                return
            }

            _customUser = CustomUser(type, id)
            sharedPreferences.edit {
                putString(CUSTOM_USER_TYPE_KEY, type)
                putString(CUSTOM_USER_ID_KEY, id)
            }
        }
    }

    fun addCustomAttribute(key: String, value: String) {
        if (key.isEmpty()) {
            AMDebug().print("Failed to add custom attribute: Key is null or empty.")
            return
        }
        if (value.isEmpty()) {
            AMDebug().print("Failed to add custom attribute: Value for $key is null or empty.")
            return
        }
        if (key.length > MAXIMUM_CUSTOM_ATTRIBUTE_KEY_CHARACTERS) {
            AMDebug().print("Failed to add custom attribute: Key characters count limit reached.")
            return
        }
        if (value.length > MAXIMUM_CUSTOM_ATTRIBUTE_VALUE_CHARACTERS) {
            AMDebug().print("Failed to add custom attribute: Value characters count limit reached.")
            return
        }
        // At five attributes a new key is refused, but an existing key may still be overwritten
        // because the count does not grow.
        if (customAttributes.size >= MAXIMUM_CUSTOM_ATTRIBUTES_COUNT && !customAttributes.containsKey(key)) {
            AMDebug().print("Failed to add custom attribute: Custom attributes count limit reached.")
            return
        }

        customAttributes[key] = value
    }

    fun removeCustomAttribute(key: String) {
        if (key.isEmpty()) {
            AMDebug().print("Failed to remove custom attribute: Key is null or empty.")
            return
        }
        // Removing a key that is absent from a non-empty map does nothing and logs nothing.
        if (customAttributes.isEmpty()) {
            AMDebug().print("Failed to remove custom attribute: No custom attributes exist.")
            return
        }
        customAttributes.remove(key)
    }

    fun removeAllCustomAttributes() {
        customAttributes.clear()
    }

    /**
     * Returns null only when there are no attributes and no user, so callers can leave the section
     * out entirely.
     */
    fun getDeveloperData(): DeveloperData? {
        val customAttributes = convertAttributesToStringArray()
        val customUser = _customUser

        if (customAttributes.isEmpty() && customUser == null) return null

        return DeveloperData(customUser = customUser, customAttributes = customAttributes)
    }

    private fun convertAttributesToStringArray(): List<String> {
        return if (customAttributes.isEmpty()) {
            listOf()
        } else {
            // Example: key team with value a"b\c becomes team:a\"b\\c, with no surrounding quotes
            // because addQuotationMarks is false.
            customAttributes.map { (key, value) ->
                val sanitizedKey = sanitizeString(key, false)
                val sanitizedValue = sanitizeString(value, false)
                "$sanitizedKey:$sanitizedValue"
            }
        }
    }

    /**
     * Backslashes are escaped before quotes so that the backslash added for a quote is not
     * doubled. ISO control characters and trailing whitespace are then dropped.
     */
    private fun sanitizeString(input: String, addQuotationMarks: Boolean = true): String {
        val escaped = input
            .replace("\\", "\\\\")
            .replace("\"", "\\\"")

        val sanitized = escaped
            .filter { !it.isISOControl() }
            .trimEnd()

        return if (addQuotationMarks) "\"$sanitized\"" else sanitized
    }

    companion object {
        private const val PREF_NAME = "EvtavioDeveloperData"
        private const val CUSTOM_USER_TYPE_KEY = "EVTAVIO_customUserType"
        private const val CUSTOM_USER_ID_KEY = "EVTAVIO_customUserId"
        private const val MAXIMUM_CUSTOM_ATTRIBUTE_KEY_CHARACTERS = 50
        private const val MAXIMUM_CUSTOM_ATTRIBUTE_VALUE_CHARACTERS = 100
        private const val MAXIMUM_CUSTOM_ATTRIBUTES_COUNT = 5
        private const val CUSTOM_USER_CHARACTER_LIMIT = 500
    }
}
