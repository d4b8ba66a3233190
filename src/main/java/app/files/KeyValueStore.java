/*
 * Adds to BaseStore reads of long and string values and writes of string values, all keyed by
 * non-null strings, plus a non-null identifier for the store.
 */
package app.files;

import core.BaseStore;

import org.jetbrains.annotations.NotNull;

public interface KeyValueStore extends BaseStore {
    long readLong(@NotNull String key);

    void writeString(@NotNull String key, @NotNull String value);

    @NotNull
    String readStringOrDefault(@NotNull String key);

    @NotNull
    String getIdentifier();

    @NotNull
    String readString(@NotNull String key);
}
