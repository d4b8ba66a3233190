/*
 * Fetches the vendor declarations JSON for a TC string version from the CDN under /gvl/v3/.
 */
package consent.vendorlist

import java.util.Locale

import rest.RestClient
import rest.RestResponse

import network.NetworkResolver

internal class VendorDeclarationsClient(
    private val restClient: RestClient,
    private val networkResolver: NetworkResolver,
) : DeclarationsApi {
    override suspend fun getDeclarations(tcStringVersion: String, headers: Map<String, String>): RestResponse {
        var versionStr = tcStringVersion
        // Example: "EN_US" becomes "en-us", and Locale.ROOT keeps the lowercasing independent of
        // the device locale.
        versionStr = versionStr.replace("_", "-").lowercase(Locale.ROOT)

        val url =
            networkResolver.cdnBaseUrl() +
                "/gvl/v3/" +
                versionStr +
                ".json"

        return restClient.getSync2(url, headers)
    }
}
