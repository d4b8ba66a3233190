/*
 * Converts a SpanStatus to the payload Span.Status, matching Error by type and Ok and Unset by
 * equality, and wraps an OtelTracer in a new TelemetryTracer.
 */
package app.telemetry

import app.otel.OtelTracer
import app.otelbridge.OtelTracerWrapper
import app.status.SpanStatus
import app.tracing.TelemetryTracer
import io.embrace.android.embracesdk.internal.payload.Span

fun SpanStatus.toEmbracePayload(): Span.Status {
    return when (this) {
        is SpanStatus.Error -> Span.Status.ERROR
        SpanStatus.Ok -> Span.Status.OK
        SpanStatus.Unset -> Span.Status.UNSET
    }
}

fun OtelTracer.toOtelKotlin(): TelemetryTracer {
    return OtelTracerWrapper(this)
}
