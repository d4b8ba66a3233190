/*
 * Double-valued histogram recorded through three overloads, optionally with OpenTelemetry
 * attributes and a context.
 */
package telemetry.metrics;

import io.opentelemetry.api.common.Attributes;
import io.opentelemetry.context.Context;

public interface DoubleHistogram {
  void record(double value);

  void record(double value, Attributes attributes);

  void record(double value, Attributes attributes, Context context);
}
