/*
 * Merges the DataCapture and ErrorTracker contracts into one listener type, redeclaring their five
 * methods with non-null parameters so a single object reports internal errors and enables,
 * disables and resets data capture.
 */
package analytics;

import app.errors.ErrorCategory;
import app.errors.ErrorTracker;

import app.capture.DataCapture;

import org.jetbrains.annotations.NotNull;

import app.function.Action;
import app.function.Block;

public interface DataCaptureListener extends DataCapture, ErrorTracker {
    @Override
    void trackInternalError(@NotNull ErrorCategory messageCategory, @NotNull Throwable exception);

    @Override
    boolean captureData(@NotNull Action source, @NotNull Block callback);

    @Override
    void disableDataCapture();

    @Override
    void enableDataCapture();

    @Override
    void resetDataCaptureLimits();
}
