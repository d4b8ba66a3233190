/*
 * Bundles the cookie-information service, a logger and its log level for the consent UI.
 */
package app.consent.ui

import app.consent.cookie.CookieInformationService
import app.consent.core.LogLevel
import logging3.Logger

class ConsentDependencies(
    val cookieInformationService: CookieInformationService,
    val logger: Logger,
    val loggerLevel: LogLevel
) {
}
