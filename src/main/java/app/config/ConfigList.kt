package app.config

import app.util2.AdUtils
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject

public class ConfigList {
    public val configs: ArrayList<ConfigEntry> = ArrayList()
    /**
     * Getter for the bd field.
     * Returns the base default configuration list for the specified index,
     * or null if the index is out of bounds.
     */
    public fun getBaseDefaultConfig(index: Int): List<String>? {
        // A negative index passes this check and makes get throw IndexOutOfBoundsException.
        if (configs.size <= index) {
            return null
        } else {
            return configs.get(index).bd
        }
    }

    /**
     * Getter for buildNum field.
     * Returns the build number for the specified index,
     * or -1 if the index is out of bounds.
     */
    public fun getBuildNum(index: Int): Int {
        if (configs.size <= index) {
            // -1 is also the entry's default, so an out-of-range index looks like an entry without
            // a usable build number.
            return -1
        } else {
            return configs.get(index).buildNum
        }
    }

    /**
     * Getter for the d field.
     * Returns the default configuration list for the specified index,
     * or null if the index is out of bounds.
     */
    public fun getDefaultConfig(index: Int): List<String>? {
        if (configs.size <= index) {
            return null
        } else {
            return configs.get(index).d
        }
    }

    /**
     * Getter for order field.
     * Returns the order string for the specified index,
     * or an empty string if the index is out of bounds.
     */
    public fun getOrder(index: Int): String? {
        if (configs.size <= index) {
            // Out of range gives an empty string, while an entry without an order gives null.
            return ""
        } else {
            return configs.get(index).order
        }
    }

    /**
     * Parses a JSON array into a list of `ConfigEntry` objects.
     * Validates the JSON array before parsing. If the array is invalid,
     * the method returns without making changes.
     * For each element in the array, it extracts a JSON object, creates
     * a `ConfigEntry`, parses the JSON object, and adds the entry to the list.
     */
    public fun parseJson(configArray: JsonArray): Unit {
        // When the check fails, configs is left as it was.
        if (!AdUtils.isValidJSONArray(configArray)) {
            return
        } else {
            // Entries are appended, so parsing twice keeps the earlier ones. A non-object element
            // makes jsonObject throw, leaving the entries before it added.
            val configLength: Int = configArray.size
            for (i: Int in 0 until configLength) {
                val configElement: JsonElement = configArray.get(i)
                val configObj: JsonObject = configElement.jsonObject
                val entry: ConfigEntry = ConfigEntry()
                entry.parseJson(configObj)
                this.configs.add(entry)
            }
        }
    }
}
