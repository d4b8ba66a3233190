/*
 * Fetches a settings JSON document from the CDN: buildSettingsUrl joins the resolver's base URL, a
 * configured path segment and the id, version and language, and getSettings sends that URL with
 * the caller's headers.
 */
package network.settings

import app.state.RuntimesConfig
import network.resolver.NetworkResolver
import network.rest.RestClient
import network.rest.RestResponse

class SettingsClient(
    @JvmField val restClient: RestClient,
    @JvmField val networkResolver: NetworkResolver,
) : SettingsRepository {
    /**
     * Example: id abc, version 2 and language en give base/path/abc/2/en.json.
     */
    fun buildSettingsUrl(
        settingsId: String,
        version: String,
        language: String,
    ) = "${networkResolver.cdnBaseUrl()}/${RuntimesConfig.endpoint_settingsUrlPath}/$settingsId/$version/$language.json"

    override suspend fun getSettings(
        settingsId: String,
        version: String,
        language: String,
        headers: Map<String, String>,
    ): RestResponse {
        val settingsUrl = buildSettingsUrl(settingsId, version, language)
        // The RestResponse from getSync2 is returned unchanged.
        return restClient.getSync2(settingsUrl, headers)
    }
}
