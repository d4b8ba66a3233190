/*
 * Lets a function produce a FunctionBuilder seeded with itself, or an unseeded one via builder().
 */
package app.otel.internal;

import java.util.function.Function;

public interface BuildableFunction extends Function {
    default FunctionBuilder toBuilder() {
        return new FunctionBuilder(this);
    }

    static <T> FunctionBuilder builder() {
        return new FunctionBuilder(null);
    }
}
