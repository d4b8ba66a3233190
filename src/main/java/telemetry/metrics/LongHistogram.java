/*
 * Long-valued histogram extending Analytics, recorded with or without attributes.
 */
package telemetry.metrics;

import io.opentelemetry.api.common.Attributes;

public interface LongHistogram extends Analytics {
    void record(long value);

    void record(long value, Attributes attributes);
}
