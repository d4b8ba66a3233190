package app.config

import app.util2.AdUtils
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject

public class DtConfigList {
    /**
     * Entries in parse order; every getter indexes into this list.
     */
    public val configs: ArrayList<SearchFilterConfig> = ArrayList<
        SearchFilterConfig
    >()

    /**
     * Getter for the bd field.
     * Returns the base default configuration for the specified index,
     * or null if the index is out of bounds.
     */
    public fun getBaseDefaultConfig(index: Int): List<String>? {
        // A negative index passes this check and makes get throw IndexOutOfBoundsException; only
        // indexes at or past the size give null.
        if (configs.size <= index) {
            return null
        } else {
            return configs.get(index).bd
        }
    }

    /**
     * Getter for the bdDt field.
     * Returns the base default DT configuration for the specified index,
     * or null if the index is out of bounds.
     */
    public fun getBaseDefaultDTConfig(index: Int): List<String>? {
        if (configs.size <= index) {
            return null
        } else {
            return configs.get(index).bdDt
        }
    }

    /**
     * Getter for buildNum field.
     * Returns the build number for the specified index,
     * or -1 if the index is out of bounds.
     */
    public fun getBuildNum(index: Int): Int {
        if (configs.size <= index) {
            // -1 marks an index past the end.
            return -1
        } else {
            return configs.get(index).buildNum
        }
    }

    /**
     * Getter for the d field.
     * Returns the default configuration for the specified index,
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
     * Getter for the dDt field.
     * Returns the default DT configuration for the specified index,
     * or null if the index is out of bounds.
     */
    public fun getDefaultDTConfig(index: Int): List<String>? {
        if (configs.size <= index) {
            return null
        } else {
            return configs.get(index).dDt
        }
    }

    /**
     * Getter for early cohort configuration.
     * Returns the early cohort configuration for the specified index,
     * or null if the index is out of bounds.
     */
    public fun getEarlyCohortConfig(index: Int): List<String>? {
        if (configs.size <= index) {
            return null
        } else {
            return configs.get(index).ec
        }
    }

    /**
     * Getter for early cohort DT configuration.
     * Returns the early cohort DT configuration for the specified index,
     * or null if the index is out of bounds.
     */
    public fun getEarlyCohortDTConfig(index: Int): List<String>? {
        if (configs.size <= index) {
            return null
        } else {
            return configs.get(index).ecDt
        }
    }

    /**
     * Getter for order field.
     * Returns the order string for the specified index,
     * or an empty string if the index is out of bounds.
     */
    public fun getOrder(index: Int): String? {
        // Out of range gives an empty string, not null, unlike the list getters.
        if (configs.size <= index) {
            return ""
        } else {
            return configs.get(index).order
        }
    }

    /**
     * Getter for price ceiling configuration.
     * Returns the price ceiling configuration for the specified index,
     * or null if the index is out of bounds.
     */
    public fun getPriceCeilingConfig(index: Int): List<String>? {
        if (configs.size <= index) {
            return null
        } else {
            return configs.get(index).pc
        }
    }

    /**
     * Getter for price ceiling DT configuration.
     * Returns the price ceiling DT configuration for the specified index,
     * or null if the index is out of bounds.
     */
    public fun getPriceCeilingDTConfig(index: Int): List<String>? {
        if (configs.size <= index) {
            return null
        } else {
            return configs.get(index).pcDt
        }
    }

    /**
     * Parses a JSON array into a list of `SearchFilterConfig` objects.
     * Validates the JSON array before parsing. If the array is invalid,
     * the method returns without making changes.
     * For each element in the array, it extracts a JSON object, creates
     * a `SearchFilterConfig`, parses the JSON object, and adds the item
     * to the configs list.
     */
    public fun parseJson(jsonArray: JsonArray): Unit {
        // When the check fails nothing is added.
        if (!AdUtils.isValidJSONArray(jsonArray)) {
            return
        } else {
            // Entries are appended to those already held, so parsing twice keeps both sets. A
            // non-object element makes jsonObject throw after earlier entries were added.
            val configLength: Int = jsonArray.size
            for (i: Int in 0 until configLength) {
                val configElement: JsonElement = jsonArray.get(i)
                val configObj: JsonObject = configElement.jsonObject
                val config: SearchFilterConfig = SearchFilterConfig()
                config.parseJson(configObj)
                this.configs.add(config)
            }
        }
    }
}
