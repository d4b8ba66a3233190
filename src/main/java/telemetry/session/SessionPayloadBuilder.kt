/*
 * Assembles the span part of a session payload from three things: an optional symbol map,
 * snapshots of spans that are still active, and finished spans chosen by how the session ends.
 * getSessionPayload sets the order: it may first auto-terminate spans while backgrounded, then
 * snapshots active spans, then ends or reads the session spans. Each capture step catches its own
 * failure, logs it as SAFE_DATA_CAPTURE_FAIL and yields null, so one failing part still lets the
 * payload be built.
 */
package telemetry.session

import app.function.Action
import app.telemetry.payload.SpanPayloadMapper
import io.embrace.android.embracesdk.internal.payload.SessionPayload
import io.embrace.android.embracesdk.internal.payload.Span
import telemetry.attributes.SessionSpanFilters
import telemetry.attributes.SpanAttributes.Keys.AttributeCategory
import telemetry.clock.Clock
import telemetry.lifecycle.SessionEndType
import telemetry.logging.ErrorCategory
import telemetry.logging.InternalLogger
import telemetry.process.ProcessStateService
import telemetry.span.SessionSpanProvider
import telemetry.tracing.SpanRepository
import telemetry.tracing.SpanSink

class SessionPayloadBuilder(
    @JvmField val symbolMapProvider: Action,
    @JvmField val spanSink: SpanSink,
    @JvmField val currentSessionSpan: SessionSpanProvider,
    @JvmField val spanRepository: SpanRepository,
    @JvmField val otelPayloadMapper: OtelPayloadMapper,
    @JvmField val processStateService: ProcessStateService,
    @JvmField val clock: Clock,
    @JvmField val logger: InternalLogger,
) : SessionPayloadSource {
    override fun getSessionPayload(
        endType: SessionEndType,
        exportCustomSpans: Boolean,
        sessionId: String?,
    ): SessionPayload {
        val symbolMap = runCatching { symbolMapProvider.invoke() }.onFailure {
            logger.trackInternalError(ErrorCategory.SAFE_DATA_CAPTURE_FAIL, it)
        }.getOrNull()
        // A periodic cache flush lets the session go on, so spans are read rather than ended; on a
        // JVM crash no active snapshots are taken at all.
        val cacheFlush = endType == SessionEndType.PERIODIC_CACHE
        val includeActiveSpans = endType != SessionEndType.JVM_CRASH
        // Auto-termination runs only when the end is not a forced quit and the process is in the
        // background, stamped with the current clock time.
        if (!endType.forceQuit && processStateService.isInBackground) {
            spanRepository.autoTerminateSpans(clock.now())
        }
        // Active span snapshots are taken before the session spans are ended
        val spanSnapshots = if (includeActiveSpans) getActiveSpanSnapshots(cacheFlush) else emptyList()
        val spans = getEndedOrCompletedSpans(cacheFlush, exportCustomSpans, sessionId)
        return SessionPayload(spans, spanSnapshots, symbolMap)
    }

    /**
     * @param cacheFlush if true, the session may continue beyond this call. The session spans will therefore be taken current state instead of ending.
     */
    fun getEndedOrCompletedSpans(cacheFlush: Boolean, exportCustomSpans: Boolean, sessionId: String?): List<Span>? =
        runCatching {
            if (!cacheFlush) {
                // Only whether sessionId is null matters here: a non-null id selects the BY_ID
                // filter, null passes no filter, and the id value is not forwarded.
                val filter = sessionId?.let { SessionSpanFilters.Filter.BY_ID }
                otelPayloadMapper.record()
                currentSessionSpan.endSession(exportCustomSpans, filter).map(SpanPayloadMapper::toEmbracePayload)
            } else {
                // Nothing is ended on a flush: spans the sink has completed are joined with the
                // mapper's snapshot spans.
                spanSink.completedSpans().map(SpanPayloadMapper::toEmbracePayload) + otelPayloadMapper.snapshotSpans()
            }
        }.onFailure {
            logger.trackInternalError(ErrorCategory.SAFE_DATA_CAPTURE_FAIL, it)
        }.getOrNull()

    /**
     * @param cacheFlush if false, active spans carrying [AttributeCategory.HIDDEN] are left out.
     */
    fun getActiveSpanSnapshots(cacheFlush: Boolean): List<Span>? = runCatching {
        // Spans whose snapshot() returns null are skipped rather than added as null entries.
        spanRepository.getActiveSpans()
            .filterNot { !cacheFlush && it.hasEmbraceAttribute(AttributeCategory.HIDDEN) }
            .mapNotNull { it.snapshot() }
    }.onFailure {
        logger.trackInternalError(ErrorCategory.SAFE_DATA_CAPTURE_FAIL, it)
    }.getOrNull()
}
