/*
 * Fetches the vendor list JSON from the CDN, always the "en" file under /gvl/v3/, passing the
 * caller's headers through getSync2.
 */
package consent.vendorlist

import rest.RestClient
import rest.RestResponse

import network.NetworkResolver

internal class VendorListClient(
    private val restClient: RestClient,
    private val networkResolver: NetworkResolver,
) : VendorListApi {
    override suspend fun getVendorList(headers: Map<String, String>): RestResponse {
        val url =
            networkResolver.cdnBaseUrl() +
                "/gvl/v3/" +
                "en" +
                ".json"

        return restClient.getSync2(url, headers)
    }
}
