/*
 * Configures a tracer provider by adding span processors and by applying resource and span-limit
 * settings through Block arguments.
 */
package tracing;

import org.jetbrains.annotations.NotNull;

import app.function.Block;
import spans.SpanHandler;

public interface TracerProviderBuilder {
    void addSpanProcessor(@NotNull SpanHandler processor);

    void resource(@NotNull Block block);

    void spanLimits(@NotNull Block block);
}
