// Stand-in for multiplatform-settings' Android SharedPreferencesSettings (in an AAR; the served
// jvm jar has only the Settings interface): Settings over android.content.SharedPreferences.
// Doubles are kept as their long bits.
package com.russhwolf.settings

import android.content.SharedPreferences

/**
 * The library's class is an ObservableSettings with change listeners; this stub implements only
 * Settings.
 */
class SharedPreferencesSettings(
    private val delegate: SharedPreferences,
    private val commit: Boolean = false,
) : Settings {
    override val keys: Set<String> get() = delegate.all.keys
    override val size: Int get() = delegate.all.size

    private fun edit(block: SharedPreferences.Editor.() -> Unit) {
        val editor = delegate.edit().apply(block)
        if (commit) editor.commit() else editor.apply()
    }

    /**
     * This stub empties the store through Editor.clear(), whereas the library removes each key in
     * turn so that change listeners are told of every key.
     */
    override fun clear() = edit { clear() }
    override fun remove(key: String) = edit { remove(key) }
    override fun hasKey(key: String): Boolean = delegate.contains(key)
    override fun putInt(key: String, value: Int) = edit { putInt(key, value) }
    override fun getInt(key: String, defaultValue: Int): Int = delegate.getInt(key, defaultValue)
    override fun getIntOrNull(key: String): Int? = if (hasKey(key)) delegate.getInt(key, 0) else null
    override fun putLong(key: String, value: Long) = edit { putLong(key, value) }
    override fun getLong(key: String, defaultValue: Long): Long = delegate.getLong(key, defaultValue)
    override fun getLongOrNull(key: String): Long? = if (hasKey(key)) delegate.getLong(key, 0L) else null
    override fun putString(key: String, value: String) = edit { putString(key, value) }
    override fun getString(key: String, defaultValue: String): String = delegate.getString(key, defaultValue) ?: defaultValue
    override fun getStringOrNull(key: String): String? = if (hasKey(key)) delegate.getString(key, null) else null
    override fun putFloat(key: String, value: Float) = edit { putFloat(key, value) }
    override fun getFloat(key: String, defaultValue: Float): Float = delegate.getFloat(key, defaultValue)
    override fun getFloatOrNull(key: String): Float? = if (hasKey(key)) delegate.getFloat(key, 0f) else null
    override fun putDouble(key: String, value: Double) = edit { putLong(key, value.toRawBits()) }
    override fun getDouble(key: String, defaultValue: Double): Double =
        Double.fromBits(delegate.getLong(key, defaultValue.toRawBits()))
    override fun getDoubleOrNull(key: String): Double? = if (hasKey(key)) getDouble(key, 0.0) else null
    override fun putBoolean(key: String, value: Boolean) = edit { putBoolean(key, value) }
    override fun getBoolean(key: String, defaultValue: Boolean): Boolean = delegate.getBoolean(key, defaultValue)
    override fun getBooleanOrNull(key: String): Boolean? = if (hasKey(key)) delegate.getBoolean(key, false) else null
}
