/*
 * Loads the selected language through LanguageStorage and wraps the chosen language, the user
 * location and the etag-changed flag into a Result.
 */
package app.language

import app.consent3.LanguageStorage
import app.location2.LocationAwareResponse
import com.usercentrics.sdk.v2.location.data.UsercentricsLocation

internal class LanguageResolverImpl(private val languageService: LanguageStorage) :
    LanguageResolver {
    override suspend fun resolveLanguage(
        languageCode: String,
        baseUrl: String,
        settingsId: String,
        forceReload: Boolean
    ): Result<LocationAwareResponse> = try {
        // The load must run first, because the getters below read what it stored.
        languageService.loadSelectedLanguage(languageCode, baseUrl, settingsId, forceReload)
        // A null language or location throws from !!, and the catch turns that into Result.failure
        // like any load error.
        val selectedLanguage: String = languageService.getSelectedLanguage()!!
        val userLocation: UsercentricsLocation = languageService.getUserLocation()!!
        Result.success(
            LocationAwareResponse(
                data = selectedLanguage,
                location = userLocation,
                languageEtagChanged = languageService.getLanguagesEtagChanged()
            )
        )
    } catch (e: Exception) {
        Result.failure(e)
    }
}
