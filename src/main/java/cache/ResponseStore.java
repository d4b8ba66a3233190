/*
 * Contract for saving an HTTP response and loading one back, possibly null.
 */
package cache;

import network.HttpResponse;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ResponseStore {
    @Nullable HttpResponse loadResponse();
    void saveResponse(@NotNull HttpResponse httpResponse);
}
