/*
 * Declares a keyed store for staged files and etags: boot per key, look up nullable etag file
 * names, read and store files, and save, restore or remove staging.
 */
package app.config.staging;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface OfflineStagingStore {
    void boot(@NotNull String key);

    @Nullable
    String getRawEtagFileName(@NotNull String key);

    @NotNull
    String getStoredFile(@NotNull String fileName, @NotNull String key);

    void removeOfflineStaging();

    void restoreOfflineStaging();

    void saveOfflineStaging();

    void storeFileAndEtag(@NotNull M8.a_2 etagHolder);
}
