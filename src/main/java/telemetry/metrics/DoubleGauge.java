/*
 * Double-valued gauge set through three overloads, optionally with OpenTelemetry attributes and a
 * context.
 */
package telemetry.metrics;

import io.opentelemetry.api.common.Attributes;
import io.opentelemetry.context.Context;

public interface DoubleGauge {
    void set(double value);

    void set(double value, Attributes attributes);

    void set(double value, Attributes attributes, Context context);
}
