/*
 * Converts two log record types into the Log payload, copying timestamp, severity, text, body and
 * attributes, and filling the trace and span IDs only when the span context is valid.
 */
package app.telemetry.payload

import io.embrace.android.embracesdk.internal.payload.Attribute
import io.embrace.android.embracesdk.internal.payload.Log
import io.opentelemetry.api.common.Attributes
import logdata.ReadableLogRecord
import logs2.LogRecord

public fun ReadableLogRecord.toEmbracePayload(): Log {
    // The local copy lets the validity check and both ID reads use one spanContext value.
    val spanContext = spanContext
    return Log(
        timestampEpochNanos,
        severity.severityNumber,
        severityText,
        body.asString(),
        attributes.toEmbracePayload(),
        spanContext.takeIf { spanContext.isValid }?.traceId,
        spanContext.takeIf { spanContext.isValid }?.spanId
    )
}

fun LogRecord.toEmbracePayload(): Log {
    val spanContext = this.spanContext
    // Severity here is the enum ordinal, not the severityNumber field used by the other mapper.
    return Log(
        timestamp,
        severityNumber?.ordinal,
        severityText,
        body,
        attributes.map {
            Attribute(it.key, it.value.toString())
        },
        spanContext.takeIf { spanContext.isValid }?.traceId,
        spanContext.takeIf { spanContext.isValid }?.spanId
    )
}

/**
 * Each value is stringified, and each key uses the AttributeKey's name.
 */
public fun Attributes.toEmbracePayload(): List<Attribute> {
    return asMap().map { entry ->
        Attribute(entry.key.key, entry.value.toString())
    }
}
