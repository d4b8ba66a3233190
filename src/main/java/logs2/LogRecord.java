/*
 * Read-only view of a log record: an attribute map, optional emit and observed timestamps,
 * context, resource, instrumentation scope, body and severity, plus a span context declared
 * non-null.
 */
package logs2;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import tracing.SpanContext;

public interface LogRecord {
    @NotNull Map<String, Object> getAttributes();
    @Nullable Long getTimestamp();
    @Nullable Long getObservedTimestamp();
    @Nullable context.Context getContext();
    @Nullable resource.Resource getResource();
    @NotNull SpanContext getSpanContext();
    @Nullable scope.InstrumentationScopeInfo getInstrumentationScopeInfo();
    @Nullable String getBody();
    @Nullable SeverityLevel getSeverityNumber();
    @Nullable String getSeverityText();
}
