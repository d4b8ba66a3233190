/*
 * Sends an interaction-analytics event on the dispatcher only when the loaded settings enable it.
 * Each call gets a freshly generated event id. Any failure the dispatch reports is logged rather
 * than rethrown.
 */
package analytics4

import api.AnalyticsApi
import coroutines2.DispatcherPair
import events.EventIdGenerator
import logging3.Logger2
import app.state.LegalLinkType
import settings.SettingsDataSource

internal class DefaultAnalyticsReporter(
    private val analyticsApi: AnalyticsApi,
    private val settingsService: SettingsDataSource,
    private val dispatcher: DispatcherPair,
    private val logger: Logger2
) : AnalyticsReporter {

    override fun report(eventType: LegalLinkType, settingsId: String, consentStatus: String?) {
        dispatcher.dispatch {
            val settingsData = settingsService.getSettings()!!
            // Returning from the lambda skips the whole request, so no event id is generated while
            // analytics is off.
            if (!settingsData.data.interactionAnalytics) return@dispatch
            analyticsApi.report(
                eventType = eventType,
                settingsId = settingsId,
                consentStatus = consentStatus,
                eventId = EventIdGenerator.generate()
            )
        }.onFailure { error ->
            logger.error("Request failed", error)
        }
    }
}
