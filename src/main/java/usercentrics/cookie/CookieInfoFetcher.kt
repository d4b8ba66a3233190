/*
 * Fetches cookie disclosure data for a URL through CookieInfoApi and decodes the response body
 * into a ConsentDisclosureObject.
 */
package usercentrics.cookie

import app.cookies.CookieInfoApi
import app.json.JsonConfig
import app.json.jsonParser
import com.usercentrics.sdk.v2.settings.data.ConsentDisclosureObject
import kotlinx.serialization.decodeFromString

class CookieInfoFetcher(
    private val cookieInformationApi: CookieInfoApi,
    private val json: JsonConfig
) : CookieInfoSource {

    override fun fetchCookieInfo(cookieInfoURL: String): ConsentDisclosureObject {
        val response = cookieInformationApi.getCookiesInfo(cookieInfoURL)

        // Decoding uses the shared jsonParser. If the body cannot be decoded, decodeFromString
        // throws, and the exception reaches the caller.
        return jsonParser.decodeFromString(response.body)
    }

}
