/*
 * Fluent builder for double counters: setters return the builder, build yields the counter, and
 * the default buildObserver comes from a noop-named counter on AppContext.noopMeter().
 */
package telemetry.metrics;

import java.util.function.Consumer;

public interface DoubleCounterBuilder {
    DoubleCounterBuilder setDescription(String description);

    DoubleCounterBuilder setUnit(String unit);

    DoubleCounter build();

    default ObservableDoubleMeasurement buildObserver() {
        return AppContext.noopMeter().counterBuilder("noop").ofDoubles().buildObserver();
    }

    ObservableDoubleCounter buildWithCallback(Consumer<ObservableDoubleMeasurement> callback);
}
