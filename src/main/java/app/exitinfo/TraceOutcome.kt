/*
 * Pairs an optional trace with an optional error message; ErrorOutcome always has a null trace.
 */
package app.exitinfo

internal sealed class TraceOutcome(val trace: String?, val errMsg: String?) {

    class TraceErrorOutcome(trace: String?, errMsg: String? = null) :
        TraceOutcome(trace, errMsg)

    class ErrorOutcome(errMsg: String?) :
        TraceOutcome(null, errMsg)
}
