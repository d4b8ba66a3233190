/*
 * Abstract provider with a cached variant name: the stored variant's name if there is one, else
 * "predefined" or "custom" by module presence.
 */
package ui

import app.consent4.ModuleVariantStore

abstract class PredefinedUiVariantProvider(
    private val predefinedUIMediator: ModuleVariantStore
) {

    /**
     * Lazy, so the store is queried only on the first read.
     */
    private val variantNameLazy = lazy { resolveVariantName() }

    val variantName: String
        get() = variantNameLazy.value

    abstract fun provide(): CruxHolder

    fun resolveVariantName(): String {
        val u = predefinedUIMediator.popStoredVariant()
        if (u != null) {
            return u.name
        }
        return if (predefinedUIMediator.isModulePresent()) "predefined" else "custom"
    }
}
