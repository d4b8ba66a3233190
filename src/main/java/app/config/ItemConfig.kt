/*
 * Parses one config entry: an order string, a build number and up to eight ConfigLists sections
 * stored under the JSON keys bd, bd_dt, d, d_dt, pc, pc_dt, ec and ec_dt. Each key is checked on
 * its own. An absent key leaves its field untouched, and a present section key always replaces the
 * field with a new ConfigLists before filling it.
 */
package app.config

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

class ItemConfig {

    var order: String? = null
    /**
     * -1 stands for no build number, both when the key is absent and when its value is not an
     * integer.
     */
    var buildNum: Int = -1
    var bd: ConfigLists? = null
    var bdDt: ConfigLists? = null
    var d: ConfigLists? = null
    var dDt: ConfigLists? = null
    var pc: ConfigLists? = null
    var pcDt: ConfigLists? = null
    var ec: ConfigLists? = null
    var ecDt: ConfigLists? = null

    fun parseJson(config: JsonObject) {
        if (config.containsKey("order")) {
            order = config["order"]?.jsonPrimitive?.contentOrNull
        }
        if (config.containsKey("buildNum")) {
            buildNum = config["buildNum"]?.jsonPrimitive?.intOrNull ?: -1
        }
        if (config.containsKey("bd")) {
            bd = ConfigLists()
            // The new instance is stored before parsing, so if the value is not a JSON object and
            // jsonObject throws, bd is left holding an empty ConfigLists.
            bd?.parseJson(config["bd"]?.jsonObject)
        }
        if (config.containsKey("bd_dt")) {
            bdDt = ConfigLists()
            bdDt?.parseJson(config["bd_dt"]?.jsonObject)
        }
        if (config.containsKey("d")) {
            d = ConfigLists()
            d?.parseJson(config["d"]?.jsonObject)
        }
        if (config.containsKey("d_dt")) {
            dDt = ConfigLists()
            dDt?.parseJson(config["d_dt"]?.jsonObject)
        }
        if (config.containsKey("pc")) {
            pc = ConfigLists()
            pc?.parseJson(config["pc"]?.jsonObject)
        }
        if (config.containsKey("pc_dt")) {
            pcDt = ConfigLists()
            pcDt?.parseJson(config["pc_dt"]?.jsonObject)
        }
        if (config.containsKey("ec")) {
            ec = ConfigLists()
            ec?.parseJson(config["ec"]?.jsonObject)
        }
        if (config.containsKey("ec_dt")) {
            ecDt = ConfigLists()
            ecDt?.parseJson(config["ec_dt"]?.jsonObject)
        }
    }
}
