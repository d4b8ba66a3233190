/*
 * AutoCloseable handle whose default close does nothing and declares no checked exception.
 */
package telemetry.metrics;

public interface UpDownCounterCallbackHandle extends AutoCloseable {
    @Override
    default void close() {}
}
