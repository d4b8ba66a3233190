/*
 * Holds ServerConfig entries, one per object in a JSON array, and returns an entry's order, build
 * number or one of six lists by position. Unlike ItemConfigList, each list getter returns the
 * entry's field directly, with no it/rvb split.
 */
package app.config

import app.util2.AdmonAdUtils
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.jsonObject

class SimpleConfigList {
    private val entries = ArrayList<ServerConfig>()

    /**
     * Appends to entries without clearing them. A rejected array adds nothing, and a non-object
     * element throws partway through.
     */
    fun parseJson(configArray: JsonArray) {
        if (!AdmonAdUtils.isValidJSONArray(configArray)) return
        for (i in 0 until configArray.size) {
            val jsonObject = configArray[i].jsonObject
            val serverConfig = ServerConfig()
            serverConfig.parseJson(jsonObject)
            entries.add(serverConfig)
        }
    }
    fun getOrder(index: Int): String? {
        return if (entries.size > index) entries[index].order else ""
    }
    fun getBuildNum(index: Int): Int {
        return if (entries.size > index) entries[index].buildNum else -1
    }

    /**
     * Returns null for an index past the end; a negative index throws from ArrayList.
     */
    fun getBaseDefaultConfig(index: Int): List<String>? {
        return if (entries.size > index) entries[index].bd else null
    }

    fun getDefaultConfig(index: Int): List<String>? {
        return if (entries.size > index) entries[index].d else null
    }

    fun getBaseDefaultDTConfig(index: Int): List<String>? {
        return if (entries.size > index) entries[index].bdDt else null
    }

    fun getDefaultDTConfig(index: Int): List<String>? {
        return if (entries.size > index) entries[index].dDt else null
    }

    fun getEarlyCohortConfig(index: Int): List<String>? {
        return if (entries.size > index) entries[index].ec else null
    }

    fun getEarlyCohortDTConfig(index: Int): List<String>? {
        return if (entries.size > index) entries[index].ecDt else null
    }

}
