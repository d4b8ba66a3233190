/*
 * Keeps a list of ItemConfig entries, one per object in a JSON array, and lets callers read any
 * entry's order, build number or one of its sixteen it/rvb lists by position. parseJson fills the
 * list, and every getter only reads it. Getters check just the upper bound, so an index past the
 * end yields a fallback value while a negative index throws IndexOutOfBoundsException.
 */
package app.config

import app.util2.AdmonAdUtils
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.jsonObject

class ItemConfigList {
    /**
     * Entries are never removed, so each parseJson call appends after what earlier calls added.
     */
    private val entries = ArrayList<ItemConfig>()

    fun parseJson(configArray: JsonArray) {
        // When the AdmonAdUtils check rejects the array, nothing is added and no error is raised.
        if (!AdmonAdUtils.isValidJSONArray(configArray)) return
        for (i in 0 until configArray.size) {
            // Every element must be a JSON object; jsonObject throws otherwise, and entries added
            // before the failing element stay.
            val jsonObject = configArray[i].jsonObject
            val itemConfig = ItemConfig()
            itemConfig.parseJson(jsonObject)
            entries.add(itemConfig)
        }
    }
    fun getOrder(index: Int): String? {
        // Out of range gives an empty string, while an entry without an order key gives null, so
        // callers can tell the two apart.
        return if (entries.size > index) entries[index].order else ""
    }
    fun getBuildNum(index: Int): Int {
        // Here -1 covers both cases: index out of range and an entry with no usable buildNum.
        return if (entries.size > index) entries[index].buildNum else -1
    }
    /**
     * Returns null at three levels: index out of range, entry without a bd section, or a bd
     * section without an it key. With two entries, index 2 returns null without touching any
     * section.
     */
    fun getItBaseDefaultConfig(index: Int): List<String>? {
        if (entries.size > index) {
            val baseDefaultConfig = entries[index].bd
            if (baseDefaultConfig != null) {
                return baseDefaultConfig.it
            }
        }
        return null
    }

    fun getRvbBaseDefaultConfig(index: Int): List<String>? {
        if (entries.size > index) {
            val baseDefaultConfig = entries[index].bd
            if (baseDefaultConfig != null) {
                return baseDefaultConfig.rvb
            }
        }
        return null
    }
    /**
     * bdDt comes from the bd_dt JSON key.
     */
    fun getItBaseDefaultDTConfig(index: Int): List<String>? {
        if (entries.size > index) {
            val baseDefaultDTConfig = entries[index].bdDt
            if (baseDefaultDTConfig != null) {
                return baseDefaultDTConfig.it
            }
        }
        return null
    }

    fun getRvbBaseDefaultDTConfig(index: Int): List<String>? {
        if (entries.size > index) {
            val baseDefaultDTConfig = entries[index].bdDt
            if (baseDefaultDTConfig != null) {
                return baseDefaultDTConfig.rvb
            }
        }
        return null
    }

    /**
     * Same lookup as the bd getters, on the section parsed from the d key.
     */
    fun getItDefaultConfig(index: Int): List<String>? {
        if (entries.size > index) {
            val defaultConfig = entries[index].d
            if (defaultConfig != null) {
                return defaultConfig.it
            }
        }
        return null
    }

    fun getRvbDefaultConfig(index: Int): List<String>? {
        if (entries.size > index) {
            val defaultConfig = entries[index].d
            if (defaultConfig != null) {
                return defaultConfig.rvb
            }
        }
        return null
    }

    fun getItDefaultDTConfig(index: Int): List<String>? {
        if (entries.size > index) {
            val defaultDTConfig = entries[index].dDt
            if (defaultDTConfig != null) {
                return defaultDTConfig.it
            }
        }
        return null
    }

    fun getRvbDefaultDTConfig(index: Int): List<String>? {
        if (entries.size > index) {
            val defaultDTConfig = entries[index].dDt
            if (defaultDTConfig != null) {
                return defaultDTConfig.rvb
            }
        }
        return null
    }

    /**
     * Reads the pc section; an empty it array in JSON gives an empty list here, not null.
     */
    fun getItPriceCeilingConfig(index: Int): List<String>? {
        if (entries.size > index) {
            val priceCeilingConfig = entries[index].pc
            if (priceCeilingConfig != null) {
                return priceCeilingConfig.it
            }
        }
        return null
    }

    fun getRvbPriceCeilingConfig(index: Int): List<String>? {
        if (entries.size > index) {
            val priceCeilingConfig = entries[index].pc
            if (priceCeilingConfig != null) {
                return priceCeilingConfig.rvb
            }
        }
        return null
    }

    fun getItPriceCeilingDTConfig(index: Int): List<String>? {
        if (entries.size > index) {
            val priceCeilingDTConfig = entries[index].pcDt
            if (priceCeilingDTConfig != null) {
                return priceCeilingDTConfig.it
            }
        }
        return null
    }

    fun getRvbPriceCeilingDTConfig(index: Int): List<String>? {
        if (entries.size > index) {
            val priceCeilingDTConfig = entries[index].pcDt
            if (priceCeilingDTConfig != null) {
                return priceCeilingDTConfig.rvb
            }
        }
        return null
    }

    fun getItEarlyCohortConfig(index: Int): List<String>? {
        if (entries.size > index) {
            val earlyCohortConfig = entries[index].ec
            if (earlyCohortConfig != null) {
                return earlyCohortConfig.it
            }
        }
        return null
    }

    fun getRvbEarlyCohortConfig(index: Int): List<String>? {
        if (entries.size > index) {
            val earlyCohortConfig = entries[index].ec
            if (earlyCohortConfig != null) {
                return earlyCohortConfig.rvb
            }
        }
        return null
    }

    fun getItEarlyCohortDTConfig(index: Int): List<String>? {
        if (entries.size > index) {
            val earlyCohortDTConfig = entries[index].ecDt
            if (earlyCohortDTConfig != null) {
                return earlyCohortDTConfig.it
            }
        }
        return null
    }

    /**
     * The returned list is the one held by the entry, so every call for the same index returns
     * that same list.
     */
    fun getRvbEarlyCohortDTConfig(index: Int): List<String>? {
        if (entries.size > index) {
            val earlyCohortDTConfig = entries[index].ecDt
            if (earlyCohortDTConfig != null) {
                return earlyCohortDTConfig.rvb
            }
        }
        return null
    }
}
