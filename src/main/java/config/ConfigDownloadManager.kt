/*
 * Keeps a JSON config for ad mediation: it is first read from a cached local file, then downloaded
 * from a remote host. initialize runs loadRuntime before fetchRuntime, so the cached copy fills
 * config while the download is still pending. A valid download is only written to the cache file
 * through saveRuntime and never assigned to config, so it takes effect on the next loadRuntime.
 * Each fetchRuntime schedules another one ten minutes later, whatever the outcome.
 */
package config

import admon.health.AdmonConfigHealth
import admon.mediation.AdmonMediation
import app.util2.AdmonAdUtils
import app.util2.BackgroundRequests
import app.util2.ConfigCallback
import app.util2.FileIo
import app.util2.GameSpecificConfig
import util.Logger2
import app.util2.TaskScheduler

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject

public class ConfigDownloadManager {
    
    @JvmField
    public var config: JsonObject
    
    /**
     * Passed to TaskScheduler as the error callback for the retry; it only logs, so if scheduling
     * fails, the ten-minute fetch loop stops.
     */
    private object ConfigRetryErrorHandler: (Exception) -> Unit {
        override operator fun invoke(error: Exception) {
            Logger2.e("Config:", "Could not schedule retrying fetch for admon config", error)
        }
    }
    
    init {
        config = buildJsonObject { }
    }
    
    public fun getConfigFileName(): String {
        // One cache file per game and environment, e.g. game 42 in environment "prod" gives
        // "42-prod-config.json".
        return AdmonMediation.instance.admonConfig.gameId().toString() + "-" + AdmonAdUtils.getEnvString() + "-config.json"
    }
    
    /** The config host; the setting admon.configsBase points it elsewhere. */
    public fun getConfigUrl(): String {
        // Builds base + "configs/" + env + "/admon/" + game config string + "/config.json".
        return (System.getProperty("admon.configsBase") ?: "https://configs.example/misc_web_server/") + "configs/" + AdmonAdUtils.getEnvString() + "/admon/" + GameSpecificConfig.gameConfigString() + "/config.json"
    }
    
    public fun initialize() {
        Logger2.d("Config:", "ConfigDownloadManager: initialize")
        loadRuntime()
        fetchRuntime()
    }
    
    public fun loadRuntime() {
        Logger2.d("Config:", "ConfigDownloadManager: loadRuntime")
        
        try {
            val runtime: String = FileIo.readFile(getConfigFileName())
            Logger2.d("Config:", "ConfigDownloadManager: loadRuntime: loaded - " + runtime)
            // A string that fails the check returns before the health check and the parse, so
            // config keeps its current value.
            if (!AdmonAdUtils.isValidString(runtime)) return
            AdmonConfigHealth.checkRuntimeLoaded()
            val json = Json.parseToJsonElement(runtime)
            config = json.jsonObject
            // Runs only after config has been replaced, so it marks when the cached copy was
            // loaded.
            AdmonMediation.instance.mediation.mediationData.setRuntimeDownloadTime()
        } catch (e: Exception) {
            // A read or parse failure lands here and also leaves config unchanged.
            Logger2.e("Config:", "ConfigDownloadManager: Could not parse runtime of loadRuntime to JSON", e)
        }
    }
    
    public fun fetchRuntime() {
        Logger2.d("Config:", "ConfigDownloadManager: fetchRuntime")
        
        try {
            AdmonConfigHealth.checkRuntimeDownloadAttempt()
            
            BackgroundRequests.downloadFile(getConfigUrl(), object: ConfigCallback {
                override fun onFailure(s: String?) {
                    Logger2.w("Config:", "ConfigDownloadManager: Config failed to download. Reason - " + s)
                    AdmonConfigHealth.checkRuntimeDownloadFailed(s)
                }
                
                override fun onSuccess(data: String) {
                    val json: JsonObject = Json.parseToJsonElement(data).jsonObject
                    
                    if (AdmonAdUtils.isValidJSONObject(json) && AdmonAdUtils.isValidConfig(json)) {
                        Logger2.d("Config:", "ConfigDownloadManager: fetchRuntime: config is successfully downloaded")
                        AdmonConfigHealth.checkRuntimeDownloaded()
                        // Updates only the cache file; config itself is unchanged until
                        // loadRuntime runs again.
                        saveRuntime(json)
                    } else {
                        Logger2.w("Config:", "ConfigDownloadManager: Downloaded config is invalid")
                        AdmonConfigHealth.checkRuntimeDownloadFailed("Admon: Successful but invalid config")
                    }
                }
            })
        } catch (e: Exception) {
            // Covers failures while starting the download; the callbacks report later failures
            // themselves.
            AdmonConfigHealth.checkRuntimeDownloadFailed(e.message)
        }
        
        // Reached on success and failure alike, which keeps the fetch repeating.
        retryFetchRuntime()
    }
    
    public fun retryFetchRuntime() {
        Logger2.d("Config:", "ConfigDownloadManager: retryFetchRuntime")
        // Fetch the config again after ten minutes
        TaskScheduler.scheduleTask({ fetchRuntime() }, (10 * 60 * 1000).toLong(), ConfigRetryErrorHandler)
    }
    
    public fun saveRuntime(json: JsonObject) {
        Logger2.d("Config:", "ConfigDownloadManager: saveRuntime")
        
        if (!AdmonAdUtils.isValidJSONObject(json)) return
        AdmonConfigHealth.checkRuntimeSaved()
        
        // Overwrites the previous cache with the serialized object.
        FileIo.writeFile(getConfigFileName(), json.toString())
    }
    
    public fun getRuntimeArray(key: String): JsonArray? {
        Logger2.d("Config:", "ConfigDownloadManager: getRuntimeArray: key - " + key)

        try {
            if (config.containsKey(key)) {
                // jsonArray throws if the value is not an array; the catch below logs that and
                // returns null, the same result as a missing key.
                val array: JsonArray? = config[key]?.let { it.jsonArray }
                return array
            }
        } catch (e: Exception) {
            Logger2.e("Config:", "ConfigDownloadManager: Could not get runtime JSONArray " + key, e)
        }

        return null
    }
}
