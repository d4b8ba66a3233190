/*
 * Long-valued counter with three add overloads, optionally carrying OpenTelemetry attributes and a
 * context.
 */
package telemetry.metrics;

import io.opentelemetry.api.common.Attributes;
import io.opentelemetry.context.Context;

public interface LongCounter {
    void add(long value);

    void add(long value, Attributes attributes);

    void add(long value, Attributes attributes, Context context);
}
