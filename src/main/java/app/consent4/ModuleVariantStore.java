/*
 * Declares storage for a UiVariant: storeVariant takes a non-null variant, and popStoredVariant
 * may return null.
 */
package app.consent4;

import app.consent.data.UiVariant;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ModuleVariantStore {
    boolean isModulePresent();

    @Nullable
    UiVariant popStoredVariant();

    void storeVariant(@NotNull UiVariant variant);
}
