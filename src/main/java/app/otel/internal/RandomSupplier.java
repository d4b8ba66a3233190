/*
 * Enum singleton whose get returns one shared java.util.Random created when the class loads.
 */
package app.otel.internal;

import java.util.Random;
import java.util.function.Supplier;

public enum RandomSupplier implements Supplier<Random> {
    INSTANCE;

    public static final Random random = new Random();

    RandomSupplier() {
    }

    @Override
    public Random get() {
        return random;
    }
}
