/*
 * Holds four ad-format config lists and fills each one from a named array of a JSON object through
 * parseJson.
 */
package app.adconfig

import app.config.ConfigList
import app.config.DtConfigList
import app.config.ItemConfigList
import app.config.SimpleConfigList
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonArray

class AdConfig {
    val bannerConfig: DtConfigList = DtConfigList()
    val interstitialConfig: ItemConfigList = ItemConfigList()
    val videoConfig: SimpleConfigList = SimpleConfigList()
    val appOpenConfig: ConfigList = ConfigList()

    fun parseJson(config: JsonObject) {
        // If a key is missing, !! throws, and a non-array value makes jsonArray throw; either way,
        // the lists before it have already been given their arrays.
        bannerConfig.parseJson(config["banners"]?.jsonArray!!)
        interstitialConfig.parseJson(config["interstitials"]?.jsonArray!!)
        videoConfig.parseJson(config["videos"]?.jsonArray!!)
        appOpenConfig.parseJson(config["appOpen"]?.jsonArray!!)
    }
}
