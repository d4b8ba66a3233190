/*
 * Fluent builder for double up-down counters: setters return the builder, build yields the
 * counter, and the default buildObserver comes from a noop-named up-down counter on
 * AppContext.noopMeter().
 */
package telemetry.metrics;

import java.util.function.Consumer;

public interface DoubleUpDownCounterBuilder {
    DoubleUpDownCounterBuilder setDescription(String description);

    DoubleUpDownCounterBuilder setUnit(String unit);

    DoubleUpDownCounter build();

    default ObservableDoubleMeasurement buildObserver() {
        return AppContext.noopMeter().upDownCounterBuilder("noop").ofDoubles().buildObserver();
    }

    ObservableDoubleUpDownCounter buildWithCallback(Consumer<ObservableDoubleMeasurement> callback);
}
