/*
 * Loads raw settings and translations in sequence, then maps the stored results together with the
 * controller id into one Settings value, reporting every exception as a failed Result instead of
 * throwing.
 */
package settings.loader

import app.consent.mapper.SettingsMapper
import app.errors.SdkException
import settings.service.CacheBypassResolver
import settings.service.SettingsDataSource
import translation.TranslationProvider
import com.usercentrics.sdk.core.settings.SettingsInitializationParameters

/**
 * Provides settings information from different services.
 */
internal class SettingsRepository(
    private val settingsService: SettingsDataSource,
    private val translationService: TranslationProvider,
    private val settingsMapper: SettingsMapper,
    private val cacheBypassResolver: CacheBypassResolver
) : SettingsSource {
    /**
     * Loads settings and translations and maps them to the settings model.
     */
    override suspend fun loadSettings(
        parameters: SettingsInitializationParameters
    ): Result<Settings> {
        return try {
            // Both loads must finish before the getters below are read, since those getters return
            // whatever these calls stored.
            settingsService.loadSettings(parameters)
            translationService.loadTranslations(
                parameters.jsonFileLanguage,
                cacheBypassResolver.shouldBypassCache()
            )

            // A null from either getter makes the !! throw, which the catch turns into a failure.
            val rawSettings = settingsService.getSettings()!!
            val translations = translationService.translations!!
            val settings = settingsMapper.map(
                rawSettings.data,
                rawSettings.services,
                translations,
                parameters.controllerId
            )
            Result.success(settings)
        } catch (e: Exception) {
            // The original exception is kept as the cause.
            Result.failure(
                SdkException(
                    message = "Something went wrong while fetching the settings.",
                    cause = e
                )
            )
        }
    }

}
