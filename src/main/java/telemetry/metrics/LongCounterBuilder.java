/*
 * Fluent builder for long counters that can switch to doubles through ofDoubles; the default
 * buildObserver returns the observer of a noop-named counter on AppContext.noopMeter().
 */
package telemetry.metrics;

import java.util.function.Consumer;

public interface LongCounterBuilder {
    LongCounterBuilder setDescription(String description);

    LongCounterBuilder setUnit(String unit);

    DoubleCounterBuilder ofDoubles();

    LongCounter build();

    default LongHistogram buildObserver() {
        return AppContext.noopMeter().counterBuilder("noop").buildObserver();
    }

    CounterCallbackHandle buildWithCallback(Consumer<LongHistogram> callback);
}
