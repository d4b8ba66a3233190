/*
 * Declares a single log call whose parameters all have defaults, including a LogScope receiver
 * lambda that does nothing by default.
 */
package logging2

import logcontext.LogContext
import logscope.LogScope
import logs2.SeverityLevel

public interface Logger2 {

    public fun log(
        message: String? = null,
        timestamp: Long? = null,
        timestampEnd: Long? = null,
        context: LogContext? = null,
        severity: SeverityLevel? = null,
        exception: String? = null,
        scope: LogScope.() -> Unit = {},
    )
}
