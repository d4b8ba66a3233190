/*
 * Keeps the localization from the latest loadTranslations call, which suspends on the repository
 * fetch and then replaces the stored value. translations stays null until a load completes.
 */
package translation

import repository.TranslationRepository

import com.usercentrics.sdk.v2.translation.data.LegalBasisLocalization

/**
 * Loads translations through the translation repository and keeps the last result.
 */
class TranslationLoader(private val translationRepository: TranslationRepository) :
    TranslationProvider {

    override var translations: LegalBasisLocalization? = null
        private set

    override suspend fun loadTranslations(language: String, forceRefresh: Boolean) {
        translations =
            translationRepository.fetchTranslations(language, forceRefresh)
    }
}
