/*
 * Fetches the settings document for one language through the base repository's HTTP resolution and
 * decodes its JSON body. fetchSettings stores the language first, runs the API call, sets
 * settingsEtagChanged and then parses the body. cacheKey depends on the language stored by the
 * latest fetch.
 */
package consent.settings

import app.config.staging.OfflineStagingStore
import app.json.JsonConfig
import app.json.JsonConfig2
import com.usercentrics.sdk.core.settings.SettingsInitializationParameters
import com.usercentrics.sdk.v2.settings.data.UsercentricsSettings
import consent.base.BaseRepository
import kotlinx.serialization.decodeFromString
import logging3.SdkLogger
import network.strategy.NetworkStrategy

class SettingsRepository(
    private val api: network.settings.SettingsApi,
    private val jsonParser: JsonConfig,
    logger: SdkLogger,
    etagCacheStorage: OfflineStagingStore,
    networkStrategy: NetworkStrategy
) : BaseRepository(logger, etagCacheStorage, networkStrategy), SettingsFetcher {

    override var settingsEtagChanged: Boolean = false

    /**
     * Read by cacheKey, so "en" yields "settings-en" until fetchSettings replaces it, e.g. "de"
     * gives "settings-de".
     */
    private var language = "en"

    override fun cacheKey(): String {
        return "settings-${language}"
    }

    override suspend fun fetchSettings(parameters: SettingsInitializationParameters): UsercentricsSettings {
        language = parameters.jsonFileLanguage
        val isFetchNeeded = parameters.languageEtagChanged

        val response = resolveHttp2(isFetchNeeded) {
            api.getSettings(
                parameters.settingsId,
                parameters.jsonFileVersion,
                language,
                getApiHeaders()
            )
        }

        // A forced fetch always counts as changed; otherwise shouldLoadFromApi decides from the
        // response status code.
        settingsEtagChanged = when (isFetchNeeded) {
            true -> true
            false -> shouldLoadFromApi(response.statusCode)
        }

        return parseSettings(response.body)
    }

    /**
     * Any decoding exception from decodeFromString is not caught here and reaches the caller of
     * fetchSettings.
     */
    internal fun parseSettings(body: String): UsercentricsSettings {
        return JsonConfig2.json.decodeFromString(body)
    }
}
