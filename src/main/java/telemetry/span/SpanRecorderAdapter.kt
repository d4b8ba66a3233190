/*
 * Forwards each SpanRecorder call to SpanService. Every span it creates, starts or records is
 * marked neither internal nor private. Caller timestamps go through
 * TimeConverter.normalizeTimestampAsMillis before reaching the service. Null attribute maps and
 * event lists are replaced with empty ones, so the service never receives null for them. The
 * adapter holds no state beyond the service reference, so calls need no particular order.
 */
package telemetry.span

import app.background.BackgroundPolicy
import app.background.Span2
import app.background.SpanEvent2
import app.background.SpanRecorder
import app.function.Action
import io.embrace.android.embracesdk.spans.ErrorCode
import telemetry.time.TimeConverter

/** Adapter that bridges [SpanService] to the [SpanRecorder] interface. */
class SpanRecorderAdapter(
    private val spanService: SpanService
) : SpanRecorder {

    override fun createSpan(
        name: String,
        parent: Span2?,
        autoTerminationMode: BackgroundPolicy
    ): Span2? {
        // Only the internal and private flags are fixed here; the name, parent and termination
        // policy pass through unchanged.
        return spanService.createSpan(
            name = name,
            parent = parent,
            internal = false,
            private = false,
            autoTerminationMode = autoTerminationMode
        )
    }

    @Suppress("LongParameterList")
    override fun recordCompletedSpan(
        name: String,
        startTimeMs: Long,
        endTimeMs: Long,
        errorCode: ErrorCode?,
        parent: Span2?,
        attributes: Map<String, String>?,
        events: List<SpanEvent2>?
    ): Boolean {
        // Start and end are normalized independently, and their order is not checked here. The
        // Boolean result and the error code pass straight through to and from the service.
        return spanService.recordCompletedSpan(
            name = name,
            startTimeMs = TimeConverter.normalizeTimestampAsMillis(startTimeMs),
            endTimeMs = TimeConverter.normalizeTimestampAsMillis(endTimeMs),
            parent = parent,
            internal = false,
            private = false,
            attributes = attributes ?: emptyMap(),
            events = events ?: emptyList(),
            errorCode = errorCode
        )
    }

    @Suppress("UNCHECKED_CAST")
    override fun <T> recordSpan(
        name: String,
        parent: Span2?,
        attributes: Map<String, String>?,
        events: List<SpanEvent2>?,
        autoTerminationMode: BackgroundPolicy,
        code: Action
    ): T {
        // The service's result is cast to the caller's T. Because of type erasure, the cast itself
        // does not check the type at this point.
        return spanService.recordSpan(
            name = name,
            parent = parent,
            internal = false,
            private = false,
            attributes = attributes ?: emptyMap(),
            events = events ?: emptyList(),
            autoTerminationMode = autoTerminationMode,
            code = code
        ) as T
    }

    override fun startSpan(
        name: String,
        parent: Span2?,
        startTimeMs: Long?,
        autoTerminationMode: BackgroundPolicy
    ): Span2? {
        return spanService.startSpan(
            name = name,
            parent = parent,
            startTimeMs = startTimeMs?.let { TimeConverter.normalizeTimestampAsMillis(it) },
            internal = false,
            private = false,
            autoTerminationMode = autoTerminationMode
        )
    }

    override fun getSpan(spanId: String): Span2? {
        return spanService.getSpan(spanId)
    }
}
