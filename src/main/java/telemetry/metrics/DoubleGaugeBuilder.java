/*
 * Fluent builder for double gauges, switchable to long values through ofLongs. The default build
 * and buildObserver both return instruments from a noop-named gauge on AppContext.noopMeter().
 */
package telemetry.metrics;

import java.util.function.Consumer;

public interface DoubleGaugeBuilder {
  DoubleGaugeBuilder setDescription(String description);

  DoubleGaugeBuilder setUnit(String unit);

  LongGaugeBuilder ofLongs();

  default DoubleGauge build() {
    return AppContext.noopMeter().gaugeBuilder("noop").build();
  }

  default ObservableDoubleMeasurement buildObserver() {
    return AppContext.noopMeter().gaugeBuilder("noop").buildObserver();
  }

  ObservableDoubleGauge buildWithCallback(Consumer<ObservableDoubleMeasurement> callback);
}
