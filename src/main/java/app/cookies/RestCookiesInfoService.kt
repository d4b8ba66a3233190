/*
 * Fetches cookie info with a synchronous REST GET on the given URL.
 */
package app.cookies

import rest.RestClient
import rest.RestResponse

class RestCookiesInfoService(private val restClient: RestClient) : CookieInfoApi {
    override fun getCookiesInfo(url: String): RestResponse = restClient.getSync(url, null)
}
