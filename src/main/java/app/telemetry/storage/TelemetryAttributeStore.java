/*
 * Declares a store that returns and clears pending telemetry attributes, logs storage telemetry,
 * and notes public API calls.
 */
package app.telemetry.storage;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

public interface TelemetryAttributeStore {
    @NotNull
    Map<String, String> getAndClearTelemetryAttributes();

    void logStorageTelemetry(@NotNull Map<String, String> map);

    void onPublicApiCalled(@NotNull String str);
}
