/*
 * Checks for either predefined UI flag class and keeps a UI variant in storage for a single later
 * read.
 */
package app.consent4

import app.consent.data.UiVariant
import app.locator.ClassLocator
import app.state.ClassNames
import app.storage.KeyValueStorage
import app.storage.StorageKey
import app.util.emptyToNull

internal class PredefinedUiVariantStorage(
    private val classLocator: ClassLocator,
    private val keyValueStorage: KeyValueStorage,
) : ModuleVariantStore {
    override fun isModulePresent(): Boolean =
        classLocator.locate(ClassNames.predefinedUIFlagClassName) ||
                classLocator.locate(ClassNames.predefinedUITVFlagClassName)

    override fun storeVariant(variant: UiVariant) =
        keyValueStorage.put(StorageKey.UI_VARIANT.text, variant.name)

    /**
     * Returns null when the key is missing or empty; otherwise deletes the key before parsing, so
     * a second call returns null, and valueOf throws if the stored name matches no UiVariant.
     */
    override fun popStoredVariant(): UiVariant? {
        val value = keyValueStorage
            .getString(StorageKey.UI_VARIANT.text, null)
            ?.emptyToNull() ?: return null

        keyValueStorage.deleteKey(StorageKey.UI_VARIANT.text)

        return UiVariant.valueOf(value)
    }
}
