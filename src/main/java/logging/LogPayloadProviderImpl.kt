/*
 * Builds log payloads from a LogSink: either one payload from a flushed batch, or up to ten
 * single-log payloads polled one at a time.
 */
package logging

import io.embrace.android.embracesdk.internal.payload.LogPayload
import logstorage.LogSink
import logstorage.UnbatchedLog

class LogPayloadProviderImpl(val logSink: LogSink) : LogPayloadProvider {
    override fun getBatchedLogPayload(): LogPayload {
        val mLogs = logSink.flushBatch()
        return LogPayload(mLogs)
    }

    override fun getSingleLogPayloads(): List<UnbatchedLog> {
        val logs = mutableListOf<UnbatchedLog>()
        var unbatchedLog = logSink.pollUnbatchedLog()
        while (unbatchedLog != null && logs.size < 10) {
            logs.add(UnbatchedLog(LogPayload(listOf(unbatchedLog.payload)), unbatchedLog.defer))
            // Checking the count before polling stops at ten, so an eleventh log stays in the sink
            // for a later call.
            unbatchedLog = if (logs.size < 10) logSink.pollUnbatchedLog() else null
        }

        return logs
    }

    companion object
}
