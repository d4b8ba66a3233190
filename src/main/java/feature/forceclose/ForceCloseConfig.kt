/*
 * Keeps two lists of ad network names that are enabled for force closing, one for interstitials
 * and one for videos, built from a per-game JSON runtime config. initialize first reads a cached
 * copy from a file and builds the lists from it, then requests a fresh copy; a valid download is
 * written back to the same file, replaces the in-memory config and rebuilds the lists. The lists
 * are shared state that is cleared and refilled on each rebuild, and the getters return those same
 * list objects. Experiment variants decide whether each list is filled and from which set.
 */
package feature.forceclose

import admon.mediation.AdmonMediation
import app.util2.AdmonAdUtils
import app.util2.BackgroundRequests
import app.util2.ConfigCallback
import app.util2.FileIo
import app.util2.Logger2
import jsonutil.JsonFormat
import jsonutil.JsonObjectBuilder
import jsonutil.JsonUtils
import kotlinx.serialization.json.JsonObject

class ForceCloseConfig {

    /**
     * Starts as an empty object, so with no cached file the lists built from it stay empty.
     */
    private var runtimeConfig: JsonObject = JsonObjectBuilder().build()

    private val itNetworks: ArrayList<String> = ArrayList()
    private val rvNetworks: ArrayList<String> = ArrayList()

    private fun fetchRuntime() {
        Logger2.d("Feature:", "ForceCloseConfig: fetchRuntime ${getRuntimeUrl()}")

        try {
            BackgroundRequests.downloadFile(
                getRuntimeUrl(),
                object : ConfigCallback {
                    override fun onFailure(s: String?) {
                        Logger2.w("Feature:", "ForceCloseConfig: Config failed to download. Reason - $s")
                    }

                    override fun onSuccess(data: String) {
                        val downloadedConfig = JsonUtils.getJsonObject(
                            JsonFormat.instance.parseToJsonElement(data)
                        )
                        // An invalid download leaves the cached file, the in-memory config and
                        // both lists unchanged.
                        if (AdmonAdUtils.isValidJSONObject(downloadedConfig)) {
                            Logger2.d("Feature:", "ForceCloseConfig: fetchRuntime: config is successfully downloaded")
                            // The save comes before the swap, and the lists are rebuilt afterwards
                            // because they are derived only from runtimeConfig.
                            saveRuntime(downloadedConfig)
                            runtimeConfig = downloadedConfig
                            loadNetworkNames()
                        } else {
                            Logger2.w("Feature:", "ForceCloseConfig: Downloaded config is invalid")
                        }
                    }
                }
            )
        } catch (e: Exception) {
            Logger2.e("Feature:", "ForceCloseConfig: Config failed to download", e)
        }
    }

    /**
     * The cache name is keyed by game id and environment, so configs for different games or
     * environments never share a file. For example, game id 42 becomes
     * "42-<env>-force_close_network_names.json".
     */
    private fun getRuntimeFileName(): String {
        return AdmonMediation.getInstance().admonConfig.gameId().toString() + "-" + AdmonAdUtils.getEnvString() + "-force_close_network_names.json"
    }

    private fun getRuntimeUrl(): String {
        return "https://config.example/core_web/runtime/" + AdmonMediation.getInstance().admonConfig.gameId().toString() + "/" +
                AdmonAdUtils.getEnvString() + "/force_close_network_names.json"
    }

    private fun loadRuntime() {
        Logger2.d("Feature:", "ForceCloseConfig: loadRuntime")
        try {
            val loadedData = FileIo.readFile(getRuntimeFileName())
            Logger2.d("Config:", "ConfigDownloadManager: loadRuntime: loaded - $loadedData")
            // An empty or invalid read keeps the current runtimeConfig. A parse error is caught
            // below and also keeps it.
            if (AdmonAdUtils.isValidString(loadedData)) {
                val rc = JsonUtils.getJsonObject(
                    JsonFormat.instance.parseToJsonElement(loadedData!!)
                )
                runtimeConfig = rc
            }
        } catch (e: Exception) {
            Logger2.e("Feature:", "ForceCloseConfig: Could not parse runtime of loadRuntime to JSON", e)
        }
    }

    private fun saveRuntime(data: JsonObject?) {
        Logger2.d("Feature:", "ForceCloseConfig: saveRuntime")
        if (AdmonAdUtils.isValidJSONObject(data)) {
            FileIo.writeFile(getRuntimeFileName(), data.toString())
        }
    }

    /**
     * For each ad type, variant 0 leaves its list empty, 1 reads "set_1", and any other value
     * reads "set_2". A network is added only when its value is the integer 1; for example,
     * {"a":1,"b":0} yields [a]. Both lists are cleared first, so an exception part way through
     * leaves only the names added before it.
     */
    private fun loadNetworkNames() {
        try {
            itNetworks.clear()
            rvNetworks.clear()
            // Load the network name for IT from JSON
            val itVariant = AdmonMediation.getInstance().admonConfig
                .getExperimentVariant("admon_inter_force_close")
            if (itVariant != 0 && runtimeConfig.containsKey("interstitials")) {
                val set = if (itVariant == 1) "set_1" else "set_2"
                val interstitials = runtimeConfig["interstitials"]?.let { JsonUtils.getJsonObject(it) }
                if (interstitials != null && interstitials.containsKey(set)) {
                    val netEnabledList = interstitials[set]?.let { JsonUtils.getJsonObject(it) }
                    if (netEnabledList != null) {
                        for ((key, value) in netEnabledList) {
                            val isEnabled = JsonUtils.getInt(JsonUtils.getJsonPrimitive(value)) == 1
                            if (isEnabled) {
                                itNetworks.add(key)
                            }
                        }
                    }
                }
            }

            // Load the network name for RV from JSON
            val rvVariant = AdmonMediation.getInstance().admonConfig
                .getExperimentVariant("admon_w2e_force_close")
            if (rvVariant != 0 && runtimeConfig.containsKey("videos")) {
                val set = if (rvVariant == 1) "set_1" else "set_2"
                val videos = runtimeConfig["videos"]?.let { JsonUtils.getJsonObject(it) }
                if (videos != null && videos.containsKey(set)) {
                    val netEnabledList = videos[set]?.let { JsonUtils.getJsonObject(it) }
                    if (netEnabledList != null) {
                        for ((key, value) in netEnabledList) {
                            val isEnabled = JsonUtils.getInt(JsonUtils.getJsonPrimitive(value)) == 1
                            if (isEnabled) {
                                rvNetworks.add(key)
                            }
                        }
                    }
                }
            }
            Logger2.d("Feature:", "ForceClose: Network names for IT $itNetworks")
            Logger2.d("Feature:", "ForceClose: Network names for RV $rvNetworks")
        } catch (e: Exception) {
            Logger2.e("Feature:", "ForceClose: Error while getting the values for IT and RV network names", e)
        }
    }

    /**
     * Returns the backing list itself, so its contents change whenever loadNetworkNames runs
     * again.
     */
    fun getItEnabledNetworkFromJson(): List<String> {
        return itNetworks
    }

    fun getRvEnabledNetworkFromJson(): List<String> {
        return rvNetworks
    }

    /**
     * The cached config is loaded and turned into lists first, so usable values exist before the
     * download; fetchRuntime then refreshes both.
     */
    fun initialize() {
        Logger2.d("Feature:", "ForceCloseConfig: initialize")
        loadRuntime()
        loadNetworkNames()
        fetchRuntime()
    }
}
