/*
 * Maps spans, span events, attributes and links between ReadableSpanData and the Span payload, in
 * both directions. Attribute maps turn into lists of key/value Attribute and back, with blank keys
 * dropped. Missing payload fields fall back to empty strings, zero times, Unset status and empty
 * collections.
 */
package app.telemetry.payload

import io.embrace.android.embracesdk.internal.payload.Attribute
import io.embrace.android.embracesdk.internal.payload.Link
import io.embrace.android.embracesdk.internal.payload.Span
import io.embrace.android.embracesdk.internal.payload.SpanEvent
import spandata.ReadableSpanData
import spandata.SpanLinkData
import spanevent.RecordedSpanEvent
import spanids.SpanIdentifiers
import spanstatus.SpanStatus
import statuspayload.toEmbracePayload
import timeutil.TimeConverter

fun ReadableSpanData.toEmbracePayload(): Span {
    // A null parent becomes the invalid span ID rather than null.
    return Span(
        traceId = traceId,
        spanId = spanId,
        parentSpanId = parentSpanId ?: SpanIdentifiers.invalidSpanId,
        name = name,
        startTimeNanos = startTimeNanos,
        endTimeNanos = endTimeNanos,
        status = status.toEmbracePayload(),
        events = events.map { it.toEmbracePayload() },
        attributes = attributes.toEmbracePayload(),
        links = links
    )
}

/**
 * A missing timestamp becomes 0 before the conversion to milliseconds. The result is nullable, and
 * the Span-to-ReadableSpanData mapper drops null events.
 */
fun SpanEvent.toEmbracePayload(): RecordedSpanEvent? {
    return RecordedSpanEvent.create(
        name.orEmpty(),
        TimeConverter.nanosToMillis(timestampNanos ?: 0L),
        attributes?.toEmbracePayload() ?: emptyMap()
    )
}

fun RecordedSpanEvent.toEmbracePayload(): SpanEvent {
    return SpanEvent(
        name = name,
        timestampNanos = timestampNanos,
        attributes = attributes.toEmbracePayload()
    )
}

fun Map<String, String>.toEmbracePayload(): List<Attribute> {
    return map {
        Attribute(it.key, it.value)
    }
}

fun List<Attribute>.toEmbracePayload(): Map<String, String> {
    // Null keys and data become empty strings, and blank keys are then removed. For duplicate
    // keys, associate keeps the last value, so keys "a", null, "a" yield one entry "a" holding the
    // third value.
    return associate {
        it.key.orEmpty() to it.data.orEmpty()
    }.filterKeys { it.isNotBlank() }
}

fun SpanLinkData.toEmbracePayload(): Link {
    return Link(
        spanContext.spanId,
        spanContext.traceId,
        attributes.toEmbracePayload(),
        spanContext.isRemote
    )
}

fun Span.toEmbracePayload(): ReadableSpanData {
    return ReadableSpanData(
        traceId = traceId.orEmpty(),
        spanId = spanId.orEmpty(),
        parentSpanId = parentSpanId ?: SpanIdentifiers.invalidSpanId,
        name = name.orEmpty(),
        startTimeNanos = startTimeNanos ?: 0,
        endTimeNanos = endTimeNanos ?: 0,
        status = 
            when (status) {
                // Any status other than these three, null included, maps to Unset, and ERROR
                // carries no description.
                Span.Status.UNSET -> SpanStatus.Unset
                Span.Status.OK -> SpanStatus.Ok
                Span.Status.ERROR -> SpanStatus.Error(null)
                else -> SpanStatus.Unset
            },
        events = events?.mapNotNull { it.toEmbracePayload() } ?: emptyList(),
        attributes = attributes?.toEmbracePayload() ?: emptyMap(),
        links = links.orEmpty()
    )
}
