/*
 * Writable log record that adds setters for severity, timestamps, span context and body to
 * LogRecord's read accessors, along with typed attribute setters from the attribute container.
 * Scalar attributes take string, boolean, long or double values, and list attributes take lists,
 * each under a non-null key. The overrides restate inherited members, some with raw Map and List
 * types in place of generic ones.
 */
package logs2;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import tracing.SpanContext;

public interface MutableLogRecord extends LogRecord, attributes.AttributeContainer {
    void setSeverityNumber(@Nullable SeverityLevel severity);
    void setSeverityText(@Nullable String severityText);
    void setTimestamp(@Nullable Long timestampNanoSeconds);
    /**
     * Unlike the other field setters, this one requires a non-null value, which matches the
     * non-null getter.
     */
    void setSpanContext(@NotNull SpanContext spanContext);
    void setObservedTimestamp(@Nullable Long timestampNanoSeconds);
    void setBody(@Nullable String body);
    @Override void setStringAttribute(@NotNull String key, @NotNull String value);
    @Override void setBooleanAttribute(@NotNull String key, boolean value);
    @Override void setLongAttribute(@NotNull String key, long value);
    @Override void setDoubleAttribute(@NotNull String key, double value);
    /**
     * These list setters take raw lists, so nothing at compile time stops a caller passing a list
     * with a different element type.
     */
    @Override void setStringListAttribute(@NotNull String key, @NotNull List value);
    @Override void setBooleanListAttribute(@NotNull String key, @NotNull List value);
    @Override void setLongListAttribute(@NotNull String key, @NotNull List value);
    @Override void setDoubleListAttribute(@NotNull String key, @NotNull List value);
    /**
     * The raw Map return type overrides LogRecord's Map<String, Object> through an unchecked
     * conversion that Java permits.
     */
    @Override @NotNull Map getAttributes();
    @Override @NotNull Map attributes();
    @Override @Nullable Long getTimestamp();
    @Override @Nullable Long getObservedTimestamp();
    @Override @Nullable context.Context getContext();
    @Override @Nullable resource.Resource getResource();
    @Override @NotNull SpanContext getSpanContext();
    @Override @Nullable scope.InstrumentationScopeInfo getInstrumentationScopeInfo();
    @Override @Nullable String getBody();
    @Override @Nullable SeverityLevel getSeverityNumber();
    @Override @Nullable String getSeverityText();
}
