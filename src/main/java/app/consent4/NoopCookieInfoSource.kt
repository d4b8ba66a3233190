/*
 * Implements the cookie-information service with no data: each fetch calls onError at once, never
 * onSuccess, and labels are always null.
 */
package app.consent4

import app.consent.data.CookieInformationLabels
import app.cookie.CookieInformationService
import app.function.Action
import app.function.Block

internal class NoopCookieInfoSource : CookieInformationService {
    override fun fetchCookieInfo(cookieInfoURL: String, onSuccess: Block, onError: Action) =
        onError()

    override fun cookieInformationLabels(): CookieInformationLabels? = null
}
