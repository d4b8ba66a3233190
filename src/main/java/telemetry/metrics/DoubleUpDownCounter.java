/*
 * Double-valued up-down counter with three add overloads, optionally carrying OpenTelemetry
 * attributes and a context.
 */
package telemetry.metrics;

import io.opentelemetry.api.common.Attributes;
import io.opentelemetry.context.Context;

public interface DoubleUpDownCounter {
    void add(double value);

    void add(double value, Attributes attributes);

    void add(double value, Attributes attributes, Context context);
}
