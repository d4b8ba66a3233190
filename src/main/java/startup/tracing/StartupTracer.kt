/*
 * Declares the calls that trace app startup: milestones from application init, through startup
 * activity creation and resume, to first frame and app ready. It also declares a free attribute
 * and a finished interval. Each milestone takes an optional timestamp that defaults to null, so
 * callers may leave it out.
 */
package startup.tracing

import app.background.SpanEvent2
import app.function.Action
import io.embrace.android.embracesdk.spans.ErrorCode

interface StartupTracer {
    fun firstActivityInit(
        timeStamp: Long? = null, action: Action
    )

    fun applicationInitStart(timeStamp: Long? = null)

    fun applicationInitEnd(timeStamp: Long? = null)

    fun startupActivityInitStart(timeStamp: Long? = null)

    fun startupActivityPreCreated(timeStamp: Long? = null)

    fun startupActivityPostCreated(timeStamp: Long? = null)

    fun startupActivityInitEnd(timeStamp: Long? = null)

    fun startupActivityResumed(name: String, timeStamp: Long? = null)

    fun firstFrameRendered(name: String, timeStamp: Long? = null)

    fun appReady(timeStamp: Long? = null)

    fun addAttribute(key: String, value: String)

    /**
     * Unlike the milestones, this takes explicit start and end milliseconds. Attributes and events
     * default to empty, and errorCode defaults to null.
     */
    fun addTrackedInterval(
        name: String,
        startTimeMs: Long,
        endTimeMs: Long,
        attributes: Map<String, String> = emptyMap(),
        events: List<SpanEvent2> = emptyList(),
        errorCode: ErrorCode? = null
    )
}
